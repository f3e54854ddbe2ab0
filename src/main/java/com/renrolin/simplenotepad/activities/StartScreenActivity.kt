/*
 * Works as the launch screen. It reads the "pref" preferences, resets an unknown theme, sets up
 * and schedules a default reminder on first run, keeps the launching intent's extras and
 * subscribes once to a messaging topic chosen by language. It then installs App Check and either
 * sends a first-time user to WelcomeActivity or goes through showAdAppOpen, which calls launchApp
 * directly or after the ad finishes. launchApp passes the kept extras on to MainActivity or, when
 * a passcode is saved, to PasscodeActivity, so onCreate must fill the three string fields before
 * that path runs.
 */
package com.renrolin.simplenotepad.activities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renrolin.simplenotepad.MyApplication
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.other.AlarmReceiver
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.ktx.appCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

import java.util.Locale

class StartScreenActivity : AppCompatActivity() {

    /**
     * Holds the saved passcode; an empty string means none is set, and launchApp then skips
     * PasscodeActivity.
     */
    var pass_shared = ""
    /**
     * Holds the "destination" extra, or stays empty when it is absent; launchApp forwards it as
     * "notification".
     */
    var isQuoteNotification = ""
    /**
     * Holds text received through an EXTRA_TEXT share, or stays empty; launchApp forwards it as
     * "sharedText".
     */
    var sharedText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Read saved preferences
        val pref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // A value of zero means the intro has not been done, which sends the user to
        // WelcomeActivity below.
        val welcome = pref.getInt("introtutorial", 0)
        pass_shared = pref.getString("pass_shared", "")!!
        val remindertime: Long = pref.getLong("remindertime", 0)
        val quoteswitch = pref.getInt("quoteswitch", 0)
        val themeid = pref.getInt("theme", R.style.RedTheme)
        // A stored theme id that matches none of the eleven known styles is replaced with
        // RedTheme, the background setting is cleared as well, and a toast tells the user.
        if (
            themeid != R.style.BlackTheme &&
            themeid != R.style.WhiteTheme &&
            themeid != R.style.BlueTheme &&
            themeid != R.style.PurpleTheme &&
            themeid != R.style.PinkTheme &&
            themeid != R.style.TealTheme &&
            themeid != R.style.GrayTheme &&
            themeid != R.style.BrownTheme &&
            themeid != R.style.RedTheme &&
            themeid != R.style.IndigoTheme &&
            themeid != R.style.CyanTheme
        ) {
            val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            editor.putInt("theme", R.style.RedTheme)
            editor.putString("backgroundurl", "")
            editor.apply()
            Toast.makeText(
                this,
                getString(R.string.default_theme_applied),
                Toast.LENGTH_SHORT
            ).show()
        }
        // remindertime reads as 0 only when it was never saved, so this sets up a daily reminder
        // at a fixed default time just once. apply updates the in-memory preferences at once, so
        // turnonalarm already reads these values.
        if (
            remindertime == 0L
        ) {

            val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            editor.putBoolean("setalarm", true)
            editor.putLong("repeattime", AlarmManager.INTERVAL_DAY)
            editor.putLong("remindertime", 55800000L)
            editor.apply()
            turnonalarm()
        }
        // Any exception in this block, including one from the !! assertions on the extras, is
        // swallowed so startup goes on.
        try {
            if (intent.extras != null) {
                if (intent.extras!!.containsKey("destination")) {
                    isQuoteNotification = intent.getStringExtra("destination")!!
                }

                if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)!!
                }
            }
            val languagecode = Locale.getDefault().language
            // quoteswitch becomes 1 only after a successful subscription, so a failed attempt is
            // tried again on the next launch. The topic follows the device language: "en" gives
            // "notify_en".
            if (quoteswitch == 0) {
                Firebase.messaging.subscribeToTopic("notify_$languagecode")
                    .addOnCompleteListener { task ->

                        if (task.isSuccessful) {
                            val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                            editor.putInt("quoteswitch", 1)
                            editor.apply()
                        }
                    }
            }
        } catch (ignored: Exception) {
        }

        FirebaseApp.initializeApp(/*context=*/this)
        // Registers the Play Integrity provider as the source of App Check tokens.
        Firebase.appCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance(),
        )
        if (welcome != 0) {
            showAdAppOpen()
        } else {
            val intent = Intent(this, WelcomeActivity::class.java)
            startActivity(intent)
            finish()
        }

    }
    fun showAdAppOpen(){
        // If the application is not an instance of MyApplication, start the app
        // without showing the app open ad.
        val application = application as? MyApplication ?: run {

            launchApp()
            return
        }

        // Show the app open ad.
        application.showAdIfAvailable(
            this@StartScreenActivity,
            object : MyApplication.OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                   launchApp()
                }
            }
        )
    }

    fun launchApp(){

        // Both branches forward the same two extras and call finish, so Back does not return to
        // this screen.
        if(pass_shared == ""){
            // Create an intent to start the MainActivity
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("notification", isQuoteNotification)
            intent.putExtra("sharedText", sharedText)
            startActivity(intent)
            finish()
        }else {
            // Create an intent to start the PasscodeActivity
            val intent = Intent(this, PasscodeActivity::class.java)
            intent.putExtra("notification", isQuoteNotification)
            intent.putExtra("sharedText", sharedText)
            startActivity(intent)
            finish()
        }


    }

    /**
     * Reads the stored start time and interval, falling back to the same defaults set up in
     * onCreate, and schedules an inexact repeating RTC_WAKEUP alarm that broadcasts to
     * AlarmReceiver.
     */
    fun turnonalarm() {
        val pref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val remindertime: Long = pref.getLong("remindertime", 55800000)
        val repeatinterval: Long = pref.getLong("repeattime", AlarmManager.INTERVAL_DAY)
        val intent = Intent(this, AlarmReceiver::class.java)
        // Request code 0 with the same intent yields the same PendingIntent each time, so
        // scheduling again replaces the earlier alarm instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val am = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            remindertime,
            repeatinterval,
            pendingIntent
        )
    }
}
