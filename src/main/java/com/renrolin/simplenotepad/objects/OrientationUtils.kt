/*
 * True only for a portrait configuration; landscape, square or undefined orientations give false.
 */
package com.renrolin.simplenotepad.objects

import android.content.Context
import android.content.res.Configuration

object OrientationUtils {
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
