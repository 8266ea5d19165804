// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here). The popup is a full-screen view with a
// dimmed background, shown in a translucent android.app.Dialog; subclasses place their getImplLayoutId() content
// in getPopupContentView() (centred or at the bottom) and get onCreate() once, before the first showing.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * The popup shows and hides at once in its dialog in this stub, with no animation, whereas XPopup
 * animates both the dimmed background and the content.
 */
public abstract class BasePopupView extends FrameLayout {
    private static final int SHADOW_COLOR = Color.parseColor("#7F000000");

    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(SHADOW_COLOR);
    }

    /** The subclass's content layout. */
    protected int getImplLayoutId() {
        return -1;
    }

    /** Called once, when the content is in place, before the first showing. */
    protected void onCreate() {
    }

    /** The container that holds the subclass's content. */
    protected abstract ViewGroup getPopupContentView();

    public BasePopupView show() {
        Context context = getContext();
        if (showing || (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return this;
        }
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!created) {
            created = true;
            ViewGroup container = getPopupContentView();
            container.addView(LayoutInflater.from(context).inflate(getImplLayoutId(), container, false));
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        if (callback != null) callback.beforeShow(this);
        dialog.show();
        showing = true;
        focusEditText();
        // onShow runs right after the dialog opens here, while XPopup calls it only once the show
        // animation has finished.
        if (callback != null) callback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.beforeDismiss(this);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        dialog.dismiss();
        // onDismiss runs synchronously here, while XPopup calls it only after the dismiss
        // animation's duration has passed.
        if (callback != null) callback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            dialog = null;
        }
    }

    @SuppressWarnings("deprecation")
    private Dialog createDialog() {
        Dialog d = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                XPopupCallback callback = popupInfo.xPopupCallback;
                if (callback != null && callback.onBackPressed(BasePopupView.this)) {
                    return;
                }
                if (popupInfo.isDismissOnBackPressed) {
                    dismiss();
                }
            }

            @Override
            public void dismiss() {
                // The dialog only closes through the popup, so that the callbacks run.
                if (showing) {
                    BasePopupView.this.dismiss();
                } else {
                    super.dismiss();
                }
            }
        };
        d.setContentView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = d.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return d;
    }

    private void focusEditText() {
        if (!popupInfo.autoFocusEditText) {
            return;
        }
        EditText editText = firstEditText(this);
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        if (popupInfo.autoOpenSoftInput) {
            editText.post(() -> {
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the dimmed area outside the content dismisses when allowed; every touch stays in the popup. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect content = new Rect();
            getPopupContentView().getHitRect(content);
            if (!content.contains((int) event.getX(), (int) event.getY()) && popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        }
        return true;
    }
}
