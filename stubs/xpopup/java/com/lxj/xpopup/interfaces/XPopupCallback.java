// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup, not served here), with the methods of the real interface.
// This stand-in has no drag gesture and no keyboard-height detection, so onDrag and onKeyBoardStateChanged are
// never called.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** After the popup's onCreate, once. */
    void onCreated(BasePopupView popupView);

    /** Before each showing. */
    void beforeShow(BasePopupView popupView);

    /** After each showing. */
    void onShow(BasePopupView popupView);

    /** After each dismissal. */
    void onDismiss(BasePopupView popupView);

    /** Before each dismissal. */
    void beforeDismiss(BasePopupView popupView);

    /** On the back key while showing; true consumes it. */
    boolean onBackPressed(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);
}
