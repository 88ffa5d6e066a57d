package d;

import java.util.Objects;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class a_2 implements Authenticator {
  /**
   * The private constructor keeps b as the only instance.
   */
  public static final a_2 b = new a_2();

  private a_2() {
  }

  @Override public Request authenticate(Route request, Response response) {
    Objects.requireNonNull(response, "response");
    // Always returns null after checking the response.
    return null;
  }
}
