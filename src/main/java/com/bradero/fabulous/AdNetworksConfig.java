/*
 * Pushes fixed privacy settings into several mediated ad network SDKs through one static call.
 * setContext has to run first, because the AppLovin calls and the Unity MetaData object read the
 * stored context, and until then they would be handed null. Every flag is hard-coded to consent
 * granted and, for AppLovin, not age-restricted.
 */
package com.bradero.fabulous;

import android.content.Context;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

public class AdNetworksConfig {
    /**
     * Shared by all static calls; nothing here clears or checks it.
     */
    private static Context _context = null;

    public static void setContext(Context context) {
        AdNetworksConfig._context = context;
    }

    public static void setOptionsForMediatedAdNetworks() {
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // Both setters are chained on the options object the mediation adapter returns, so the
        // GDPR requirement and its consent string land on that same object.
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true).setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");

        AppLovinPrivacySettings.setHasUserConsent(true, AdNetworksConfig._context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, AdNetworksConfig._context);

        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setLgpdConsent(true);
        InneractiveAdManager.setGdprConsentString("myGdprConsentString");

        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

        IronSource.setConsent(true);

        final MetaData gdprMetaData = new MetaData(AdNetworksConfig._context);
        // Unity reads staged metadata only once commit is called.
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
    }
}
