/*
 * Handles the Retrofit outcome of a bill-of-lading submission for the form activity it was built
 * with. On a response it hides the progress indicator before doing anything else. On a transport
 * failure it hides it before showing the dialog. It then either shows a message dialog through the
 * activity's formHelper or, when the parsed body has no error, stores the success text in
 * formHelper.serverMessage and calls showSuccess. Transport failures show the exception's
 * localized message.
 */
package app.billing.form;

import app.billing.model.BillOfLadingResponse;

import app.api.ApiUtils;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.ui.dashboardoptions.BillOfLadingFormActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillOfLadingCallback implements Callback<BillOfLadingResponse> {

    public final BillOfLadingFormActivity activity;

    @Override
    public void onFailure(Call<BillOfLadingResponse> call, Throwable t) {
        String message = t.getLocalizedMessage();

        // A throwable with a null or empty localized message falls back to the generic
        // server-error text, so the dialog never shows a blank body.
        if (message == null || message.length() <= 0)
            message = activity.getString(R.string.alert_body_server_error);

        ApiUtils.debugLog("In onFailure : " + call + " : " + message);

        t.printStackTrace();

        activity.hideProgress();
        activity
                .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), message, null);
    }

    @Override
    public void onResponse(Call<BillOfLadingResponse> call, Response<BillOfLadingResponse> response) {
        // Hidden before the body is inspected, so the indicator clears on every response,
        // including HTTP errors that carry no parsed body.
        activity.hideProgress();

        BillOfLadingResponse resBody = response.body();

        ApiUtils
                .debugLog(new StringBuilder("In onResponse : ").append(response.code()).append(" : ").append(response.raw().message()).append(" : ").append(response.raw().handshake()).append(" : ").append(resBody).append(" : ").append(response.raw().body()).toString());

        // no parsed body, e.g. on an HTTP error status
        if (resBody == null) {
            activity
                    .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), activity.getString(R.string.alert_body_server_error), null);
            return;
        }

        ApiUtils
                .debugLog("GeneralResponse  : " + resBody.successMessage + " : " + resBody.errorMessage);

        // A null error field counts as success even if successMessage is also null. That value
        // becomes the form helper's serverMessage.
        if (resBody.errorMessage == null) {
            activity.formHelper.serverMessage = resBody.successMessage;
            activity.showSuccess();
        } else {
            activity
                    .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), resBody.errorMessage, null);
        }
    }

    public BillOfLadingCallback(BillOfLadingFormActivity activity) {
        this.activity = activity;
    }
}
