/*
 * Declares an empty interface that has no methods or constants.
 */
package com.valvirex.android.activity.base;

public interface BaseMarker {
}
