/*
 * Default screen settings that MediktorConfig uses when the host sets none: onboarding and
 * legal-terms screens are both on, and the terms and privacy texts use fixed ids.
 */
package com.zenrolia.mediktor.lib.libconfig;

public class MediktorScreensConfigDefault implements IMediktorScreensConfig {
    @Override
    public boolean useMediktorOnBoarding() {
        return true;
    }

    @Override
    public boolean useMediktorLegalTerms() {
        return true;
    }

    @Override
    public String getLegalTermsTextId() {
        return "tmk1090";
    }

    @Override
    public String getPrivacyPolicyTextId() {
        return "tmk1091";
    }
}
