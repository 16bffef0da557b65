/*
 * Puts a 20 dp search icon on the left of the field. While the text is empty, onDraw shifts the
 * whole drawing right so that the icon and hint sit centred.
 */
package com.nordedex.tw.radio.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.nordedex.tw.radio.R;

/**
 * A search field whose icon and hint sit in the middle while it is empty, and move to the left
 * once text is typed.
 */
public class IconCenterEditText extends AppCompatEditText {

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_tabhost_search);
        // 20 dp in pixels, for example 40 px at density 2.0; the gap between icon and hint is half
        // of that, 20 px.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(icon, null, null, null);
        setCompoundDrawablePadding(size / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (length() == 0) {
            Drawable icon = getCompoundDrawables()[0];
            CharSequence hint = getHint();
            float contentWidth = getPaint().measureText(hint == null ? "" : hint.toString())
                    + (icon == null ? 0 : icon.getBounds().width() + getCompoundDrawablePadding());
            // Half the free width inside the padding: a 300 px field with 16 px padding each side
            // and 120 px of content gives (300 - 32 - 120) / 2 = 74 px.
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            canvas.save();
            // When the hint is wider than the field the offset is negative and is clamped to 0, so
            // the content is never pushed left.
            canvas.translate(Math.max(0, offset), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
