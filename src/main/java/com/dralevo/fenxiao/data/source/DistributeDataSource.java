/*
 * Declares no methods; it only names a data-source type.
 */
package com.dralevo.fenxiao.data.source;

public interface DistributeDataSource {
}
