/*
 * Restarts from StartScreenActivity and calls finishAffinity, which closes the settings screen and
 * every activity below it in the task.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

class OpenStartScreenAndFinish(private val settingsActivity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(settingsActivity, StartScreenActivity::class.java)
        settingsActivity.startActivity(intent)
        settingsActivity.finishAffinity()
    }
}
