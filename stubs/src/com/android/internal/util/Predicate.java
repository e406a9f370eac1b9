// Host part for Robolectric: the hidden interface that Fresco 0.9.0 links and android-all 35 lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
