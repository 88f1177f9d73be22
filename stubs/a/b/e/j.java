// Stand-in for RxJava's Predicate under the renamed name the code calls; it is an
// io.reactivex.functions.Predicate.
package a.b.e;

public interface j<T> extends io.reactivex.functions.Predicate<T> {
}
