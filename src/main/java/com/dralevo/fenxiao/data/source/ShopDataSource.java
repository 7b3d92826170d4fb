package com.dralevo.fenxiao.data.source;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.l;

public interface ShopDataSource {
    /**
     * isShow is a String, so callers pass the exact text value.
     */
    l<BaseEntity> courseShelfOrNot(String courseId, String isShow);
}
