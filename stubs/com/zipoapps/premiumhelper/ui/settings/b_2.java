// Stand-in for PremiumHelper's settings-screen configuration (built by a_2, passed as extras).
package com.zipoapps.premiumhelper.ui.settings;

import android.os.Bundle;

public class b_2 {

    /** The extras for PHSettingsActivity; this configuration sets none. */
    public Bundle a() {
        return new Bundle();
    }

    /** Builder: {@code a()} builds the configuration. */
    public static class a_2 {
        public b_2 a() {
            return new b_2();
        }
    }
}
