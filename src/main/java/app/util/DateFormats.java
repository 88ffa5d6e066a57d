/*
 * Groups two status enums and shared SimpleDateFormat instances as static members of an abstract
 * class, so they are used without creating an object.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats {

    /**
     * Both enum constructors take an int but discard it, so only the name and ordinal() remain.
     * Ordinals follow declaration order, which gives SubmitFeedbackRequest ordinal 7 whatever
     * number it passes.
     */
    public enum RequestType {
        LogInRequest(1),
        EditProfileRequest(2),
        ForGotPasswordRequest(3),
        ChangePasswordRequest(4),
        TransportBookingRequest(5),
        BillOfLadingRequest(6),
        BagOrderRequest(7),
        SubmitFeedbackRequest(7);

        RequestType(int i) { }
    }

    public enum ResponseStatus {
        RequestFailed(0),
        Success(1),
        VersionMisMatch(2),
        NetworkError(3),
        ServerError(4),
        NewDBAvailable(5),
        WrongCurrentPwd(6),
        NoDataAvailable(7);

        ResponseStatus(int i) { }
    }

    /**
     * MMM prints the month as a short name in the default locale, so output and accepted input
     * follow the device language.
     */
    public final static SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMMyyyy");
    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final static SimpleDateFormat dotDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public final static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public final static SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    public final static SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm", Locale.getDefault());

    // These formats are built but not kept
    static {
        new SimpleDateFormat("dd.MM.yyyy hh:mm:ss a");
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

}
