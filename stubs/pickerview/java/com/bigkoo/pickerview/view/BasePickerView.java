// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview, not served here). A bar with cancel,
// title and confirm over a row of platform NumberPicker wheels, in an android.app.Dialog: centred when the
// builder set isDialog(true) (then getDialog() returns it), otherwise along the bottom of the screen.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private final LinearLayout contentContainer;
    private final LinearLayout wheelsLayout;
    private final Dialog mDialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        context = options.context;

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0xFFf5f5f5);
        TextView cancel = barText("取消", 0xFF057dff);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(options.textContentTitle, Color.BLACK);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText("确定", 0xFF057dff);
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        topBar.addView(cancel);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submit);
        contentContainer.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        wheelsLayout = new LinearLayout(context) {
            private final Paint paint = new Paint();

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // The chosen row is the middle one of three.
                paint.setColor(mPickerOptions.dividerColor);
                paint.setStrokeWidth(1);
                float top = getHeight() / 3 + 0.5f;
                float bottom = getHeight() * 2 / 3 + 0.5f;
                canvas.drawLine(0, top, getWidth(), top, paint);
                canvas.drawLine(0, bottom, getWidth(), bottom, paint);
            }
        };
        wheelsLayout.setWillNotDraw(false);
        contentContainer.addView(wheelsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout dialogView = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, options.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        if (options.isDialog) {
            params.leftMargin = 30;
            params.rightMargin = 30;
        }
        dialogView.addView(contentContainer, params);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialogView);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!options.isDialog) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** Reports the wheels' current choice to the listener; called on confirm. */
    protected abstract void returnData();

    /** Adds a wheel to the right of the others, styled from the options. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPickerOptions.textSizeContent,
                context.getResources().getDisplayMetrics());
        wheel.setTextSize(textSize);
        wheel.setTextColor(mPickerOptions.textColorCenter);
        wheel.setSelectionDividerHeight(0);
        wheel.setVerticalFadingEdgeEnabled(mPickerOptions.isAlphaGradient);
        // NumberPicker splits its height between three rows.
        int height = (int) (3 * textSize * mPickerOptions.lineSpacingMultiplier);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
        return wheel;
    }

    /** Fills a wheel with these texts (one empty row when there are none), keeping its position if it can. */
    protected static void setWheelTexts(NumberPicker wheel, String[] texts) {
        if (texts.length == 0) {
            texts = new String[]{""};
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(false);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** The dialog, when the builder set isDialog(true); otherwise null. */
    public Dialog getDialog() {
        return mPickerOptions.isDialog ? mDialog : null;
    }

    /** The picker's panel (bar and wheels), inside a FrameLayout: it takes FrameLayout.LayoutParams. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
