/*
 * Implements the no-argument function type; invoking it opens RecycleBinActivity from the settings
 * screen.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

class OpenRecycleBin(private val settingsActivity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(settingsActivity, RecycleBinActivity::class.java)
        settingsActivity.startActivity(intent)
    }
}
