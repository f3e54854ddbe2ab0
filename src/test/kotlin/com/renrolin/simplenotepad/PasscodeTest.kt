/*
 * Exercises the passcode screens by pressing their keypad buttons: creating a code from settings,
 * changing it, removing it, the lock screen at start, and the forgot-passcode flow that syncs to
 * the cloud before clearing. The stored code is read back from the pass_shared preference, and
 * screen feedback from the txt view and from toasts. Screens are reached by clicking a settings
 * row or starting StartScreenActivity, then following the activity that gets started with
 * TestSupport.follow. The forgot-passcode test signs in and out with FirebaseAuth so that the sync
 * fails once and then succeeds.
 */
package com.renrolin.simplenotepad

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.TestSupport.view
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.PasscodeActivity
import com.renrolin.simplenotepad.activities.RemovePasscodeActivity
import com.renrolin.simplenotepad.activities.SetPasscodeActivity
import com.renrolin.simplenotepad.activities.SettingsActivity
import com.renrolin.simplenotepad.activities.StartScreenActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 13 and 14: setting, changing and removing the passcode, and the lock screen. */
@RunWith(RobolectricTestRunner::class)
class PasscodeTest {
    /**
     * Maps each digit character to its keypad button id. getValue throws on any other character,
     * so codes passed to enter must contain digits only.
     */
    private val digits = mapOf('0' to R.id.zero, '1' to R.id.one, '2' to R.id.two, '3' to R.id.three, '4' to R.id.four,
        '5' to R.id.five, '6' to R.id.six, '7' to R.id.seven, '8' to R.id.eight, '9' to R.id.nine)

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    /**
     * Presses one button per character, then calls TestSupport.later before the caller checks the
     * outcome.
     */
    private fun Activity.enter(code: String) {
        code.forEach { click(digits.getValue(it)) }
        TestSupport.later()
    }

    private fun Activity.prompt() = view<TextView>(R.id.txt).text.toString()

    private fun passcode() = TestSupport.prefs().getString("pass_shared", "")

