package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the material-design library's SnackBar: a dark bar with a message and an optional
 * button, added at the bottom of the activity's content view; it replaces a bar already shown there
 * and removes itself after the dismiss timer or when its button is pressed.
 */
public class SnackBar {

    private final Activity activity;
    private final String text;
    private final String buttonText;
    private final View.OnClickListener onClickListener;
    private int buttonColor = 0xFF1E88E5;
    private int dismissTimer = 3500;
    private View view;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.text = text;
        this.buttonText = buttonText;
        this.onClickListener = onClickListener;
    }

    public void setColorButton(int color) {
        buttonColor = color;
    }

    /** Milliseconds the bar stays shown. */
    public void setDismissTimer(int time) {
        dismissTimer = time;
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || view != null) {
            return;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getTag() == SnackBar.class) {
                content.removeViewAt(i);
            }
        }
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(activity);
        bar.setTag(SnackBar.class);
        bar.setBackgroundColor(0xFF333333);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setClickable(true);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!TextUtils.isEmpty(buttonText)) {
            TextView button = new TextView(activity);
            button.setText(buttonText);
            button.setTextColor(buttonColor);
            button.setPadding(pad, 0, 0, 0);
            button.setOnClickListener(v -> {
                dismiss();
                if (onClickListener != null) onClickListener.onClick(v);
            });
            bar.addView(button);
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view = bar;
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, dismissTimer);
    }

    public void dismiss() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
