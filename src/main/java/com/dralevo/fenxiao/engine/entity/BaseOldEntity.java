/*
 * Non-generic response envelope holding only code and msg; subclasses add their own typed res_data
 * field, and success means code "0".
 */
package com.dralevo.fenxiao.engine.entity;

import java.io.Serializable;

public class BaseOldEntity implements Serializable {
    public String code;
    public String msg;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    /**
     * Matches only this exact string, so null or any other code returns false.
     */
    public boolean isServerError() {
        return "000099".equals(code);
    }

    @Override
    public String toString() {
        return "BaseOldEntity{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
