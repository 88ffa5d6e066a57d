/*
 * Holds app-wide state and helpers in one lazily built instance. getInstance creates it once and
 * runs initialize, which caches the context, opens an AppDatabase, seeds empty saved-credential
 * entries in the default SharedPreferences and picks a storage directory. Preference readers and
 * writers call ensurePreferences before touching preferences. logout clears the cached ReportData
 * and both saved credentials, then moves to LogInActivity. compressImageFile shrinks a large
 * picture in two stages, first a power-of-two decode sample size chosen through computeSampleSize
 * and then lower JPEG quality, and rewrites the file in place.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import app.billing.callback.AppDatabase;
import app.api.ApiUtils;

import com.spark.onetenenterprises.OneTenEnterprises;
import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.ui.user.LogInActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppHelper {
    public static AppHelper instance;
    // The portal server's base URL, which every request is built on
    public static String baseUrl = "https://api.example/portal/api/";
    /**
     * Set by initialize to an external app-specific folder when external storage is mounted,
     * otherwise to internal files storage. getExternalFilesDir can return null, so initialize
     * checks for null before creating the folder.
     */
    public File appDirectory;
    public Context context;
    public SharedPreferences preferences;
    /**
     * Null after initialize and after logout, until setReportData or a direct assignment fills it.
     */
    public ReportData reportData;
    @SuppressWarnings("unused")
    public DateFormats.ResponseStatus lastStatus;
    public AppDatabase database;
    public HashMap params;
    public String serverMessage;
    public ArrayList items;


    /**
     * Below Android N a plain file Uri is returned. From N on, FileProvider builds a content Uri
     * with authority package name + ".provider"; that authority must match a declared provider
     * exposing the file's path, or getUriForFile throws IllegalArgumentException.
     */
    public Uri getUriFromFile(Activity act, File file)
    {
        ApiUtils.debugLog("file in getUriFromFile : " + file.exists() + " : " + file.length() + " : " + file.getAbsolutePath());

        Uri contentURI;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            contentURI = Uri.fromFile(file);
        } else {
            contentURI = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", file);
        }

        return contentURI;
    }

    public Context getContext()
    {
        return OneTenEnterprises.context;
    }

    public final void initialize()
    {

        // Context must be set first, because the database, preferences and directory choice below
        // all use it.
        context = getContext();
        database = new AppDatabase(context);
        params = new HashMap<>();

        reportData = null;
        items = new ArrayList<>();


        ApiUtils.modeFlag = false;
        ApiUtils.debugMuted = false;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ApiUtils.debugLog("setPreferences");

        // Each credential key is written only when absent, so saved values survive a later
        // initialize and readers always find at least an empty string. commit writes
        // synchronously.
        if (!preferences.contains("logInUName")) {
            preferences.edit().putString("logInUName", "").commit();
        }

        if (!preferences.contains("logInPwd")) {
            preferences.edit().putString("logInPwd", "").commit();
        }

        String extStorageState = Environment.getExternalStorageState();

        boolean externalStorageWritable = Environment.MEDIA_MOUNTED.equals(extStorageState);
        ApiUtils.debugLog("isExternalStorageWritable in createDirectory : " + externalStorageWritable);


        if (externalStorageWritable) {
            appDirectory = context.getExternalFilesDir("OneTenEnterprises");
        } else {
            appDirectory = context.getFilesDir();
        }

        // mkdirs also creates missing parent folders; its result is only logged.
        if (appDirectory != null && !appDirectory.exists()) {
            ApiUtils.debugLog("appExternalDirectory Created : " + appDirectory.mkdirs());
        }
        if (appDirectory != null) {
            ApiUtils.debugLog("appExternalDirectory path : " + appDirectory.exists() + " : " + appDirectory.getAbsolutePath());
        }
    }
    public ArrayList getItems(){
        return items;
    }
    public String getStartDate() {

        ensurePreferences();

        String logText = preferences.getString("startDate", "");
        return logText;
    }

    /**
     * The null check only decides whether to log. preferences is re-fetched on every call, which
     * needs the non-null context that initialize sets.
     */
    public final void ensurePreferences()
    {
        if (preferences == null && context != null) {
            ApiUtils.debugLog("checkPreference");
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Does nothing for a finishing activity. The dialog is not cancelable, so the OK button is the
     * only way to close it, and a null listener still lets that button dismiss it.
     */
    public void showMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener)
    {
        boolean isFinishing = activity.isFinishing();

        if (isFinishing)
            return;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getText(R.string.btn_ok), listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Unlike showMessageDialog, this dialog stays cancelable, so the back key can close it without
     * calling either listener.
     */
    public void showConfirmDialog(Activity activity, String title, String message, String positiveName, String negativeName,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        boolean isFinishing = activity.isFinishing();

        if (isFinishing)
            return;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveName, positiveListener)
                .setNegativeButton(negativeName, negativeListener)
                .show();
    }

    public void setReportData(ReportData reportData) {

        this.reportData = reportData;
    }

    /**
     * The whole text must match, so with pattern \d+ the text 123 gives true but 12a gives false.
     */
    public boolean matchesPattern(String pattern, String text) {

        return Pattern.matches(pattern, text);
    }

    public void hideKeyboard(Activity activity)
    {
        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns 1 when the image fits both limits. Otherwise each side is divided and rounded, and
     * the smaller ratio wins. With 2500x2500 targets, a 6000x4000 image gives round(2.4)=2 and
     * round(1.6)=2, so 2; a 4000x3000 image gives 2 and 1, so 1.
     */
    public int computeSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {

        ApiUtils.debugLog("Image Original width & height : " + imageWidth + " : " + imageHeight);
        ApiUtils.debugLog("Target width & height : " + reqWidth + " : " + reqHeight);

        int inSampleSize = 1;


        if (imageHeight > reqHeight || imageWidth > reqWidth) {


            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);

            ApiUtils.debugLog("width & height Ratio : " + widthRatio + " : " + heightRatio);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        return inSampleSize;
    }

    public int getScreenWidth(Activity act)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;

    }

    /**
     * Reads a public static field through reflection. A missing field, a non-static field or a
     * value not readable as int ends in the catch and gives -1. For example,
     * getIntConstant("app_logo", DrawableIds.class) gives 2131230811.
     */
    public int getIntConstant(String name, Class type)
    {
        int idValue = -1;

        try
        {
            Field idField = type.getField(name);
            idValue = idField.getInt(null);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return idValue;
    }

    /**
     * Files of 1000 KB or less, counting 1000 bytes per KB, are returned untouched. Larger ones
     * are decoded smaller, re-encoded as JPEG and written over the same file. An IOException is
     * only printed, and the same File object is returned either way.
     */
    public File compressImageFile(String filePath) {

        //Get the file
        File file = new File(filePath);

        //Get length of file in bytes
        double fileSizeInBytes = file.length();
        //Convert the bytes to kilobytes (1 KB = 1000 bytes)
        double fileSizeInKB = fileSizeInBytes / 1000;


        ApiUtils.debugLog("file at startup : " + fileSizeInKB);

        if (fileSizeInKB > 1000) {

            FileInputStream in;
            Bitmap bmp;
            BitmapFactory.Options options;

            try {
                in = new FileInputStream(file);

                options = new BitmapFactory.Options();
                // Decoding bounds only fills outWidth and outHeight without loading pixels, so the
                // sample size can be chosen first.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(in, null, options);
                in.close();

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                int calculatedSampleSize = computeSampleSize(imageWidth, imageHeight, 2500, 2500);

                ApiUtils.debugLog("calculatedSampleSize   : " + calculatedSampleSize);

                // The ratio is halved, rounding up, and used as a power of two. Ratio 1 or 2
                // becomes exponent 1 and sample size 2, ratio 3 becomes 4, and ratio 5 becomes 8.
                // A ratio of 0, as for a 3000x100 image, gives sample size 1.
                if (calculatedSampleSize % 2 == 0) {
                    calculatedSampleSize = calculatedSampleSize / 2;
                } else {
                    calculatedSampleSize = (calculatedSampleSize / 2) + 1;
                }

                ApiUtils.debugLog("calculatedSampleSize   : " + calculatedSampleSize);


                int sampleSize = (int) Math.pow(2, (calculatedSampleSize));
                ApiUtils.debugLog("sampleSize   : " + sampleSize);

                options.inSampleSize = sampleSize;

                options.inJustDecodeBounds = false;

                bmp = BitmapFactory.decodeFile(filePath, options);

                // This is the bitmap's in-memory size, not the file size: a 3000x2000 ARGB_8888
                // bitmap takes 3000*2000*4 = 24,000,000 bytes, or 24000 KB here.
                double dataLateInKbNew = (double) bmp.getByteCount() / 1000;

                ApiUtils.debugLog("file after downsampling : " + dataLateInKbNew);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                // The quality-100 output above is discarded here. Quality drops by 5 before each
                // encode, starting at 100, until the JPEG is under 1024000 bytes or quality
                // reaches 5, so there are at most 20 attempts.
                if (dataLateInKbNew > 1000) {

                    int streamLength = 1024000;
                    int compressQuality = 105;

                    bos = new ByteArrayOutputStream();

                    while (streamLength >= 1024000 && compressQuality > 5) {

                        try {
                            bos.flush();
                            bos.reset();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        compressQuality -= 5;

                        bmp.compress(Bitmap.CompressFormat.JPEG, compressQuality, bos);

                        byte[] bmpPicByteArray = bos.toByteArray();

                        streamLength = bmpPicByteArray.length;
                        ApiUtils.debugLog("compressQuality streamLength : " + compressQuality + " : " + streamLength);
                    }
                }

                // Whichever stream is current overwrites the original file, so it ends up holding
                // JPEG bytes whatever its earlier format.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ApiUtils.debugLog("file at end : " + file.length() / 1000.0);

        return file;
    }

    public String formatDate(SimpleDateFormat format, Date date)
    {
        String dateStr = "";

        if (date != null) {
            dateStr = format.format(date);
        }

        return dateStr;
    }

    /**
     * Any parsing exception is printed and yields null, so callers must check for null.
     */
    public Date parseDate(SimpleDateFormat format, String dateStr) {

        Date date = null;

        try {
            date = format.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Treats every key as a String. A non-String key or a rejected value stops the loop, and the
     * object built so far is returned, so the text may hold only some entries; an empty map gives
     * {}.
     */
    public String toJsonString(HashMap valueMap) {

        JSONObject jsonObject = new JSONObject();

        try {
            Set<String> fields = valueMap.keySet();

            for (String fieldName : fields) {
                jsonObject.put(fieldName, valueMap.get(fieldName));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiUtils.debugLog("Exception in getJSONPostContent : " + e.getLocalizedMessage());
        }

        return jsonObject.toString();
    }

    public void logout(Activity mActivity)
    {
        ApiUtils.debugLog("User Logged Out : ");

        // The saved name and password are reset to the same empty strings that initialize seeds.
        // CLEAR_TOP removes activities above an existing LogInActivity in its task, and finish
        // closes the caller.
        reportData = null;

        saveUserName("");
        savePassword("");

        Intent intent = new Intent(mActivity, LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    public void savePassword(String pwd) {

        ensurePreferences();

        preferences.edit().putString("logInPwd", pwd).commit();

    }

    public void saveUserName(String uName) {

        ensurePreferences();

        preferences.edit().putString("logInUName", uName).commit();
    }

    /**
     * The first call builds the instance and runs initialize straight away, so every returned
     * object has its context, database and preferences set.
     */
    public static AppHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AppHelper();
            instance.initialize();
        }

        return instance;
    }

    /**
     * The file name is fixed, so each new picture replaces the last. appDirectory must be
     * non-null.
     */
    public String getConsignmentPicturePath() {

        String filePath = appDirectory.getAbsolutePath() + File.separator
                + "CONSIGNMENT_PICTURE.jpeg";

        return filePath;
    }

}
