/*
 * Screen for changing the password. onSubmitClick validates the three fields, checks the network,
 * and builds a JSON body from AppHelper's shared params map. It then starts a
 * ChangePasswordRequest task with this activity as callback. While the request runs, the progress
 * bar shows and the window ignores touches. onResult undoes that, then reads the outcome the
 * parser left in AppHelper and shows a server-error dialog, a success panel or the server's
 * message.
 */
package com.spark.onetenenterprises.ui.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.api.ApiUtils;
import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.menu.SideBarMenuActivity;
import app.util.AppHelper;
import app.util.DateFormats;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomEditText;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;

import java.util.HashMap;

/**
 * Changes the logged-in user's password: current, new and confirmation.
 */
public class ChangePasswordActivity extends SideBarMenuActivity implements ResultCallback {

    public Toolbar toolbar;
    public CustomEditText currentPasswordField, newPasswordField, confirmPasswordField;
    public ProgressBar progressBar;
    /**
     * Shared singleton: its params map, lastStatus and serverMessage are also written by other
     * screens, so they hold whatever the latest request left.
     */
    public AppHelper passwordHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        toolbar = findViewById(R.id.toolbar);
        currentPasswordField = findViewById(R.id.txtCurrentPassword);
        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        progressBar = findViewById(R.id.progress);

        super.initViews();
        passwordHelper = AppHelper.getInstance();
        // The screen starts idle and touchable; showProgress is only called once a request has
        // been sent.
        hideProgress();
        super.setupToolbar(toolbar);

        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);
    }

    /**
     * Fields are checked in order: current, new, confirmation. Only the first failure is flagged.
     */
    public void onSubmitClick(View view) {
        passwordHelper.hideKeyboard(this);

        String currentPassword = currentPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        String fieldError = "";
        EditText fieldView = null;

        // Only an empty field fails here; a password of spaces counts as a value.
        if (currentPassword.length() <= 0) {
            fieldView = currentPasswordField;
            fieldError = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.current_password));
        } else if (newPassword.length() <= 0) {
            fieldView = newPasswordField;
            fieldError = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.new_password));
        } else if (!newPassword.equals(confirmPassword)) {
            fieldView = confirmPasswordField;
            fieldError = getString(R.string.password_mismatch);
        }

        if (fieldView != null) {
            // Focus is cleared first so that requestFocus below moves it to the flagged field.
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            fieldView.setError(fieldError);
            fieldView.requestFocus();
            return;
        }

        if (!passwordHelper.database.isNetworkAvailable()) {
            passwordHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
            return;
        }

        HashMap params = passwordHelper.params;
        // The map is shared with the login screen, so without clearing, its email and password
        // keys would be sent in this body too.
        params.clear();
        params.put("current_password", currentPassword);
        params.put("new_password", newPassword);

        String postContent = passwordHelper.toJsonString(params);
        String url = AppHelper.baseUrl + "changepassword";
        ApiRequestTask requestTask = new ApiRequestTask(url, DateFormats.RequestType.ChangePasswordRequest);
        requestTask.callback = this;
        // The thread-pool executor runs the task at once instead of queueing it behind other tasks
        // on the serial default executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
        showProgress();
    }

    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {
        hideProgress();
        // The reply string is not read here; the outcome is whatever the parser stored in
        // AppHelper. null means no parser has set a status.
        DateFormats.ResponseStatus status = passwordHelper.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + status);

        // ServerError covers an empty reply, a reply that is not valid JSON, and a refused
        // connection.
        if (status == null || status == DateFormats.ResponseStatus.ServerError) {
            passwordHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
        } else if (status == DateFormats.ResponseStatus.Success) {
            RelativeLayout successView = findViewById(R.id.success);
            CustomTextView successMessage = findViewById(R.id.txtSuccessMsg);
            successMessage.setText(passwordHelper.serverMessage);
            // Brought to front so the panel draws above the form fields it covers.
            successView.bringToFront();
            successView.setVisibility(View.VISIBLE);
        } else {
            // The server's current-password message
            passwordHelper.showMessageDialog(this, getString(R.string.alert_title_message), passwordHelper.serverMessage, null);
        }
    }

    public void onAwesomeClick(View view) {
        finish();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Blocking touches while the request runs stops a second submit or field edits until
        // onResult calls hideProgress.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
