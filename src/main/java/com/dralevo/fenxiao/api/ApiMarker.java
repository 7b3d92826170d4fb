/*
 * Declares an empty interface with no methods or constants.
 */
package com.dralevo.fenxiao.api;

public interface ApiMarker {
}
