// Stand-in for Lightweight-Stream-API's Predicate under the renamed name the code calls; it is a
// com.annimon.stream.function.Predicate.
package com.a.a.a;

public interface e<T> extends com.annimon.stream.function.Predicate<T> {
}
