/*
 * Turns server JSON replies for password change, password reset, generic actions and login into
 * results on the shared AppHelper singleton. Each parser writes lastStatus and, depending on the
 * branch, serverMessage, and login also replaces reportData, so callers read AppHelper after a
 * parser returns. The object also turns Retrofit Calls into suspending calls and offers small
 * helpers for URLs, request bodies, colors and geometry. The mutable @JvmField flags are shared
 * static state, and debugMuted decides whether debugLog prints anything.
 */
package app.api

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import app.util.AppHelper
import app.util.DateFormats
import app.util.DateFormats.ResponseStatus
import app.util.ReportData
import androidx.appcompat.content.res.AppCompatResources
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.awaitResponse
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.hypot
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object ApiUtils {
    @JvmField
    var reflectMethod: Method? = null

    @JvmField
    var statusFlag = false

    /**
     * When true, debugLog prints nothing, including the response logging done by every parser.
     */
    @JvmField
    var debugMuted = false

    @JvmField
    var modeFlag = false

    @JvmField
    var apiInstance: Retrofit? = null

    /**
     * A top-level "success" string becomes the message with Success. Otherwise an "error" object
     * is required, and its "current-password" entry becomes the message with RequestFailed. A null
     * input (through !!), malformed JSON or a missing error object throws, so resp stays false and
     * lastStatus ends as ServerError.
     */
    @JvmStatic
    fun parseChangePasswordResponse(str: String?) {
        debugLog("Response in parseChangePasswordResponse : $str")
        val appHelper = AppHelper.getInstance()
        var resp = false
        try {
            if (str!!.isEmpty()) {
                appHelper.lastStatus = ResponseStatus.ServerError
            } else {
                val jsonObject = JSONObject(str)
                if (jsonObject.has("success")) {
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "success")
                    appHelper.lastStatus = ResponseStatus.Success
                } else {
                    val errorObject = jsonObject.getJSONObject("error")
                    appHelper.serverMessage = optStringOrEmpty(errorObject, "current-password")
                    appHelper.lastStatus = ResponseStatus.RequestFailed
                }
                // Set only after a JSON branch finishes; an empty body has already set ServerError
                // directly.
                resp = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            debugLog("Exception in parseChangePasswordResponse : " + e.localizedMessage)
        }
        // Any exception lands here, so lastStatus reads ServerError even though serverMessage may
        // still hold an earlier value.
        if (!resp) {
            appHelper.lastStatus = ResponseStatus.ServerError
        }
    }

    /**
     * Same flow as the change-password parser, but the error text is a plain string under the
     * top-level "error" key; for example {"error":"x"} gives RequestFailed with message "x".
     */
    @JvmStatic
    fun parseForgotPasswordResponse(str: String?) {
        debugLog("Response in parseForGotPasswordResponse : $str")
        val appHelper = AppHelper.getInstance()
        var resp = false
        try {
            if (str!!.isEmpty()) {
                appHelper.lastStatus = ResponseStatus.ServerError
            } else {
                val jsonObject = JSONObject(str)
                if (jsonObject.has("success")) {
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "success")
                    appHelper.lastStatus = ResponseStatus.Success
                } else {
                    appHelper.lastStatus = ResponseStatus.RequestFailed
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "error")
                }
                resp = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            debugLog("Exception in parseForGotPasswordResponse : " + e.localizedMessage)
        }
        if (!resp) {
            appHelper.lastStatus = ResponseStatus.ServerError
        }
    }

    /**
     * Same flow and keys as parseForgotPasswordResponse.
     */
    @JvmStatic
    fun parseGeneralResponse(str: String?) {
        debugLog("Response in parseGeneralResponse : $str")
        val appHelper = AppHelper.getInstance()
        var resp = false
        try {
            if (str!!.isEmpty()) {
                appHelper.lastStatus = ResponseStatus.ServerError
            } else {
                val jsonObject = JSONObject(str)
                if (jsonObject.has("success")) {
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "success")
                    appHelper.lastStatus = ResponseStatus.Success
                } else {
                    appHelper.lastStatus = ResponseStatus.RequestFailed
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "error")
                }
                resp = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            debugLog("Exception in parseGeneralResponse : " + e.localizedMessage)
        }
        if (!resp) {
            appHelper.lastStatus = ResponseStatus.ServerError
        }
    }

    @JvmStatic
    fun parseLogInResponse(str: String?) {
        // Declared as var because it is reused below to hold each date string in turn.
        var it = str
        // The raw body carries the session token, so only its length is logged
        debugLog("Response in parseLogInResponse : " + (it?.length ?: 0) + " chars")
        val appHelper = AppHelper.getInstance()
        var resp = false
        try {
            if (it!!.isEmpty()) {
                appHelper.lastStatus = ResponseStatus.ServerError
            } else {
                val jsonObject = JSONObject(it)
                debugLog("mainJsonObj in parseLogInResponse : " + jsonObject.has("success") + " : " + jsonObject.has("error"))
                if (jsonObject.has("success")) {
                    // Here "success" must be an object holding the token and a nested "user"
                    // object; if either object is missing, getJSONObject throws and the result is
                    // ServerError.
                    val successObject = jsonObject.getJSONObject("success")
                    val token = optStringOrEmpty(successObject, "token")
                    val user = successObject.getJSONObject("user")
                    val profile = ReportData()
                    // The new profile is set on AppHelper before its fields are filled, so an
                    // exception further down leaves a partly filled profile in place.
                    appHelper.reportData = profile
                    profile.token = token
                    profile.firstName = optStringOrEmpty(user, "customers_firstname")
                    profile.lastName = optStringOrEmpty(user, "customers_lastname")
                    profile.email = optStringOrEmpty(user, "email")
                    profile.storeName = optStringOrEmpty(user, "store_name")
                    profile.storeAddress = optStringOrEmpty(user, "store_address")
                    optStringOrEmpty(user, "store_address")
                    profile.suburb = optStringOrEmpty(user, "store_suburb")
                    profile.state = optStringOrEmpty(user, "store_state")
                    profile.phone = optStringOrEmpty(user, "customers_telephone")
                    // Becomes -1 when the id is missing or not a number.
                    profile.customerId = user.optInt("customers_id", -1)
                    user.optInt("customers_gender", -1)
                    user.optInt("isActive", -1)
                    user.optInt("is_seen", -1)
                    optStringOrEmpty(user, "user_name")
                    optStringOrEmpty(user, "customers_fax")
                    optStringOrEmpty(user, "customers_newsletter")
                    optStringOrEmpty(user, "customers_picture")
                    profile.postcode = optStringOrEmpty(user, "postcode")
                    optStringOrEmpty(user, "customers_default_address_id")
                    optStringOrEmpty(user, "fb_id")
                    optStringOrEmpty(user, "google_id")
                    it = optStringOrEmpty(user, "created_at")
                    // optStringOrEmpty maps both a missing key and JSON null to "", so parseDate
                    // runs only on real values.
                    if (!it.isNullOrEmpty()) {
                        appHelper.parseDate(DateFormats.isoDateTimeFormat, it)
                    }
                    it = optStringOrEmpty(user, "updated_at")
                    if (!it.isNullOrEmpty()) {
                        appHelper.parseDate(DateFormats.isoDateTimeFormat, it)
                    }
                    it = optStringOrEmpty(user, "customers_dob")
                    if (!it.isNullOrEmpty()) {
                        // The birth date uses the date-only format; the two timestamps above use
                        // the date-time format.
                        appHelper.parseDate(DateFormats.isoDateFormat, it)
                    }
                    debugLog("user in parseLogInResponse : " + profile.customerId)
                    appHelper.lastStatus = ResponseStatus.Success
                } else {
                    appHelper.lastStatus = ResponseStatus.RequestFailed
                    appHelper.serverMessage = optStringOrEmpty(jsonObject, "error")
                }
                resp = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            debugLog("Exception in parseLogInResponse : " + e.localizedMessage)
        }
        if (!resp) {
            appHelper.lastStatus = ResponseStatus.ServerError
        }
    }

    @JvmStatic
    fun buildUrlWithQuery(url: HttpUrl): String {
        val path = url.encodedPath()
        val query = url.encodedQuery()
        return if (query != null) "$path?$query" else path
    }

    /**
     * Throws with no message, so a failure shows only its stack trace.
     */
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Suspends until the call completes, and cancelling the coroutine cancels the HTTP call. A
     * non-2xx status resumes with HttpException, and a 2xx reply with a null body resumes with
     * KotlinNullPointerException.
     */
    @JvmStatic
    suspend fun <T> await(call: Call<T>): T = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(resumeOnSuccess(continuation) { response -> response.body() ?: throw KotlinNullPointerException("Response body was null") })
    }

    /**
     * Same as await, except a null body is handed back as-is instead of becoming an exception.
     */
    @JvmStatic
    suspend fun <T> awaitBody(call: Call<T>): T = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(resumeOnSuccess(continuation) { response -> response.body() as T })
    }

    /**
     * Returns the Response for any HTTP status; only transport failures throw.
     */
    @JvmStatic
    suspend fun <T> awaitResponse(call: Call<T>): Response<T> = call.awaitResponse()

    // Resumes with the result taken from a successful response, else with an HttpException or the failure
    private fun <T, R> resumeOnSuccess(continuation: CancellableContinuation<R>, result: (Response<T>) -> R) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // runCatching makes an exception thrown by the result lambda resume the coroutine as a
            // failure instead of escaping on Retrofit's callback thread.
            if (response.isSuccessful) continuation.resumeWith(runCatching { result(response) })
            else continuation.resumeWithException(HttpException(response))
        }

        // Transport-level failures, such as I/O errors or a cancelled call, are rethrown at the
        // suspension point.
        override fun onFailure(call: Call<T>, t: Throwable) = continuation.resumeWithException(t)
    }

    @JvmStatic
    fun debugLog(str: String) {
        if (!debugMuted) {
            // Writes to standard output with a fixed prefix.
            println("SampleCo Debug : $str")
        }
    }

    /**
     * Euclidean distance from (f, f2) to (f3, f4); for example (0,0) to (3,4) gives 5.
     */
    @JvmStatic
    fun distance(f: Float, f2: Float, f3: Float, f4: Float): Float = hypot(f3 - f, f4 - f2)

    @JvmStatic
    fun getColorStateList(context: Context, typedArray: TypedArray, i: Int): ColorStateList? {
        // An attribute that holds no resource reference, for example a literal color, gives id 0
        // and skips AppCompat resolution.
        val resourceId = if (typedArray.hasValue(i)) typedArray.getResourceId(i, 0) else 0
        if (resourceId == 0) {
            return typedArray.getColorStateList(i)
        }
        var list: ColorStateList? = AppCompatResources.getColorStateList(context, resourceId)
        // Falls back to the TypedArray's own value when AppCompat cannot resolve the id.
        if (list == null) list = typedArray.getColorStateList(i)
        return list
    }

    /**
     * Linear interpolation: f3 = 0 gives f, 1 gives f2, and lerp(10, 20, 0.25) = 12.5. f3 is not
     * clamped, so values outside 0..1 extrapolate.
     */
    @JvmStatic
    fun lerp(f: Float, f2: Float, f3: Float): Float = (1.0f - f3) * f + f3 * f2

    @JvmStatic
    fun optStringOrEmpty(json: JSONObject, key: String) : String {
        val str = json.optString(key, "")
        // org.json returns the text "null" for a JSON null value, so that case, and a literal
        // "null" in any letter case, both become "".
        if(str == null || str.equals("null", ignoreCase = true)) return ""
        return str
    }

    // Suspends and hands the exception to the default dispatcher, which resumes the continuation
    @JvmStatic
    suspend fun postException(exception: Exception): Nothing {
        // Returns COROUTINE_SUSPENDED so the caller stays suspended; the exception is thrown only
        // when Dispatchers.Default later runs the resume. The caller therefore always fails
        // asynchronously and never returns normally.
        suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
            Dispatchers.Default.dispatch(continuation.context, Runnable { continuation.intercepted().resumeWithException(exception) })
            COROUTINE_SUSPENDED
        }
    }

    @JvmStatic
    fun requiresBody(str: String): Boolean = str != "GET" && str != "HEAD"

    @JvmStatic
    fun <T> requireNonNull(obj: T): T {
        // Throws without a message; otherwise the same reference is returned unchanged.
        if (obj == null) {
            throw NullPointerException()
        }
        return obj
    }

    @JvmStatic
    fun toPorterDuffMode(i: Int, mode: PorterDuff.Mode?): PorterDuff.Mode? = when (i) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> mode
    }

    @JvmStatic
    fun toRequestBody(str: String): RequestBody {
        var charset = Charsets.UTF_8
        var mediaType: MediaType? = MediaType.parse("text/plain")
        // MediaType.parse returns null for a string it cannot parse; in that case the body is
        // built with no media type and UTF-8 bytes.
        if (mediaType != null) {
            val mediaTypeCharset = mediaType.charset(null)
            // Plain text carries no charset, so the type is parsed again with charset=utf-8 and
            // the string is encoded as UTF-8.
            if (mediaTypeCharset == null) {
                mediaType = MediaType.parse("$mediaType; charset=utf-8")
            } else {
                charset = mediaTypeCharset
            }
        }
        val bytes = str.toByteArray(charset)
        return RequestBody.create(mediaType, bytes)
    }
}
