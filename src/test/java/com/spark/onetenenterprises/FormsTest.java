/*
 * Drives the app's form screens under Robolectric against the portal server started by
 * PortalTestBase. Each test fills views, calls the screen's submit handler, and checks what the
 * screen shows and the fields the server recorded for an endpoint. Most tests log in first so the
 * helper holds a session, then either step through the validation errors one field at a time or
 * wait in assertSuccess for the success panel and read the request back with last(). pickDate and
 * confirmLatestDialog press OK on the newest picker and drain the main looper so its listener has
 * run before any assertion.
 */
package com.spark.onetenenterprises;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.spark.onetenenterprises.ui.dashboardoptions.BagOrderFormActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.BillOfLadingFormActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.FeedbackActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.HowItWorksActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.TransportBookingFormActivity;
import com.spark.onetenenterprises.ui.user.ChangePasswordActivity;
import com.spark.onetenenterprises.ui.user.LogInActivity;
import com.spark.onetenenterprises.ui.user.MyAccountActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FormsTest extends PortalTestBase {

    /**
     * Computed once when the class loads, as the current year plus one; pickDate picks March 5 of
     * it, and every expected date string in this class is built from it.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Test
    public void transportBookingSendsTimesDateAndWeekdays() throws Exception {
        // Logging in first fills helper.reportData, which the submit depends on; a logged-out
        // submit is not what this test checks.
        logIn("store@example.com", "secret1");
        TransportBookingFormActivity activity = open(TransportBookingFormActivity.class);
        type(activity, R.id.txtBags, "3");
        type(activity, R.id.txtBales, "2");
        type(activity, R.id.txtCartons, "1");
        click(activity, R.id.openingTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        confirmLatestDialog();
        click(activity, R.id.closingTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 30);
        confirmLatestDialog();
        pickDate(activity, R.id.txtTransportBookingDate);
        assertEquals("09:05 AM", text(activity, R.id.openingTime));
        assertEquals("05:30 PM", text(activity, R.id.closingTime));
        // The field shows day, short month and year, while the request sends the same date as
        // "YEAR-03-05", which the server echoes back at midnight.
        assertEquals("05 Mar " + YEAR, text(activity, R.id.txtTransportBookingDate));
        activity.mondayCheck.setChecked(true);
        activity.fridayCheck.setChecked(true);

        // The handler is called directly with a null view rather than through a click.
        activity.onSubmitClick(null);
        // The weekdays come back comma-joined in the order Monday then Friday, matching the two
        // boxes ticked above.
        assertSuccess(activity, "Transport booking for " + YEAR + "-03-05 00:00:00 (Monday,Friday) stored");
        Map<String, String> got = last("transportbooking");
        // The raw request fields are checked too, not only the echoed message.
        assertEquals("Monday,Friday", got.get("working_days"));
        assertEquals("09:05 AM", got.get("opening_time"));
        assertEquals("3", got.get("bags"));
    }

    @Test
    public void transportChecksCountsThenWeekdaysAndSendsNothing() {
        TransportBookingFormActivity activity = open(TransportBookingFormActivity.class);
        // Kept in the same order as names, so index i pairs each field with the label in its error
        // text.
        EditText[] counts = {activity.bagsInput, activity.balesInput, activity.cartonsInput};
        String[] names = {"Bags", "Bales", "Cartons"};
        for (int i = 0; i < counts.length; i++) {
            // Each submit stops at the first invalid count, so setting one field per pass walks
            // the checks Bags, Bales, Cartons in that order.
            activity.onSubmitClick(null);
            assertEquals("Please enter a valid " + names[i] + ".", counts[i].getError().toString());
            counts[i].setText("1");
        }
        // With all three counts valid but no weekday ticked, the next check is the working day,
        // reported as a toast rather than a field error.
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.select_working_day), ShadowToast.getTextOfLatestToast());
        // The progress bar never showing and no dialog appearing together show that the form sent
        // no request.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bagOrderSendsTickedItemsAsFlags() throws Exception {
        logIn("store@example.com", "secret1");
        BagOrderFormActivity activity = open(BagOrderFormActivity.class);
        // With no item ticked the form only toasts and stays silent toward the server.
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.select_item_to_order), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.bagsCheckBox.setChecked(true);
        pickDate(activity, R.id.txtBagOrderDate);
        type(activity, R.id.txtComments, "Before noon");
        activity.onSubmitClick(null);
        // Each item goes out as a flag: the ticked bags box becomes 1 and the two unticked ones 0.
        assertSuccess(activity, "Order for " + YEAR + "-03-05 00:00:00 stored: bags=1, bales=0, tags=0");
        assertEquals("Before noon", last("bagorder").get("comments"));
    }

    @Test
    public void feedbackSendsTheFiveRowsInOrder() throws Exception {
        logIn("store@example.com", "secret1");
        FeedbackActivity activity = open(FeedbackActivity.class);
        RecyclerView rows = activity.recyclerView;
        // On the default screen all five rows are laid out, so getChildAt(i) is row i of the
        // adapter.
        assertEquals(5, rows.getChildCount());
        String[] values = {"Ann", "Smith", "Manager", "Corner Store", "Great service"};
        for (int i = 0; i < values.length; i++) {
            EditText field = rows.getChildAt(i).findViewById(R.id.editText);
            // Each submit flags the first empty row, with a message built from the label at the
            // same index of feedback_fields.
            activity.onSubmitClick(null);
            assertEquals("Please fill in " + activity.getResources().getStringArray(R.array.feedback_fields)[i] + ".",
                    field.getError().toString());
            field.setText(values[i]);
        }
        activity.onSubmitClick(null);
        // The server's reply greets the sender by the first-row value.
        assertSuccess(activity, "Thank you Ann, your feedback was stored");
        // Keys are in row order, so values[i] is expected under keys[i].
        String[] keys = {"first_name", "last_name", "position", "store_name", "comments"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], last("feedback").get(keys[i]));
        }
    }

    @Test
    public void feedbackKeepsTheRowsOfAShortList() throws Exception {
        logIn("store@example.com", "secret1");
        FeedbackActivity activity = open(FeedbackActivity.class);
        RecyclerView rows = activity.recyclerView;
        // A small screen: the list shows two rows and recycles them while it scrolls
        rows.getLayoutParams().height = rows.getChildAt(0).getHeight() * 2;
        rows.requestLayout();
        // Draining the looper lets the requested layout pass run before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        String[] values = {"Ann", "Smith", "Manager", "Corner Store", "Great service"};
        for (int i = 0; i < values.length; i++) {
            activity.onSubmitClick(null);
            // findViewHolderForAdapterPosition only finds rows that are laid out, so the test
            // relies on each submit and idle bringing the first empty row i into view.
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.editText)).setText(values[i]);
        }
        // Scrolling back recycles the views that held the later rows, so the final submit must
        // find their text kept outside those views.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onSubmitClick(null);
        assertSuccess(activity, "Thank you Ann, your feedback was stored");
        // Both the second row and the last row were typed in views that have since been recycled.
        assertEquals("Smith", last("feedback").get("last_name"));
        assertEquals("Great service", last("feedback").get("comments"));
    }

    @Test
    public void howItWorksHandsTheAssetPdfToTheViewer() throws Exception {
        HowItWorksActivity activity = open(HowItWorksActivity.class);
        // The layout must hold the PDF library's viewer, not a plain view.
        assertTrue(activity.findViewById(R.id.pdfv) instanceof PDFView);
        // The viewer copies the asset it was handed to the cache before its native part opens it
        File copy = new File(activity.getCacheDir(), "how_it_works.pdf-pdfview.pdf");
        // Polls, draining the main looper each time, until the copy has bytes, since it is not
        // written synchronously when the screen opens.
        waitFor(() -> copy.length() > 0);
        try (InputStream in = activity.getAssets().open("how_it_works.pdf")) {
            // The cached copy must match the bundled asset byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The progress bar is hidden once the document is handed over.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void myAccountShowsTheProfileAndUpdatesIt() throws Exception {
        logIn("store@example.com", "secret1");
        MyAccountActivity activity = open(MyAccountActivity.class);
        // Ordered to line up with the expected values in shown.
        EditText[] fields = {activity.customerIdField, activity.emailField, activity.firstNameField, activity.lastNameField,
                activity.storeNameField, activity.storeAddressField, activity.suburbField, activity.stateField,
                activity.postCodeField, activity.phoneField};
        String[] shown = {"7", "store@example.com", "Jane", "Doe", "Corner Store", "1 Main Street", "Springfield", "Victoria",
                "3000", "0412345678"};
        for (int i = 0; i < fields.length; i++) {
            // The profile comes from the logged-in account's record on the server, not from
            // anything typed in this test.
            assertEquals(shown[i], fields[i].getText().toString());
        }

        // The arrow opens a list dialog of states; zero-based item 3 is Queensland, which is
        // written into the state field.
        click(activity, R.id.arrow);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Queensland", activity.stateField.getText().toString());
        activity.suburbField.setText("Richmond");
        activity.phoneField.setText("0498765432");
        activity.onSubmitClick(null);
        // The message lists exactly the fields the update sends, so the three changed values must
        // appear in it.
        assertSuccess(activity, "Profile of store@example.com updated: first_name=Jane, last_name=Doe, store_name=Corner Store, "
                + "telephone=0498765432, store_suburb=Richmond, store_state=Queensland, store_address=1 Main Street, postcode=3000");
        // A successful update also changes the helper's cached profile.
        assertEquals("Richmond", helper.reportData.suburb);
        assertEquals("0498765432", helper.reportData.phone);
        assertEquals("3000", helper.reportData.postcode);

        // A newly opened screen shows the cached values, so it proves the update outlived the
        // first screen.
        MyAccountActivity fresh = open(MyAccountActivity.class);
        assertEquals("Richmond", fresh.suburbField.getText().toString());
        assertEquals("Queensland", fresh.stateField.getText().toString());
        assertEquals("0498765432", fresh.phoneField.getText().toString());
    }

    @Test
    public void myAccountChecksNamesThenPhoneAndSendsNothing() throws Exception {
        logIn("store@example.com", "secret1");
        MyAccountActivity activity = open(MyAccountActivity.class);
        EditText[] fields = {activity.firstNameField, activity.lastNameField, activity.phoneField};
        String[] names = {"First Name", "Last Name", "Phone Number"};
        for (int i = 0; i < fields.length; i++) {
            String kept = fields[i].getText().toString();
            // Names are blanked and the phone is given a malformed value; any of these alone must
            // block the submit.
            fields[i].setText(i == 2 ? "12-34" : "");
            activity.onSubmitClick(null);
            assertEquals("Please enter a valid " + names[i] + ".", fields[i].getError().toString());
            // Restoring the field lets the next pass get past it to the next check.
            fields[i].setText(kept);
        }
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The screen neither finished nor showed progress, so no update was sent.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changePasswordChecksFieldsAndTheCurrentPassword() throws Exception {
        logIn("mart@example.com", "secret2");
        ChangePasswordActivity activity = open(ChangePasswordActivity.class);
        activity.onSubmitClick(null);
        // An empty current password is the first check.
        assertEquals("Please enter a valid Current Password.", activity.currentPasswordField.getError().toString());
        // Any non-empty current password passes locally; only the server can tell it is wrong.
        type(activity, R.id.txtCurrentPassword, "nope");
        activity.onSubmitClick(null);
        assertEquals("Please enter a valid New Password.", activity.newPasswordField.getError().toString());
        type(activity, R.id.txtNewPassword, "fresh2");
        type(activity, R.id.txtConfirmPassword, "fresh3");
        activity.onSubmitClick(null);
        // Mismatched new and confirm values are caught before any request, so no dialog appears.
        assertEquals(activity.getString(R.string.password_mismatch), activity.confirmPasswordField.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(activity, R.id.txtConfirmPassword, "fresh2");
        activity.onSubmitClick(null);
        // Now every local check passes, and the server rejects the wrong current password.
        assertEquals("The current password is incorrect", dialogMessage());

        type(activity, R.id.txtCurrentPassword, "secret2");
        activity.onSubmitClick(null);
        assertSuccess(activity, "Password changed for mart@example.com");
        // Clearing the cached user makes logIn wait for a fresh result, and logging in with the
        // new password proves the change took effect.
        helper.reportData = null;
        logIn("mart@example.com", "fresh2");
    }

    @Test
    public void everyFormNeedsTheNetwork() throws Exception {
        // Logging in happens while still connected, so only the submits below meet the missing
        // network.
        logIn("store@example.com", "secret1");
        disconnect();
        List<Runnable> submits = filledForms();
        ChangePasswordActivity password = open(ChangePasswordActivity.class);
        // The same value in all three fields passes the local checks, including the match of new
        // and confirm.
        for (int id : new int[]{R.id.txtCurrentPassword, R.id.txtNewPassword, R.id.txtConfirmPassword}) type(password, id, "p");

        BillOfLadingFormActivity bill = open(BillOfLadingFormActivity.class);
        for (int id : new int[]{R.id.txtConsignmentNoteNo, R.id.txtBags, R.id.txtBales, R.id.txtCartons}) type(bill, id, "1");
        // A small JPEG at the consignment picture path gives the bill of lading form the picture
        // it needs.
        BillOfLadingTest.writeJpeg(helper.getConsignmentPicturePath(), 40, 30);
        bill.agreeCheckBox.setChecked(true);
        // Clicking the first star sets a rating.
        bill.ratingBar.getChildAt(0).performClick();
        LogInActivity login = open(LogInActivity.class);
        type(login, R.id.txtEmail, "store@example.com");
        type(login, R.id.txtPassword, "secret1");

        // Adds three more submits to the list from filledForms; the list returned there is mutable
        // for this reason.
        submits.addAll(List.of(() -> password.onSubmitClick(null), () -> bill.onSubmitClick(null), () -> login.onLogInClick(null)));
        for (Runnable submit : submits) {
            submit.run();
            // Every screen, log-in included, reports the same network error text.
            assertEquals(login.getString(R.string.alert_body_network_error), dialogMessage());
            // Reset so the next dialogMessage waits for a new dialog instead of returning this
            // one.
            ShadowAlertDialog.reset();
        }
        // None of the feedback sent with "x" comments reached the server.
        assertTrue(server.received("feedback").stream().noneMatch(f -> "x".equals(f.get("comments"))));
    }

    @Test
    public void formsShowTheServersRefusal() throws Exception {
        logIn("store@example.com", "secret1");
        // An unknown token is sent with each request, and the server refuses it.
        helper.reportData.token = "expired";
        for (Runnable submit : filledForms()) {
            submit.run();
            // The server's refusal text is shown in a dialog, the same for each form.
            assertEquals("Invalid session: missing or unknown token, please log in again", dialogMessage());
            ShadowAlertDialog.reset();
        }
    }

    /** Opens the transport, bag order and feedback forms filled in; returns their submits and My Account's. */
    static List<Runnable> filledForms() {
        // Fills only what each form checks: the three counts plus one weekday, one ticked item,
        // and every feedback row.
        TransportBookingFormActivity transport = open(TransportBookingFormActivity.class);
        for (int id : new int[]{R.id.txtBags, R.id.txtBales, R.id.txtCartons}) type(transport, id, "1");
        transport.mondayCheck.setChecked(true);
        BagOrderFormActivity bagOrder = open(BagOrderFormActivity.class);
        bagOrder.balesCheckBox.setChecked(true);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // All five rows are laid out on the default screen, so getChildAt reaches each of them.
        for (int i = 0; i < 5; i++) ((TextView) feedback.recyclerView.getChildAt(i).findViewById(R.id.editText)).setText("x");
        // My Account is opened inside its runnable, so it loads the profile at the moment the
        // submit runs.
        return new ArrayList<>(List.<Runnable>of(() -> transport.onSubmitClick(null), () -> bagOrder.onSubmitClick(null),
                () -> feedback.onSubmitClick(null), () -> open(MyAccountActivity.class).onSubmitClick(null)));
    }

    static void pickDate(Activity activity, int dateView) {
        // Clicking the date field opens a date picker dialog.
        click(activity, dateView);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(YEAR, Calendar.MARCH, 5);
        // Pressing OK runs the picker's listener, which writes the date into the field.
        confirmLatestDialog();
    }

    /**
     * Serves both pickers, since TimePickerDialog and DatePickerDialog are both AlertDialogs.
     */
    static void confirmLatestDialog() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted, so the field is updated on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the success panel, then checks its message and that the progress indicator is
     * hidden again.
     */
    static void assertSuccess(Activity activity, String message) throws InterruptedException {
        View success = activity.findViewById(R.id.success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(message, text(activity, R.id.txtSuccessMsg));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    static Map<String, String> last(String endpoint) {
        // Takes the newest entry of the endpoint's received list; with nothing received the index
        // is -1 and the call fails.
        return server.received(endpoint).get(server.received(endpoint).size() - 1);
    }
}
