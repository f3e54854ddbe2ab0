package com.renrolin.simplenotepad

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.objects.AdsHandling
import com.renrolin.simplenotepad.other.DatabaseHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Shared steps of the job tests: the app's prefs and database, and starting screens as the app does. */
object TestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Static state that outlives one test: the stand-ins' stores and the process-wide values. */
    fun reset() {
        // Granted, so that no permission screen comes between the app's own screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().root.clear()
        BillingClient.heldPurchases.clear()
        AdsHandling.mInterstitialAd = null
        sharedPrefValues.saveFlag = 0
        sharedPrefValues.searchPageFlag = 0
    }

    fun prefs() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    /** A user who has seen the intro, so the start screen goes on to the home screen. */
    fun introDone() = prefs().edit().putInt("introtutorial", 1).putLong("remindertime", 55800000L).commit()

    fun db() = DatabaseHandler(app)

    fun idle() = ShadowLooper.idleMainLooper()

    /** Lets the main thread's delayed steps (the passcode screens wait 200 ms, the alarm 500 ms) run. */
    fun later() = ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)

    /** Runs the main thread until work finished on other threads (the model, Glide, Play services) has come back. */
    fun waitFor(done: () -> Boolean) {
        // Gives up after 10 s, so a result that never arrives fails on the test's own assert
        // instead of hanging the run.
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Sleeps before idling so other threads have time to post their results to the main
            // looper.
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * setup() takes the activity through create, start and resume; idling then runs what those
     * steps posted.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /** Starts the activity that this one started last, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Reading nextStartedActivity takes the intent off Robolectric's queue, so each started
        // screen is followed only once.
        val next = shadowOf(from).nextStartedActivity
        // Fails at once with the intent actually seen, so a wrong route names its target instead
        // of failing later on a null.
        check(next?.component?.className == type.name) { "expected ${type.simpleName}, got $next" }
        return start(type, next)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Lays the list out as a phone screen would and taps (or long-presses) one of its items. */
    fun RecyclerView.clickItem(position: Int, long: Boolean = false) {
        // Without a measure and layout pass the list binds no view holders and
        // findViewHolderForAdapterPosition gives null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        if (long) item.performLongClick() else item.performClick()
        idle()
    }

    /** Answers the dialog shown last with its positive button. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Picks an item of the popup menu shown last. */
    fun pick(itemId: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idle()
    }

    fun note(createdTime: Long, title: String, text: String, category: String = "Work", pinned: Int = 0) =
        db().addNote(createdTime, title, text, category, pinned, 1)

    fun TextView.type(text: String) {
        setText(text)
        idle()
    }
}
