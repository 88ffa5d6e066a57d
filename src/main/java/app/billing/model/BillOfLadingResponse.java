/*
 * Gson model of the server reply, mapping the JSON success and error fields to two strings.
 */
package app.billing.model;

import com.google.gson.annotations.SerializedName;

public class BillOfLadingResponse {

    @SerializedName("success")
    public String successMessage;

    @SerializedName("error")
    public String errorMessage;
}
