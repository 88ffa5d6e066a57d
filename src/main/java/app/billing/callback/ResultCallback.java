/*
 * Callback contract that hands back a result message with its request type.
 */
package app.billing.callback;

import app.util.DateFormats.RequestType;

public interface ResultCallback {
    void onResult(String message, RequestType requestType);
}
