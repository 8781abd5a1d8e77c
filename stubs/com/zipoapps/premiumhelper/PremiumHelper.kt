// Stand-in for PremiumHelper (ads, purchases, paywall): keeps its configuration, sells and shows nothing.
package com.zipoapps.premiumhelper

import android.app.Activity
import android.app.Application
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

class PremiumHelper(
    val application: Application,
    val configuration: PremiumHelperConfiguration
) {
    /** Purchases: `h()` tells whether a purchase is active. */
    val d = Purchases()

    /** Paywall: `b(activity, source)` opens the premium offer. */
    val H = Paywall()

    /** Ad state: `h` is set when an interstitial is asked for on the next activity. */
    val s = AdState()

    class Purchases {
        /** No purchase is ever made here; only a test sets this. */
        var hasActivePurchase = false

        fun h(): Boolean = hasActivePurchase
    }

    class Paywall {
        /** Shows nothing. */
        fun b(activity: Activity, source: String) {
        }
    }

    class AdState {
        var h = false
    }

    companion object {
        @JvmField
        var instance: PremiumHelper? = null

        @JvmStatic
        fun getInstance(): PremiumHelper = checkNotNull(instance) { "PremiumHelper is not initialized" }

        /** Nothing to start: no ads, billing or analytics run here. */
        @JvmStatic
        fun initialize(premiumHelper: PremiumHelper) {
        }
    }
}
