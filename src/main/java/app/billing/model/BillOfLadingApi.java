/*
 * Retrofit endpoint that posts a bill of lading as a multipart request to the billlading path,
 * with the token in the Authorization header, text fields from the part map and one file part.
 */
package app.billing.model;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.Map;

public interface BillOfLadingApi {

    @Multipart
    @POST("billlading")
    Call<BillOfLadingResponse> submitBillOfLading(@Header("Authorization") String token,
                                                 @PartMap Map<String, RequestBody> requestPartMap,
                                                 @Part MultipartBody.Part partFile);
}
