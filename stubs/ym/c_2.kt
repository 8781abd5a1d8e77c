// Stand-in for PremiumHelper's "on the next activity" hook: runs the callback once on the next activity shown.
package ym

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Runs [callback] on the first activity resumed whose simple name is not [skippedName], then unregisters. */
class c_2(
    private val activity: Activity,
    private val skippedName: String?,
    private val callback: (Activity) -> Unit
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(resumed: Activity) {
        if (resumed.javaClass.simpleName != skippedName) {
            activity.application.unregisterActivityLifecycleCallbacks(this)
            callback(resumed)
        }
    }

    override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(started: Activity) {}

    override fun onActivityPaused(paused: Activity) {}

    override fun onActivityStopped(stopped: Activity) {}

    override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(destroyed: Activity) {}
}
