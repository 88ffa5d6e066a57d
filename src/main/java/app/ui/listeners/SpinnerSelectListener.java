/*
 * Dialog click listener for the account screen: the clicked index picks an entry from stateNames,
 * which is written into the state field, and then the dialog is closed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.spark.onetenenterprises.ui.user.MyAccountActivity;

public class SpinnerSelectListener implements DialogInterface.OnClickListener {

    public final MyAccountActivity activity;

    public SpinnerSelectListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stateField.setText(activity.stateNames[which]);
        dialog.cancel();
    }
}
