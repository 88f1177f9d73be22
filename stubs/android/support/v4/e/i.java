// Stand-in for the support library's Pair under its renamed name `i`: fields a (first), b (second).
package android.support.v4.e;

public class i<F, S> {
    public final F a;
    public final S b;

    public i(F first, S second) {
        a = first;
        b = second;
    }

    /** create */
    public static <A, B> i<A, B> a(A first, B second) {
        return new i<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof i)) return false;
        i<?, ?> p = (i<?, ?>) o;
        return java.util.Objects.equals(p.a, a) && java.util.Objects.equals(p.b, b);
    }

    @Override
    public int hashCode() {
        return (a == null ? 0 : a.hashCode()) ^ (b == null ? 0 : b.hashCode());
    }
}
