/*
 * Builds the startup configuration for the PremiumHelper library when the Android process creates
 * its Application, then creates the library's single shared instance. onCreate reads many string,
 * integer and boolean resources into one string-to-string map. It packs rate-bar color resource
 * IDs and AppLovin test advertising IDs into separate objects, and resolves the main, intro and
 * warm-splash activity classes from intent filters declared in this package. Before anything is
 * handed to PremiumHelper, check and require calls validate the activity lookups, SKUs, legal URLs
 * and the ad units of the chosen provider, so a bad resource setup stops startup with an
 * exception. Only after all checks pass is the configuration built and the instance created under
 * a lock, and the default night mode is set last.
 */
package com.video.tomp3.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import utils.ResourceUtils
import com.video.tomp3.R
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.performance.StartupPerformanceTracker
import com.zipoapps.premiumhelper.ui.splash.WarmSplashActivity
import fe.MapHelper
import nm.RateBarColors
import ql.ConfigKeys

/**
 * Application subclass whose work all happens in onCreate, which the platform calls once per
 * process before any activity, service or receiver is created.
 */
class MyApplication : Application() {
    /**
     * Every lookup and validation below therefore runs before the first screen appears, and any
     * exception thrown here leaves onCreate before PremiumHelper is created.
     */
    override fun onCreate() {
        super.onCreate()

        // Single map handed to PremiumHelperConfiguration; because its type is HashMap<String,
        // String>, every entry, including those read through ResourceUtils.integerValue and
        // booleanValue, is stored as a String, and a later write to the same key replaces the
        // earlier value.
        val phConfig = HashMap<String, String>()
        MapHelper.put(phConfig, ConfigKeys.SUPPORT_EMAIL.key, getString(R.string.support_email))
        MapHelper.put(phConfig, ConfigKeys.SUPPORT_VIP_EMAIL.key, getString(R.string.support_vip_email))
        MapHelper.put(phConfig, ConfigKeys.MAIN_SKU.key, getString(R.string.main_sku))
        MapHelper.put(phConfig, ConfigKeys.ONETIME_OFFER_SKU.key, getString(R.string.onetime_offer_sku))
        MapHelper.put(
            phConfig,
            ConfigKeys.ONETIME_OFFER_STRIKETHROUGH_SKU.key,
            getString(R.string.onetime_offer_strikethrough_sku)
        )
        MapHelper.put(phConfig, ConfigKeys.PREMIUM_PACKAGES.key, getString(R.string.premium_packages))
        // Integer resources go through ResourceUtils rather than getString, but the result lands
        // in the same String-valued map, so the number is held here as text.
        phConfig[ConfigKeys.AD_MANAGER_TIMEOUT_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.ad_manager_timeout_seconds)
        // Both the AdMob and the AppLovin ad unit IDs are put into the map unconditionally; only
        // the set matching ads_provider is checked for emptiness in the when block further down.
        phConfig[ConfigKeys.AD_UNIT_ADMOB_BANNER.key] = getString(R.string.ad_unit_admob_banner)
        phConfig[ConfigKeys.AD_UNIT_ADMOB_INTERSTITIAL.key] =
            getString(R.string.ad_unit_admob_interstitial)
        phConfig[ConfigKeys.AD_UNIT_ADMOB_NATIVE.key] = getString(R.string.ad_unit_admob_native)
        phConfig[ConfigKeys.AD_UNIT_ADMOB_REWARDED.key] = getString(R.string.ad_unit_admob_rewarded)
        phConfig[ConfigKeys.AD_UNIT_APPLOVIN_BANNER.key] =
            getString(R.string.ad_unit_applovin_banner)
        phConfig[ConfigKeys.AD_UNIT_APPLOVIN_MREC_BANNER.key] =
            getString(R.string.ad_unit_applovin_mrec_banner)
        phConfig[ConfigKeys.AD_UNIT_APPLOVIN_INTERSTITIAL.key] =
            getString(R.string.ad_unit_applovin_interstitial)
        phConfig[ConfigKeys.AD_UNIT_APPLOVIN_NATIVE.key] =
            getString(R.string.ad_unit_applovin_native)
        phConfig[ConfigKeys.AD_UNIT_APPLOVIN_REWARDED.key] =
            getString(R.string.ad_unit_applovin_rewarded)
        phConfig[ConfigKeys.SHOW_INTERSTITIAL_ONBOARDING_BASIC.key] =
            ResourceUtils.booleanValue(this, R.bool.show_interstitial_onboarding_basic)
        phConfig[ConfigKeys.SHOW_RELAUNCH_ON_RESUME.key] =
            ResourceUtils.booleanValue(this, R.bool.show_relaunch_on_resume)
        phConfig[ConfigKeys.IN_APP_UPDATES_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.in_app_updates_enabled)
        phConfig[ConfigKeys.SHOW_TRIAL_ON_CTA.key] = ResourceUtils.booleanValue(this, R.bool.show_trial_on_cta)
        phConfig[ConfigKeys.TOTO_ENABLED.key] = ResourceUtils.booleanValue(this, R.bool.toto_enabled)
        phConfig[ConfigKeys.PREVENT_AD_FRAUD.key] = ResourceUtils.booleanValue(this, R.bool.prevent_ad_fraud)
        phConfig[ConfigKeys.INTERSTITIAL_MUTED.key] = ResourceUtils.booleanValue(this, R.bool.interstitial_muted)
        phConfig[ConfigKeys.TOTOLYTICS_ENABLED.key] = ResourceUtils.booleanValue(this, R.bool.totolytics_enabled)
        phConfig[ConfigKeys.WAIT_FIRST_INTERSTITIAL_ON_AD_FRAUD.key] =
            ResourceUtils.booleanValue(this, R.bool.wait_first_interstitial_on_ad_fraud)
        phConfig[ConfigKeys.SINGULAR_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.singular_enabled)
        // Both URLs are required below, so an empty string resource here makes the matching
        // require call throw IllegalArgumentException.
        phConfig[ConfigKeys.TERMS_URL.key] = getString(R.string.terms_url)
        phConfig[ConfigKeys.PRIVACY_URL.key] = getString(R.string.privacy_url)
        MapHelper.put(phConfig, ConfigKeys.PAYWALL.key, getString(R.string.paywall))
        // This value selects which ad unit set the when block validates; it must equal APPLOVIN or
        // ADMOB exactly for any ad unit check to run.
        phConfig[ConfigKeys.ADS_PROVIDER.key] = getString(R.string.ads_provider)
        phConfig[ConfigKeys.HAPPY_MOMENT.key] = getString(R.string.happy_moment)
        phConfig[ConfigKeys.ANALYTICS_PREFIX.key] = getString(R.string.analytics_prefix)
        phConfig[ConfigKeys.ONETIME_START_SESSION.key] =
            ResourceUtils.integerValue(this, R.integer.onetime_start_session)
        phConfig[ConfigKeys.SESSION_TIMEOUT_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.session_timeout_seconds)
        phConfig[ConfigKeys.SESSION_APP_OPEN_CAPPING_MINUTES.key] =
            ResourceUtils.integerValue(this, R.integer.session_app_open_capping_minutes)
        phConfig[ConfigKeys.PREVENT_AD_FRAUD_TIMEOUT_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.prevent_ad_fraud_timeout_seconds)
        phConfig[ConfigKeys.SEND_PERFORMANCE_EVENTS.key] =
            ResourceUtils.booleanValue(this, R.bool.send_performance_events)
        phConfig[ConfigKeys.CONSENT_REQUEST_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.consent_request_enabled)
        phConfig[ConfigKeys.BANNER_CACHE_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.banner_cache_enabled)
        phConfig[ConfigKeys.AUTO_INTERSTITIALS_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.auto_interstitials_enabled)
        phConfig[ConfigKeys.STAGING_TOTO_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.staging_toto_enabled)
        phConfig[ConfigKeys.HAPPY_MOMENT_CAPPING_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.happy_moment_capping_seconds)
        phConfig[ConfigKeys.HAPPY_MOMENT_CAPPING_TYPE.key] =
            getString(R.string.happy_moment_capping_type)
        phConfig[ConfigKeys.HAPPY_MOMENT_SKIP_FIRST.key] =
            ResourceUtils.integerValue(this, R.integer.happy_moment_skip_first)
        phConfig[ConfigKeys.INTERSTITIAL_CAPPING_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.interstitial_capping_seconds)
        phConfig[ConfigKeys.INTERSTITIAL_CAPPING_TYPE.key] =
            getString(R.string.interstitial_capping_type)
        phConfig[ConfigKeys.IGNORE_RELAUNCH_CAPPING_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.ignore_relaunch_capping_seconds)
        phConfig[ConfigKeys.TOTO_CAPPING_HOURS.key] =
            ResourceUtils.integerValue(this, R.integer.toto_capping_hours)
        phConfig[ConfigKeys.DISABLE_RELAUNCH_PREMIUM_OFFERING.key] =
            ResourceUtils.booleanValue(this, R.bool.disable_relaunch_premium_offering)
        phConfig[ConfigKeys.DISABLE_ONBOARDING_PREMIUM_OFFERING.key] =
            ResourceUtils.booleanValue(this, R.bool.disable_onboarding_premium_offering)
        phConfig[ConfigKeys.DISABLE_PREMIUM_OFFERING.key] =
            ResourceUtils.booleanValue(this, R.bool.disable_premium_offering)
        phConfig[ConfigKeys.ONBOARDING_LAYOUT_VARIANT.key] =
            ResourceUtils.integerValue(this, R.integer.onboarding_layout_variant)
        phConfig[ConfigKeys.RELAUNCH_LAYOUT_VARIANT.key] =
            ResourceUtils.integerValue(this, R.integer.relaunch_layout_variant)
        phConfig[ConfigKeys.RELAUNCH_ONETIME_LAYOUT_VARIANT.key] =
            ResourceUtils.integerValue(this, R.integer.relaunch_onetime_layout_variant)
        phConfig[ConfigKeys.RELAUNCH_IMPRESSIONS_COUNT.key] =
            ResourceUtils.integerValue(this, R.integer.relaunch_impressions_count)
        phConfig[ConfigKeys.SHOW_CONTACT_SUPPORT_DIALOG.key] =
            ResourceUtils.booleanValue(this, R.bool.show_contact_support_dialog)
        phConfig[ConfigKeys.MAX_UPDATE_REQUESTS.key] =
            ResourceUtils.integerValue(this, R.integer.max_update_requests)
        MapHelper.put(phConfig, ConfigKeys.RATE_US_MODE.key, getString(R.string.rate_us_mode))
        MapHelper.put(
            phConfig,
            ConfigKeys.RATEUS_SESSION_START.key,
            ResourceUtils.integerValue(this, R.integer.rateus_session_start)
        )
        phConfig[ConfigKeys.PLAYPASS_SKU.key] = getString(R.string.playpass_sku)
        phConfig[ConfigKeys.REWARDED_AD_PRECACHE_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.rewarded_ad_precache_enabled)
        phConfig[ConfigKeys.RATE_US_COUNT.key] = ResourceUtils.integerValue(this, R.integer.rate_us_count)
        phConfig[ConfigKeys.ALLOWED_AD_TYPES.key] = getString(R.string.allowed_ad_types)
        phConfig[ConfigKeys.RELAUNCH_SKIP_FIRST.key] = ResourceUtils.integerValue(this, R.integer.relaunch_skip_first)
        phConfig[ConfigKeys.ALLOWED_RATE_DIALOG_SOURCES.key] = getString(R.string.allowed_rate_dialog_sources)
        phConfig[ConfigKeys.BACKGROUND_INTERSTITIAL_THRESHOLD.key] =
            ResourceUtils.integerValue(this, R.integer.background_interstitial_threshold)
        phConfig[ConfigKeys.PH_INITIALIZATION_TIMEOUT_SECONDS.key] =
            ResourceUtils.integerValue(this, R.integer.ph_initialization_timeout_seconds)
        phConfig[ConfigKeys.PLAYPASS_SKU.key] = getString(R.string.playpass_sku)
        phConfig[ConfigKeys.SHOW_INTERSTITIAL_ON_HAPPY_MOMENT.key] =
            ResourceUtils.booleanValue(this, R.bool.show_interstitial_on_happy_moment)
        phConfig[ConfigKeys.WARM_SPLASH_DURATION_MS.key] =
            ResourceUtils.integerValue(this, R.integer.warm_splash_duration_ms)
        phConfig[ConfigKeys.ENABLE_CONTRAST_CHECKER.key] =
            ResourceUtils.booleanValue(this, R.bool.enable_contrast_checker)
        phConfig[ConfigKeys.CAMPAIGN_ATTRIBUTION_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.campaign_attribution_enabled)
        phConfig[ConfigKeys.CAMPAIGN_ATTRIBUTION_LINK.key] =
            getString(R.string.campaign_attribution_link)
        phConfig[ConfigKeys.SHOW_MANAGE_SUBSCRIPTIONS_SETTINGS_ITEM.key] =
            ResourceUtils.booleanValue(this, R.bool.show_manage_subscriptions_settings_item)
        phConfig[ConfigKeys.SHOW_START_LIKE_PRO_AFTER_INTRO.key] =
            ResourceUtils.booleanValue(this, R.bool.show_start_like_pro_after_intro)
        phConfig[ConfigKeys.IS_INTRO_ENABLED.key] =
            ResourceUtils.booleanValue(this, R.bool.is_intro_enabled)
        phConfig[ConfigKeys.IS_PAYWALL_FULLSCREEN.key] =
            ResourceUtils.booleanValue(this, R.bool.is_paywall_fullscreen)

        // RateBarColors receives the generated Int resource IDs from R.color, not resolved color
        // values.
        val rateBarColors = RateBarColors(
            backgroundButtonColor = R.color.ph_rate_bar_button_color,
            disabledBackgroundButtonColor = R.color.ph_rate_bar_disabled_button_color,
            pressedBackgroundButtonColor = R.color.ph_rate_bar_pressed_button_color,
            backgroundColor = R.color.ph_rate_bar_background_color,
            textColor = R.color.ph_rate_bar_text_color,
            buttonTextColor = R.color.ph_rate_bar_button_text_color
        )

        // Bundle handed to the configuration with one entry, the test_advertising_ids string array
        // built from the ph_applovin_test_advertising_ids array resource.
        val bundle = Bundle().apply {
            val typedArray: TypedArray =
                resources.obtainTypedArray(R.array.ph_applovin_test_advertising_ids)
            val stringList = mutableListOf<String?>()
            // Copies each item by index; TypedArray.getString can return null for an item that is
            // not a string, so the list is typed String? and keeps such nulls in place, and an
            // empty array resource yields an empty array under the key.
            for (i in 0 until typedArray.length()) {
                stringList.add(typedArray.getString(i))
            }
            // Recycled once the loop is done and not read again, since a TypedArray must not be
            // used after recycle.
            typedArray.recycle()

            putStringArray("test_advertising_ids", stringList.toList().toTypedArray())
        }

        // Get the custom intro activity class
        val introActivityClass =
            packageManager.queryIntentActivities(Intent("com.premiumhelper.INTRO_ACTIVITY")
                .setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY)
                .let {
                    // Queries only this package for activities declaring the INTRO_ACTIVITY
                    // action; two or more matches make check throw IllegalStateException, so at
                    // most one activity may declare it.
                    check(it.size <= 1) { "PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.INTRO_ACTIVITY>" }
                    // No intro activity declared gives null, and that null is what the
                    // configuration receives as its intro class.
                    if (it.isEmpty()) {
                        null
                    } else {
                        // Loads the class named by the matched manifest entry; if no such class
                        // exists, Class.forName throws ClassNotFoundException.
                        Class.forName(it.first().activityInfo.name) as Class<out Activity>
                    }
                }

        // Get the main activity class
        val mainActivityClass = packageManager.queryIntentActivities(Intent("com.premiumhelper.MAIN_ACTIVITY")
            .setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY)
            .let {
                // Unlike intro and warm splash, the main activity is mandatory: zero matches and
                // several matches both fail this check, and because check runs first, first() on
                // the next line never sees an empty list.
                check(it.size == 1) { "PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.MAIN_ACTIVITY>" }
                Class.forName(it.first().activityInfo.name) as Class<out Activity>
            }

        // Get custom warm splash activity class
        val warmSplashActivityClass =
            packageManager.queryIntentActivities(Intent("com.premiumhelper.WARM_SPLASH_ACTIVITY")
                .setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY)
                .let { resolved ->
                    check(resolved.size <= 1) { "PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.WARM_SPLASH_ACTIVITY>" }
                    // When no activity declares WARM_SPLASH_ACTIVITY, the library's own
                    // WarmSplashActivity is used, so this value is never null.
                    if (resolved.isEmpty()) {
                        WarmSplashActivity::class.java
                    } else {
                        Class.forName(resolved.first().activityInfo.name) as Class<out Activity>
                    }
                }

        // Validate the required configuration values
        require(!phConfig[ConfigKeys.MAIN_SKU.key].isNullOrEmpty()) {
            "PremiumHelper: Please configure default name for main offer SKU."
        }
        // Only an empty string fails here: a missing key gives null, null?.isEmpty() is null, and
        // null != true passes. For example, ONETIME_OFFER_SKU = "" throws, while an absent key
        // gets through.
        require(
            phConfig[ConfigKeys.ONETIME_OFFER_SKU.key]?.isEmpty() != true &&
                phConfig[ConfigKeys.ONETIME_OFFER_STRIKETHROUGH_SKU.key]?.isEmpty() != true
        ) {
            "PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty"
        }
        // Adds the pairing rule: with ONETIME_OFFER_SKU = "x" and the strikethrough key absent,
        // the check above passes on the null, but this require throws; when the one-time SKU is
        // absent, no pairing is enforced.
        if (!phConfig[ConfigKeys.ONETIME_OFFER_SKU.key].isNullOrEmpty()) {
            require(!phConfig[ConfigKeys.ONETIME_OFFER_STRIKETHROUGH_SKU.key].isNullOrEmpty()) {
                "PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view."
            }
        }
        // isNullOrEmpty rejects both a missing key and an empty string, which is stricter than the
        // one-time SKU check above; the same holds for the privacy URL check that follows.
        require(!phConfig[ConfigKeys.TERMS_URL.key].isNullOrEmpty()) {
            "PremiumHelper: You must configure Terms and Conditions url"
        }
        require(!phConfig[ConfigKeys.PRIVACY_URL.key].isNullOrEmpty()) {
            "PremiumHelper: You must configure Privacy url"
        }

        // Every ad unit of the selected provider must be defined locally
        when (phConfig[ConfigKeys.ADS_PROVIDER.key]) {
            "APPLOVIN" -> {
                // Collects every AppLovin key whose value is missing or empty, so the error names
                // all gaps at once; for example, if the banner and native IDs are empty, both keys
                // appear in the message instead of only the first.
                val missingAdUnits = listOf(
                    ConfigKeys.AD_UNIT_APPLOVIN_BANNER.key,
                    ConfigKeys.AD_UNIT_APPLOVIN_MREC_BANNER.key,
                    ConfigKeys.AD_UNIT_APPLOVIN_INTERSTITIAL.key,
                    ConfigKeys.AD_UNIT_APPLOVIN_NATIVE.key,
                    ConfigKeys.AD_UNIT_APPLOVIN_REWARDED.key
                ).filter { phConfig[it].isNullOrEmpty() }
                require(missingAdUnits.isEmpty()) {
                    "PremiumHelper: ads_provider is set to APPLOVIN but the following ad unit IDs are not defined locally: $missingAdUnits"
                }
            }
            "ADMOB" -> {
                // Four AdMob units are checked, with no MREC entry, and the AppLovin IDs are
                // ignored when ADMOB is selected. Any other provider value, including null,
                // matches neither branch and skips ad unit validation entirely.
                val missingAdUnits = listOf(
                    ConfigKeys.AD_UNIT_ADMOB_BANNER.key,
                    ConfigKeys.AD_UNIT_ADMOB_INTERSTITIAL.key,
                    ConfigKeys.AD_UNIT_ADMOB_NATIVE.key,
                    ConfigKeys.AD_UNIT_ADMOB_REWARDED.key
                ).filter { phConfig[it].isNullOrEmpty() }
                require(missingAdUnits.isEmpty()) {
                    "PremiumHelper: ads_provider is set to ADMOB but the following ad unit IDs are not defined locally: $missingAdUnits"
                }
            }
        }

        // Arguments are positional, so their order must match the PremiumHelperConfiguration
        // constructor; the activity classes, rate bar colors, bundle and map built above fill
        // their slots, while the remaining slots receive null, empty IntArrays and false.
        val configuration = PremiumHelperConfiguration(
            mainActivityClass,
            introActivityClass,
            warmSplashActivityClass,
            null,
            IntArray(0),
            IntArray(0),
            IntArray(0),
            false,
            false,
            rateBarColors,
            bundle,
            phConfig,
            null
        )

        // Create the PremiumHelper instance once
        if (PremiumHelper.instance == null) {
            // Double-checked locking on the PremiumHelper object: the outer null test avoids
            // taking the lock once an instance exists, and this inner test stops a second
            // construction if another thread set instance while this one was waiting.
            synchronized(PremiumHelper) {
                if (PremiumHelper.instance == null) {
                    // The start timestamp is taken just before construction; because of the safe
                    // call, nothing is recorded when startupData is null.
                    StartupPerformanceTracker.getInstance().startupData
                        ?.setPhStartTimestamp(System.currentTimeMillis())
                    val premiumHelper = PremiumHelper(this, configuration)
                    // The new object is stored in instance before initialize is called on it, so
                    // any later pass through the null checks above finds it already set and skips
                    // creation.
                    PremiumHelper.instance = premiumHelper
                    PremiumHelper.initialize(premiumHelper)
                }
            }
        }

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
