/*
 * Dashboard screen after login. It sets up the side-bar menu's toolbar and header, then starts an
 * option screen for each tapped entry. onOptionClick is the click handler for the entries, and the
 * tapped view's id picks the activity class to start.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.menu.SideBarMenuActivity;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomHeaderView;

/**
 * Home after login: one entry for each option screen.
 */
public class UserAccountActivity extends SideBarMenuActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);

        toolbar = findViewById(R.id.toolbar);

        super.initViews();
        // The toolbar passed here is the one found after setContentView, so this call must follow
        // those lookups.
        super.setupToolbar(toolbar);

        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);
    }

    public void onOptionClick(View view) {
        Class screen;
        switch (view.getId()) {
            case R.id.optionTransport:
                screen = TransportBookingFormActivity.class;
                break;
            case R.id.optionBagOrder:
                screen = BagOrderFormActivity.class;
                break;
            case R.id.optionBillOfLading:
                screen = BillOfLadingFormActivity.class;
                break;
            case R.id.optionHowItWorks:
                screen = HowItWorksActivity.class;
                break;
            // Any id not listed above opens the feedback screen, not only a feedback entry.
            default:
                screen = FeedbackActivity.class;
        }
        startActivity(new Intent(this, screen));
    }
}
