// Stand-in for PremiumHelper's "show the interstitial on this activity" callback: shows nothing.
package n0

import android.app.Activity
import com.zipoapps.premiumhelper.PremiumHelper

class o_2(private val premiumHelper: PremiumHelper, private val kind: Int) : (Activity) -> Unit {
    /** No ad is shown. */
    override fun invoke(activity: Activity) {
    }
}
