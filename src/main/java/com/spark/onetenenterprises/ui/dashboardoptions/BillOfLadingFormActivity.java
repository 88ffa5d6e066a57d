/*
 * Collects a bill-of-lading form with a consignment number, counts of bags, bales and cartons, a
 * pickup date, comments, a star rating, an agreement tick and a camera photo, checks it, and
 * uploads it as one multipart request. The photo path is onCameraClick, then
 * requestCameraPermissions, then the system prompt and onRequestPermissionsResult when needed,
 * then takePicture; the camera app writes to formHelper's single consignment picture path, and
 * onActivityResult shows it through setConsignmentImage and getBitmapForStorageFile. Submission
 * validates in a fixed order, fills the shared formHelper.params map and enqueues the call with a
 * BillOfLadingCallback built on this activity. onResult then reads formHelper.lastStatus. The
 * rating field, the picture path and the pendingSettingsReturn flag are the state these steps
 * share.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.menu.SideBarMenuActivity;
import app.util.AppHelper;
import app.util.DateFormats;
import app.billing.callback.ResultCallback;
import app.billing.model.BillOfLadingApi;
import app.billing.form.BillOfLadingCallback;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomEditText;
import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;

import app.api.ApiUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for picked dates, dialog buttons, the upload result and taps on
 * the rating stars, so each callback below is reached through one of these interfaces.
 */
