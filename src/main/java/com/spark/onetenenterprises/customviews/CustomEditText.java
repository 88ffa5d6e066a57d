/*
 * Edit field that applies a font asset as its typeface. Each constructor runs applyAttributes
 * after super. That method copies the fontName attribute of the CustomTextView styleable into
 * fontName, then calls loadFont. loadFont uses the font_normal string resource whenever no name is
 * given.
 */
package com.spark.onetenenterprises.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.resources.StyleableAttributes;

import com.spark.onetenenterprises.R;

public class CustomEditText extends AppCompatEditText {

    /**
     * Empty by default, so a field without a fontName attribute gets the font_normal font.
     */
    public String fontName = "";

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {

            // Reuses the CustomTextView styleable, so the same fontName attribute works on
            // buttons, text views and edit fields.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.CustomTextView);
            int count = a.getIndexCount();

            // Only attributes present in the XML are visited, so an absent fontName leaves the
            // empty default.
            for (int i = 0; i < count; ++i) {

                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.CustomTextView_fontName:
                        fontName = a.getString(attr);
                        break;
                }
            }
            // Frees the TypedArray once fontName has been read; it must not be used afterwards.
            a.recycle();
        }

        loadFont(context, fontName);
    }

    public boolean loadFont(Context context, String font) {

        // Both null and "" fall back to font_normal, as in the code-only constructor, which passes
        // null attributes.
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

        // Reached only after a successful load, and the method then returns true.
        setTypeface(tf);
        return true;
    }
}
