package com.dralevo.fenxiao.data.source;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommonInfoEntity;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.VersionEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;

import io.reactivex.l;

/**
 * Shared config, lecturer, WeChat bill and version queries.
 */
public interface PublicDataSource {
    l<BaseEntity<CommonInfoEntity>> getCommonConfig();

    l<BaseEntity<LecturerInfoEntity>> getLecturerInfo(String lecturerId);

    /**
     * count and ip are Strings, so callers format them. khType is sent by both bill calls.
     */
    l<BaseEntity<WXPayEntity.WXPayBean>> postWXBill(String khType, String count, String ip);

    l<BaseEntity> confirmWeChatBill(String khType, String ip);

    l<BaseEntity<VersionEntity>> getCurrentVersion();
}
