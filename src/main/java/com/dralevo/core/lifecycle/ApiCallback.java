/*
 * Receives each request outcome, keyed by the caller's request id.
 */
package com.dralevo.core.lifecycle;

public interface ApiCallback {
	
	public abstract void onSuccess(int id, String result, Object responseData);

	public abstract void onFailure(int id, String responseString);
	
	
}
