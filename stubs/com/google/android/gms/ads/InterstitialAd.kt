// Stand-in for Google Mobile Ads' InterstitialAd and AdRequest. No ad service can be reached here:
// a loaded ad needs nothing fetched, and showing one writes a log line instead of a screen.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val testDevices = ArrayList<String>()

        fun addTestDevice(deviceId: String) = apply { testDevices.add(deviceId) }

        fun build() = AdRequest(testDevices.toList())
    }
}

@Suppress("UNUSED_PARAMETER")
class InterstitialAd(context: Context) {
    private var adUnitId: String? = null
    private var request: AdRequest? = null

    val isLoaded: Boolean
        get() = request != null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun loadAd(request: AdRequest) {
        this.request = request
    }

    /** A shown interstitial is used up: it must be loaded again. */
    fun show() {
        Log.i("InterstitialAd", "Shown $adUnitId for test devices ${request?.testDevices}")
        request = null
    }
}
