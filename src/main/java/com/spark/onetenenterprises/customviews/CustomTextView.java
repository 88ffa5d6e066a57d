/*
 * Text view that sets its typeface from a font asset named in XML. The constructors call
 * applyAttributes after super. It reads the fontName attribute, when attributes exist, and passes
 * the name to loadFont. loadFont substitutes the font_normal string resource for a missing name.
 */
package com.spark.onetenenterprises.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.StyleableAttributes;

import com.spark.onetenenterprises.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Empty default, so an absent fontName attribute leads to font_normal.
     */
    public String fontName = "";

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleableAttributes.CustomTextView);
            final int count = a.getIndexCount();

            // Walks only the attributes present in the XML; any attribute other than fontName is
            // ignored.
            for (int i = 0; i < count; ++i) {
                final int attr = a.getIndex(i);

                switch (attr) {
                    case R.styleable.CustomTextView_fontName:
                        fontName = a.getString(attr);
                        break;
                }
            }
            // Releases the TypedArray after fontName is copied out; it must not be read
            // afterwards.
            a.recycle();
        }

        loadFont(context, fontName);
    }

    public boolean loadFont(Context context, String font) {

        // Null, from the code-only constructor, or "" falls back to font_normal.
        if (font == null || font.length() <= 0) {

            font = context.getString(R.string.font_normal);
        }
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_normal));
            return false;
        }

        // Runs only after the asset loaded, and true tells the caller the font was applied.
        setTypeface(tf);
        return true;
    }
}
