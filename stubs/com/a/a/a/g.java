// Stand-in for Lightweight-Stream-API's ToLongFunction under the renamed name the code calls; it
// is a com.annimon.stream.function.ToLongFunction.
package com.a.a.a;

public interface g<T> extends com.annimon.stream.function.ToLongFunction<T> {
}
