/*
 * Touch listener that toggles the login screen's password field between masked and plain text when
 * a finger lifts over the field's right-hand drawable. The field's tag holds the state: "1" means
 * masked and "0" means shown. Each toggle flips the tag, swaps the transformation method and
 * replaces the right icon. The left drawable is kept as it was.
 */
package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.ui.user.LogInActivity;

import androidx.core.content.ContextCompat;

public class PasswordToggleListener implements View.OnTouchListener {

    public final LogInActivity activity;

    public PasswordToggleListener(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the right-hand drawable toggles password visibility
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, so the field must have one
            // set. The tap counts only when its raw X is at or past the field's right edge minus
            // that icon's width.
            if (event.getRawX() >= (activity.passwordField.getRight() - activity.passwordField.getCompoundDrawables()[2].getBounds().width())) {
                Drawable drawable;
                // The tag must be set before the first tap. With tag "1" the text is masked, so
                // clearing the transformation method reveals it and the open-eye icon is shown.
                if (activity.passwordField.getTag().toString().equalsIgnoreCase("1")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.login_eye);
                    activity.passwordField.setTransformationMethod(null);
                    activity.passwordField.setTag("0");
                } else {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.login_eye_cossed);
                    activity.passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    activity.passwordField.setTag("1");
                }
                EditText passwordField = activity.passwordField;
                // Index 0 keeps the existing left drawable. Top and bottom are passed as null, so
                // they are cleared.
                passwordField.setCompoundDrawablesWithIntrinsicBounds(
                        passwordField.getCompoundDrawables()[0], null,
                        drawable, null);

                // Returning true consumes only this tap on the icon. Every other touch returns
                // false, so the EditText still handles it normally.
                return true;
            }
        }
        return false;
    }
}
