// Stand-in for RxJava's Consumer under the renamed name the code calls; it is an
// io.reactivex.functions.Consumer.
package a.b.e;

public interface f<T> extends io.reactivex.functions.Consumer<T> {
}
