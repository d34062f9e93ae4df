package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the material-design library's Switch: an on/off View usable in layouts. A click
 * flips it and tells the OnCheckListener; setChecked changes it quietly. Drawn as a track and a knob.
 */
public class Switch extends View {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean check;
    private OnCheckListener onCheckListener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isCheck() {
        return check;
    }

    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        setChecked(!check);
        if (onCheckListener != null) {
            onCheckListener.onCheck(check);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(check ? 0xFF80CBC4 : 0xFFBDBDBD);
        canvas.drawRoundRect(new RectF(0, h / 4, w, h * 3 / 4), h / 4, h / 4, paint);
        paint.setColor(check ? 0xFF009688 : 0xFFF1F1F1);
        canvas.drawCircle(check ? w - r : r, r, r, paint);
    }
}
