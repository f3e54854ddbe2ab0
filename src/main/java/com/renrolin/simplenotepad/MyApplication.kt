package com.renrolin.simplenotepad

import android.app.Activity
import android.app.Application
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Holds the app-open ad. Premium users load none; when no ad is ready, the listener is told at
 * once, so the start screen never waits.
 */
class MyApplication : Application() {
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set while a request is in flight, so a second call cannot start another load before the
     * first callback arrives.
     */
    private var isLoadingAd = false

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    /**
     * With no ad ready, the listener runs at once and a load starts for the next call, so this
     * call never shows one.
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        val ad = appOpenAd
        if (ad == null) {
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)
            return
        }
        // A shown app-open ad can't be shown again, so it is dropped and the next one loaded.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }
        }
        ad.show(activity)
    }

    private fun loadAd(context: Context) {
        // An in-flight request and a stored premiumuser other than 0 both end here before any
        // request is made.
        if (isLoadingAd || context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("premiumuser", 0) != 0) {
            return
        }
        isLoadingAd = true
        AppOpenAd.load(context, context.getString(R.string.app_open_ad_unit_id), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Cleared on both outcomes; if it were left set after a failure, every later
                    // loadAd would return early.
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                }
            })
    }
}
