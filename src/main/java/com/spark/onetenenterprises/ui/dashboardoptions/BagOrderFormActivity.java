/*
 * Runs a bag-order form: the user ticks at least one of three checkboxes, picks an order date and
 * may add comments, and these are posted as JSON to the "bagorder" endpoint. onCreate binds the
 * views and seeds the date label with today. onDateSelectClick opens a picker whose chosen date is
 * written back into that label, and onSubmitClick reads the label back to build the request. The
 * request runs on a thread-pool task with this activity as its callback. onResult then reads the
 * outcome from the shared AppHelper's lastStatus and serverMessage, and the window ignores touches
 * while a request is pending.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomEditText;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;
import app.menu.SideBarMenuActivity;
import app.util.AppHelper;
import app.util.DateFormats;
import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.api.ApiUtils;
import app.shared.helper.form.FormDataUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own date-set listener and request callback, so both onDateSet and onResult run on
 * this instance.
 */
public class BagOrderFormActivity extends SideBarMenuActivity implements DatePickerDialog.OnDateSetListener, ResultCallback {

    public CheckBox bagsCheckBox, balesCheckBox, addressCheckBox;
    public CustomEditText commentsInput;
    public Calendar calendar;
    public CustomTextView orderDateView;
    public AppHelper dataManager;
    public ProgressBar progressBar;
    public DatePickerDialog datePickerDialog;

    public Toolbar toolbar;

    /**
     * Clearing FLAG_NOT_TOUCHABLE restores the input that showProgress blocked; onResult calls
     * this first so the form becomes usable again.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_order_form);
        toolbar = findViewById(R.id.toolbar);
        orderDateView = findViewById(R.id.txtBagOrderDate);
        commentsInput = findViewById(R.id.txtComments);
        bagsCheckBox = findViewById(R.id.checkBoxBags);
        balesCheckBox = findViewById(R.id.checkBoxBales);
        addressCheckBox = findViewById(R.id.checkBoxAddress);

        progressBar = findViewById(R.id.progress);
        super.initViews();
        dataManager =  AppHelper.getInstance();
        // Starts with the spinner hidden and the window accepting touches.
        hideProgress();
        final CustomHeaderView titleView = findViewById(R.id.customHeaderView);
        titleView.setActivity(this);

        calendar = Calendar.getInstance();
        // The label is both display and stored value: onSubmitClick parses it back with the same
        // dayMonthYearFormat, so the two formats must stay identical.
        orderDateView.setText(DateFormats.dayMonthYearFormat.format(calendar.getTime()));
        super.setupToolbar(toolbar);
    }

    /**
     * Closes the form by finishing the activity.
     */
    public void onAwesomeClick(View view)
    {this.finish();}

    public void onDateSelectClick(View view) {
        calendar = Calendar.getInstance();

        // The picker opens on AppHelper's start date, parsed with compactDateFormat, or on the
        // moment one day before now when that string is null or empty.
        String startDateString = dataManager.getStartDate();
        Date startDate =
                (startDateString != null && startDateString.length() > 0) ?
                        dataManager.parseDate(DateFormats.compactDateFormat, startDateString) :
                        new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);

