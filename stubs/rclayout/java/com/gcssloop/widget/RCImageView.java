// Stand-in for RCLayout's RCImageView (com.gcssloop.widget, not served here): an ImageView clipped to a round
// rectangle or a circle. It reads RCLayout's attributes round_as_circle and round_corner when the app's
// resources declare them (the layouts here set neither, so it draws as a plain ImageView).
package com.gcssloop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RCImageView extends ImageView {
    private final Path clip = new Path();
    private boolean roundAsCircle;
    private float roundCorner;

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int circleAttr = context.getResources().getIdentifier("round_as_circle", "attr", context.getPackageName());
        int cornerAttr = context.getResources().getIdentifier("round_corner", "attr", context.getPackageName());
        if (attrs != null && circleAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{circleAttr});
            roundAsCircle = a.getBoolean(0, false);
            a.recycle();
        }
        if (attrs != null && cornerAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{cornerAttr});
            roundCorner = a.getDimension(0, 0);
            a.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!roundAsCircle && roundCorner <= 0) {
            super.draw(canvas);
            return;
        }
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        if (roundAsCircle) {
            clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        } else {
            clip.addRoundRect(new RectF(0, 0, w, h), roundCorner, roundCorner, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
