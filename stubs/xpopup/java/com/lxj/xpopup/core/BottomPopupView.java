// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, not served here): the content sits at the bottom of the
// screen, full width. The real one can also be dragged down to close; this one closes by dismiss(), back or a
// tap outside.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    private final FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = new FrameLayout(context);
        addView(bottomPopupContainer, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected ViewGroup getPopupContentView() {
        return bottomPopupContainer;
    }
}
