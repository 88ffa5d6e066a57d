package app.billing.model;

import net.dispatch.c0;
import net.dispatch.k0;

import f.d_2;
import f.n0.g;
import f.n0.i;
import f.n0.l;
import f.n0.n;
import f.n0.o;

import java.util.Map;

/**
 * BillOfLadingCallback handles the result and treats a null error field as success, whatever
 * successMessage holds.
 */
public interface BillOfLadingApi {

    @i
    @l("billlading")
    d_2<BillOfLadingResponse> submitBillOfLading(@g("Authorization") String token,
                                                 @o Map<String, k0> requestPartMap,
                                                 @n c0.b_2 partFile);
}
