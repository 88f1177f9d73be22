// Stand-in for RxJava's SingleOnSubscribe under the renamed name the code calls: the source
// body handed to the renamed Single.create (a.b.u.a), fed a v (the Single's emitter).
package a.b;

public interface x<T> {
    void a(v<T> emitter) throws Exception;
}
