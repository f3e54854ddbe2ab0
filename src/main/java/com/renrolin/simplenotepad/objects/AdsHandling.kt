/*
 * Decides whether to show an interstitial ad between screen transitions. One loaded ad is cached
 * in shared state, and showAd either shows it or just runs the caller's transition. An ad is shown
 * only when the transition counter is above a remote-config limit and more milliseconds than a
 * remote-config interval have passed since the last show, which is kept in preferences. loadAd
 * refills the cache asynchronously and does nothing for premium users.
 */
package com.renrolin.simplenotepad.objects

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Window
import com.renrolin.simplenotepad.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.util.Calendar
import kotlin.math.abs

object AdsHandling {
    /**
     * Holds at most one loaded ad. loadAd's callbacks set it, and it is cleared after a dismissal
     * or a failed show.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Counts transitions; it is reset to zero only when an ad is dismissed.
     */
    var transitions = 0
    fun showAd(context: Context, activity: Activity, onTransitionAction: () -> Unit) {
        if(mInterstitialAd != null) {
            val preferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
            val lastTime = preferences.getLong("adintervaltracker", 0L)
            val theme = preferences.getInt("theme", R.style.RedTheme)
            val thisTime = Calendar.getInstance().timeInMillis
            // Both checks must pass. For example, with limit 3 and interval 60000, transitions
            // must be at least 4 and more than a minute must have passed since the stored time.
            // The default of 0 lets the first show pass the time check, and abs counts a backwards
            // clock difference as positive.
            if (transitions > Firebase.remoteConfig.getLong("ad_transition_limit") && abs(thisTime - lastTime) > Firebase.remoteConfig.getLong("ad_interval")) {
                // The wait dialog follows the app theme, using black full-screen for BlackTheme
                // and light otherwise.
                val dialogTheme = if(theme == R.style.BlackTheme) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Light_NoTitleBar_Fullscreen
                val dialog = Dialog(context, dialogTheme)
                dialog.apply{
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.dialog_please_wait)
                }
                // The time is stamped before the show, so the interval counts from this attempt
                // even if showing fails.
                val edit = preferences.edit()
                edit.putLong("adintervaltracker", thisTime)
                edit.apply()
                mInterstitialAd?.show(activity)
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Clears the used ad, runs the pending transition, resets the counter and
                        // starts loading the next ad.
                        mInterstitialAd = null
                        onTransitionAction()
                        transitions = 0
                        loadAd(context)
                        // Closes the wait dialog half a second later, but only while the activity
                        // is alive and the dialog is showing; any exception is swallowed.
                        val handler = Handler(activity.mainLooper)
                        handler.postDelayed({
                            try {
                                if (!activity.isFinishing && !activity.isDestroyed && dialog.isShowing) dialog.dismiss()
                            }catch (ex:Exception){}
                        }, 500)
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // After a failed show, the transition still runs and a new ad is loaded,
                        // but the counter keeps its value.
                        mInterstitialAd = null
                        onTransitionAction()
                        loadAd(context)
                    }
                    override fun onAdShowedFullScreenContent() {
                        // The please-wait dialog opens once the ad is on screen, so it sits
                        // underneath until the dismissal handler closes it.
                        dialog.show()
                    }
                }

            } else {
                // An ad is ready but the checks failed, so the transition runs now and the cached
                // ad is kept for later.
                onTransitionAction()
            }
        } else {
            // With no cached ad, the transition runs at once and a load starts for a later call.
            onTransitionAction()
            loadAd(context)
        }
    }

    fun loadAd(context: Context){
        val preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // A nonzero premium flag skips loading, so this method caches nothing for premium users.
        if(preferences.getInt("premiumuser",0) == 0) {
            val adRequest= AdRequest.Builder().build()
            // Loading is asynchronous, and the cached ad is replaced or cleared only when one of
            // these callbacks fires.
            InterstitialAd.load(context,context.getString(R.string.full_ad_unit_id),adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        }
    }
}
