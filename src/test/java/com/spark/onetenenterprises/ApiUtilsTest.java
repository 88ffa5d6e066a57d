/*
 * Tests for the ApiUtils parsers and helpers and for ApiRequestTask, run against the test server
 * the base class provides. The first test checks that each parser writes status and message into
 * the shared AppHelper. Others check that a task picks its parser from its type and sends the
 * token once logged in, and that a refused connection ends in the change-password screen's
 * server-error dialog. The last group covers the Retrofit coroutine bridges returning a body, a
 * response or a thrown failure.
 */
package com.spark.onetenenterprises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.api.ApiUtils;
import app.billing.callback.ApiRequestTask;
import app.billing.model.BillOfLadingApi;
import app.billing.model.BillOfLadingResponse;
import app.util.DateFormats.RequestType;
import app.util.DateFormats.ResponseStatus;

import com.spark.onetenenterprises.ui.user.ChangePasswordActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONObject;
import org.junit.Test;

public class ApiUtilsTest extends PortalTestBase {

    @Test
    public void parsersSetStatusAndMessage() {
        // Worked case: null suburb and the text "NULL" for state both become "", the missing
        // customer id becomes -1, and an unparsable created_at does not stop the parse.
        ApiUtils.parseLogInResponse("{\"success\":{\"token\":\"t1\",\"user\":{\"customers_firstname\":\"Jo\",\"store_suburb\":null,"
                + "\"store_state\":\"NULL\",\"postcode\":\"3000\",\"customers_telephone\":\"0400\",\"created_at\":\"bad date\"}}}");
        assertEquals(ResponseStatus.Success, helper.lastStatus);
        assertEquals("t1", helper.reportData.getToken());
        assertEquals("Jo", helper.reportData.firstName);
        assertEquals(-1, helper.reportData.customerId);
        assertEquals("", helper.reportData.suburb);
        assertEquals("", helper.reportData.state);
        assertEquals("3000", helper.reportData.postcode);
        assertEquals("0400", helper.reportData.phone);

        // A string error gives RequestFailed with that string as the message.
        ApiUtils.parseLogInResponse("{\"error\":\"Wrong\"}");
        assertEquals(ResponseStatus.RequestFailed, helper.lastStatus);
        assertEquals("Wrong", helper.serverMessage);
        // For change password, the message comes from the current-password key inside the error
        // object. A plain string error is ServerError for this parser alone; the login and general
        // parsers treat it as RequestFailed.
        ApiUtils.parseChangePasswordResponse("{\"error\":{\"current-password\":\"Not yours\"}}");
        assertEquals(ResponseStatus.RequestFailed, helper.lastStatus);
        assertEquals("Not yours", helper.serverMessage);
        ApiUtils.parseChangePasswordResponse("{\"error\":\"plain\"}");
        assertEquals(ResponseStatus.ServerError, helper.lastStatus);
        ApiUtils.parseForgotPasswordResponse("{\"success\":\"Sent\"}");
        assertEquals(ResponseStatus.Success, helper.lastStatus);
        assertEquals("Sent", helper.serverMessage);
        ApiUtils.parseGeneralResponse("{\"error\":\"Missing\"}");
        assertEquals(ResponseStatus.RequestFailed, helper.lastStatus);
        assertEquals("Missing", helper.serverMessage);

        // Each broken input is fed to all four parsers. Resetting to Success first proves each
        // parser wrote ServerError itself.
        List<Consumer<String>> parsers = Arrays.asList(ApiUtils::parseLogInResponse, ApiUtils::parseChangePasswordResponse,
                ApiUtils::parseForgotPasswordResponse, ApiUtils::parseGeneralResponse);
        for (String broken : new String[]{"", "{", null}) {
            for (Consumer<String> parser : parsers) {
                helper.lastStatus = ResponseStatus.Success;
                parser.accept(broken);
                assertEquals(ResponseStatus.ServerError, helper.lastStatus);
            }
        }
        helper.lastStatus = ResponseStatus.Success;
        // A success value that is not an object cannot give the login parser its user data.
        ApiUtils.parseLogInResponse("{\"success\":\"not an object\"}");
        assertEquals(ResponseStatus.ServerError, helper.lastStatus);
    }

