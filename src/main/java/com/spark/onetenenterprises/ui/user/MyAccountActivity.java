/*
 * Shows the account profile held by the shared AppHelper's ReportData and sends edits of it to the
 * server. onCreate fills the form from that profile, the arrow view opens a state picker, and
 * onSubmitClick checks the name and phone fields before posting them as JSON through an
 * ApiRequestTask that calls back into onResult. The request and its outcome pass through state
 * shared on accountManager: the params map going out, and lastStatus and serverMessage coming
 * back. While a request is pending, showProgress blocks touches on the window, and hideProgress in
 * onResult restores them.
 */
package com.spark.onetenenterprises.ui.user;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.menu.SideBarMenuActivity;
import app.ui.listeners.SpinnerSelectListener;
import app.util.AppHelper;
import app.util.DateFormats;
import app.util.ReportData;

import app.api.ApiUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomButton;
import com.spark.onetenenterprises.customviews.CustomEditText;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;

import java.util.HashMap;

public class MyAccountActivity extends SideBarMenuActivity implements ResultCallback, View.OnClickListener {

    public Toolbar toolbar;
    public CustomEditText customerIdField, firstNameField, lastNameField, emailField;
    public CustomEditText storeNameField, storeAddressField, suburbField, stateField, postCodeField, phoneField;
    /**
     * Built on the first arrow click and kept, so later clicks reuse the same builder.
     */
    public AlertDialog.Builder stateDialog;

    public AppHelper accountManager;
    public ProgressBar progressBar;
    /**
     * The same object as accountManager.reportData, so the setters called in onResult change the
     * shared profile and not a copy.
     */
    public ReportData profile;

    public String[] stateNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        toolbar = findViewById(R.id.toolbar);
        CustomButton submitButton = findViewById(R.id.btnSubmit);

