// Stand-in for Lightweight-Stream-API's Stream under the renamed name the code calls; hands on to
// com.annimon.stream.Stream.
package com.a.a;

import com.annimon.stream.Stream;

import java.util.Comparator;
import java.util.List;

public final class e<T> {
    private final Stream<T> stream;

    private e(Stream<T> stream) {
        this.stream = stream;
    }

    /** of */
    public static <T> e<T> a(Iterable<? extends T> items) {
        return new e<T>(Stream.<T>of(items));
    }

    /**
     * mapIndexed, with one mapper. Declared variable-arity so that an uncast two-argument lambda
     * resolves to sorted below (the code calls both as a).
     */
    @SafeVarargs
    public final <R> e<R> a(com.a.a.a.d<? super T, ? extends R>... mapper) {
        if (mapper.length != 1) throw new IllegalArgumentException("one mapper expected");
        return new e<R>(stream.<R>mapIndexed(mapper[0]));
    }

    /** filter */
    public e<T> a(com.a.a.a.e<? super T> predicate) {
        return new e<T>(stream.filter(predicate));
    }

    /** sorted */
    public e<T> a(Comparator<? super T> comparator) {
        return new e<T>(stream.sorted(comparator));
    }

    /** mapToLong */
    public d a(com.a.a.a.g<? super T> mapper) {
        return new d(stream.mapToLong(mapper));
    }

    /** anyMatch */
    public boolean c(com.a.a.a.e<? super T> predicate) {
        return stream.anyMatch(predicate);
    }

    /** toList */
    public List<T> b() {
        return stream.toList();
    }
}
