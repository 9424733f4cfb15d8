package b.b.c.e;

import java.util.concurrent.Executor;

/**
 * Subscribes handlers to the events of a type, on the default executor or a given one.
 */
public interface d_2 {

    <T> void a(Class<T> type, b_2<? super T> handler);

    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
