/*
 * Shrinks the font so the whole text fits on one line within the view width minus horizontal
 * padding. Whenever the text or the size changes, ajustWidth first restores the size kept in
 * selfPaint at construction. If the summed glyph widths then exceed the room, it scales the size
 * down in proportion.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

//自动调节字号的空间TextView
public class MyTextView extends TextView {

    private Paint selfPaint;

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        selfPaint = new Paint();
        // Snapshot of the starting paint; later setTextSize calls change getPaint() but not this
        // copy, so widths are always measured at the original size.
        selfPaint.set(this.getPaint());
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String reactText = text.toString();
        // getWidth() is 0 before the first layout, so nothing happens then and onSizeChanged does
        // the fitting once a width exists.
        ajustWidth(reactText, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String Text = getText().toString();
        ajustWidth(Text, w);
    }


    // 判断宽度有没有超宽
    // 超出则进行缩减
    private void ajustWidth(String text, float Width) {
        if (Width > 0) {
            float textWidth = getTextWidth(selfPaint, text);
            float ajustLength = Width - getPaddingLeft() - getPaddingRight();
            // Restoring the original size first lets text that fits again grow back instead of
            // staying shrunk.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, selfPaint.getTextSize());

            if (textWidth > ajustLength) {
                // 调整字号

                double textSize = getPaint().getTextSize();
                // Truncates the room to two decimals; e.g. 200 px room, 250 px text at size 40
                // gives 40*200/250 = 32, then 31.68, set as 31 px.
                double proportion = (int) ((ajustLength) * 100) / 100d;

                textSize *= proportion;
                textSize /= textWidth;

                // A 1% margin so float rounding does not leave the text a little too wide.
                textSize *= 0.99;

                setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
            }
        }
    }

    // 求字符串t中所有字符占的总宽度
    private float getTextWidth(Paint paint, String t) {
        float resultWidth = 0;
        if (!TextUtils.isEmpty(t)) {
            int length = t.length();
            float[] widths = new float[length];
            paint.getTextWidths(t, widths);

            for (int i = 0; i < length; ++i) {
                resultWidth += widths[i];
            }
        }
        return resultWidth;
    }

}
