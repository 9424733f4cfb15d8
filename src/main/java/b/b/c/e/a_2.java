package b.b.c.e;

/**
 * An event: its type, under which handlers subscribe, and its payload.
 */
public class a_2<T> {

    private final Class<T> a;
    private final T b;

    public a_2(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }

    public Class<T> b() {
        return a;
    }

    public T a() {
        return b;
    }
}
