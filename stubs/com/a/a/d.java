// Stand-in for Lightweight-Stream-API's LongStream (what the renamed Stream's mapToLong returns;
// the code never names it); hands on to com.annimon.stream.LongStream.
package com.a.a;

import com.annimon.stream.LongStream;

public final class d {
    private final LongStream stream;

    d(LongStream stream) {
        this.stream = stream;
    }

    /** toArray */
    public long[] a() {
        return stream.toArray();
    }
}