    /**
     * A mismatch on confirmation shows a toast and restarts from the set prompt, so the next two
     * entries count as a fresh pair. A matched pair stores the code and starts
     * StartScreenActivity.
     */
    @Test
    fun aPasscodeIsCreatedByTypingItTwice() {
        val settings = TestSupport.start(SettingsActivity::class.java)
        settings.click(R.id.passcodelin)
        val set = TestSupport.follow(settings, SetPasscodeActivity::class.java)
        assertEquals(set.getString(R.string.set_passcode), set.prompt())
        set.enter("1234")
        assertEquals(set.getString(R.string.confirm_passcode), set.prompt())
        set.enter("9999")
        assertEquals(set.getString(R.string.passcodes_not_matching), TestSupport.toast())
        assertEquals(set.getString(R.string.set_passcode), set.prompt())
        set.enter("1234")
        set.enter("1234")
        assertEquals("1234", passcode())
        assertEquals(StartScreenActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
    }

    /**
     * With a code already stored, the screen asks for the old one first, and a wrong old code only
     * shows a toast. A confirmation mismatch goes back to the set prompt, not to the old-code
     * prompt.
     */
    @Test
    fun aPasscodeIsChangedWithTheOldOneFirst() {
        TestSupport.prefs().edit().putString("pass_shared", "1111").commit()
        val change = TestSupport.start(SetPasscodeActivity::class.java)
        assertEquals(change.getString(R.string.enter_old_passcode), change.prompt())
        change.enter("2222")
        assertEquals(change.getString(R.string.incorrect_passcode), TestSupport.toast())
        change.enter("1111")
        change.enter("2468")
        assertEquals(change.getString(R.string.confirm_passcode), change.prompt())
        change.enter("2469")
        assertEquals(change.getString(R.string.set_passcode), change.prompt())
        change.enter("2468")
        change.enter("2468")
        assertEquals("2468", passcode())
        assertEquals(change.getString(R.string.passcode_changed), TestSupport.toast())
    }

    @Test
    fun settingsOffersRemoveWhichAsksForTheOldPasscode() {
        TestSupport.prefs().edit().putString("pass_shared", "1111").commit()
        val settings = TestSupport.start(SettingsActivity::class.java)
        // Because a code is stored, the passcode row opens a dialog rather than
        // SetPasscodeActivity.
        settings.click(R.id.passcodelin)
        val dialog = ShadowDialog.getLatestDialog()
        // Robolectric's device reports a strong biometric, so the toggle shows; unticking it is stored.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.biometriclin).visibility)
        dialog.findViewById<View>(R.id.biometriccheck).performClick()
        assertEquals(false, TestSupport.prefs().getBoolean("biometricstatus", true))
        dialog.findViewById<View>(R.id.remove).performClick()
        TestSupport.idle()
        val remove = TestSupport.follow(settings, RemovePasscodeActivity::class.java)
        // A wrong code leaves the stored one in place, and the right one clears it to an empty
        // string.
        remove.enter("1212")
        assertEquals("1111", passcode())
        remove.enter("1111")
        assertEquals("", passcode())
        assertEquals(remove.getString(R.string.passcode_removed), TestSupport.toast())
    }

    /**
     * Stores 1234 and turns the biometric option off before starting StartScreenActivity, which
     * the test expects to forward to PasscodeActivity.
     */
    private fun lockScreen(): PasscodeActivity {
        TestSupport.prefs().edit().putString("pass_shared", "1234").putBoolean("biometricstatus", false).commit()
        return TestSupport.follow(TestSupport.start(StartScreenActivity::class.java), PasscodeActivity::class.java)
    }

    @Test
    fun theRightCodeOpensHomeAndAWrongOneSaysSo() {
        val lock = lockScreen()
        lock.click(R.id.one)
        lock.click(R.id.two)
        // Backspace drops the last digit, so the field holds "1". Entering 999 afterwards makes
        // 1999, which is wrong.
        lock.click(R.id.backs)
        assertEquals("1", lock.view<EditText>(R.id.passtxt).text.toString())
        lock.enter("999")
        assertEquals(lock.getString(R.string.incorrect_passcode), TestSupport.toast())
        // The field is expected to be empty again after the wrong attempt, so 1234 on its own
        // opens MainActivity.
        lock.enter("1234")
        assertEquals(MainActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
    }

    /**
     * No account is signed in here, and pressing sync shows a dialog whose message is the
     * cloud-off warning.
     */
    @Test
    fun syncWhenSignedOutWarnsThatTheCloudIsOff() {
        val lock = lockScreen()
        lock.click(R.id.sync)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(lock.getString(R.string.cloud_off_warning_message), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * Step 2 stays disabled until step 1 has uploaded the notes. Step 2 then clears the notes and
     * the passcode, and step 3 restarts the app.
     */
    @Test
    fun forgotPasscodeSyncsClearsAndRestarts() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lock@example.com", "password1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The uid preference ties the local notes to the signed-in account, and the upload path
        // below begins with it.
        TestSupport.prefs().edit().putString("uid", uid).commit()
        note(1000, "kept", "in the cloud")
        val lock = lockScreen()
        lock.click(R.id.forgotpasscode)
        val dialog = ShadowDialog.getLatestDialog()
        val step2 = dialog.findViewById<View>(R.id.step2Button)
        assertTrue(!step2.isEnabled)
        // With the session gone the cloud refuses the sync, and clearing is not offered.
        FirebaseAuth.getInstance().signOut()
        dialog.findViewById<View>(R.id.step1Button).performClick()
        TestSupport.idle()
        assertEquals(lock.getString(R.string.something_went_wrong), TestSupport.toast())
        assertTrue(!step2.isEnabled)
        FirebaseAuth.getInstance().signInWithEmailAndPassword("lock@example.com", "password1")
        dialog.findViewById<View>(R.id.step1Button).performClick()
        TestSupport.idle()
        // The uploaded note is stored under the uid, then its created time 1000, then its field
        // name.
        assertEquals("kept", FirebaseDatabase.getInstance().getReference("$uid/1000/titleContent").get().result.value)
        assertTrue(step2.isEnabled)
        step2.performClick()
        // Clearing empties the notes table as well as the passcode, before step 3 is pressed.
        assertEquals(0, TestSupport.db().countNotes())
        assertEquals("", passcode())
        dialog.findViewById<View>(R.id.step3Button).performClick()
        TestSupport.idle()
        assertEquals(StartScreenActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
    }
}
