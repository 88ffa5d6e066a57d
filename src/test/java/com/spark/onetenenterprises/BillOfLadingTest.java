/*
 * Tests of the bill-of-lading form and of AppHelper's image helpers. They drive the form through
 * camera capture, validation order, star rating and submission, with writeJpeg playing the camera
 * app and deny playing the system permission dialog. Further tests cover photo compression and
 * sample-size arithmetic.
 */
package com.spark.onetenenterprises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.spark.onetenenterprises.ui.dashboardoptions.BillOfLadingFormActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BillOfLadingTest extends PortalTestBase {

    @Test
    public void billOfLadingUploadsPhotoCountsAndRating() throws Exception {
        logIn("store@example.com", "secret1");
        // With the permission granted, onCameraClick goes straight to the capture intent instead
        // of asking for it.
        shadowOf((android.app.Application) helper.getContext()).grantPermissions(Manifest.permission.CAMERA);
        BillOfLadingFormActivity activity = open(BillOfLadingFormActivity.class);
        type(activity, R.id.txtConsignmentNoteNo, "CN-42");

        activity.onCameraClick(null);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes through the app's content provider rather than to a raw file path.
        assertEquals("com.spark.onetenenterprises.provider", output.getAuthority());
        // The photo must be at this path before the result arrives, because the form reads the
        // picture from there.
        writeJpeg(helper.getConsignmentPicturePath(), 400, 300);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgConsignment).getVisibility());

        type(activity, R.id.txtBags, "5");
        type(activity, R.id.txtBales, "2");
        type(activity, R.id.txtCartons, "1");
        activity.agreeCheckBox.setChecked(true);
        // Child 3 is the fourth star, which is why the server records a rating of 4.
        activity.ratingBar.getChildAt(3).performClick();
        activity.onSubmitClick(null);
        FormsTest.assertSuccess(activity, "Bill of lading CN-42 received");
        Map<String, String> got = FormsTest.last("billlading");
        assertEquals("4", got.get("rating"));
        assertEquals("5", got.get("bags"));
        // The size the server received matches the file on disk, so the whole photo was uploaded.
        assertEquals(String.valueOf(new File(helper.getConsignmentPicturePath()).length()), got.get("image_bytes"));

        // A token the server does not know makes it refuse; the form shows the server's message
        // and hides progress.
        helper.reportData.token = "expired";
        activity.onSubmitClick(null);
        assertEquals("Invalid session: missing or unknown token, please log in again", dialogMessage());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void billOfLadingChecksInOrderAndStarsFillUpToTheTapped() throws Exception {
        BillOfLadingFormActivity activity = open(BillOfLadingFormActivity.class);
        // Checks run in order: note number, photo, the three counts, agreement, then rating. Each
        // failure stops before the next check.
        activity.onSubmitClick(null);
        assertEquals("Please enter a valid Consignment Note No..", activity.consignmentNoteInput.getError().toString());
        type(activity, R.id.txtConsignmentNoteNo, "CN-1");
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.camera_img_validation), ShadowToast.getTextOfLatestToast());
        // Writing the file at the capture path counts as having a photo; no capture flow is
        // needed.
        writeJpeg(helper.getConsignmentPicturePath(), 40, 30);
        EditText[] counts = {activity.bagsInput, activity.balesInput, activity.cartonsInput};
        // Each count is flagged in turn, then filled, so the next submit reaches the following
        // field.
        for (EditText count : counts) {
            activity.onSubmitClick(null);
            assertTrue(count.getError().toString().startsWith("Please enter a valid "));
            count.setText("1");
        }
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.agree_condition), ShadowToast.getTextOfLatestToast());
        activity.agreeCheckBox.setChecked(true);
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.invalid_rating), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Every check failed before sending, so no dialog appeared and progress stayed hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Tapping star 5 then star 3 leaves a rating of 3: a tap sets the value and refills the
        // stars from the start.
        activity.ratingBar.getChildAt(4).performClick();
        activity.ratingBar.getChildAt(2).performClick();
        assertEquals(3, activity.rating);
        for (int i = 0; i < 5; i++) {
            ImageView star = (ImageView) activity.ratingBar.getChildAt(i);
            assertEquals(i < 3 ? R.drawable.icon_star_filled : R.drawable.icon_star,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void deniedCameraOffersRetryThenSettings() throws Exception {
        BillOfLadingFormActivity activity = open(BillOfLadingFormActivity.class);
        activity.onCameraClick(null);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, first.requestedPermissions[0]);
        // An interrupted request answers with empty arrays: neither the camera nor a dialog follows
        assertEquals(first.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(first.requestCode, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With a rationale to show, a denial offers a retry, and its positive button asks for the
        // permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        deny(activity, first.requestCode);
        assertEquals(activity.getString(R.string.alert_body_permission_not_granted), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler is posted, so the main looper must run before the new request
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, a denial leads to the app-details settings screen for this package.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        deny(activity, first.requestCode);
        assertEquals(activity.getString(R.string.alert_body_settings_permission), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.spark.onetenenterprises", settings.getDataString());
    }

    @Test
    public void largePhotosAreCompressedAndSampleSizesFollowTheSmallerRatio() throws Exception {
        File small = writeJpeg(helper.getConsignmentPicturePath(), 40, 30);
        long smallLength = small.length();
        // A small photo is left as it is, so its length does not change.
        assertEquals(smallLength, helper.compressImageFile(small.getPath()).length());

        File large = writeJpeg(helper.getConsignmentPicturePath(), 2000, 1500);
        long largeLength = large.length();
        // At 2000 by 1500 with noise, the JPEG is larger than 1,000,000 bytes and must be
        // compressed.
        assertTrue(largeLength > 1000 * 1000);
        File compressed = helper.compressImageFile(large.getPath());
        assertTrue(compressed.length() < 1024000 && compressed.length() < largeLength);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertEquals(1000, bounds.outWidth);

        // 4000×3000 into 1000×1000 gives ratios 4 and 3; the smaller, 3, is used. 4000×1000 gives
        // 4 and 1, so 1. 800×600 is already below the target, so 1.
        assertEquals(3, helper.computeSampleSize(4000, 3000, 1000, 1000));
        assertEquals(1, helper.computeSampleSize(4000, 1000, 1000, 1000));
        assertEquals(1, helper.computeSampleSize(800, 600, 1000, 1000));
    }

    /** Plays the system's permission dialog answering "deny", as Activity.dispatchRequestPermissionsResult does. */
    static void deny(Activity activity, int requestCode) {
        // Activity ignores a new permission request while this flag is set. Clearing it, as the
        // real dispatch does, lets the retry dialog's request go through.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Plays the camera app: a noisy JPEG at the path the capture asked for. */
    static File writeJpeg(String path, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // A fixed seed keeps the file sizes the same on every run.
        Random random = new Random(7);
        // Opaque pixels with random colours keep JPEG from shrinking the file much.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return new File(path);
    }
}
