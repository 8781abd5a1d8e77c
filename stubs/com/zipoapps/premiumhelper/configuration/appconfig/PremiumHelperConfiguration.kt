// Stand-in for PremiumHelper's configuration: keeps the values it is given.
package com.zipoapps.premiumhelper.configuration.appconfig

import android.app.Activity
import android.os.Bundle
import nm.RateBarColors

/** The arguments in the order MyApplication passes them (null, empty layout lists and false where it sets nothing). */
class PremiumHelperConfiguration(
    val mainActivityClass: Class<out Activity>,
    val introActivityClass: Class<out Activity>?,
    val warmSplashActivityClass: Class<out Activity>,
    val option4: Any?,
    val onboardingLayouts: IntArray,
    val relaunchLayouts: IntArray,
    val relaunchOneTimeLayouts: IntArray,
    val debug: Boolean,
    val option9: Boolean,
    val rateBarColors: RateBarColors,
    val testAdsBundle: Bundle,
    val configMap: HashMap<String, String>,
    val option13: Any?
)