public class BillOfLadingFormActivity extends SideBarMenuActivity implements DatePickerDialog.OnDateSetListener
        , DialogInterface.OnClickListener, ResultCallback, View.OnClickListener {

    public Toolbar toolbar;
    /**
     * Set by openAppSettings and read once in onResume, so the camera permission is asked again
     * when the user comes back from the system settings screen.
     */
    public boolean pendingSettingsReturn;

    public CheckBox agreeCheckBox;
    public CustomEditText bagsInput, balesInput, cartonsInput, consignmentNoteInput, commentsInput;
    public CustomTextView dateText;
    /**
     * Zero means no star has been chosen and blocks submission. Otherwise it holds the numeric tag
     * of the last star tapped.
     */
    public int rating;
    public LinearLayout ratingBar;
    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not compare it, so every
     * permission result goes through the same handling.
     */
    public int cameraRequestCode = 1111;
    public Calendar calendar;
    public DatePickerDialog datePickerDialog;

    public AppHelper formHelper;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_of_lading_form);

        toolbar = findViewById(R.id.toolbar);
        agreeCheckBox  = findViewById(R.id.checkBoxAgree);
        bagsInput = findViewById(R.id.txtBags);
        balesInput = findViewById(R.id.txtBales);
        cartonsInput = findViewById(R.id.txtCartons);
        consignmentNoteInput = findViewById(R.id.txtConsignmentNoteNo);
        dateText = findViewById(R.id.txtBillLadingDate);
        commentsInput = findViewById(R.id.txtBillLadingComments);
        ratingBar = findViewById(R.id.ratingBar);
        progressBar = findViewById(R.id.progress);

        super.initViews();

        formHelper = AppHelper.getInstance();
        // Must run after progressBar is assigned above, since it dereferences it. It also clears
        // any leftover not-touchable window flag.
        hideProgress();

        rating = 0;
        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);

        calendar = Calendar.getInstance();
        // The date text starts as today in dayMonthYearFormat. onSubmitClick parses this same text
        // back with that format, so anything written here must keep it.
        String initDateStr = DateFormats.dayMonthYearFormat.format(calendar.getTime());
        dateText.setText(initDateStr);

        super.setupToolbar(toolbar);

        // Removes a photo left at the shared path by an earlier visit, so the file-exists check in
        // onSubmitClick only passes for a picture taken on this screen.
        deleteOldImage();

        // Every child of the rating bar sends its taps to onClick(View). That method expects each
        // child to carry a numeric string tag.
        for ( int i = 0; i < ratingBar.getChildCount(); i++)
            ratingBar.getChildAt(i).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only true right after openAppSettings, so an ordinary resume never triggers a permission
        // request. The flag is cleared either way.
        if (pendingSettingsReturn)
            requestCameraPermissions();

        pendingSettingsReturn = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApiUtils.debugLog("In onActivityResult : "+resultCode+" : "+requestCode+" : "+data);
        if (resultCode == RESULT_OK) {
            ApiUtils.debugLog("Camera data : " + data);
            // Request code 1 is the one takePicture uses. A cancelled or failed capture does not
            // match RESULT_OK, so the preview is left as it was.
            if (requestCode == 1) {
                setConsignmentImage();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Callback for the result from requesting permissions. This method is invoked for every call on requestPermissions(String[], int).
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ApiUtils.debugLog("In onRequestPermissionsResult : "+requestCode+" : "+permissions.length+" : "+grantResults.length);

        // An interrupted request delivers empty arrays: it is a cancellation, not a grant
        if (grantResults.length == 0)
            return;

        // Build the map of permissions with granted result
        Map<String, Integer> grantedMap = new HashMap<>();

        boolean granted = true;
        boolean isNeverAskAgain = false;

        // Pairs each permission with its result by index. A name repeated in the request keeps
        // only its last result.
        for (int i=0; i < permissions.length; i++)
            grantedMap.put(permissions[i], grantResults[i]);

        // Check each result and whether a rationale can still be shown for denied ones
        for (String key : grantedMap.keySet()) {
            if(grantedMap.get(key) == PackageManager.PERMISSION_GRANTED)
                ApiUtils.debugLog("Permission & result In onRequestPermissionsResult : GRANTED : "+key);
            else{
                // Check Rational
                boolean showRationale = shouldShowRequestPermissionRationale(key);
                ApiUtils.debugLog("showRationale In onRequestPermissionsResult : "+showRationale+" : "+key);
                // After a denial, no rationale means the user chose not to be asked again. The
                // loop stops at the first such permission and takes the settings route.
                if (!showRationale){
                    granted = false;
                    isNeverAskAgain = true;
                    break;
                }

                granted = false; // Set granted to false
                ApiUtils.debugLog("Permission & result In onRequestPermissionsResult : DENIED : "+key);
            }
        }

        ApiUtils.debugLog("isNeverAskAgain In onRequestPermissionsResult : "+isNeverAskAgain);

        // Check if all permissions are granted
        if (isNeverAskAgain){
            formHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_settings_permission), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings();
                }
            });
        } else if (granted){
            takePicture();
        }else{
            formHelper.showConfirmDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_permission_not_granted), getString(R.string.btn_retry), getString(R.string.btn_cancel), this, this);
        }
    }

    public void onAwesomeClick(View view) {
        finish();
    }

    public void onCameraClick(View view) {
        requestCameraPermissions();
    }

    /**
     * Opens the picker at formHelper's start date when one is stored, parsed with
     * compactDateFormat, and otherwise at one second before now.
     */
    public void onDateSelectClick(View view){
        //Use current date by default
        calendar = Calendar.getInstance();
        String startDate = formHelper.getStartDate();
        Date selectedDate;

        if (startDate != null && startDate.length() > 0){
            selectedDate = formHelper.parseDate(DateFormats.compactDateFormat, startDate);
        }else {
            selectedDate = new Date(System.currentTimeMillis()-1000);
        }

        calendar.setTime(selectedDate);
        datePickerDialog = null;

        int yr = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this, this, yr, month, day);
        // The minimum is one second before the current instant, so today stays selectable and
        // earlier days are blocked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime()-1000);
        datePickerDialog.show();
    }

    /**
     * Checks the fields in order: consignment number, photo on disk, bags, bales, cartons,
     * agreement tick, rating. Only the first failure is reported. Text fields get an inline error
     * and focus, the others a Toast. Any non-empty message stops the upload.
     */
    public void onSubmitClick(View view){

        formHelper.hideKeyboard(this);

        String
                consignmentNo = consignmentNoteInput.getText().toString(),
                bags = bagsInput.getText().toString(),
                bales = balesInput.getText().toString(),
                cartons = cartonsInput.getText().toString();

        String errorMsg = "";
        EditText errorView = null;

        if (consignmentNo == null || consignmentNo.length() <= 0){
            errorMsg = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.consignment_note_no));
            errorView = consignmentNoteInput;
        }else {
            // The photo must exist at formHelper's path. A cancelled capture after takePicture
            // deleted the old file fails here.
            if (formHelper.getConsignmentPicturePath().length() == 0 || !new File(formHelper.getConsignmentPicturePath()).exists()){
                errorMsg = getString(R.string.camera_img_validation);
                Toast.makeText(BillOfLadingFormActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }else{
                if (bags == null || bags.length() <= 0){
                    errorMsg = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.bags));
                    errorView = bagsInput;
                }else if (bales == null || bales.length() <= 0){
                    errorMsg = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.bales));
                    errorView = balesInput;
                }else if (cartons == null || cartons.length() <= 0){
                    errorMsg = String.format(getString(R.string.alert_body_invalid_value), getString(R.string.cartons));
                    errorView = cartonsInput;
                }else if (!agreeCheckBox.isChecked()){
                    errorMsg = getString(R.string.agree_condition);
                    Toast.makeText(BillOfLadingFormActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }else if (rating == 0){
                    errorMsg = getString(R.string.invalid_rating);
                    Toast.makeText(BillOfLadingFormActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // errorView is only set for text fields. Toast-only failures skip this block but still
        // stop submission below, because errorMsg is non-empty.
        if (errorView != null && !errorMsg.equals("")){
            if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
            errorView.setError(errorMsg);
            errorView.requestFocus();
        }

        // Proceed for form submission
        if (errorMsg.length() <= 0){

            if (!formHelper.database.isNetworkAvailable()) {
                formHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
            } else {

                // Create the shared Retrofit client once
                if (ApiUtils.apiInstance == null) {
                    // Each timeout is 300000 ms = 5 minutes. The call timeout also caps the whole
                    // request at 5 minutes. Later submissions reuse whatever instance ApiUtils.apiInstance
                    // already holds, so these settings apply only when it is first built.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .callTimeout(300000, TimeUnit.MILLISECONDS)
                            .readTimeout(300000, TimeUnit.MILLISECONDS)
                            .writeTimeout(300000, TimeUnit.MILLISECONDS)
                            .connectTimeout(300000, TimeUnit.MILLISECONDS)
                            .build();
                    ApiUtils.apiInstance = new Retrofit.Builder()
                            .baseUrl(AppHelper.baseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
                            .build();
                }

                BillOfLadingApi api = ApiUtils.apiInstance.create(BillOfLadingApi.class);

                // The map is held by formHelper and reused by every submission. It is cleared
                // first so that parts from an earlier request are not sent again.
                HashMap<String, RequestBody> params = formHelper.params;
                params.clear();

                params.put("bags", ApiUtils.toRequestBody(bagsInput.getText().toString()));
                params.put("bales", ApiUtils.toRequestBody(balesInput.getText().toString()));
                params.put("cartons", ApiUtils.toRequestBody(cartonsInput.getText().toString()));
                params.put("consignment_number", ApiUtils.toRequestBody( consignmentNoteInput.getText().toString()));
                // The displayed date is parsed with dayMonthYearFormat and sent in
                // isoDateTimeFormat, the reverse of how onDateSet and onCreate write it.
                params.put("pickup_date", ApiUtils.toRequestBody(formHelper.formatDate(DateFormats.isoDateTimeFormat, formHelper.parseDate(DateFormats.dayMonthYearFormat, dateText.getText().toString()))));
                params.put("comments", ApiUtils.toRequestBody(commentsInput.getText().toString()));
                params.put("rating", ApiUtils.toRequestBody(Integer.toString(rating)));

                // The upload uses the file returned by compressImageFile. The original photo at
                // the picture path is left for the preview and validation.
                File file = formHelper.compressImageFile(formHelper.getConsignmentPicturePath());
                ApiUtils.debugLog("File : "+file.exists()+" : "+file.length()+" : "+file.getAbsolutePath());

                MediaType type = MediaType.parse("image/*");
                RequestBody requestFile = RequestBody.create(type, file);
                // The photo goes as the multipart part named "image", with the compressed file's
                // name, next to the text parts in params.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

                // The token from formHelper.reportData is sent as a Bearer authorization value.
                // The call runs asynchronously, and showProgress then blocks touches until
                // onResult hides the progress again.
                api.submitBillOfLading("Bearer "+formHelper.reportData.getToken(),params, filePart).enqueue(new BillOfLadingCallback(this));
                showProgress();
            }

        }
    }
    @Override
    public void onResult(String response, DateFormats.RequestType requestType) {

        // Runs first on every outcome so the window accepts touches again before any dialog or
        // success panel appears.
        hideProgress();

        DateFormats.ResponseStatus responseStatus = formHelper.lastStatus;
        ApiUtils.debugLog("httpResponseCode In backgroundActivityComp : " + responseStatus);

        // The outcome comes from formHelper.lastStatus, not from response. A null status or
        // ServerError shows the generic server message. RequestFailed shows
        // formHelper.serverMessage, and Success shows it in the success panel. Any other status
        // shows nothing.
        if (responseStatus != null && responseStatus != DateFormats.ResponseStatus.ServerError) {
            switch (responseStatus) {
                case Success:
                    showSuccess();
                    break;
                case RequestFailed:
                    formHelper.showMessageDialog(this, getString(R.string.alert_title_message), formHelper.serverMessage, null);
                    break;
            }

            switch (requestType) {
                default:
                    break;
            }
        } else {
            formHelper.showMessageDialog(this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button, Retry in the permission-denied dialog, asks for the camera
        // permission again. Cancel and other buttons do nothing here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                requestCameraPermissions();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int monthOfDay) {
        formHelper.hideKeyboard(this);
        // DatePicker months are zero-based, so one is added before building the dotted string. For
        // example, day 5, month index 2 and year Y give "5.3.Y", which is parsed with
        // dotDateFormat and shown in dayMonthYearFormat.
        String selectedDate = formHelper.formatDate(DateFormats.dayMonthYearFormat, formHelper.parseDate(DateFormats.dotDateFormat, monthOfDay + "." + (month + 1) + "." + year));
        dateText.setText(selectedDate);
    }

    @Override
    public void onClick(View view) {
        // Every view id falls to the default branch, so any view registered with this listener is
        // treated as a rating star.
        switch (view.getId()){
            default:
                // Clears all stars by looking up tags "1" to the child count, then fills tags "1"
                // up to the tapped star's tag. For example, tapping the star tagged "3" in a bar
                // of five resets five stars, fills three and sets rating to 3. A non-numeric tag
                // makes parseInt throw.
                int count = ratingBar.getChildCount();
                for ( int i = 1; i <= count ; i++){
                    ImageView v = ratingBar.findViewWithTag(Integer.toString(i));
                    if ( v != null)
                        v.setImageResource(R.drawable.icon_star);
                }
                rating = Integer.parseInt(view.getTag().toString());
                for ( int i = 1; i <= rating; i++){
                    ImageView v = ratingBar.findViewWithTag(Integer.toString(i));
                    if ( v != null)
                        v.setImageResource(R.drawable.icon_star_filled);
                }

                break;
        }
    }

    private void setConsignmentImage(){
        ImageView img = findViewById(R.id.imgConsignment);
        String imagePath = formHelper.getConsignmentPicturePath();

        File imgFile = new  File(imagePath);
        ApiUtils.debugLog("Camera img in setConsignmentImage : "+imgFile.exists()+" : "+imagePath+" : "+imgFile.getAbsolutePath());

        if(imgFile.exists()){

            // The decode is bounded by the screen width from formHelper and the full display
            // height, so the preview bitmap is not much larger than the screen.
            int maxWidth = formHelper.getScreenWidth(this);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int maxHeight = metrics.heightPixels;

            Bitmap bmp = getBitmapForStorageFile(maxWidth, maxHeight, imagePath);

            // A failed decode returns null, and the image view then keeps its current picture and
            // visibility.
            if ( bmp != null){
                img.setImageBitmap(bmp);
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    // Decodes the image scaled to the given size and rotated by its EXIF orientation
    private Bitmap getBitmapForStorageFile(int maxWidth, int maxHeight, String path){
        File file = new File(path);
        ApiUtils.debugLog("File in getBitmapForStorageFile : " + file + " : " + file.exists() + " : " + path);

        if (!file.exists())
            return null;

        Bitmap bitmap = null;
        try {
            InputStream stream = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels. The stream is
            // then closed, and the real decode below reopens the file by its path.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            ApiUtils.debugLog("image Width&Height : " + width + " : " + height);

            // Image bounds could not be decoded
            if (height == -1 || width == -1)
                return null;

            // BitmapFactory shrinks each side by this factor. For example, a 4000x3000 photo with
            // a sample size of 4 decodes to 1000x750.
            int sampleSize = options.inSampleSize = formHelper.computeSampleSize(width, height, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            ApiUtils.debugLog("sampleSize : " + sampleSize);

            // A missing orientation tag reads as normal. Mirrored or transposed orientations also
            // fall to the else branch and get no rotation.
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;
            else
                rotation = 0;
            ApiUtils.debugLog("Exif orientation: " + orientation);

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // With rotation 0 the matrix is the identity. For 90 or 270, width and height swap in
            // the new bitmap, and filtering smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any exception is only logged. The method then returns whatever bitmap was set before
            // the failure: null if decoding failed, or the unrotated image if only the EXIF or
            // rotation step failed.
            ApiUtils.debugLog("Exception in  getBitmapForStorageFile : " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        ApiUtils.debugLog("bitmap : " + bitmap);
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestCameraPermissions() {

        ApiUtils.debugLog("In requestPermissions : ");

        Context context = formHelper.getContext();

        // List of permissions pending
        List<String> permissionsPending = new ArrayList<>(); // Only add those permissions which are not already granted

        String[] permissions = {
                Manifest.permission.CAMERA
        };

        for (String permission : permissions) {

            int permissionGranted = ContextCompat.checkSelfPermission(context, permission);

            if (permissionGranted != PackageManager.PERMISSION_GRANTED){
                permissionsPending.add(permission);
            }
        }

        if (permissionsPending.size() > 0){
            String[] permissionsList = new String[permissionsPending.size()];
            permissionsList = permissionsPending.toArray(permissionsList);
            requestPermissions(permissionsList, cameraRequestCode);
        } else {
            takePicture();
        }

    }

    /**
     * Deletes the previous photo first, so the file only exists again if the camera app writes a
     * new one. The capture intent tells the camera to save the full image at that single fixed
     * path through the Uri from formHelper.getUriFromFile. Request code 1 is what onActivityResult
     * checks.
     */
    public final void takePicture() {
        deleteOldImage();

        String newPath = formHelper.getConsignmentPicturePath();
        File file = new File(newPath);

        ApiUtils.debugLog("Camera img path : "+newPath+" : "+file.getAbsolutePath());

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = formHelper.getUriFromFile(this, file);
        ApiUtils.debugLog("fileUri in takePicture : "+fileUri);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(camera, 1);
    }

    /**
     * The result of delete is not checked. If deletion fails, the old file stays and still passes
     * the check in onSubmitClick.
     */
    public final void deleteOldImage(){
        String oldPath = formHelper.getConsignmentPicturePath();
        File oldFile = new File(oldPath);

        if(oldFile.exists()){
            oldFile.delete();
            ApiUtils.debugLog("Old Img deleted : ");
        }
    }

    /**
     * Opens this app's details page in the system settings. The flag is set after starting it so
     * the next onResume asks for the permission again.
     */
    public final void openAppSettings(){
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivity(i);
        pendingSettingsReturn = true;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the upload runs, which
     * prevents a second submit. hideProgress is the only place in this activity that clears it.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Brings the success panel above the form and shows formHelper.serverMessage in it. The form
     * stays underneath.
     */
    public final void showSuccess(){
        RelativeLayout rl = findViewById(R.id.success);
        CustomTextView txtSuccessMsg = findViewById(R.id.txtSuccessMsg);
        txtSuccessMsg.setText(formHelper.serverMessage);
        rl.bringToFront();
        rl.setVisibility(View.VISIBLE);
    }
}
