// Stand-in for com.github.abdularis.civ.AvatarImageView (CircularImageView 1.2-1.4, only served by JitPack):
// an ImageView that draws its text on a circle of the avatar colour until an image is set.
package com.github.abdularis.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int avatarBackgroundColor = Color.GRAY;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getAvatarBackgroundColor() {
        return avatarBackgroundColor;
    }

    public void setAvatarBackgroundColor(int color) {
        avatarBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            // An image is drawn the way a plain ImageView draws it, without clipping; the
            // library's AvatarImageView, a circular image view, draws the image inside a circle.
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(avatarBackgroundColor);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
