package d;

import okhttp3.Response;

/**
 * Single-method contract; the nested a_2 declares no members.
 */
public interface a0 {

    interface a_2{}

    Response a(a_2 chain);
}
