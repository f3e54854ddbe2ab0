/*
 * Implements the no-argument function type; invoking it opens AdvancedPrintingActivity from the
 * settings screen.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

class OpenAdvancedPrinting(private val settingsActivity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(settingsActivity, AdvancedPrintingActivity::class.java)
        settingsActivity.startActivity(intent)
    }
}
