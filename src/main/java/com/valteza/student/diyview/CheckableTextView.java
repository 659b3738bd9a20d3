/*
 * A TextView that keeps a checked flag, flips it on every click, and adds state_checked to its
 * drawable state while checked so selector backgrounds and icons follow it.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * 可勾选的TextView：点击时切换选中状态，背景/图标用 state_checked 的 selector 显示
 */
public class CheckableTextView extends TextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableTextView(Context context) {
        super(context);
        // Clickable is set so taps reach performClick, and so toggle, even when no click listener
        // is attached.
        setClickable(true);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a real change; setting the same value does
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // The toggle happens before super.performClick, so a click listener already sees the new
        // checked state.
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the returned array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
