// Stand-in for PremiumHelper's settings screen: a plain empty activity.
package com.zipoapps.premiumhelper.ui.settings;

import android.app.Activity;

public class PHSettingsActivity extends Activity {
}
