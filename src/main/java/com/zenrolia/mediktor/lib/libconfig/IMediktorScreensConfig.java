/*
 * Switches for the library's onboarding and legal screens, plus the text ids for terms and
 * privacy.
 */
package com.zenrolia.mediktor.lib.libconfig;

public interface IMediktorScreensConfig {
    boolean useMediktorOnBoarding();
    boolean useMediktorLegalTerms();
    String getLegalTermsTextId();
    String getPrivacyPolicyTextId();
}
