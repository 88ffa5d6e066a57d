/*
 * Transport booking form: counts of bags, bales and cartons, opening and closing times, a
 * transport date, Monday to Friday working days and comments, posted as JSON to the
 * "transportbooking" endpoint. The time and date pickers write formatted text into their views,
 * and onSubmitClick reads that text back, re-parsing the date into isoDateTimeFormat. Submitting
 * checks the three counts and that a day is ticked, fills the shared requestHelper.params map,
 * starts an ApiRequestTask with this activity as callback and blocks touches until onResult shows
 * the success overlay or a message.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.menu.SideBarMenuActivity;
import app.util.AppHelper;
import app.util.DateFormats;
import app.api.ApiUtils;
import app.shared.helper.form.FormDataUtils;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomEditText;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TransportBookingFormActivity extends SideBarMenuActivity implements DatePickerDialog.OnDateSetListener, ResultCallback {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public CustomEditText bagsInput;
    public CustomEditText balesInput;
    public CustomEditText cartonsInput;
    public CustomTextView dateView;
    /**
     * Replaced in onCreate and onDateSelectClick; it only seeds the date shown and the picker's
     * starting date.
     */
    public Calendar calendar;
    public DatePickerDialog datePickerDialog;
    public CustomTextView openingTimeView;
    public CustomTextView closingTimeView;
    /**
     * Each time click builds a new dialog into this one field.
     */
    public TimePickerDialog timePickerDialog;

    public AppHelper requestHelper;
    public CheckBox mondayCheck;
    public CheckBox tuesdayCheck;
    public CheckBox wednesdayCheck;
    public CheckBox thursdayCheck;
    public CheckBox fridayCheck;
    public CustomEditText commentsInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transport_booking_form);

        toolbar = findViewById(R.id.toolbar);
        openingTimeView = findViewById(R.id.openingTime);
        closingTimeView = findViewById(R.id.closingTime);
        dateView = findViewById(R.id.txtTransportBookingDate);
        bagsInput = findViewById(R.id.txtBags);
        balesInput = findViewById(R.id.txtBales);
        cartonsInput = findViewById(R.id.txtCartons);
        progressBar = findViewById(R.id.progress);
        mondayCheck = findViewById(R.id.checkBoxMonday);
        tuesdayCheck = findViewById(R.id.checkBoxTuesday);
        wednesdayCheck = findViewById(R.id.checkBoxWednesday);
        thursdayCheck = findViewById(R.id.checkBoxThursday);
        fridayCheck = findViewById(R.id.checkBoxFriday);
        commentsInput = findViewById(R.id.txtTransportBookingComments);

        initViews();
        requestHelper = AppHelper.getInstance();

        hideProgress();
        setupToolbar(toolbar);

        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);

        // These placeholder times are posted as they stand when no time is picked, since
        // onSubmitClick checks neither view.
        openingTimeView.setText("00:00 a.m.");
        closingTimeView.setText("00:00 p.m.");

        calendar = Calendar.getInstance();
        // Today in dayMonthYearFormat; onSubmitClick parses the view's text with the same format,
        // so both must stay the same.
        String date = DateFormats.dayMonthYearFormat.format(calendar.getTime());
        dateView.setText(date);
    }

    public void onSubmitClick(View v) {
        requestHelper.hideKeyboard(this);

        String error = "";
        EditText focusEditText = null;

        String bags = bagsInput.getText().toString();
        String bales = balesInput.getText().toString();
        String cartons = cartonsInput.getText().toString();
        // Checks run in the order bags, bales, cartons, days, and the first failure is the only
        // error; a count is refused only when empty, not for its value.
        if(bags == null || bags.length() <= 0) {
            focusEditText = bagsInput;
            error = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.bags));
        } else if(bales == null || bales.length() <= 0) {
            focusEditText = balesInput;
            error = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.bales));
        } else if(cartons == null || cartons.length() <= 0) {
            focusEditText = cartonsInput;
            error = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.cartons));
        } else if(mondayCheck.isChecked() == false && tuesdayCheck.isChecked() == false
                && wednesdayCheck.isChecked() == false && thursdayCheck.isChecked() == false
                && fridayCheck.isChecked() == false) {
            // A missing day has no field to mark, so it shows a Toast and leaves focusEditText
            // null; the error string still stops the submit below.
            error = getString(R.string.select_working_day);
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }

        // Only the three count fields reach this branch.
        if(focusEditText != null && error != null && error.length() > 0) {
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }

            focusEditText.setError(error);
            focusEditText.requestFocus();
        }

        if (error.length() > 0) {
            return;
        }

        if (!requestHelper.database.isNetworkAvailable()) {
            requestHelper.showMessageDialog(TransportBookingFormActivity.this, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
        } else {
            HashMap params = requestHelper.params;
            // The helper's shared map is cleared so keys from an earlier request are not posted
            // again.
            params.clear();
            FormDataUtils.putField(bagsInput, params, "bags");
            FormDataUtils.putField(balesInput, params, "bales");
            FormDataUtils.putField(cartonsInput, params, "cartons");
            params.put("opening_time", openingTimeView.getText().toString());
            params.put("closing_time", closingTimeView.getText().toString());
            // The shown date is parsed with dayMonthYearFormat and rewritten with
            // isoDateTimeFormat before posting.
            params.put("transport_date", requestHelper.formatDate(DateFormats.isoDateTimeFormat, requestHelper.parseDate(DateFormats.dayMonthYearFormat, dateView.getText().toString())));
            FormDataUtils.putField(commentsInput, params, "comments");

            // getItems returns a list held by the helper; clearing it drops days left from an
            // earlier use.
            ArrayList openDays = requestHelper.getItems();
            openDays.clear();
            if(mondayCheck.isChecked()) {
                openDays.add("Monday");
            }
            if(tuesdayCheck.isChecked()) {
                openDays.add("Tuesday");
            }
            if(wednesdayCheck.isChecked()) {
                openDays.add("Wednesday");
            }
            if(thursdayCheck.isChecked()) {
                openDays.add("Thursday");
            }
            if(fridayCheck.isChecked()) {
                openDays.add("Friday");
            }

            // Ticked days are joined in Monday-to-Friday order, e.g. Monday and Friday give
            // "Monday,Friday".
            params.put("working_days", TextUtils.join(",", openDays));

            String postContent = requestHelper.toJsonString(params);
            ApiUtils.debugLog("postContent In sendTransportBookingRequest : " + postContent);
            String url = AppHelper.baseUrl + "transportbooking";
            ApiRequestTask requestTask = new ApiRequestTask(url, DateFormats.RequestType.TransportBookingRequest);
            // The callback is set before the task starts so the reply reaches onResult.
            requestTask.callback = this;
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
            showProgress();
        }
    }

    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {
        hideProgress();
        // The outcome comes from the helper's lastStatus, not from the response; a null status is
        // treated like ServerError.
        DateFormats.ResponseStatus status = requestHelper.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + status);
        if(status == null || status == DateFormats.ResponseStatus.ServerError) {
            requestHelper.showMessageDialog(TransportBookingFormActivity.this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
            return;
        }

        // Success for TransportBookingRequest reveals the success overlay; any other request type
        // on success, or any other non-server-error status, shows serverMessage in a dialog.
        switch (status) {
            case Success:
                switch (requestType) {
                    case TransportBookingRequest:
                        RelativeLayout successView = findViewById(R.id.success);
                        CustomTextView customTextView = findViewById(R.id.txtSuccessMsg);
                        customTextView.setText(requestHelper.serverMessage);

                        successView.bringToFront();
                        successView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        requestHelper.showMessageDialog(TransportBookingFormActivity.this, getString(R.string.alert_title_message), requestHelper.serverMessage, null);
                }
                break;
            default:
                // A refused request shows the server's message
                requestHelper.showMessageDialog(TransportBookingFormActivity.this, getString(R.string.alert_title_message), requestHelper.serverMessage, null);
                break;
        }

        switch (requestType) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onAwesomeClick(View view) {
        finish();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until hideProgress clears it.
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void onOpeningTimeClicked(View v) {
        Calendar mcurrentTime = Calendar.getInstance();
        // The picker opens at the current hour and minute; the false argument turns off 24-hour
        // display.
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        timePickerDialog = new TimePickerDialog(TransportBookingFormActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The string is not zero-padded, e.g. hour 9 and minute 5 give "9:5"; it is reread
                // with time24Format and written with time12Format, and that text is what gets
                // posted.
                String timeString = selectedHour + ":" + selectedMinute;
                String formatedTime = requestHelper.formatDate(DateFormats.time12Format, requestHelper.parseDate(DateFormats.time24Format, timeString));
                ApiUtils.debugLog("Opening Time : " + timeString + " : " + formatedTime);
                openingTimeView.setText( formatedTime );
            }
        }, hour, minute, false);
        timePickerDialog.setTitle(getString(R.string.opening_time));
        timePickerDialog.show();
    }

    /**
     * Same steps as onOpeningTimeClicked, but it writes closingTimeView and uses the closing_time
     * title.
     */
    public void onClosingTimeClicked(View v) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        timePickerDialog = new TimePickerDialog(TransportBookingFormActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String timeString = selectedHour + ":" + selectedMinute;
                String formatedTime = requestHelper.formatDate(DateFormats.time12Format, requestHelper.parseDate(DateFormats.time24Format, timeString));
                ApiUtils.debugLog("ClosingTime : " + timeString + " : " + formatedTime);
                closingTimeView.setText( formatedTime );
            }
        }, hour, minute, false);
        timePickerDialog.setTitle(getString(R.string.closing_time));
        timePickerDialog.show();
    }

    public void onDateSelectClick(View view) {
        Date date = null;
        calendar = Calendar.getInstance();

        String minDate = requestHelper.getStartDate();
        // With no start date from the helper, the picker starts at now minus 24*60*60*1000 =
        // 86,400,000 ms, one day back; otherwise the helper's value is read with
        // compactDateFormat.
        if(minDate == null || minDate.length() <= 0) {
            date = new Date(System.currentTimeMillis() - (24*60*60*1000));
        } else {
            date = requestHelper.parseDate(DateFormats.compactDateFormat, minDate);
        }

        calendar.setTime(date);

        datePickerDialog = null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // This activity is the OnDateSetListener, so a picked date arrives in onDateSet.
        datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        // The earliest selectable moment is now minus 1000 ms, so today can still be picked; the
        // starting date may lie before this limit.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        requestHelper.hideKeyboard(this);

        //Use month + 1 because Month start with zero
        String dateStr =day + "." + (month+1) + "." + year;

        // For example day 7 with month index 0 gives "7.1." plus the year; it is reread with
        // dotDateFormat and shown in dayMonthYearFormat, the format onSubmitClick parses.
        String newDate = requestHelper.formatDate(DateFormats.dayMonthYearFormat, requestHelper.parseDate(DateFormats.dotDateFormat, dateStr));
        dateView.setText(newDate);
    }
}
