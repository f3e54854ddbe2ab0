/*
 * Checks the settings screen row by row: the status text each row shows, the recycle bin, the
 * theme, font, font size and background dialogs, sharing, the account row and the reminder alarm.
 * Each dialog is fetched with ShadowDialog.getLatestDialog right after the click that opens it.
 * Premium-only choices are recognised by the PurchaseActivity they start. Reminder tests read
 * alarms from Robolectric's AlarmManager shadow and compare them with the preferences the dialog
 * writes, and the last test calls AlarmReceiver.onReceive directly and inspects the notification
 * it posts.
 */
package com.renrolin.simplenotepad

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.clickItem
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.TestSupport.view
import com.renrolin.simplenotepad.activities.AlarmIntervalSelectedListener
import com.renrolin.simplenotepad.activities.PurchaseActivity
import com.renrolin.simplenotepad.activities.RecycleBinActivity
import com.renrolin.simplenotepad.activities.SettingsActivity
import com.renrolin.simplenotepad.activities.StartScreenActivity
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.other.AlarmReceiver
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 12, 15 and 16: the recycle bin, the settings rows and the reminders. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    private fun settings() = TestSupport.start(SettingsActivity::class.java)

    /**
     * Reads the status TextView of a row by its id.
     */
    private fun SettingsActivity.status(id: Int) = view<TextView>(id).text.toString()

    /**
     * Each call consumes one started intent and returns null if nothing was started since the last
     * call.
     */
    private fun startedName(from: android.app.Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * The live note and the bin note "clash" share created time 1000, so recovering "clash" gives
     * it 1001. The bin lists notes newest first: third at 0, gone at 1 and clash at 2 before the
     * recover, then third at 0 and gone at 1 after it.
     */
    @Test
    fun theBinRecoversDeletesForeverAndClears() {
        note(1000, "live", "a")
        val db = TestSupport.db()
        db.addNoteBin(1000, "clash", "b", "Work", 0, 1)
        db.addNoteBin(2000, "gone", "c", "Work", 0, 1)
        db.addNoteBin(3000, "third", "d", "Work", 0, 1)
        // Built with Robolectric directly rather than TestSupport.start, so the controller can
        // later pause and resume it.
        val settingsController = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = settingsController.get()
        assertEquals("3 notes", settings.status(R.id.recyclebinstatus))
        settings.click(R.id.recyclebinlin)
        val bin = TestSupport.follow(settings, RecycleBinActivity::class.java)
        val list = bin.view<RecyclerView>(R.id.notesRecyclerview)
        assertEquals(listOf("third", "gone", "clash"), bin.notes.map { it.titleContent })
        list.clickItem(2)
        TestSupport.pick(R.id.recover)
        // The lookup takes the created time as a string and returns a list, and the recovered note
        // is its only expected entry.
        assertEquals(1001L, TestSupport.db().getANoteByCreatedTime("1001")[0].createdTime)
        assertEquals("clash", TestSupport.db().getANoteByCreatedTime("1001")[0].titleContent)
        list.clickItem(1)
        TestSupport.pick(R.id.deleteForever)
        assertEquals(listOf("third"), TestSupport.db().getAllNoteBin().map { it.titleContent })
        // The status row is recomputed on resume, and a count of one reads "1 note" rather than "1
        // notes".
        settingsController.pause().resume()
        assertEquals("1 note", settings.status(R.id.recyclebinstatus))
        shadowOf(bin).clickMenuItem(R.id.clearBin)
        // Clearing asks for confirmation, then empties both the bin table and the activity's notes
        // list.
        TestSupport.confirm()
        assertEquals(0, TestSupport.db().countNoteBin())
        assertEquals(0, bin.notes.size)
        assertEquals(bin.getString(R.string.recycle_bin_cleared), TestSupport.toast())
    }

    /**
     * The expected values are what a reset install shows: no passcode, empty bin, locked printing,
     * free membership, reminder on, red theme, default background, Lato font and medium size.
     */
    @Test
    fun rowsShowTheirStatus() {
        val settings = settings()
        assertEquals("Off", settings.status(R.id.passcodestatus))
        assertEquals("Empty", settings.status(R.id.recyclebinstatus))
        assertEquals("Locked", settings.status(R.id.printstatus))
        assertEquals("Free member", settings.status(R.id.membershipstatus))
        assertEquals("On", settings.status(R.id.reminderstatus))
        assertEquals("Red theme", settings.status(R.id.themestatus))
        assertEquals("Default", settings.status(R.id.backgroundstatus))
        assertEquals("Lato", settings.status(R.id.fontstatus))
        assertEquals("Medium", settings.status(R.id.fontsizestatus))
    }

    @Test
    fun aFreeThemeAppliesAndRestartsAPremiumOneSendsToPurchase() {
        var settings = settings()
        settings.click(R.id.themelin)
        // theme1 is premium-only: it opens PurchaseActivity and leaves the stored theme at its
        // default.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.theme1).performClick()
        assertEquals(PurchaseActivity::class.java.name, startedName(settings))
        assertEquals(R.style.RedTheme, TestSupport.prefs().getInt("theme", R.style.RedTheme))
        settings.click(R.id.themelin)
        // theme3 is free: it is stored, StartScreenActivity is started and settings finishes, and
        // a new SettingsActivity then runs with BlackTheme.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.theme3).performClick()
        assertEquals(R.style.BlackTheme, TestSupport.prefs().getInt("theme", 0))
        assertEquals(StartScreenActivity::class.java.name, startedName(settings))
        assertTrue(settings.isFinishing)
        settings = settings()
        assertEquals(R.style.BlackTheme, shadowOf(settings).callGetThemeResId())
    }

    @Test
    fun fontsAndFontSizeApplyOrAskForPremium() {
        val settings = settings()
        settings.click(R.id.fontlin)
        // font5 needs premium, while font2 is free, stores lato_bold and restarts from
        // StartScreenActivity.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.font5rel).performClick()
        assertEquals(PurchaseActivity::class.java.name, startedName(settings))
        settings.click(R.id.fontlin)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.font2rel).performClick()
        assertEquals(R.font.lato_bold, TestSupport.prefs().getInt("font", 0))
        assertEquals(StartScreenActivity::class.java.name, startedName(settings))
        settings.click(R.id.fontsizelin)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.fontsize3rel).performClick()
        // The third size row stores 2, and the read defaults to 1, so a missing write would fail
        // the check.
        assertEquals(2, TestSupport.prefs().getInt("fontsize", 1))
    }

    @Test
    fun backgroundsDefaultPresetAndGallery() {
        // Any stored URL makes the row read Set.
        TestSupport.prefs().edit().putString("backgroundurl", "https://example.invalid/b.webp").commit()
        val settings = settings()
        assertEquals("Set", settings.status(R.id.backgroundstatus))
        settings.click(R.id.backgroundlin)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.gallerybgcard).performClick()
        assertEquals(PurchaseActivity::class.java.name, startedName(settings))
        val presets = dialog.findViewById<RecyclerView>(R.id.bgrecycler)
        // Position 2 is expected to need premium, while position 1 stores a URL that contains its
        // image name.
        presets.clickItem(0)
        presets.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.img).performClick()
        assertEquals(PurchaseActivity::class.java.name, startedName(settings))
        presets.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.img).performClick()
        assertTrue(TestSupport.prefs().getString("backgroundurl", "")!!.contains("christmasp.webp"))
        // The default card writes an empty string rather than removing the key, because the read
        // with a null default must return "".
        dialog.findViewById<android.view.View>(R.id.defaultbgcard).performClick()
        TestSupport.idle()
        assertEquals("", TestSupport.prefs().getString("backgroundurl", null))
    }

    @Test
    fun shareAppAndTheAccountRow() {
        val settings = settings()
        settings.click(R.id.shareapplin)
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(settings.getString(R.string.share_message)))
        settings.click(R.id.accountLinearlayout)
        assertEquals(3, sharedPrefValues.saveFlag)
        assertTrue(settings.isFinishing)
    }

    /**
     * Alarms currently scheduled on Robolectric's AlarmManager shadow.
     */
    private fun alarms() = shadowOf(TestSupport.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * The switch starts on. One click cancels the alarm, stores setalarm as false and updates the
     * row to Off, and a second click schedules exactly one alarm again.
     */
    @Test
    fun remindersSwitchIntervalAndTime() {
        val settings = settings()
        settings.click(R.id.reminderlin)
        val dialog = ShadowDialog.getLatestDialog()
        val switch = dialog.findViewById<SwitchMaterial>(R.id.alarmswitch)
        switch.performClick()
        assertEquals(0, alarms().size)
        assertEquals(false, TestSupport.prefs().getBoolean("setalarm", true))
        assertEquals("Off", settings.status(R.id.reminderstatus))
        switch.performClick()
        assertEquals(1, alarms().size)

        // Without animation a pick is reported once, by the spinner's layout, as a tap reports it.
        val spinner = dialog.findViewById<Spinner>(R.id.spinner)
        // Positions map to intervals: 0 is one day, 1 is seven days and 2 is thirty-one days, each
        // written both to repeattime and to the scheduled alarm.
        spinner.setSelection(1, false)
        TestSupport.later()
        assertEquals(AlarmManager.INTERVAL_DAY * 7, TestSupport.prefs().getLong("repeattime", 0))
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms()[0].interval)
        // A second pick in the same dialog counts too.
        spinner.setSelection(2, false)
        TestSupport.later()
        assertEquals(AlarmManager.INTERVAL_DAY * 31, alarms()[0].interval)
        // A selection reported without an item view still sets the interval.
        (AlarmIntervalSelectedListener(settings, switch) as AdapterView.OnItemSelectedListener).onItemSelected(spinner, null, 0, 0)
        // Position 0 reported with a null item view still stores one day.
        assertEquals(AlarmManager.INTERVAL_DAY, TestSupport.prefs().getLong("repeattime", 0))

        dialog.findViewById<TextView>(R.id.alarmtime).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // After confirming 8:30 the label shows 12-hour time with AM, and remindertime holds the
        // same trigger time as the alarm.
        picker.updateTime(8, 30)
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        TestSupport.later()
        assertEquals("08:30 AM", dialog.findViewById<TextView>(R.id.alarmtime).text.toString())
        assertEquals(alarms()[0].triggerAtTime, TestSupport.prefs().getLong("remindertime", 0))
    }

    @Test
    fun theReminderBroadcastPostsANotificationThatOpensTheApp() {
        // Called with a plain intent, the receiver must post exactly one notification, since
        // single() fails on none or on more than one.
        AlarmReceiver().onReceive(TestSupport.app, Intent(TestSupport.app, AlarmReceiver::class.java))
        val manager = TestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        val open = shadowOf(notification.contentIntent).savedIntent
        // Tapping that notification is expected to open StartScreenActivity.
        assertEquals(StartScreenActivity::class.java.name, open.component!!.className)
    }
}
