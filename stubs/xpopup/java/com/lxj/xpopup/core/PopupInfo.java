// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served here): the options XPopup.Builder collects.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean autoOpenSoftInput = false;
    public boolean autoFocusEditText = true;
    public boolean isDestroyOnDismiss = false;
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public float borderRadius = 0;
    public XPopupCallback xPopupCallback;
}
