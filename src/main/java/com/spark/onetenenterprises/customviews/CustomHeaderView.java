/*
 * Header bar that inflates view_custom_header into itself. It sets the bar's background from the
 * headerColor attribute and its title from headerTitle. Only the two attribute constructors build
 * this content; the Context-only one leaves headerLayout and titleView null. A tap on the back
 * icon finishes the activity given through setActivity, and does nothing until one is set.
 */
package com.spark.onetenenterprises.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.StyleableAttributes;

import com.spark.onetenenterprises.R;

public class CustomHeaderView extends LinearLayout implements View.OnClickListener {

    public String title;
    /**
     * Stays 0 when headerColor is absent, and setBackgroundColor(0) then gives a transparent
     * header. The stripe_color fallback applies only when the attribute is present but not a
     * usable colour.
     */
    public int color;
    public LinearLayout headerLayout;
    public TextView titleView;
    public Activity activity;

    public CustomHeaderView(Context context) {
        super(context);
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {

        // Reset first so the title view shows empty text when no headerTitle attribute is present.
        title = "";
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttributes.CustomHeaderView);
        final int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.CustomHeaderView_headerColor:
                    this.color = a.getColor(attr,
                            ContextCompat.getColor(context, R.color.stripe_color));
                    break;
                case R.styleable.CustomHeaderView_headerTitle:
                    this.title = a.getString(attr);
                    break;
            }
        }
        a.recycle();

        // With this view as root the layout is attached and the root, this LinearLayout, is
        // returned, so the cast holds.
        headerLayout = (LinearLayout) inflate(context,
                R.layout.view_custom_header, this);
        titleView = headerLayout.findViewById(R.id.txtTitle);

        // Searches the children just inflated, so this must run after the inflate.
        findViewById(R.id.iconBack).setOnClickListener(this);

        headerLayout.setBackgroundColor(color);
        // Runs after recycle, using the values already copied into the fields.
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iconBack) {
            // The activity is null until setActivity is called, so early taps are ignored.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Sets the activity that the back icon finishes.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
