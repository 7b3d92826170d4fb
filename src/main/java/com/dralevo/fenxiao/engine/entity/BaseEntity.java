/*
 * Generic response envelope whose payload type T is fixed where it is used; code alone decides the
 * outcome checks.
 */
package com.dralevo.fenxiao.engine.entity;

import java.io.Serializable;

public class BaseEntity<T> implements Serializable{
	
	public String code;
	public String msg;
	public T res_data;

	/**
	 * A null code makes both this check and isServerError return false.
	 */
	public boolean isSuccess(){
		return "0".equals(code);
	}

	public boolean isServerError() {
		return "000099".equals(code);
	}

	@Override
	public String toString() {
		return "BaseEntity{" +
				"code='" + code + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}
}
