/*
 * Tests the log-in screen through PortalTestBase helpers against the portal server. It checks that
 * the launcher is the log-in screen, that it opens full screen with the helper's database and
 * folder ready, and that a failed log-in shows the server's message. It also checks that a good
 * log-in opens home and remembers the credentials, that forgot-password asks the server for the
 * typed address, and that the eye icon switches masking on and off.
 */
package com.spark.onetenenterprises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.spark.onetenenterprises.ui.dashboardoptions.UserAccountActivity;
import com.spark.onetenenterprises.ui.user.LogInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogInTest extends PortalTestBase {

    @Test
    public void launcherIsTheFullScreenLogIn() {
        Context app = RuntimeEnvironment.getApplication();
        // The running application is published statically as OneTenEnterprises.context.
        assertSame(app, OneTenEnterprises.context);
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogInActivity.class.getName(), main.getComponent().getClassName());

        LogInActivity activity = open(LogInActivity.class);
        // The full-screen flag bit must be set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(helper.database);
        assertTrue(helper.appDirectory.isDirectory());
    }

    @Test
    public void logInOpensHomeAndSavesTheUser() throws Exception {
        LogInActivity activity = open(LogInActivity.class);
        type(activity, R.id.txtEmail, "store@example.com");
        type(activity, R.id.txtPassword, "wrong");
        click(activity, R.id.btnLogIn);
        // A wrong password gets the server's message in a dialog, and the screen stays open.
        assertEquals("Invalid e-mail or password", dialogMessage());

        type(activity, R.id.txtPassword, "secret1");
        click(activity, R.id.btnLogIn);
        // A good log-in finishes this screen and starts home, and the server's profile lands in
        // the helper.
        waitFor(activity::isFinishing);
        assertEquals(UserAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Jane", helper.reportData.firstName);

        LogInActivity again = open(LogInActivity.class);
        // A second log-in screen is prefilled with the saved email and password.
        assertEquals("store@example.com", text(again, R.id.txtEmail));
        assertEquals("secret1", text(again, R.id.txtPassword));
    }

    @Test
    public void forgotPasswordAsksTheServerForTheEnteredEmail() throws Exception {
        LogInActivity activity = open(LogInActivity.class);
        click(activity, R.id.txtForgotPassword);
        // An empty email is rejected on the screen itself, so no request is sent and no dialog
        // appears.
        assertEquals("Please enter a valid Email.", activity.emailField.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(activity, R.id.txtEmail, "mart@example.com");
        click(activity, R.id.txtForgotPassword);
        assertEquals("A password reset link has been sent to mart@example.com", dialogMessage());
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        LogInActivity activity = open(LogInActivity.class);
        EditText field = activity.passwordField;
        field.setText("secret1");
        tapRightEdge(field);
        // A null transformation shows the text plainly; the tag "0" marks the shown state.
        assertNull(field.getTransformationMethod());
        assertEquals("0", field.getTag());
        tapRightEdge(field);
        // A second tap masks the text again and sets the tag back to "1".
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("1", field.getTag());
    }

    /**
     * Sends only an ACTION_UP, at x = getRight() - 1 and y = 1, so the field must act on the
     * release alone.
     */
    private static void tapRightEdge(EditText field) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 1, 0));
    }
}
