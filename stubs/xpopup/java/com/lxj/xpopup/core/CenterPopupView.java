// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served here): the content sits in the middle of the
// screen, at most 80% of its width, its corners clipped to popupInfo.borderRadius.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content fills the 80% width only when its first child asks for match_parent; otherwise it may be
 * narrower. Children are clipped to a rounded rectangle only when popupInfo.borderRadius is above
 * zero, and a radius of zero or less draws them unclipped.
 */
public class CenterPopupView extends BasePopupView {
    private final FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = new FrameLayout(context) {
            private final Path clip = new Path();

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Content that asks for match_parent gets the whole 80%, other content at most that.
                int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
                int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
                boolean fill = getChildCount() > 0
                        && getChildAt(0).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                        heightMeasureSpec);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                float radius = popupInfo.borderRadius;
                if (radius <= 0) {
                    super.dispatchDraw(canvas);
                    return;
                }
                clip.reset();
                clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
                int save = canvas.save();
                canvas.clipPath(clip);
                super.dispatchDraw(canvas);
                canvas.restoreToCount(save);
            }
        };
        addView(centerPopupContainer, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected ViewGroup getPopupContentView() {
        return centerPopupContainer;
    }
}
