/*
 * Sets up one interstitial ad and one ad request and keeps them in companion fields, so other
 * screens read AdManager.interstitialAd and adRequest once an instance has been built.
 * Construction initializes the ads SDK, loads the interstitial and attaches a listener that
 * reloads it after every close.
 */
package com.welribex

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

@Suppress("DEPRECATION")
class AdManager{

    var myContext: Context

    /**
     * Building the manager runs createAd at once, which fills the shared companion fields.
     */
    constructor(context: Context) {
        this.myContext = context
        createAd()
    }

    fun createAd() {
        MobileAds.initialize(myContext, myContext.getString(R.string.admob_app_id))

        interstitialAd = InterstitialAd(myContext)
        interstitialAd!!.adUnitId = myContext.getString(R.string.ad_interstitial)

        adRequest = AdRequest.Builder().build()

        interstitialAd!!.loadAd(adRequest)

        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Preload the next interstitial once the current one is dismissed
                interstitialAd!!.loadAd(adRequest)
            }
        }
    }

    fun getInterstitialAd(): InterstitialAd? {
        return interstitialAd
    }

    fun getRequestAd() : AdRequest? {
        return adRequest
    }

    /**
     * These fields are shared by the whole process, so constructing another AdManager replaces the
     * ad and request every screen sees.
     */
    companion object {
        internal var interstitialAd: InterstitialAd? = null
        internal var adRequest: AdRequest? = null
    }
}
