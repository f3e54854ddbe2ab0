package com.renrolin.simplenotepad.other

import android.app.Activity
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Loads a banner for its frame; the banner is put into the frame only once one has loaded, so the
 * frame stays empty when none fills.
 */
class BannerAdsManager(private val activity: Activity, private val frame: FrameLayout) {

    fun loadPortraitBanner(adUnitId: String) {
        // Portrait always uses the standard banner size; landscape callers pass their own size.
        loadBanner(adUnitId, AdSize.BANNER)
    }

    fun loadLandScapeBanner(adUnitId: String, adSize: AdSize) {
        loadBanner(adUnitId, adSize)
    }

    private fun loadBanner(adUnitId: String, adSize: AdSize) {
        val adView = AdView(activity)
        adView.adUnitId = adUnitId
        adView.setAdSize(adSize)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Clearing first detaches this banner if it is already the child, so a second
                // onAdLoaded does not add a view that still has a parent.
                frame.removeAllViews()
                frame.addView(adView)
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }
}
