/*
 * Derives an opaque color from a category name's hash, so equal names always share a color.
 */
package com.renrolin.simplenotepad.functions

import android.graphics.Color

fun backgroundColorSelector(category: String): Int {
    val colorNum = category.hashCode()
    // The low, second and third hash bytes become red, green and blue, each masked to 0..255, and
    // the top byte is dropped; for example, hash 0x00123456 gives r=0x56, g=0x34, b=0x12.
    val r = Math.abs(255 and colorNum)
    val g = Math.abs(colorNum shr 8 and 255)
    val b = Math.abs(colorNum shr 16 and 255)
    return Color.rgb(r,g,b)
}
