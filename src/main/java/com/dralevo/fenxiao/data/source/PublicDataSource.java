/*
 * Declares shared lookups as RxJava Observables of BaseEntity: common config, lecturer info,
 * current version and two payment calls. postWXBill yields a WXPayBean; confirmWeChatBill yields
 * an untyped BaseEntity.
 */
package com.dralevo.fenxiao.data.source;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommonInfoEntity;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.VersionEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;

import io.reactivex.Observable;

public interface PublicDataSource {
    Observable<BaseEntity<CommonInfoEntity>> getCommonConfig();

    Observable<BaseEntity<LecturerInfoEntity>> getLecturerInfo(String lecturerId);

    Observable<BaseEntity<WXPayEntity.WXPayBean>> postWXBill(String khType, String count, String ip);

    Observable<BaseEntity> confirmWeChatBill(String khType, String ip);

    Observable<BaseEntity<VersionEntity>> getCurrentVersion();
}
