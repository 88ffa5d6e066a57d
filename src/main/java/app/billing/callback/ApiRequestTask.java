/*
 * Runs one JSON POST off the main thread and routes its reply. doInBackground adds a bearer token
 * when AppHelper holds report data, writes the body, and reads the reply from the input or error
 * stream. It then passes the reply to the ApiUtils parser chosen by requestType. The parsers leave
 * the outcome in AppHelper, where the activities read lastStatus and serverMessage once
 * onPostExecute has called the callback on the main thread. callback must be set before execute,
 * or the reply is parsed but no one is told.
 */
package app.billing.callback;

import android.os.AsyncTask;

import app.api.ApiUtils;
import app.util.AppHelper;
import app.util.DateFormats.RequestType;
import app.util.ReportData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body to the url in the background, hands the reply to the parser of its request
 * type and then calls callback.onResult on the main thread. A failed connection gives an empty
 * reply, which the parsers turn into ServerError.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {

    public final String url;
    public final RequestType requestType;
    /**
     * Assigned by the caller after construction; null is allowed and only skips the notification.
     */
    public ResultCallback callback;

    public ApiRequestTask(String url, RequestType requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty if any step below throws, because it is only assigned after the whole body
        // is read. The parser still runs and records the failure.
        String reply = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Before login there is no report data, so the request goes out without Authorization
            // and the server answers with its invalid-session error.
            ReportData user = AppHelper.getInstance().reportData;
            if (user != null) {
                connection.setRequestProperty("Authorization", "Bearer " + user.getToken());
            }
            // Closing the stream ends the body before the response code is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            // Replies of 400 and above carry their body on the error stream, where getInputStream
            // would throw instead, and getErrorStream may return null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            reply = body.toString("UTF-8");
        } catch (Exception e) {
            // Bad URL, refused connection and read errors are all only logged here.
            ApiUtils.debugLog("Exception in ApiRequestTask : " + e.getLocalizedMessage());
        }

        // Parsing happens on the background thread before onPostExecute, so the status is already
        // set when the callback reads it. Types without a case, such as EditProfileRequest or
        // TransportBookingRequest, fall to the general parser.
        switch (requestType) {
            case LogInRequest:
                ApiUtils.parseLogInResponse(reply);
                break;
            case ForGotPasswordRequest:
                ApiUtils.parseForgotPasswordResponse(reply);
                break;
            case ChangePasswordRequest:
                ApiUtils.parseChangePasswordResponse(reply);
                break;
            default:
                ApiUtils.parseGeneralResponse(reply);
        }
        return reply;
    }

    @Override
    protected void onPostExecute(String reply) {
        if (callback != null) {
            callback.onResult(reply, requestType);
        }
    }
}
