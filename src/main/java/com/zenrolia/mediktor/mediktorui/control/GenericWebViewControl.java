package com.zenrolia.mediktor.mediktorui.control;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that holds the GenericWebView and a loader.
 * When the GenericWebView is loading, shows the loader and disables the GenericWebView.
 * When it's finished it shows the GenericWebView and hides the loader.
 */
public class GenericWebViewControl extends RelativeLayout implements View.OnClickListener {

    protected View loadingOverlay;
    protected ProgressBar pbLoader;

    protected GenericWebView webView;

    protected volatile boolean loading = false;

    /**
     * Shows or hides the overlay and loader depending on the loading flag
     */
    protected void checkLoaderOverlay() {
        if (loading) {
            pbLoader.setVisibility(VISIBLE);
            loadingOverlay.setVisibility(VISIBLE);
        } else {
            pbLoader.setVisibility(GONE);
            loadingOverlay.setVisibility(GONE);
        }
    }

    /**
     * GenericWebView getter & setter
     */
    public GenericWebView getWebView() {
        return webView;
    }

    public void setWebView(GenericWebView webView) {
        this.webView = webView;
    }

    /**
     * Gets a new GenericWebView instance
     */
    protected GenericWebView getNewWebView() {
        return new GenericWebView(getContext());
    }

    /**
     * Constructors
     */
    public GenericWebViewControl(Context context) {
        super(context);
        initBase();
    }

    public GenericWebViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase();
    }

    public GenericWebViewControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase();
    }

    /**
     * Initialization of the control
     */
    private void initBase() {
        // Make sure the layout transitions are animated
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition transition = new LayoutTransition();
            setLayoutTransition(transition);
        }
        // Gather the views
        loadingOverlay = new View(getContext());

        webView = getNewWebView();
        webView.setOnWebViewStateChangedListener(new GenericWebView.OnWebViewStateChangedListener() {
            @Override
            public void onPageStateChanged(boolean loading) {
                GenericWebViewControl.this.loading = loading;
                checkLoaderOverlay();
            }
        });

        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loading;
            }
        });

        pbLoader = new ProgressBar(getContext());
        pbLoader.setIndeterminate(true);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, lp);
        addView(loadingOverlay, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        addView(pbLoader, lp);
    }

    @Override
    public void onClick(View v) {
        Log.i("test", "Test");
    }
}
