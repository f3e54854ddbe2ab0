/*
 * Robolectric tests of how the start screen routes a user and of the first-run welcome and theme
 * choice. Each test clears static state and then starts StartScreenActivity or WelcomeActivity
 * through TestSupport. It then follows the activity that screen started and checks the saved
 * preferences, the scheduled alarms or the started intent's extras. Tests of a returning user call
 * introDone first, so the start screen goes past the welcome screens.
 */
package com.renrolin.simplenotepad

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.view
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.PasscodeActivity
import com.renrolin.simplenotepad.activities.StartScreenActivity
import com.renrolin.simplenotepad.activities.WelcomeActivity
import com.renrolin.simplenotepad.activities.WelcomeThemeActivity
import com.renrolin.simplenotepad.other.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: start and routing, welcome and first theme. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Reset runs before each test because the Firebase, billing and ad values it clears are static
     * and would otherwise carry over from the previous test.
     */
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun firstRunWelcomesAndArmsTheDailyReminder() {
        val start = TestSupport.start(StartScreenActivity::class.java)
        TestSupport.follow(start, WelcomeActivity::class.java)
        // The reminder is checked through Robolectric's shadow of the alarm manager: exactly one
        // repeating alarm, one day apart, whose PendingIntent targets AlarmReceiver.
        val alarms = shadowOf(TestSupport.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(1, alarms.size)
        assertEquals(AlarmManager.INTERVAL_DAY, alarms[0].interval)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarms[0].operation).savedIntent.component!!.className)
        // The same one-day interval must also be stored in prefs under repeattime.
        assertEquals(AlarmManager.INTERVAL_DAY, TestSupport.prefs().getLong("repeattime", 0))
    }

    @Test
    fun welcomeThemeIsSavedAndOpensHome() {
        val welcome = TestSupport.start(WelcomeActivity::class.java)
        welcome.click(R.id.start)
        val themes = TestSupport.follow(welcome, WelcomeThemeActivity::class.java)
        // theme1selection is visible before any tap, and tapping theme3 must move the marker from
        // it to theme3selection.
        assertEquals(View.VISIBLE, themes.view<ImageView>(R.id.theme1selection).visibility)
        themes.click(R.id.theme3)
        assertEquals(View.GONE, themes.view<ImageView>(R.id.theme1selection).visibility)
        assertEquals(View.VISIBLE, themes.view<ImageView>(R.id.theme3selection).visibility)
        themes.click(R.id.next)
        val prefs = TestSupport.prefs()
        // Choosing theme3 must store R.style.GrayTheme, mark the intro as seen with 1, and save a
        // join time above 0.
        assertEquals(R.style.GrayTheme, prefs.getInt("theme", 0))
        assertEquals(1, prefs.getInt("introtutorial", 0))
        assertTrue(prefs.getLong("joined", 0) > 0)
        val main = TestSupport.follow(themes, MainActivity::class.java)
        // callGetThemeResId shows the home screen was created with the theme just saved.
        assertEquals(R.style.GrayTheme, shadowOf(main).callGetThemeResId())
    }

    @Test
    fun afterTheIntroHomeOpensWithTheExtrasPassedOn() {
        TestSupport.introDone()
        // The destination extra must reach MainActivity under the name notification, and
        // sharedText must arrive as an empty string when nothing was shared.
        val intent = Intent(TestSupport.app, StartScreenActivity::class.java).putExtra("destination", "quote")
        val start = TestSupport.start(StartScreenActivity::class.java, intent)
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("quote", next.getStringExtra("notification"))
        assertEquals("", next.getStringExtra("sharedText"))
    }

    @Test
    fun aStoredPasscodeLeadsToTheLockScreen() {
        TestSupport.introDone()
        // With a passcode stored under pass_shared, the start screen opens PasscodeActivity
        // instead of home.
        TestSupport.prefs().edit().putString("pass_shared", "1234").commit()
        val start = TestSupport.start(StartScreenActivity::class.java)
        assertEquals(PasscodeActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnknownThemeIsResetToRed() {
        TestSupport.introDone()
        // 12345 is not one of the app's theme styles, so the start screen must fall back to
        // RedTheme, clear backgroundurl to "" and say so in a toast.
        TestSupport.prefs().edit().putInt("theme", 12345).putString("backgroundurl", "x").commit()
        TestSupport.start(StartScreenActivity::class.java)
        assertEquals(R.style.RedTheme, TestSupport.prefs().getInt("theme", 0))
        assertEquals("", TestSupport.prefs().getString("backgroundurl", null))
        assertEquals(TestSupport.app.getString(R.string.default_theme_applied), TestSupport.toast())
    }
}
