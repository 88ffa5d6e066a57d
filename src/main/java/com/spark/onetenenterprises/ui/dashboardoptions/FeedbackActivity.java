/*
 * Collects a fixed list of feedback fields in a RecyclerView and posts them as JSON to the
 * "feedback" endpoint. The adapter builds one row per entry of the feedback_fields string array
 * and keeps each row's typed text in fieldValues, which onSubmitClick reads by index instead of
 * reading the views. onSubmitClick checks that no field is empty, fills the shared
 * requestHelper.params map, starts an ApiRequestTask with this activity as its callback and blocks
 * touches. onResult then lifts the block and shows either the success overlay or a message dialog.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.callback.ApiRequestTask;
import app.billing.callback.ResultCallback;
import app.menu.SideBarMenuActivity;
import app.util.AppHelper;
import app.util.DateFormats;
import app.api.ApiUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;

import java.util.Arrays;
import java.util.HashMap;

public class FeedbackActivity extends SideBarMenuActivity implements ResultCallback {

    /**
     * Helper from AppHelper.getInstance(); its params map, lastStatus and serverMessage are
     * written and read by both onSubmitClick and onResult.
     */
    public AppHelper requestHelper;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FeedbackAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress);

        initViews();
        requestHelper = AppHelper.getInstance();

        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);

        // Hiding at start also clears any not-touchable flag, so the form can be used before a
        // request is sent.
        hideProgress();
        setupToolbar(toolbar);

        LinearLayoutManager sLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(sLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter's constructor reads resources through the activity, and onSubmitClick needs
        // this field set before any tap.
        adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void onSubmitClick(View v) {
        requestHelper.hideKeyboard(this);
        String error = "";
        EditText focusEditText = null;

        // Every row of the adapter is checked, whether or not it is attached to the list now.
        int count = adapter.getItemCount();
        for(int i=0; i<count; i++) {
            String value = getEditTextValue(i);
            // The loop stops at the first null or zero-length value, so only one error is reported
            // per tap.
            if(value == null || value.length() <= 0) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                // Without a holder no EditText gets the error, but the error string is still set,
                // so the submit stops below with no field marked.
                if (holder == null) {
                    // A row scrolled out of the list is brought back into view.
                    recyclerView.scrollToPosition(i);
                } else {
                    focusEditText = (EditText) holder.itemView.findViewById(R.id.editText);
                }
                // The row's label fills the placeholder in msg_invalid_value, naming the empty
                // field.
                error = String.format(getString(R.string.msg_invalid_value), adapter.fieldLabels[i]);
                break;
            }
        }

        // The error goes on a field only when its row was on screen; clearing the current focus
        // first lets requestFocus move to the empty field.
        if(focusEditText != null && error != null && error.length() > 0) {
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }

            focusEditText.setError(error);
            focusEditText.requestFocus();
        }

        // Any non-empty error ends the submit, whether or not a field shows it.
        if (error.length() > 0) {
            return;
        }

        if (!requestHelper.database.isNetworkAvailable()) {
            requestHelper.showMessageDialog(FeedbackActivity.this, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
        } else {
            // The helper's shared map is cleared so keys from an earlier request are not posted
            // again; indexes 0 to 4 are tied to fixed keys, so they must follow the order of
            // feedback_fields.
            HashMap params = requestHelper.params;
            params.clear();
            params.put("first_name", getEditTextValue(0));
            params.put("last_name", getEditTextValue(1));
            params.put("position", getEditTextValue(2));
            params.put("store_name", getEditTextValue(3));
            params.put("comments", getEditTextValue(4));

            String postContent = requestHelper.toJsonString(params);
            ApiUtils.debugLog("postContent In sendFeedbackRequest : " + postContent);
            String url = AppHelper.baseUrl + "feedback";
            ApiRequestTask requestTask = new ApiRequestTask(url, DateFormats.RequestType.SubmitFeedbackRequest);
            // The callback is set before the task starts so the reply reaches onResult.
            requestTask.callback = this;
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
            // Touches stay blocked from here until onResult calls hideProgress.
            showProgress();
        }
    }

    /**
     * The index is an adapter position; the adapter keeps the text typed in each row.
     */
    public final String getEditTextValue(int index) {
        String result = adapter.fieldValues[index];
        ApiUtils.debugLog("In getEditTextValue : " + index + " : " + result);
        return result;
    }

    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {
        hideProgress();
        // The outcome is read from the helper's lastStatus, not from the response passed in.
        // A null status is handled like a server error.
        DateFormats.ResponseStatus status = requestHelper.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + status);
        if(status == null || status == DateFormats.ResponseStatus.ServerError) {
            requestHelper.showMessageDialog(FeedbackActivity.this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
            return;
        }

        // Success for SubmitFeedbackRequest reveals the success overlay; Success for another
        // request type, and any other status that is not ServerError, shows serverMessage in a
        // dialog.
        switch (status) {
            case Success:
                switch (requestType) {
                    case SubmitFeedbackRequest:
                        RelativeLayout successView = findViewById(R.id.success);
                        CustomTextView customTextView = findViewById(R.id.txtSuccessMsg);
                        // The success text is the helper's serverMessage for this reply.
                        customTextView.setText(requestHelper.serverMessage);

                        // bringToFront raises the overlay above its sibling views before it is
                        // made visible.
                        successView.bringToFront();
                        successView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        requestHelper.showMessageDialog(FeedbackActivity.this, getString(R.string.alert_title_message), requestHelper.serverMessage, null);
                }
                break;
            default:
                // A refused request shows the server's message
                requestHelper.showMessageDialog(FeedbackActivity.this, getString(R.string.alert_title_message), requestHelper.serverMessage, null);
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
        // FLAG_NOT_TOUCHABLE is set by showProgress while a request runs; clearing it here lets
        // the window take touches again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Labels and typed values sit in two parallel arrays of the same length, and an adapter
     * position indexes both.
     */
    public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {

        public String[] fieldLabels;
        public String[] fieldValues;

        public FeedbackAdapter() {
            Resources res = getResources();
            fieldLabels = res.getStringArray(R.array.feedback_fields);
            // Each value starts empty rather than null, so a field never typed into fails the
            // length check in onSubmitClick.
            fieldValues = new String[fieldLabels.length];
            Arrays.fill(fieldValues, "");
        }

        @Override
        public FeedbackAdapter.FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cell_feedback, parent, false);

            FeedbackAdapter.FeedbackViewHolder viewHolder = new FeedbackAdapter.FeedbackViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FeedbackAdapter.FeedbackViewHolder holder, int position) {
            // The label becomes the field's hint; onSubmitClick names the same label in its error
            // message.
            String label = fieldLabels[position];
            holder.inputLayout.setHint(label);
            // A recycled row shows the text typed for its own position.
            holder.editText.setText(fieldValues[position]);
        }

        @Override
        public int getItemCount() {
            return fieldLabels.length;
        }

        public class FeedbackViewHolder extends RecyclerView.ViewHolder {

            public TextInputLayout inputLayout;
            public EditText editText;

            public FeedbackViewHolder(@NonNull View view) {
                super(view);
                inputLayout = view.findViewById(R.id.textInputLayout);
                editText = view.findViewById(R.id.editText);
                // The watcher is added once per holder, not on each bind, so a recycled holder
                // writes into whichever position it shows now.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The slot is picked by getLayoutPosition; the setText call in
                        // onBindViewHolder also runs this watcher.
                        fieldValues[getLayoutPosition()] = s.toString();
                    }
                });
            }
        }
    }
}
