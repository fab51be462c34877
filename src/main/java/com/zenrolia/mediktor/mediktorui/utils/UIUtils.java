package com.zenrolia.mediktor.mediktorui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.control.BackgroundView;

public class UIUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getScreenWidthInDP(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /** A link is a deep link when the SDK can resolve it into one of its screens. */
    public static boolean uriIsDeeplink(Uri uri) {
        return MediktorApp.getInstance().getIntentFromDeeplinkUrl(uri.toString()) != null;
    }

    /** Loads the image at url and shows it as the view's background. */
    public static void remoteImageInViewBack(Context context, String url, final BackgroundView view) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                view.setBackgroundBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