        // Input Fields
        customerIdField = findViewById(R.id.customerId);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtlLastName);
        emailField = findViewById(R.id.txtEmail);
        storeNameField = findViewById(R.id.txtStoreName);
        storeAddressField = findViewById(R.id.txtStoreAddress1);
        suburbField = findViewById(R.id.txtSuburb);
        stateField = findViewById(R.id.txtState);
        postCodeField = findViewById(R.id.txtPostCode);
        phoneField = findViewById(R.id.txtPhoneNumber);

        progressBar = findViewById(R.id.progress);
        TextInputLayout customerIdHintLayout = findViewById(R.id.textInputCustomerId);
        TextInputLayout emailHintLayout = findViewById(R.id.textInputEmail);
        super.initViews();
        accountManager = AppHelper.getInstance();
        profile = accountManager.reportData;
        stateNames = getResources().getStringArray(R.array.states);

        CustomHeaderView appHeaderView = findViewById(R.id.customHeaderView);
        appHeaderView.setActivity(this);

        // Starts with the spinner hidden and touches allowed, undoing any not-touchable flag left
        // on the window.
        hideProgress();
        super.setupToolbar(toolbar);

        // Customer id and email can only be viewed; neither is put into the update request.
        customerIdField.setEnabled(false);
        emailField.setEnabled(false);
        customerIdField.setText(Integer.toString(profile.customerId));
        emailField.setText(profile.email);
        firstNameField.setText(profile.firstName);
        lastNameField.setText(profile.lastName);

        storeNameField.setText(profile.storeName);
        storeAddressField.setText(profile.storeAddress);
        suburbField.setText(profile.suburb);
        stateField.setText(profile.state);
        postCodeField.setText(profile.postcode);
        phoneField.setText(profile.phone);

        View arrowButton = findViewById(R.id.arrow);
        arrowButton.setOnClickListener(this);
    }

    public void onAwesomeClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow:
                // Title, items and cancel button are set again on every click, so a reused builder
                // shows the same list each time.
                if (stateDialog == null) {
                    stateDialog = new AlertDialog.Builder(this);
                }
                stateDialog.setTitle(getString(R.string.select_state));
                stateDialog.setItems(stateNames, new SpinnerSelectListener(this)).
                        setNegativeButton(getString(R.string.btn_cancel), null);
                // Skips showing the dialog once the activity is finishing, because a dialog cannot
                // attach to a window that is going away.
                if (!isFinishing()) {
                    stateDialog.show();
                }
                break;
        }
    }

    public void onSubmitClick(View view) {
        String customerID = customerIdField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String phoneNumber = phoneField.getText().toString();

        // An empty string means no error was found; the send step below runs only when it is still
        // empty.
        String fieldError = "";
        EditText fieldView = null;

        // Validate fields
        if ((firstName == null) || (firstName.length() <= 0)) {
            fieldView = firstNameField;
            fieldError = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.first_name));
        } else if ((lastName == null) || (lastName.length() <= 0)) {
            fieldView = lastNameField;
            fieldError = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.last_name));
        } else if ((phoneNumber == null) || (phoneNumber.length() <= 0) || !accountManager.matchesPattern("^[+]?[0-9]{10,13}$", phoneNumber)) {
            fieldView = phoneField;
            fieldError = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.phone_number));
        }

        if (fieldView != null) {
            String errorString = fieldError;
            if ((fieldError != null) && (fieldError.length() > 0)) {
                // Focus is cleared first, so that requestFocus then moves to the bad field and its
                // error is shown there.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                fieldView.setError(errorString);
                fieldView.requestFocus();
            }
        }

        if (fieldError.length() <= 0) {
            // Entries are valid, send the account update request to the server
            if (!accountManager.database.isNetworkAvailable()) {
                accountManager.showMessageDialog(this, getString(R.string.alert_title_message),
                        getString(R.string.alert_body_network_error), null);
                return;
            }
            // A map shared through AppHelper, cleared so that keys from an earlier request are not
            // sent again; the keys are the server's field names.
            HashMap<String, String> params = accountManager.params;
            params.clear();

            params.put("first_name", firstNameField.getText().toString());
            params.put("last_name", lastNameField.getText().toString());
            params.put("store_name", storeNameField.getText().toString());
            params.put("telephone", phoneField.getText().toString());
            params.put("store_suburb", suburbField.getText().toString());
            params.put("store_state", stateField.getText().toString());
            params.put("store_address", storeAddressField.getText().toString());
            params.put("postcode", postCodeField.getText().toString());

            String postContent = accountManager.toJsonString(params);
            ApiUtils.debugLog("postContent In sendAccountDetailsRequest : " + postContent);

            String baseUrl = AppHelper.baseUrl + "updateuser";
            // The request type is passed back to onResult, which uses it to choose the
            // profile-update branch.
            ApiRequestTask task = new ApiRequestTask(baseUrl, DateFormats.RequestType.EditProfileRequest);
            task.callback = this; // Set callback
            // From API 11 on, the task runs on the thread pool executor instead of the default
            // serial one.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl, postContent);
            } else {
                task.execute(baseUrl, postContent);
            }
            // Touches stay blocked from this point until onResult calls hideProgress.
            showProgress();
        }
    }

    @Override
    public void onResult(String message, DateFormats.RequestType requestType) {
        // Hides the spinner first, so touches come back on every outcome, errors included.
        hideProgress();
        DateFormats.ResponseStatus status = accountManager.lastStatus;
        String serverMessage = accountManager.serverMessage;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + status);

        // A missing status is handled like a server error and gets the generic server-error text
        // instead of the server's message.
        if (status == null || status == DateFormats.ResponseStatus.ServerError) {
            accountManager.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
        } else {
            if (status == DateFormats.ResponseStatus.Success) {
                if (requestType != DateFormats.RequestType.EditProfileRequest) {
                    accountManager.showMessageDialog(this, getString(R.string.alert_title_message), serverMessage, null);
                } else {
                    // The profile takes its values from the form fields, not from the server
                    // reply; because touches were blocked during the request, these match what was
                    // sent.
                    profile.setFirstName(firstNameField.getText().toString());
                    profile.setLastName(lastNameField.getText().toString());
                    profile.setStoreName(storeNameField.getText().toString());
                    profile.setStoreAddress(storeAddressField.getText().toString());
                    profile.setSuburb(suburbField.getText().toString());
                    profile.setState(stateField.getText().toString());
                    profile.setPostcode(postCodeField.getText().toString());
                    profile.setPhone(phoneField.getText().toString());

                    final RelativeLayout successLayout = findViewById(R.id.success);

                    CustomTextView successMessage = findViewById(R.id.txtSuccessMsg);
                    successMessage.setText(serverMessage);

                    // Raised above the form so the success panel covers it, with the server's
                    // message as its text.
                    successLayout.bringToFront();
                    successLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A refused update shows the server's message
                accountManager.showMessageDialog(this, getString(R.string.alert_title_message), serverMessage, null);
            }
            switch (requestType) {
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clearing FLAG_NOT_TOUCHABLE lets the window take touch input again.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // With FLAG_NOT_TOUCHABLE set, the window ignores touches, so the form cannot be edited or
        // sent again while the request runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
