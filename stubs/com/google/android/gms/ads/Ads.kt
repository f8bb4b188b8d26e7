// Stand-in for the mobile ads service (not rebuilt here): no network, only the members the app calls.
// An interstitial is "loaded" once loadAd is called; show() logs one line and closes at once.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest?) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        Log.i("InterstitialAd", "Interstitial shown: $adUnitId")
        isLoaded = false
        adListener?.onAdClosed()
    }
}

/** A banner placeholder: a solid bar with a word, shown once loadAd has been called. */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        text = "Anuncio"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
        visibility = View.GONE
    }

    fun loadAd(request: AdRequest?) {
        visibility = View.VISIBLE
    }
}
