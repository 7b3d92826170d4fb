/*
 * Declares one call that takes a course id and an isShow string and emits a BaseEntity with no
 * typed payload.
 */
package com.dralevo.fenxiao.data.source;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.Observable;

public interface ShopDataSource {
    Observable<BaseEntity> courseShelfOrNot(String courseId, String isShow);
}
