/*
 * Menu row showing an icon, a label and an optional option text, all read from XML attributes. The
 * rowType attribute picks what a tap does. Type 1 dials the label value as a phone number, type 2
 * opens an email chooser addressed to it, and type 3 opens it as a web address. The label is
 * clickable only for these three types, and the option text always is. The Context-only
 * constructor skips applyAttributes, leaving the row empty and context null.
 */
package com.spark.onetenenterprises.customviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.shared.helper.form.FormDataUtils;
import app.api.ApiUtils;
import app.resources.StyleableAttributes;

import com.spark.onetenenterprises.R;

public class MenuItemView extends LinearLayout implements View.OnClickListener {

    public Context context;

    /**
     * Stays 0 when rowType is absent, so the label gets no click listener. The getInt fallback of
     * 1 applies only when the attribute is present but unreadable.
     */
    public int type;
    public int iconRes;
    /**
     * value is both the shown label and the phone number, email address or web address that a tap
     * acts on. option is the extra text beside it.
     */
    public String value, option;

    public LinearLayout layout;
    public ImageView iconView;
    public TextView labelView, optionView;

    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {

        this.context = context;

        // Reset to "" so the length checks in this method and in onClick work on rows that lack
        // these attributes.
        option = "";
        value = "";

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttributes.MenuItemView);
        final int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.MenuItemView_iconSrc:
                    // iconRes stays 0 if iconSrc is absent. The ic_launcher fallback is used only
                    // when the attribute is present but holds no resource.
                    this.iconRes = a.getResourceId(attr, R.drawable.ic_launcher);
                    break;
                case R.styleable.MenuItemView_label:
                    this.value = a.getString(attr);
                    break;
                case R.styleable.MenuItemView_optionText:
                    this.option = a.getString(attr);
                    break;
                case R.styleable.MenuItemView_rowType:
                    this.type = a.getInt(attr, 1);
                    break;
            }
        }
        a.recycle();

        // Inflating with this view as root returns this LinearLayout, so the cast holds and the
        // children are attached to the row.
        layout = (LinearLayout) inflate(context,
                R.layout.view_menu_item, this);

        iconView = layout.findViewById(R.id.icon);
        labelView = layout.findViewById(R.id.lbl);
        optionView = layout.findViewById(R.id.option);
        // The option text is clickable on every row, whatever its type.
        optionView.setOnClickListener(this);

        iconView.setImageResource(iconRes);
        labelView.setText(value);

        optionView.setText(option);
        // Hidden when empty; for example a row with no optionText shows only its icon and label.
        optionView.setVisibility(option.length() > 0 ? VISIBLE : GONE);

        // Types 1 (phone), 2 (e-mail) and 3 (web site) make the label clickable
        if (type == 1 ||
                type == 2 ||
                type == 3) {
            labelView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Logs the row type and option text on every click, before any action is chosen.
        ApiUtils.debugLog(FormDataUtils.newBuilder("In onClick : ").append(type).append(" : ").append(option).toString());
        // Taps on the label and on the option text lead to the same action.
        if (id == R.id.lbl || id == R.id.option) {
            if (type == 1) {
                // For types 1 and 2 the action runs only when option text exists, so a row without
                // it does nothing even when its label is tapped.
                if (option.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // For example a value of "12345" becomes "tel:12345". ACTION_DIAL opens the
                    // dialer with the number filled in rather than placing the call.
                    Uri data = Uri.parse(FormDataUtils.newBuilder("tel:").append(value).toString());
                    intent.setData(data);
                    context.startActivity(intent);
                }
            } else if (type == 2) {
                if (option.length() > 0) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to email handlers. The recipient
                    // array holds the single value, and the app name is the subject.
                    intent.setType("message/rfc822");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{value});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            context.getString(R.string.app_name));
                    try {
                        context.startActivity(Intent.createChooser(intent,
                                "Message to User to do what next"));
                    } catch (ActivityNotFoundException ex) {
                        // createChooser fails to start only when nothing can handle the intent,
                        // and the user then sees this toast.
                        Toast.makeText(context,
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (type == 3) {

                // Unlike types 1 and 2, this runs whether or not option text is set.
                try {
                    // Prefix missing "www." and "http://" before opening a site given without a scheme
                    String site = value;
                    if(!site.startsWith("www.") && !site.contains("://")){
                        site = "www." + site;
                    }
                    if(!site.contains("://")){
                        site = "http://" + site;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(site));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiUtils.debugLog("Exception in openWebSite : " + e.getLocalizedMessage());
                }
            }
        }

    }
}