        calendar.setTime(startDate);
        datePickerDialog = null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, this, year, month, day);

        // Days before today are disabled; subtracting 1000 ms keeps the current day at or after
        // the minimum, so it stays selectable.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);

        datePickerDialog.show();

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        dataManager.hideKeyboard(this);
        // The picker's month is zero-based, hence +1: day 5 with month 2 becomes "5.3." followed
        // by the year, which is then reformatted for display.
        Date selectedDate = dataManager.parseDate(DateFormats.dotDateFormat, day+"."+(month+1)+"."+year);

        String dateString = dataManager.formatDate(DateFormats.dayMonthYearFormat, selectedDate);

        orderDateView.setText(dateString);
    }

    public void onSubmitClick(View view) {
        dataManager.hideKeyboard(this);
        // errorMessage stays empty only when at least one box is checked, and the length test
        // below lets the request go ahead only in that case.
        String errorMessage = "";
        if(!bagsCheckBox.isChecked() && !balesCheckBox.isChecked() && !addressCheckBox.isChecked()) {
            errorMessage = getString(R.string.select_item_to_order);
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        if (errorMessage.length() <= 0) {
            String postContent = null;
            String url = null;
            // Without a network only a dialog is shown; no task starts and the spinner stays
            // hidden.
            if (!dataManager.database.isNetworkAvailable()) {
                dataManager.showMessageDialog(this, getString(R.string.alert_title_message),
                        getString(R.string.alert_body_network_error), null);
            } else {
                // params is a map shared through AppHelper, so it and the items list are cleared
                // to drop values left from earlier requests.
                HashMap params = dataManager.params;
                params.clear();
                dataManager.getItems().clear();
                // Each checkbox tag becomes the string "1" or "0", and that tag is what goes into
                // the request; the address box is sent under the key "tags".
                if(bagsCheckBox.isChecked()) {
                    bagsCheckBox.setTag("1");
                } else {
                    bagsCheckBox.setTag("0");
                }
                if(balesCheckBox.isChecked()) {
                    balesCheckBox.setTag("1");
                } else {
                    balesCheckBox.setTag("0");
                }
                if(addressCheckBox.isChecked()) {
                    addressCheckBox.setTag("1");
                } else {
                    addressCheckBox.setTag("0");
                }
                params.put("bags", bagsCheckBox.getTag());
                params.put("bales", balesCheckBox.getTag());
                params.put("tags", addressCheckBox.getTag());

                // Converts the label's day-month-year text into isoDateTimeFormat for the server.
                params.put("order_date", dataManager.formatDate(DateFormats.isoDateTimeFormat, dataManager.parseDate(DateFormats.dayMonthYearFormat, orderDateView.getText().toString())));

                // Adds the comments input to the same map under "comments" before it is
                // serialised.
                FormDataUtils.putField(commentsInput, params, "comments");

                postContent = dataManager.toJsonString(params);

                ApiUtils.debugLog("postContent In sendAccountDetailsRequest : "+postContent);

                url = AppHelper.baseUrl + "bagorder";
                // The BagOrderRequest type is handed back in onResult and selects the success
                // overlay there.
                ApiRequestTask apiRequestTask = new ApiRequestTask(url, DateFormats.RequestType.BagOrderRequest);
                apiRequestTask.callback = this;

                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
                // Blocks touches until onResult calls hideProgress.
                showProgress();
            }
        }
    }

    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {
        hideProgress();

        // The outcome comes from dataManager.lastStatus, not from the response string, and the
        // message shown on success is dataManager.serverMessage.
        DateFormats.ResponseStatus status = dataManager.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : "+status);
        // A null status or ServerError falls to the generic server-error dialog at the end.
        if (status != null && status != DateFormats.ResponseStatus.ServerError) {
            // Other statuses show the server's message.
            if (status == DateFormats.ResponseStatus.Success) {
                switch (requestType) {
                    case BagOrderRequest: {
                        // For a successful bag order, the success overlay is raised above the form
                        // and shown with the server's message.
                        RelativeLayout successView = this.findViewById(R.id.success);
                        CustomTextView successMsgTxt = this.findViewById(R.id.txtSuccessMsg);
                        successMsgTxt.setText(dataManager.serverMessage);
                        successView.bringToFront();
                        successView.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        dataManager.showMessageDialog(this, getString(R.string.alert_title_message),
                                dataManager.serverMessage, null);
                    }
                }
            } else {
                // Any other non-error status shows the server's message in a dialog, and the form
                // stays as it was.
                dataManager.showMessageDialog(this, getString(R.string.alert_title_message), dataManager.serverMessage, null);
            }

            switch (requestType) {
                default:
                    break;
            }
        } else {
            // No status or a server error
            dataManager.showMessageDialog(this,
                    getString(R.string.alert_title_message),
                    getString(R.string.alert_body_server_error), null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
