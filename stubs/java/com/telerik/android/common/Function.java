// Stand-in for Telerik UI for Android charts (not served by a registry): Function, a one-argument function the charts use for bindings and label
// text.
package com.telerik.android.common;

public interface Function<T, R> {
    R apply(T argument);
}
