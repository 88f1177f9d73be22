// Stand-in for Lightweight-Stream-API's IndexedFunction under the renamed name the code calls;
// it is a com.annimon.stream.function.IndexedFunction (index, item) -> result.
package com.a.a.a;

public interface d<T, R> extends com.annimon.stream.function.IndexedFunction<T, R> {
}
