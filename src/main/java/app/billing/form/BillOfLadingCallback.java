package app.billing.form;

import app.billing.model.BillOfLadingResponse;

import app.api.c_2;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.ui.dashboardoptions.BillOfLadingFormActivity;

import f.d_2;
import f.f_2;
import f.g0;

/**
 * Handles the bill of lading submission result for the form activity. Every path hides the
 * progress indicator before any dialog is shown.
 */
public class BillOfLadingCallback implements f_2<BillOfLadingResponse> {

    public final BillOfLadingFormActivity activity;

    @Override
    public void a(d_2<BillOfLadingResponse> call, Throwable t) {
        // A throwable without a message still gets readable text: the generic server error string.
        String message = t.getLocalizedMessage();

        if (message == null || message.length() <= 0)
            message = activity.getString(R.string.alert_body_server_error);

        c_2.f("In onFailure : " + call + " : " + message);

        t.printStackTrace();

        activity.hideProgress();
        activity
                .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), message, null);
    }

    @Override
    public void a(d_2<BillOfLadingResponse> call, g0<BillOfLadingResponse> response) {
        activity.hideProgress();

        // A null body means nothing could be read from the reply.
        BillOfLadingResponse resBody = response.b;

        c_2
                .f(new StringBuilder("In onResponse : ").append(response.a()).append(" : ").append(response.a.d).append(" : ").append(response.a.e).append(" : ").append(resBody).append(" : ").append(response.a.g).toString());

        // no parsed body, e.g. on an HTTP error status
        if (resBody == null) {
            activity
                    .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), activity.getString(R.string.alert_body_server_error), null);
            return;
        }

        c_2
                .f("GeneralResponse  : " + resBody.successMessage + " : " + resBody.errorMessage);

        // A null error field counts as success even if successMessage is also null. That value
        // becomes the form helper's token.
        if (resBody.errorMessage == null) {
            activity.formHelper.token = resBody.successMessage;
            activity.showSuccess();
        } else {
            // The server's own error text is shown as given.
            activity
                    .formHelper.showMessageDialog(activity, activity.getString(R.string.alert_title_message), resBody.errorMessage, null);
        }
    }

    public BillOfLadingCallback(BillOfLadingFormActivity activity) {
        this.activity = activity;
    }
}
