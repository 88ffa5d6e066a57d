/*
 * Starts the app the way a device launcher would. It takes the server URL from a system property,
 * resolves the package's launch intent to its activity class, and builds that activity through its
 * lifecycle. It then prints every visible text view in the window with its text and hint.
 */
package com.spark.onetenenterprises;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the README's start command (not a test of the suite): Robolectric creates the
 * application, launches the manifest's launcher activity against the portal server at -Dportal.url,
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Falls back to the local address when no property is given.
        AppHelper.baseUrl = System.getProperty("portal.url", "http://127.0.0.1:8089/portal/api/");
        Context app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest's launch intent, so a different launcher activity
        // needs no change here.
        Class<? extends Activity> screen = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so onCreate has filled the
        // fields before printing.
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        System.out.println("Application: " + app.getClass().getName() + ", server: " + AppHelper.baseUrl);
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible ends its branch, so children of gone or invisible groups are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed unchanged, so nested views print flat at one level.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
