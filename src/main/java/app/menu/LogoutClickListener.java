/*
 * Dialog button listener that logs out through the sessionManager of the menu activity it holds,
 * whichever button it is attached to.
 */
package app.menu;

import android.content.DialogInterface;

public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final SideBarMenuActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sessionManager.logout(activity);
    }

    public LogoutClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }
}