    @Test
    public void requestTaskPicksTheParserOfItsTypeAndSendsTheTokenOnceLoggedIn() throws Exception {
        String wrongCurrent = "{\"current_password\":\"nope\",\"new_password\":\"x\"}";
        // No login yet, so no token is sent; this type has no case of its own and uses the general
        // parser.
        run("updateuser", RequestType.EditProfileRequest, "{\"first_name\":\"A\",\"last_name\":\"B\",\"telephone\":\"0400000000\"}");
        assertEquals(ResponseStatus.RequestFailed, helper.lastStatus);
        assertTrue(helper.serverMessage.startsWith("Invalid session"));

        logIn("store@example.com", "secret1");
        run("changepassword", RequestType.ChangePasswordRequest, wrongCurrent);
        assertEquals("The current password is incorrect", helper.serverMessage);
        // Same endpoint but a different type: the general parser keeps the whole error object as
        // text, so the test parses it back as JSON.
        run("changepassword", RequestType.TransportBookingRequest, wrongCurrent);
        assertEquals(ResponseStatus.RequestFailed, helper.lastStatus);
        assertEquals("The current password is incorrect", new JSONObject(helper.serverMessage).getString("current-password"));
        run("forgotpassword", RequestType.ForGotPasswordRequest, "{\"email\":\"store@example.com\"}");
        assertEquals(ResponseStatus.Success, helper.lastStatus);
        // With report data cleared, the login goes without a token and its parser fills report
        // data again.
        helper.reportData = null;
        run("login", RequestType.LogInRequest, "{\"email\":\"store@example.com\",\"password\":\"secret1\"}");
        assertEquals("Jane", helper.reportData.firstName);
    }

