/*
 * Implements the no-argument function type; invoking it opens SetPasscodeActivity and then cancels
 * the dialog it was given.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

import androidx.appcompat.app.AlertDialog

class OpenSetPasscodeFromDialog(
    private val settingsActivity: SettingsActivity,
    private val conDialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(settingsActivity, SetPasscodeActivity::class.java)
        settingsActivity.startActivity(intent)
        conDialog.cancel()
    }
}
