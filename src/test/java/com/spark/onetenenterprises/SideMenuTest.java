/*
 * Checks the home screen's option tiles and the slide-in side menu shared by SideBarMenuActivity
 * screens. It covers opening and closing the menu, back handling, the four menu rows including a
 * confirmed logout, the footer's call, mail and website links, and the custom header and text
 * views. assertStarted pops the next started intent from the activity's shadow, and settle moves
 * the main looper's clock forward so menu animations can finish.
 */
package com.spark.onetenenterprises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.menu.SideBarMenuActivity;

import com.spark.onetenenterprises.customviews.CustomHeaderView;
import com.spark.onetenenterprises.customviews.CustomTextView;
import com.spark.onetenenterprises.customviews.MenuItemView;
import com.spark.onetenenterprises.ui.dashboardoptions.BagOrderFormActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.BillOfLadingFormActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.FeedbackActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.HowItWorksActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.TransportBookingFormActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.UserAccountActivity;
import com.spark.onetenenterprises.ui.user.ChangePasswordActivity;
import com.spark.onetenenterprises.ui.user.LogInActivity;
import com.spark.onetenenterprises.ui.user.MyAccountActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SideMenuTest extends PortalTestBase {

    @Test
    public void homeOpensEachOptionScreen() {
        UserAccountActivity home = open(UserAccountActivity.class);
        int[] options = {R.id.optionTransport, R.id.optionBagOrder, R.id.optionBillOfLading, R.id.optionHowItWorks, R.id.optionFeedback};
        Class<?>[] screens = {TransportBookingFormActivity.class, BagOrderFormActivity.class, BillOfLadingFormActivity.class,
                HowItWorksActivity.class, FeedbackActivity.class};
        for (int i = 0; i < options.length; i++) {
            click(home, options[i]);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent only.
            assertStarted(home, screens[i]);
        }
    }

    @Test
    public void menuSlidesInAndOutAndBackClosesItFirst() {
        // The home screen is used through its menu base type.
        SideBarMenuActivity activity = open(UserAccountActivity.class);
        View menuIcon = null;
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; if several match, the last one
        // is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) menuIcon = toolbar.getChildAt(i);
        }
        menuIcon.performClick();
        settle();
        assertTrue(activity.menuOpen);
        assertEquals(View.VISIBLE, activity.menuContainer.getVisibility());
        // An open menu sits at left margin 0, fully on screen.
        assertEquals(0, activity.menuLayoutParams.leftMargin);

        menuIcon.performClick();
        settle();
        assertEquals(View.INVISIBLE, activity.menuContainer.getVisibility());
        // A closed menu is shifted left by its own width and hidden.
        assertEquals(-activity.menuWidth, activity.menuLayoutParams.leftMargin);

        menuIcon.performClick();
        settle();
        // With the menu open, the first back press only closes it and the screen stays.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.menuContainer.getVisibility());
        // With the menu closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogoutAsksFirst() throws Exception {
        logIn("store@example.com", "secret1");
        // Saving credentials lets the logout below be seen to clear them.
        helper.saveUserName("store@example.com");
        helper.savePassword("secret1");
        // Any menu screen works; a form screen is used here.
        SideBarMenuActivity activity = open(TransportBookingFormActivity.class);
        assertEquals(4, activity.menuAdapter.getCount());
        String[] labels = {"Home", "My Account", "Change Password", "Logout"};
        for (int i = 0; i < 4; i++) {
            // A null convertView makes the adapter inflate a fresh row.
            View row = activity.menuAdapter.getView(i, null, activity.menuList);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.lbl)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        }

        Class<?>[] screens = {UserAccountActivity.class, MyAccountActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The position and id are both i.
            activity.onItemClick(activity.menuList, null, i, i);
            assertStarted(activity, screens[i]);
        }

        activity.onItemClick(activity.menuList, null, 3, 3);
        // Logout starts nothing until its dialog is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(activity, LogInActivity.class);
        assertTrue(activity.isFinishing());
        // Confirming clears the cached user and stores empty strings for both saved credentials.
        assertNull(helper.reportData);
        assertEquals("", helper.preferences.getString("logInUName", null));
        assertEquals("", helper.preferences.getString("logInPwd", null));
    }

    @Test
    public void menuFooterCallsMailsAndOpensTheWebSite() {
        SideBarMenuActivity activity = open(UserAccountActivity.class);
        // The footer is the last child of the menu list.
        ViewGroup footer = (ViewGroup) activity.menuList.getChildAt(activity.menuList.getChildCount() - 1);
        ((MenuItemView) footer.getChildAt(0)).labelView.performClick();
        // These links are started through the application, so the intent is read from the
        // application's shadow.
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the label dials the listed phone number as a tel URI.
        assertEquals("tel:0312345678", dial.getDataString());

        ((MenuItemView) footer.getChildAt(1)).optionView.performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, with the recipient inside the extra intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((MenuItemView) footer.getChildAt(2)).labelView.performClick();
        // The third item opens the website address as a view intent's data.
        assertEquals("http://www.example.com", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void customViewsShowHeaderAndLoadTheDefaultFont() {
        Activity activity = open(BagOrderFormActivity.class);
        CustomTextView plain = new CustomTextView(activity);
        // An empty path returns true and a missing asset false; either way the view still has a
        // typeface.
        assertTrue(plain.loadFont(activity, ""));
        assertFalse(plain.loadFont(activity, "fonts/none.ttf"));
        assertNotNull(plain.getTypeface());
        CustomHeaderView header = activity.findViewById(R.id.customHeaderView);
        assertEquals(activity.getString(R.string.bag_order), header.titleView.getText().toString());
        // The header background is a solid fill of the stripe colour.
        assertEquals(ContextCompat.getColor(activity, R.color.stripe_color), ((ColorDrawable) header.headerLayout.getBackground()).getColor());
        click(activity, R.id.iconBack);
        assertTrue(activity.isFinishing());
    }

    static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static void settle() {
        // 700 ms of main looper time is allowed for the menu's slide to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
