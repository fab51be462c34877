/*
 * Shows HTML handed in by the caller. onCreate adds a GenericWebViewControl to the
 * GenericActivity's fragment container and passes the body to showHtml. Subclasses call showHtml
 * again later to replace what is shown.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.GenericWebViewControl;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

/**
 * A statement's extended description: the "title" extra as the title, the "body" extra (HTML) in a
 * web view.
 */
public class StatementDescriptionWebViewActivity extends GenericActivity {
    protected GenericWebViewControl webViewControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewControl = new GenericWebViewControl(this);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(webViewControl);
        setTitle(getIntent().getStringExtra("title"));
        showHtml(getIntent().getStringExtra("body"));
    }

    protected void showHtml(String html) {
        // Loaded as UTF-8 text/html with no base URL and no history URL, so relative links in the
        // HTML have nothing to resolve against.
        webViewControl.getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
