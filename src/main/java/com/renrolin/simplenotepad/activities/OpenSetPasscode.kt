/*
 * Implements the no-argument function type; invoking it opens SetPasscodeActivity from the
 * settings screen.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

class OpenSetPasscode(private val settingsActivity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(settingsActivity, SetPasscodeActivity::class.java)
        settingsActivity.startActivity(intent)
    }
}
