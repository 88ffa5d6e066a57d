/*
 * Base activity that adds a side-bar menu sliding in from the left. initViews expects the current
 * layout to hold the menuContainer, menuItems and menu views, and setupToolbar wires the toolbar
 * icon to toggleMenu. The first focused window measures the menu and parks it off-screen at a
 * negative left margin. Show and hide run 500 ms translate animations; onAnimationEnd then turns
 * the animated offset into a real margin and, after a hide, makes the container invisible.
 * menuOpen flips when a slide starts, so repeated show or hide calls during a slide return early.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.util.AppHelper;

import app.api.ApiUtils;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.custom.RootActivity;
import com.spark.onetenenterprises.ui.dashboardoptions.UserAccountActivity;
import com.spark.onetenenterprises.ui.user.ChangePasswordActivity;
import com.spark.onetenenterprises.ui.user.MyAccountActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SideBarMenuActivity extends RootActivity implements Animation.AnimationListener,
        AdapterView.OnItemClickListener {
    public RelativeLayout menuContainer, menuView;
    public RelativeLayout.LayoutParams menuLayoutParams;
    public AppHelper sessionManager;
    /**
     * menuOpen changes when a slide starts, not when it ends; pendingPositioning stays true until
     * a focused window has measured the menu.
     */
    public boolean menuOpen, pendingPositioning;
    /**
     * Measured width read before the layout width is changed; both animation distances and the
     * hidden margin use it.
     */
    public int menuWidth;
    /**
     * Each is built on first use and then reused, so it keeps the menuWidth distance captured at
     * that moment.
     */
    public TranslateAnimation showAnimation, hideAnimation;
    public ListView menuList;
    public MenuAdapter menuAdapter;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    /**
     * Positions follow the sidebarOptions order. 0 opens the account screen as a fresh task, 1 and
     * 2 open ordinary screens, and 3 asks to confirm logout. Any other position, such as a footer
     * row, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ApiUtils.debugLog("In onItemClick : " + position + " : " + parent);

        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(this, UserAccountActivity.class);
                // With these flags the existing task is cleared, so back cannot return to this
                // screen or any screen under it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;

            case 1:
                intent = new Intent(this, MyAccountActivity.class);
                break;

            case 2:
                intent = new Intent(this, ChangePasswordActivity.class);
                break;

            case 3:
                // The menu slides closed before the dialog shows; logout itself waits for the yes
                // button through LogoutClickListener.
                hideSideBarMenu();
                sessionManager
                        .showConfirmDialog(this, getString(R.string.alert_title_confirm),
                                getString(R.string.alert_body_logout_confirmation),
                                getString(R.string.btn_yes), getString(R.string.btn_no),
                                new LogoutClickListener(this), null);
                return;

            default:
                return;
        }

        // The new screen is started first and the menu then animates closed.
        startActivity(intent);
        hideSideBarMenu();
    }

    public void setupToolbar(Toolbar toolbar) {
        // The menu icon is tinted white with SRC_ATOP, which keeps its shape and replaces its
        // colors.
        Drawable drawable =
                ContextCompat.getDrawable(this,
                        R.drawable.icon_menu);
        int color = ContextCompat.getColor(this, R.color.color_white);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Has the signature of a view click handler and only closes the menu.
     */
    public void hideMenuClicked(View view) {
        hideSideBarMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible menu and is consumed; the normal back behavior runs only
        // otherwise.
        if (!closeMenuIfOpen()) {
            super.onBackPressed();
        }
    }

    public boolean closeMenuIfOpen() {
        // Visibility decides here, not menuOpen, so a menu still sliding closed counts as open.
        // The repeated hide request then returns early because menuOpen is already false. The null
        // check covers calls before initViews.
        if (menuContainer != null && menuContainer.getVisibility() == View.VISIBLE) {
            hideSideBarMenu();
            return true;
        }

        return false;
    }

    public void hideSideBarMenu() {
        ApiUtils
                .debugLog(new StringBuilder("In hideSideBarMenu : ").append(menuOpen).append(" : ").append(menuWidth).toString());

        // Returns when already closed or closing, since menuOpen was cleared as the hide started.
        if (!menuOpen) {
            return;
        }

        if (hideAnimation == null) {
            // Slides by -menuWidth from the open position; for example, with menuWidth 600 the
            // view moves 600 px left to its hidden spot.
            hideAnimation = new TranslateAnimation(0, -menuWidth, 0, 0);
            hideAnimation.setFillEnabled(true);
            hideAnimation.setFillAfter(true);
            hideAnimation.setDuration(500);
        }

        hideAnimation.setAnimationListener(this);

        menuOpen = false;

        // Clearing any leftover fill-after transform makes the slide start from the view's layout
        // position.
        menuView.clearAnimation();
        menuView.startAnimation(hideAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ApiUtils.debugLog("animation In onAnimationEnd of SideBarMenuScreen : " + animation);

        // Fill-after only moves the drawing, so on completion the offset is made real through
        // leftMargin and the animation is cleared. Otherwise the view would jump back when
        // cleared, and touches would still hit the old position.
        if (animation.equals(showAnimation)) {
            ApiUtils
                    .debugLog(new StringBuilder("showAnimation In onAnimationEnd : ").append(menuWidth).toString());

            menuLayoutParams.leftMargin = 0;

            menuView.setLayoutParams(menuLayoutParams);

            menuOpen = true;

            menuView.clearAnimation();
        } else if (animation.equals(hideAnimation)) {
            ApiUtils
                    .debugLog(new StringBuilder("hideAnimation In onAnimationEnd : ").append(menuWidth).toString());

            menuLayoutParams.leftMargin = -menuWidth;

            menuView.setLayoutParams(menuLayoutParams);

            menuOpen = false;

            menuView.clearAnimation();

            // Once invisible, closeMenuIfOpen treats the menu as closed again.
            menuContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ApiUtils
                .debugLog("In onWindowFocusChanged : " + hasFocus + " : " + pendingPositioning);

        // the menu width is only known once the layout has been drawn
        if (hasFocus && pendingPositioning) {
            setInitialPositionOfMenu();
        }
    }

    public void initViews() {
        menuContainer = findViewById(R.id.menuContainer);
        // Invisible rather than gone, so the container is still laid out and the menu gets a width
        // before the first focus change measures it.
        menuContainer.setVisibility(View.INVISIBLE);

        menuList = findViewById(R.id.menuItems);
        final View footer = LayoutInflater.from(this).inflate(R.layout.footer_menu_items, null);
        // The footer adds an extra row after the titles, and onItemClick has no case for positions
        // beyond its switch.
        menuList.addFooterView(footer);

        menuView = findViewById(R.id.menu);

        sessionManager = AppHelper.getInstance();

        menuOpen = false;

        // Measuring is deferred to onWindowFocusChanged because getWidth returns 0 before layout.
        pendingPositioning = true;

        setupAdapter();
    }

    public void toggleMenu() {
        // Taps while either slide is still running are ignored, so a show never starts over an
        // unfinished hide or the reverse.
        if (showAnimation != null && !showAnimation.hasEnded()) {
            return;
        }
        if (hideAnimation != null && !hideAnimation.hasEnded()) {
            return;
        }

        ApiUtils
                .debugLog(new StringBuilder("menu clicked of SideBarMenuScreen:").append(menuOpen).toString());

        if (menuOpen) {
            hideSideBarMenu();
        } else {
            showSideBarMenu();
        }
    }

    public void setInitialPositionOfMenu() {
        // Read before the new width is applied, so the margin and animation distances use the
        // width measured from the layout, not the new three-quarter width.
        menuWidth = menuView.getWidth();

        menuLayoutParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();

        // For example, a screen width of 1080 gives (int) 810.0 = 810 px.
        menuLayoutParams.width = (int) (0.75 * sessionManager.getScreenWidth(this));
        menuLayoutParams.leftMargin = -menuWidth;

        menuView.setLayoutParams(menuLayoutParams);

        ApiUtils
                .debugLog("animationMargin In setInitialPositionOfLogo : " + menuWidth + " : " + menuLayoutParams.width);

        // Cleared so later focus gains do not re-measure or reset the margin of a menu that is
        // already open.
        pendingPositioning = false;

        menuContainer.setVisibility(View.GONE);
    }

    public void setupAdapter() {
        // The adapter and item listener are created once; later calls only refresh the rows.
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(this);

            menuList.setAdapter(menuAdapter);

            menuList.setOnItemClickListener(this);
        }

        menuAdapter.notifyDataSetChanged();
    }

    public void showSideBarMenu() {
        ApiUtils
                .debugLog(new StringBuilder("In showSideBarMenu : ").append(menuOpen).append(" : ").append(menuWidth).toString());

        if (menuOpen)
            return;

        // The container must be visible before the slide starts, or the animation would run
        // unseen.
        menuContainer.setVisibility(View.VISIBLE);

        if (showAnimation == null) {
            // Moves right by menuWidth from the hidden margin of -menuWidth and ends at x 0, which
            // onAnimationEnd then fixes as leftMargin 0.
            showAnimation = new TranslateAnimation(0, menuWidth, 0, 0);
            showAnimation.setDuration(500);
            showAnimation.setFillEnabled(true);
            showAnimation.setFillAfter(true);
        }

        showAnimation.setAnimationListener(this);

        // Set before the slide ends, so a second show call returns at once.
        menuOpen = true;

        menuView.clearAnimation();
        menuView.startAnimation(showAnimation);
    }

    /**
     * Feeds the list from two parallel string arrays: titles give the labels and the row count,
     * and icons give, at the same position, names looked up as drawable ids.
     */
    public class MenuAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<String> menuTitles, menuIcons;

        @Override
        public int getCount() {
            return menuTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return menuTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // Rows are recycled: the holder is stored as the view's tag on first inflation, so
            // later calls skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.cell_menu_list, parent, false);
                holder = new ViewHolder();
                holder.iconView = view.findViewById(R.id.icon);
                holder.labelView = view.findViewById(R.id.lbl);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // getIntConstant resolves the icon name against DrawableIds; -1 means no match, and
            // setting the drawable is then skipped.
            final String iconName = menuIcons.get(position);
            final int imageResId =
                    sessionManager.getIntConstant(iconName, DrawableIds.class);
            if (imageResId != -1)
                holder.iconView.setImageDrawable(getResources().getDrawable(imageResId));
            holder.labelView.setText(menuTitles.get(position));

            final int color = ContextCompat.getColor(SideBarMenuActivity.this, R.color.text_color);

            holder.labelView.setTextColor(color);
            return view;
        }

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // getCount uses only the titles, so the icons array needs at least as many entries as
            // the titles, or getView fails on menuIcons.get.
            menuTitles =
                    new ArrayList<String>(Arrays
                            .asList(getResources().getStringArray(R.array.sidebarOptions)));
            menuIcons =
                    new ArrayList<String>(Arrays
                            .asList(getResources().getStringArray(R.array.sideBarIcons)));
        }

        /**
         * Caches one row's label and icon views.
         */
        public class ViewHolder {
            public TextView labelView;
            public ImageView iconView;
        }
    }
}
