package b.b.c.g;

/**
 * Provides an instance of T.
 */
public interface a_2<T> {

    T get();
}
