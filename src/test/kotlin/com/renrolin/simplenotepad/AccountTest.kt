/*
 * Runs MainActivity and SettingsActivity under Robolectric and drives the account page through its
 * dialogs. The tests then check toasts, stored preferences and the Firebase auth, database and
 * storage objects. The private helpers chain together: account opens the AccountFragment, signUp
 * and signIn fill and press whichever dialog was shown last, and signedIn creates an account
 * before starting the app. Sync tests seed the database under the user's uid and compare it with
 * the local notes. The last test checks that screens go on without any loaded ad.
 */
package com.renrolin.simplenotepad

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import java.io.File
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.TestSupport.view
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.SettingsActivity
import com.renrolin.simplenotepad.fragments.AccountFragment
import com.renrolin.simplenotepad.fragments.NotesFragment
import com.renrolin.simplenotepad.fragments.ProfileImageUriCallback
import com.renrolin.simplenotepad.objects.AdsHandling
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 19, 20 and 21: the account page, cloud sync and ads, all on the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    /**
     * Idling after the menu click lets the fragment transaction run, so the fragment can then be
     * found by its "AccountFragment" tag.
     */
    private fun account(main: MainActivity): AccountFragment {
        shadowOf(main).clickMenuItem(R.id.cloudButton)
        main.searchbar.menu.performIdentifierAction(R.id.cloudButton, 0)
        TestSupport.idle()
        return main.supportFragmentManager.findFragmentByTag("AccountFragment") as AccountFragment
    }

    /**
     * Always returns the most recently shown dialog, so each helper step depends on the previous
     * press having opened the next dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Idles after the click, so the toasts, dialogs and callbacks it posts have run before the
     * next assertion.
     */
    private fun Dialog.press(id: Int) {
        findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Opens the sign-in dialog and switches to sign-up through the dontHaveAccount link before
     * filling the four fields.
     */
    private fun signUp(fragment: AccountFragment, name: String, email: String, pass1: String, pass2: String) {
        fragment.emailSignin.performClick()
        dialog().press(R.id.dontHaveAccount)
        val signup = dialog()
        signup.fill(R.id.username, name)
        signup.fill(R.id.useremail, email)
        signup.fill(R.id.userpass1, pass1)
        signup.fill(R.id.userpass2, pass2)
        signup.press(R.id.sign_up_button)
    }

    private fun signIn(fragment: AccountFragment, email: String, password: String) {
        fragment.emailSignin.performClick()
        val signin = dialog()
        signin.fill(R.id.usersigninemail, email)
        signin.fill(R.id.usersigninpass, password)
        signin.press(R.id.sign_in_button)
    }

    @Test
    fun signUpAndSignInSayWhatIsWrong() {
        val main = TestSupport.start(MainActivity::class.java)
        val fragment = account(main)
        // Each call sets one field to a failing value and expects its own message: empty name, bad
        // email, short password, then mismatched passwords. A success follows, and then a repeat
        // of the same account.
        signUp(fragment, "", "a@b.c", "password1", "password1")
        assertEquals(main.getString(R.string.fill_the_fields), TestSupport.toast())
        signUp(fragment, "Ann", "not-an-email", "password1", "password1")
        assertEquals(main.getString(R.string.enter_valid_email), TestSupport.toast())
        signUp(fragment, "Ann", "ann@example.com", "short", "short")
        assertEquals(main.getString(R.string.weak_password), TestSupport.toast())
        signUp(fragment, "Ann", "ann@example.com", "password1", "password2")
        assertEquals(main.getString(R.string.passwords_not_match), TestSupport.toast())
        signUp(fragment, "Ann", "ann@example.com", "password1", "password1")
        // The welcome toast is checked with showedToast, and it has the user's name appended after
        // a space.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.welcome) + " Ann"))
        signUp(fragment, "Ann", "ann@example.com", "password1", "password1")
        assertEquals(main.getString(R.string.already_registered), TestSupport.toast())

        signIn(fragment, "ann@example.com", "password9")
        assertEquals(main.getString(R.string.incorrect_password), TestSupport.toast())
        signIn(fragment, "bob@example.com", "password1")
        assertEquals(main.getString(R.string.account_not_found), TestSupport.toast())
        signIn(fragment, "ann@example.com", "password1")
        // A successful sign-in shows the signed-in details, copies the uid into prefs and hides
        // the cloud menu item.
        assertEquals(View.VISIBLE, fragment.logedindetailslin.visibility)
        assertEquals("Ann", fragment.profilename.text.toString())
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, TestSupport.prefs().getString("uid", ""))
        assertFalse(main.searchbar.menu.findItem(R.id.cloudButton).isVisible)

        fragment.sign_out_button.performClick()
        // Sign-out completes asynchronously, so the test waits until the sign-in button is visible
        // again. The uid pref is then the empty string.
        TestSupport.waitFor { fragment.emailSignin.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, fragment.emailSignin.visibility)
        assertEquals("", TestSupport.prefs().getString("uid", null))
        assertTrue(main.searchbar.menu.findItem(R.id.cloudButton).isVisible)
    }

    /**
     * The account is created and then signed out, so MainActivity starts signed out and signIn
     * goes through the real dialog.
     */
    private fun signedIn(email: String = "sam@example.com"): Pair<MainActivity, AccountFragment> {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "password1")
        FirebaseAuth.getInstance().signOut()
        val main = TestSupport.start(MainActivity::class.java)
        val fragment = account(main)
        signIn(fragment, email, "password1")
        return main to fragment
    }

    @Test
    fun forgotPasswordVerifyAndChangeName() {
        val (main, fragment) = signedIn()
        fragment.profilename.performClick()
        val nameDialog = dialog()
        nameDialog.fill(R.id.editname, "Sam Smith")
        nameDialog.press(R.id.save)
        assertEquals(main.getString(R.string.name_changed), TestSupport.toast())
        assertEquals("Sam Smith", TestSupport.prefs().getString("displayname", ""))

        // Verifying the email opens a message naming the address and leaves no user signed in.
        fragment.verifyEmailButton.performClick()
        TestSupport.idle()
        assertTrue(dialog().findViewById<TextView>(android.R.id.message).text.contains("sam@example.com"))
        assertNull(FirebaseAuth.getInstance().currentUser)

        // The reset mail needs only the email field, so no password is filled.
        fragment.emailSignin.performClick()
        val signin = dialog()
        signin.fill(R.id.usersigninemail, "sam@example.com")
        signin.press(R.id.forgotPassword)
        assertEquals(main.getString(R.string.password_reset_mail_sent), TestSupport.toast())
    }

    @Test
    fun aNewPictureIsUploadedAndBecomesTheProfilePhoto() {
        val (main, fragment) = signedIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // A small 40 by 20 PNG in the cache directory is returned as the picked file.
        val picture = File(main.cacheDir, "picked.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fragment.fabimage.performClick()
        // In the chooser that opens next, the negative button takes the gallery path, which starts
        // an ACTION_GET_CONTENT request.
        dialog().press(R.id.uploadimage)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload finishes asynchronously, so the photo URL is checked only once it points at
        // the profilepic object in the user's diary folder.
        TestSupport.waitFor { FirebaseAuth.getInstance().currentUser!!.photoUrl?.toString()?.contains("profilepic") == true }
        assertNotNull(FirebaseStorage.getInstance().reference.child("diary/$uid/profilepic.jpg").downloadUrl.result)
        assertEquals("https://storage.invalid/diary/$uid/profilepic.jpg", FirebaseAuth.getInstance().currentUser!!.photoUrl.toString())
        assertEquals(View.GONE, fragment.progressBar.visibility)

        fragment.profileimage.performClick()
        // This time the positive button takes the camera path, whose intent must write to the
        // fragment's latestTmpUri.
        dialog().press(R.id.uploadimage)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val camera = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals(fragment.latestTmpUri, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // A profile update that finishes after the screen was rebuilt (the phone turned) is still saved.
        val later = Uri.parse("https://storage.invalid/later.jpg")
        // The callback is made before recreate and invoked after it, so it runs against a fragment
        // of the old activity.
        val update = ProfileImageUriCallback(fragment)
        main.recreate()
        update(later)
        TestSupport.idle()
        assertEquals(later.toString(), TestSupport.prefs().getString("photourl", ""))
    }

    @Test
    fun deletingTheAccountReauthenticatesThenRemovesEverything() {
        // The note exists before sign-in, and the assertion below shows that signing in already
        // uploads it under the uid.
        note(1000, "mine", "text")
        val (main, fragment) = signedIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertNotNull(FirebaseDatabase.getInstance().getReference("$uid/1000").get().result.value)
        val photo = FirebaseStorage.getInstance().reference.child("diary/$uid/profilepic.jpg")
        photo.putBytes(byteArrayOf(1, 2, 3))
        fragment.deleteAccount.performClick()
        // After the confirm dialog, the password dialog reuses the editname field and the save
        // button.
        dialog().press(R.id.deletebtn)
        val password = dialog()
        password.fill(R.id.editname, "password1")
        password.press(R.id.save)
        // Deletion must clear the database under the uid, the stored photo, the signed-in user,
        // every local note and the uid pref, and it must finish the activity.
        assertFalse(FirebaseDatabase.getInstance().root.toString().contains(uid))
        assertFalse(photo.downloadUrl.isSuccessful)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(0, TestSupport.db().countNotes())
        assertEquals("", TestSupport.prefs().getString("uid", ""))
        assertTrue(main.isFinishing)
    }

    @Test
    fun theGoogleButtonAsksForAnAccount() {
        val main = TestSupport.start(MainActivity::class.java)
        // The listener sits on the button that SignInButton wraps.
        account(main).sign_in_button.getChildAt(0).performClick()
        assertNotNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun notesGoUpAndComeDownOnAnotherInstallPagedBy256() {
        val (main, fragment) = signedIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val cloud = FirebaseDatabase.getInstance().getReference(uid)
        // Seeds 300 cloud notes keyed 1000001 to 1000300. That is more than 256, so a download
        // that stopped after one page of 256 would leave 44 behind and miss the 301 count.
        for (i in 1..300) cloud.child((1_000_000L + i).toString()).setValue(mapOf("titleContent" to "cloud $i", "noteContent" to "c", "categoryContent" to "Work", "pinned" to 0))
        // Key 5 exists only locally, so the sync must also upload it.
        note(5, "local", "only here")
        fragment.sync.performClick()
        TestSupport.idle()
        assertEquals(301, TestSupport.db().countNotes())
        assertEquals("local", cloud.child("5/titleContent").get().result.value)
        // The list in the next MainActivity must also hold all 301 notes.
        val home = TestSupport.follow(main, MainActivity::class.java)
        assertEquals(301, (home.supportFragmentManager.findFragmentByTag("NotesFragment") as NotesFragment).notes.size)
    }

    @Test
    fun aPendingEditIsUploadedAndACloudCopyNeverOverwritesALocalNote() {
        val (main, fragment) = signedIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val cloud = FirebaseDatabase.getInstance().getReference(uid)
        cloud.child("7").setValue(mapOf("titleContent" to "cloud title", "noteContent" to "old", "categoryContent" to "Work", "pinned" to 0))
        // The local copy of key 7 differs from the cloud copy and has not been uploaded yet.
        TestSupport.db().addNote(7, "local title", "edited", "Work", 0, 0)
        fragment.sync.performClick()
        TestSupport.idle()
        assertEquals("local title", TestSupport.db().getANoteByCreatedTime("7")[0].titleContent)
        assertEquals("edited", cloud.child("7/noteContent").get().result.value)
        // After upload, the local note is marked with syncStatus 1, which keeps the next sync from
        // sending it again.
        assertEquals(1, TestSupport.db().getANoteByCreatedTime("7")[0].syncStatus)
        assertTrue(main.supportFragmentManager.fragments.isNotEmpty())
        // A second sync uploads only what is pending now, so another phone's later edit stays.
        cloud.child("7/noteContent").setValue("from another phone")
        fragment.sync.performClick()
        TestSupport.idle()
        assertEquals("from another phone", cloud.child("7/noteContent").get().result.value)
    }

    @Test
    fun homeUploadsAPendingNoteAndDeletingRemovesTheCloudCopy() {
        val (_, _) = signedIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The note is added after sign-in, so only the start of MainActivity below can upload it;
        // no sync button is pressed.
        TestSupport.db().addNote(9, "new", "not yet up", "Work", 0, 0)
        val main = TestSupport.start(MainActivity::class.java)
        val cloud = FirebaseDatabase.getInstance().getReference("$uid/9")
        assertEquals("not yet up", cloud.child("noteContent").get().result.value)
        assertEquals(1, TestSupport.db().getANoteByCreatedTime("9")[0].syncStatus)
        val grid = (main.supportFragmentManager.findFragmentByTag("NotesFragment") as NotesFragment).noteRecyclerview
        // Long-pressing the first grid item, choosing delete and confirming must also remove the
        // note under the uid in the cloud.
        with(TestSupport) { grid.clickItem(0, long = true) }
        TestSupport.pick(R.id.delete)
        TestSupport.confirm()
        assertNull(cloud.get().result.value)
    }

    @Test
    fun noAdFillsYetEveryTransitionHappensAndPremiumUsersLoadNone() {
        var ran = false
        val settings = TestSupport.start(SettingsActivity::class.java)
        // With no interstitial loaded, showAd still runs its callback, so the transition it guards
        // still happens.
        AdsHandling.showAd(settings, settings) { ran = true }
        TestSupport.idle()
        assertTrue(ran)
        assertNull(AdsHandling.mInterstitialAd)
        // The banner frame stays empty because a banner is added to it only after the banner
        // loads.
        assertEquals(0, settings.view<FrameLayout>(R.id.ad_frame).childCount)
        // With no app-open ad held, the listener is called at once.
        var shown = false
        (settings.application as MyApplication).showAdIfAvailable(settings, object : MyApplication.OnShowAdCompleteListener {
            override fun onShowAdComplete() { shown = true }
        })
        assertTrue(shown)
        // With premiumuser set to 1, a new SettingsActivity hides its ad frame.
        TestSupport.prefs().edit().putInt("premiumuser", 1).commit()
        assertEquals(View.GONE, TestSupport.start(SettingsActivity::class.java).view<FrameLayout>(R.id.ad_frame).visibility)
    }
}
