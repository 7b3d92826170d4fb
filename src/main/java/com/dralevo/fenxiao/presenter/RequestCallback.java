/*
 * Callback for requests whose success carries no data; a failure passes only an error message.
 */
package com.dralevo.fenxiao.presenter;

public interface RequestCallback {
    void onSuccess();

    void onFailure(String errorMsg);
}
