// Stand-in for PremiumHelper's warm splash screen: a plain empty activity.
package com.zipoapps.premiumhelper.ui.splash;

import android.app.Activity;

public class WarmSplashActivity extends Activity {
}
