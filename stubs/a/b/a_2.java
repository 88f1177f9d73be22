// Stand-in for RxJava's BackpressureStrategy under the renamed name the code calls: its
// constants are the real io.reactivex.BackpressureStrategy values.
package a.b;

import io.reactivex.BackpressureStrategy;

public final class a_2 {
    public static final BackpressureStrategy LATEST = BackpressureStrategy.LATEST;
}
