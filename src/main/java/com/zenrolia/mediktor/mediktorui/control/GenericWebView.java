/*
 * Configures a WebView with JavaScript enabled and a client that reports page start and finish to
 * a listener, shows a retry alert on load errors, and routes tapped links away from the page.
 * Store and mail links go to other apps, special query parameters trigger app actions, and web
 * links go either to deep-link handling or to an external chooser. The outer view keeps both the
 * listener and the SSL flag. Whenever the flag changes, checkIsSSLErrors builds and installs a
 * fresh client and hands it the stored listener, so the listener survives the swap.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrolia.mediktor.lib.model.vo.FeedbackVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.LegalTermsFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

/**
 * WebView class that sets the WebViewClient GenericWebViewClient and allows
 * enabling or disabling the ignoring of SSL errors.
 */
public class GenericWebView extends WebView {

    /**
     * Chooses which client checkIsSSLErrors installs; every constructor sets it to false through
     * initWebView.
     */
    protected boolean ignoreSSLErrors;
    /**
     * Kept here as well as on the client so it can be reattached whenever checkIsSSLErrors
     * replaces the client.
     */
    protected OnWebViewStateChangedListener onWebViewStateChangedListener;

    /**
     * The client currently installed. It is non-null once any constructor has returned, which
     * setOnWebViewStateChangedListener relies on.
     */
    protected GenericWebViewClient webViewClient;

    /**
     * Every constructor calls this right after super, so a client exists before any setter can
     * run. At this point the listener is still null, so the first client starts without one.
     */
    protected void initWebView() {
        ignoreSSLErrors = false;
        checkIsSSLErrors();

        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Constructors
     */
    public GenericWebView(Context context) {
        super(context);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public GenericWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    /**
     * Sets the WebViewClient depending on whether SSL errors must be ignored
     */
    protected void checkIsSSLErrors() {
        if (ignoreSSLErrors) {
            webViewClient = new IgnoreSSLErrorsWebViewClient();
        } else {
            webViewClient = new GenericWebViewClient();
        }
        setWebViewClient(webViewClient);
        // Passing the stored listener keeps callbacks flowing after a client swap; before any
        // listener is set this passes null, and the client's callbacks skip it.
        webViewClient.setOnWebViewStateChangedListener(onWebViewStateChangedListener);
    }

    /**
     * Properties
     */
    public boolean isIgnoreSSLErrors() {
        return ignoreSSLErrors;
    }

    public void setIgnoreSSLErrors(boolean ignoreSSLErrors) {
        // Only a real change rebuilds the client, so repeated calls with the same value keep the
        // current client instance.
        if (this.ignoreSSLErrors != ignoreSSLErrors) {
            this.ignoreSSLErrors = ignoreSSLErrors;
            checkIsSSLErrors();
        }
    }

    public OnWebViewStateChangedListener getOnWebViewStateChangedListener() {
        return onWebViewStateChangedListener;
    }

    public void setOnWebViewStateChangedListener(OnWebViewStateChangedListener onWebViewStateChangedListener) {
        this.onWebViewStateChangedListener = onWebViewStateChangedListener;
        // Also pushed into the live client, since only the client fires the page-start and
        // page-finish callbacks.
        webViewClient.setOnWebViewStateChangedListener(onWebViewStateChangedListener);
    }

    protected class IgnoreSSLErrorsWebViewClient extends GenericWebViewClient {

        protected IgnoreSSLErrorsWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            handler.proceed();
        }

    }

    protected class GenericWebViewClient extends WebViewClient {

        private OnWebViewStateChangedListener onWebViewStateChangedListener;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Signals loading before the base handling, so a listener can show progress as early
            // as possible.
            if (onWebViewStateChangedListener != null) {
                onWebViewStateChangedListener.onPageStateChanged(true);
            }
            super.onPageStarted(view, url, favicon);

            // Without a current activity the showDialog hook is skipped, but the loading signal
            // above has already been sent.
            if (MediktorApp.getInstance().getCurrentActivity() == null) return;

            showDialog();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The alert is built from the view's own context, and its retry button reloads this
            // whole WebView rather than only the failing URL.
            super.onReceivedError(view, errorCode, description, failingUrl);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.error_web);

            builder.setPositiveButton(Utils.getText("reintentar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reload();
                }
            });

            builder.show();

            // Closes whatever showDialog opened. The listener is not told that loading stopped
            // here; that signal comes only from onPageFinished.
            hideDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clears the loading state before hideDialog, the reverse order of onPageStarted.
            if (onWebViewStateChangedListener != null) {
                onWebViewStateChangedListener.onPageStateChanged(false);
            }

            hideDialog();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
            try {
                Uri uri = Uri.parse(uriString);
                // If the URL has no scheme, getScheme returns null and toLowerCase throws; the
                // catch below then falls back to the base class. Opaque URIs other than mailto
                // make getQueryParameter throw UnsupportedOperationException and end the same way.
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.startsWith("market")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
                    return true;
                } else if (scheme.startsWith("mailto")) {
                    // Only the first literal "mailto:" prefix is removed, and the whole remainder,
                    // query included, becomes the single recipient.
                    String target = uriString.replaceFirst("mailto:", "");
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
                    getContext().startActivity(Intent.createChooser(emailIntent, Utils.getText("send_to")));
                    return true;
                } else if (null != uri.getQueryParameter("app_terminoslegales")) {
                    // The application context is not an activity, so NEW_TASK is needed to start
                    // the screen. If that context is null, no screen opens, but the dialog is
                    // still dismissed and the link is consumed.
                    Context context = MediktorApp.getInstance().getAppContext();
                    if (null != context) {
                        Intent intent = new Intent(context, MediktorApp.getInstance().getExtendedClass(LegalTermsFragment.class));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    MediktorApp.getInstance().dismissMessageDialog();
                    return true;
                } else if (null != uri.getQueryParameter("app_feedback")) {
                    new FeedbackVO(
                            MediktorApp.getInstance().getExternUserId(),
                            null,
                            "UNKNOWN_WORDS_ANDROID",
                            "",
                            "",
                            ""
                    );
                }
                // This is not an early return: after the back press the checks below still run, so
                // an http link carrying this parameter is also opened.
                if (null != uri.getQueryParameter("app_stopsession")) {
                    MediktorApp.getInstance().getCurrentActivity().onBackPressed();
                }
                if (null != uri.getQueryParameter("app_close")) {
                    MediktorApp.getInstance().dismissMessageDialog();
                    return true;
                } else if (scheme.startsWith("http") || scheme.startsWith("https")) {
                    if ( UIUtils.uriIsDeeplink(uri)) {
                        MediktorApp.getInstance().checkDeepLinking(uriString);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uriString));
                        getContext().startActivity(Intent.createChooser(intent, Utils.getText("openoutside")));
                    }
                    return true;
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, uriString);
        }

        /**
         * Empty hooks that subclasses can override to show and hide their own progress UI.
         */
        public void showDialog() { }

        public void hideDialog() { }

        public OnWebViewStateChangedListener getOnWebViewStateChangedListener() {
            return onWebViewStateChangedListener;
        }

        public void setOnWebViewStateChangedListener(OnWebViewStateChangedListener onWebViewStateChangedListener) {
            this.onWebViewStateChangedListener = onWebViewStateChangedListener;
        }
    }

    protected interface OnWebViewStateChangedListener {
        /**
         * Receives true when a page starts and false when it finishes.
         */
        void onPageStateChanged(boolean loading);
    }
}
