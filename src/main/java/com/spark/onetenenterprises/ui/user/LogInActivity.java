/*
 * Launcher screen that sends login and forgot-password requests. Both click handlers validate
 * their fields with isEmpty, fill AppHelper's shared params map, then call sendRequest.
 * sendRequest checks the network, posts the map as JSON to baseUrl plus the path, and shows
 * progress. onResult runs on the main thread and reads the parser's outcome from AppHelper. A
 * successful login saves the credentials and replaces this screen with the dashboard; every other
 * outcome shows a dialog.
 */
package com.spark.onetenenterprises.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.api.ApiUtils;
import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.ui.listeners.PasswordToggleListener;
import app.util.AppHelper;
import app.util.DateFormats;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.custom.RootActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.UserAccountActivity;

import java.util.HashMap;

/**
 * The launcher: logs in with e-mail and password, and sends the forgot-password request for the
 * e-mail entered.
 */
public class LogInActivity extends RootActivity implements ResultCallback {

    public EditText emailField;
    public EditText passwordField;
    public ProgressBar progressBar;
    /**
     * Shared singleton whose params, lastStatus and serverMessage are also used by other screens.
     */
    public AppHelper loginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        emailField = findViewById(R.id.txtEmail);
        passwordField = findViewById(R.id.txtPassword);
        progressBar = findViewById(R.id.progress);
        loginHelper = AppHelper.getInstance();

        // The fields start with the user name and password saved at the last login.
        loginHelper.ensurePreferences();
        emailField.setText(loginHelper.preferences.getString("logInUName", ""));
        passwordField.setText(loginHelper.preferences.getString("logInPwd", ""));
        // The listener gets this activity as context; it is attached after the saved password is
        // filled in.
        passwordField.setOnTouchListener(new PasswordToggleListener(this));

        hideProgress();
    }

    public void onLogInClick(View view) {
        loginHelper.hideKeyboard(this);
        // The || stops at the first empty field, so at most one field is flagged and focused per
        // tap.
        if (isEmpty(emailField, R.string.email) || isEmpty(passwordField, R.string.password)) {
            return;
        }

        HashMap params = loginHelper.params;
        // Cleared because the shared map may still hold keys from a change-password request.
        params.clear();
        params.put("email", emailField.getText().toString());
        params.put("password", passwordField.getText().toString());
        sendRequest("login", DateFormats.RequestType.LogInRequest);
    }

    public void onForgotPasswordClick(View view) {
        loginHelper.hideKeyboard(this);
        if (isEmpty(emailField, R.string.email)) {
            return;
        }

        HashMap params = loginHelper.params;
        params.clear();
        params.put("email", emailField.getText().toString());
        // Only the e-mail is sent; the password field is not checked for this request.
        sendRequest("forgotpassword", DateFormats.RequestType.ForGotPasswordRequest);
    }

    /**
     * An empty field gets the invalid-value error on it, as the other forms do.
     */
    public final boolean isEmpty(EditText field, int nameId) {
        // Any text, even spaces, counts as filled.
        if (field.getText().toString().length() > 0) {
            return false;
        }
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        field.setError(String.format(getString(R.string.alert_body_invalid_value), getString(nameId)));
        field.requestFocus();
        return true;
    }

    public final void sendRequest(String path, DateFormats.RequestType requestType) {
        if (!loginHelper.database.isNetworkAvailable()) {
            loginHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
            return;
        }
        // Reads the shared map that the calling handler has just filled, so callers must fill it
        // first.
        String postContent = loginHelper.toJsonString(loginHelper.params);
        String url = AppHelper.baseUrl + path;
        ApiRequestTask requestTask = new ApiRequestTask(url, requestType);
        requestTask.callback = this;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
        showProgress();
    }

    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {
        hideProgress();
        DateFormats.ResponseStatus status = loginHelper.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + status);

        if (status == null || status == DateFormats.ResponseStatus.ServerError) {
            loginHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
        } else if (status == DateFormats.ResponseStatus.Success && requestType == DateFormats.RequestType.LogInRequest) {
            // The field text is stored so the next onCreate fills both fields with it.
            loginHelper.saveUserName(emailField.getText().toString());
            loginHelper.savePassword(passwordField.getText().toString());
            startActivity(new Intent(this, UserAccountActivity.class));
            // Finishing removes the login screen, so going back from the dashboard does not return
            // here.
            finish();
        } else {
            // A refused login and the forgot-password reply both show the server's message.
            loginHelper.showMessageDialog(this, getString(R.string.alert_title_message), loginHelper.serverMessage, null);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
