/*
 * Inflates the legal-terms layout into the generic activity's fragment container and fills it with
 * the localized text whose id comes from the app's screens config.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * The legal-terms screen (an activity, started by GenericWebView): the text the screens config names.
 */
public class LegalTermsFragment extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached to fragment_container, so tvLegalTerms can be found from the
        // activity.
        getLayoutInflater().inflate(R.layout.legal_terms, findViewById(R.id.fragment_container));
        TextView tvLegalTerms = findViewById(R.id.tvLegalTerms);
        tvLegalTerms.setText(Utils.getText(MediktorApp.getInstance().getAppConfigManager().getMediktorScreensConfig().getLegalTermsTextId()));
    }
}
