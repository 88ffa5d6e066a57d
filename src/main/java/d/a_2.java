package d;

public final class a_2 implements g {
  /**
   * The private constructor keeps b as the only instance.
   */
  public static final a_2 b = new a_2();

  private a_2() {
  }

  @Override public g0 a(o0 request, l0 response) {
    f_2.a(request, response);
    // Always returns null after passing both arguments on.
    return null;
  }
}
