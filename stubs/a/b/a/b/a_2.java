// Stand-in for RxAndroid's AndroidSchedulers under the renamed name the code calls; hands on to
// io.reactivex.android.schedulers.AndroidSchedulers.
package a.b.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    /** mainThread */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
