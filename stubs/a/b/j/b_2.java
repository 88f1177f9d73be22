// Stand-in for RxJava's PublishSubject under the renamed name the code calls; hands on to
// io.reactivex.subjects.PublishSubject. It is the renamed Observable (a.b.m); a_(v) is onNext.
package a.b.j;

import io.reactivex.subjects.PublishSubject;

public final class b_2<T> extends a.b.m<T> {
    private final PublishSubject<T> subject;

    private b_2(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    /** create */
    public static <T> b_2<T> a() {
        return new b_2<T>(PublishSubject.<T>create());
    }

    /** onNext */
    public void a_(T value) {
        subject.onNext(value);
    }
}
