package com.spark.onetenenterprises;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.api.ApiUtils;
import app.billing.callback.ApiRequestTask;
import app.util.AppHelper;
import app.util.DateFormats.RequestType;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/**
 * Shared setup: the portal server stand-in, the app's server setting pointed at it, and a fresh
 * AppHelper for each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    static PortalServer server;
    AppHelper helper;

    @Before
    public void startPortal() throws Exception {
        if (server == null) {
            server = PortalServer.start(0, "stubs/accounts.json");
        }
        AppHelper.baseUrl = server.baseUrl();
        AppHelper.instance = null;
        ApiUtils.apiInstance = null;
        // FileProvider keeps its paths statically, and each test's application has its own data folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        helper = AppHelper.getInstance();
    }

    /** Lets the main looper run until done holds, while requests run on their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs in through the app's own request task, as LogInActivity does. */
    void logIn(String email, String password) throws InterruptedException {
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        ApiRequestTask task = new ApiRequestTask(server.baseUrl() + "login", RequestType.LogInRequest);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.url, body);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED && helper.reportData != null);
    }

    /** Starts the screen as a device does, up to its window gaining focus. */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().windowFocusChanged(true).get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the latest dialog, once one shows. */
    static String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    static void disconnect() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
