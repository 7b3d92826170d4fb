/*
 * Extends the request callback with a progress report given as a double.
 */
package com.dralevo.core.lifecycle;

public interface ApiDoubleCallback extends ApiCallback {

	public abstract void onProgress(double progress);
}
