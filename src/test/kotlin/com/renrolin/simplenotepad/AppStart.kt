package com.renrolin.simplenotepad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renrolin.simplenotepad.activities.StartScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way its host does: StartScreenActivity through the manifest's MyApplication,
 * then each activity the showing one starts, and prints the activity that ends up showing with
 * its visible texts. Run it with the README's start command; it is no test of its own.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Runs the app start to the activity that stays showing and prints what it shows; it asserts
     * nothing.
     */
    @Test
    fun start() {
        // setup() runs create, start and resume, so the first screen is fully up before the loop
        // looks for what it starts.
        var activity: Activity = Robolectric.buildActivity(StartScreenActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StartScreenActivity::class.java)).setup().get()
        while (true) {
            // Work the showing activity posts runs only when the main looper idles, so a start it
            // posts is seen only after this.
            ShadowLooper.idleMainLooper()
            // Each started intent is taken once; the loop ends at the first activity that starts
            // nothing more.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        println("Showing: " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  " + it) }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view is skipped with all its children.
        view.visibility != View.VISIBLE -> emptyList()
        // An EditText is a TextView too, so typed text is listed; blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