    @Test
    public void refusedConnectionEndsInTheServerErrorMessage() throws Exception {
        logIn("store@example.com", "secret1");
        // Port 1 on the loopback address refuses the connection, so the task's reply stays empty.
        app.util.AppHelper.baseUrl = "http://127.0.0.1:1/portal/api/";
        ChangePasswordActivity activity = open(ChangePasswordActivity.class);
        // All three fields are "p", so validation passes and the request is sent.
        for (int id : new int[]{R.id.txtCurrentPassword, R.id.txtNewPassword, R.id.txtConfirmPassword}) type(activity, id, "p");
        activity.onSubmitClick(null);
        // Right after submit the result has not arrived yet; once the dialog is up, onResult has
        // hidden the progress bar.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(activity.getString(R.string.alert_body_server_error), dialogMessage());
        assertEquals(ResponseStatus.ServerError, helper.lastStatus);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void publicCallsDoWhatTheirNamesSay() throws Exception {
        // A non-ASCII character round-trips through the UTF-8 text body.
        RequestBody body = ApiUtils.toRequestBody("héllo");
        assertEquals("text/plain; charset=utf-8", body.contentType().toString());
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals("héllo", sink.readUtf8());
        // Only the path and query come back, without scheme or host; with no query, only the path.
        assertEquals("/a/b?x=1", ApiUtils.buildUrlWithQuery(HttpUrl.get("http://h/a/b?x=1")));
        assertEquals("/a", ApiUtils.buildUrlWithQuery(HttpUrl.get("http://h/a")));
        assertFalse(ApiUtils.requiresBody("GET") || ApiUtils.requiresBody("HEAD"));
        assertTrue(ApiUtils.requiresBody("POST"));

        assertThrows(IllegalArgumentException.class, () -> ApiUtils.checkArgument(false));
        ApiUtils.checkArgument(true);
        assertThrows(NullPointerException.class, () -> ApiUtils.requireNonNull(null));
        assertSame(body, ApiUtils.requireNonNull(body));
        // A "Null" value in mixed case also reads as "", like a missing key.
        assertEquals("", ApiUtils.optStringOrEmpty(new JSONObject("{\"a\":\"Null\"}"), "a"));
        assertEquals("", ApiUtils.optStringOrEmpty(new JSONObject("{}"), "a"));
        // From (1,1) to (4,5) the sides are 3 and 4, giving 5.
        assertEquals(5f, ApiUtils.distance(1, 1, 4, 5), 0f);
        // 10 + (20 - 10) × 0.25 = 12.5. At 1.5 the result is 25, so t is not clamped to 0..1.
        assertEquals(12.5f, ApiUtils.lerp(10, 20, 0.25f), 0f);
        assertEquals(25f, ApiUtils.lerp(10, 20, 1.5f), 0f);
        // Code 14 maps to MULTIPLY; an unknown code returns the default passed in.
        assertEquals(PorterDuff.Mode.MULTIPLY, ApiUtils.toPorterDuffMode(14, null));
        assertEquals(PorterDuff.Mode.DST, ApiUtils.toPorterDuffMode(99, PorterDuff.Mode.DST));

        android.content.Context context = helper.getContext();
        // Index 0 resolves to the primary colour; the second attribute gives null.
        TypedArray colors = context.obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.colorPrimary, R.attr.fontName});
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), ApiUtils.getColorStateList(context, colors, 0).getDefaultColor());
        assertNull(ApiUtils.getColorStateList(context, colors, 1));
        colors.recycle();

        // Output is captured to check the log. The finally block restores stdout and unmutes, so a
        // failure here cannot silence other tests.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ApiUtils.debugLog("one");
            ApiUtils.debugMuted = true;
            ApiUtils.debugLog("two");
        } finally {
            ApiUtils.debugMuted = false;
            System.setOut(console);
        }
        // Only the first message is printed; the muted call prints nothing.
        assertEquals("SampleCo Debug : one", printed.toString().trim());
    }

    @Test
    public void coroutineHelpersResumeWithBodyResponseOrError() throws Exception {
        BillOfLadingApi api = api(server.baseUrl());
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "a.jpg", ApiUtils.toRequestBody("x"));
        // The unknown token gets an error reply whose body still converts, so await returns it
        // rather than throwing.
        BillOfLadingResponse reply = suspend((scope, c) -> ApiUtils.await(api.submitBillOfLading("Bearer none", Collections.emptyMap(), image), c));
        assertTrue(reply.errorMessage.startsWith("Invalid session"));
        BillOfLadingResponse nullable = suspend((scope, c) -> ApiUtils.awaitBody(api.submitBillOfLading("Bearer none", Collections.emptyMap(), image), c));
        assertNull(nullable.successMessage);

        // An extra path segment makes the server answer 404. awaitResponse hands the response
        // back, while await throws HttpException with the same code.
        BillOfLadingApi missing = api(server.baseUrl() + "missing/");
        Response<BillOfLadingResponse> notFound =
                suspend((scope, c) -> ApiUtils.awaitResponse(missing.submitBillOfLading("", Collections.emptyMap(), image), c));
        assertEquals(404, notFound.code());
        HttpException refused = assertThrows(HttpException.class,
                () -> suspend((scope, c) -> ApiUtils.await(missing.submitBillOfLading("", Collections.emptyMap(), image), c)));
        assertEquals(404, refused.code());
        // A refused connection surfaces as an IOException from await.
        assertThrows(IOException.class, () -> suspend((scope, c) ->
                ApiUtils.await(api("http://127.0.0.1:1/").submitBillOfLading("", Collections.emptyMap(), image), c)));
        IllegalStateException posted = new IllegalStateException("posted");
        // postException rethrows the very instance it was given.
        assertSame(posted, assertThrows(IllegalStateException.class, () -> suspend((scope, c) -> ApiUtils.postException(posted, c))));
    }

    private void run(String endpoint, RequestType type, String body) throws InterruptedException {
        ApiRequestTask task = new ApiRequestTask(server.baseUrl() + endpoint, type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.url, body);
        // Blocks until the task has finished, so the status its parser stored can be asserted
        // right away.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static BillOfLadingApi api(String baseUrl) {
        // Callbacks run directly on the calling network thread instead of being posted to the main
        // looper, so they can resume the coroutine while runBlocking holds the test thread.
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(Runnable::run)
                .addConverterFactory(GsonConverterFactory.create()).build().create(BillOfLadingApi.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T suspend(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block)
            throws InterruptedException {
        // runBlocking returns the block's result as Object; the cast trusts the caller's T.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }
}
