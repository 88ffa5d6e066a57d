package app.billing.model;

import c.c.b.b0.c_2;

/**
 * A null errorMessage is what BillOfLadingCallback treats as success.
 */
public class BillOfLadingResponse {

    @c_2("success")
    public String successMessage;

    @c_2("error")
    public String errorMessage;
}
