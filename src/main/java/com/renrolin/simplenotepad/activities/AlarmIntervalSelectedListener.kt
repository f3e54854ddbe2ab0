/*
 * Turns a spinner choice of Daily, Weekly or Monthly into a repeat interval saved under
 * "repeattime" in the "pref" preferences, then asks SettingsActivity to reschedule the alarm with
 * the given switch. It shares the spinnercheck flag with SettingsActivity: while that flag is
 * false, a selection only sets it and changes nothing else.
 */
package com.renrolin.simplenotepad.activities

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.AdapterView

import com.google.android.material.switchmaterial.SwitchMaterial

class AlarmIntervalSelectedListener(
    private val settingsActivity: SettingsActivity,
    private val alarmswitch: SwitchMaterial
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // Labels are matched as literal English strings, so any other item text falls through
        // every branch and does nothing.
        when (parent.getItemAtPosition(pos).toString()) {
            "Daily" -> {
                // The first callback only sets the flag, so the selection the spinner reports when
                // it is first filled neither overwrites the saved interval nor reschedules the
                // alarm.
                if (!settingsActivity.spinnercheck) {
                    settingsActivity.spinnercheck = true
                } else {
                    val editor = settingsActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    editor.putLong("repeattime", AlarmManager.INTERVAL_DAY)
                    // commit writes synchronously, so the new interval is stored before
                    // turnonalarm runs.
                    editor.commit()
                    settingsActivity.turnonalarm(alarmswitch)
                }
            }
            "Weekly" -> {
                if (!settingsActivity.spinnercheck) {
                    settingsActivity.spinnercheck = true
                } else {
                    val editor = settingsActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    editor.putLong("repeattime", AlarmManager.INTERVAL_DAY * 7)
                    editor.commit()
                    settingsActivity.turnonalarm(alarmswitch)
                }
            }
            "Monthly" -> {
                if (!settingsActivity.spinnercheck) {
                    settingsActivity.spinnercheck = true
                } else {
                    val editor = settingsActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    // A month is fixed at 31 days: 31 × 86,400,000 ms gives 2,678,400,000 ms.
                    editor.putLong("repeattime", AlarmManager.INTERVAL_DAY * 31)
                    editor.commit()
                    settingsActivity.turnonalarm(alarmswitch)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
