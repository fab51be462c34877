/*
 * Shows a single web page. A GenericWebViewControl is added to the GenericActivity's fragment
 * container and loads the URL that WebServiceDAO gives for WEBSERVICE_GLOSSARY.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.GenericWebViewControl;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * The service's glossary page.
 */
public class GlosaryActivity extends GenericActivity {

    protected GenericWebViewControl webViewControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewControl = new GenericWebViewControl(this);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(webViewControl);
        // Loading starts in onCreate, so the page is fetched again each time the activity is
        // recreated.
        webViewControl.getWebView().loadUrl(WebServiceDAO.getInstance().getUrl(WebServiceType.WEBSERVICE_GLOSSARY));
    }
}
