package d;

/**
 * Single-method contract; the nested a_2 declares no members.
 */
public interface a0 {

    interface a_2{}

    l0 a(a_2 chain);
}
