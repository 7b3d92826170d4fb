/*
 * Singleton that issues the app's account, shop, QR-code and notice API requests, acting itself as
 * the ApiCallback for all of them and routing each reply by request id. For course ids, user info,
 * shop info and account it keeps a loading flag and the time of the last success, so a non-forced
 * call is dropped while a request of that kind is in flight or within six seconds of the last
 * success. Each kind holds one pending caller callback, which gets the reply after any results are
 * stored into SPEngine, ShopSPEngine or application state, and is then cleared.
 */
package com.dralevo.fenxiao.helper;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.AccountEntity;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.engine.entity.OfficialNoticeEntity;
import com.dralevo.fenxiao.engine.entity.ShopCourseIdsEntity;
import com.dralevo.fenxiao.engine.entity.ShopInfoEntity;
import com.dralevo.fenxiao.engine.entity.UserInfoEntity;

import java.util.List;
import java.util.Map;

/**
 * 解决api请求，加载中不重复请求
 */
public class DataRequestManager implements ApiCallback {
    private DataRequestManager() {
    }

    private static DataRequestManager instance;

    /**
     * Created on first call and then reused for every later call.
     */
    public static DataRequestManager getInstance() {
        if (instance == null) {
            instance = new DataRequestManager();
        }
        return instance;
    }

    /**
     * One waiting callback per request kind; each is cleared after it has been notified, and a new
     * load call replaces whatever is stored.
     */
    ApiCallback courseIdsCallback;
    ApiCallback userInfoCallback;
    ApiCallback shopInfoCallback;
    ApiCallback accountCallback;
    ApiCallback officialNoticeCallback;
    ApiCallback earningNoticeCallback;
    ApiCallback qrCodeCallback;

    /**
     * True from send until the matching reply or failure; only the four throttled kinds have one.
     */
    boolean courseIdsLoading;
    boolean userInfoLoading;
    boolean shopInfoLoading;
    boolean accountLoading;
    /**
     * Time of the last successful reply per kind, in milliseconds; zero at start, so the first
     * call always passes the throttle.
     */
    long courseIdsTime;
    long userInfoTime;
    long shopInfoTime;
    long accountTime;
    /**
     * Minimum gap of six seconds between a successful reply and the next non-forced request of the
     * same kind.
     */
    int timeoutMillis = 6 * 1000;

    public void loadCourseIds(ApiCallback callback, boolean force) {
        // Force skips both checks. Example: a success set courseIdsTime to 10,000 ms; a call at
        // 13,000 sees a gap of 3,000 and is dropped, one at 16,500 sees 6,500 and sends. A dropped
        // call's callback is never invoked. Math.abs makes a clock moved backwards count as
        // elapsed time too.
        if (force || (!courseIdsLoading && Math.abs(System.currentTimeMillis() - courseIdsTime) >= timeoutMillis)) { //未在请求中，且距上次请求，超过指定时间
            courseIdsLoading = true;
            courseIdsCallback = callback;
            // Passes this manager, not the caller, so onSuccess or onFailure can clear the flag
            // and store results before forwarding.
            ApiProvider.getMiscApi().getShopCourseIds(this);
        }
    }

    public void loadUserInfo(ApiCallback callback, boolean force) {
        if (force || (!userInfoLoading && Math.abs(System.currentTimeMillis() - userInfoTime) >= timeoutMillis)) {
            userInfoLoading = true;
            userInfoCallback = callback;
            ApiProvider.getUserApi().getUserInfo(this);
        }
    }

    public void loadShopInfo(ApiCallback callback, boolean force) {
        if (force || (!shopInfoLoading && Math.abs(System.currentTimeMillis() - shopInfoTime) >= timeoutMillis)) {
            shopInfoLoading = true;
            shopInfoCallback = callback;
            ApiProvider.getMiscApi().getShopInfo(this);
        }
    }

    public void loadAccount(ApiCallback callback, boolean force) {
        if (force || (!accountLoading && Math.abs(System.currentTimeMillis() - accountTime) >= timeoutMillis)) {
            accountLoading = true;
            accountCallback = callback;
            ApiProvider.getDistributerApi().getDistributerAccount(this);
        }
    }

    /**
     * Not throttled: every call sends a new request and replaces the stored callback.
     */
    public void loadQrCodeInfo(ApiCallback callback) {
        qrCodeCallback = callback;
        ApiProvider.getDistributerApi().getTutorInfo(this);
    }

    public void loadOfficialNotices(ApiCallback callback) {
        officialNoticeCallback = callback;
        // The position comes from the stored user info; when it is empty no request is sent and
        // the stored callback is not called.
        String officialPosition = SPEngine.getSPEngine().getUserInfo().getOfficialPosition();
        if (!StringUtils.isEmpty(officialPosition)) {
            ApiProvider.getDistributerApi().getOfficialNotices(this, null, officialPosition, "1");
        }
    }

    public void loadEarningNotices(ApiCallback callback) {
        earningNoticeCallback = callback;
        String earningPosition = SPEngine.getSPEngine().getUserInfo().getEarningPosition();
        if (!StringUtils.isEmpty(earningPosition)) {
            ApiProvider.getDistributerApi().getEarningNotices(this, null, earningPosition, "1");
        }
    }

    @Override
    public void onFailure(int requestId, String errMsg) {
        // Each case clears its kind's loading flag, where it has one, so the next call is not
        // blocked; the last-success time is left alone, so a retry right after a failure is not
        // throttled. The callback is told and then dropped.
        switch (requestId) {
            case 203: {
                courseIdsLoading = false;
                if (courseIdsCallback != null) {
                    courseIdsCallback.onFailure(requestId, errMsg);
                    courseIdsCallback = null;
                }
            }
            break;
            case 4: {
                userInfoLoading = false;
                if (userInfoCallback != null) {
                    userInfoCallback.onFailure(requestId, errMsg);
                    userInfoCallback = null;
                }
            }
            break;
            case 200: {
                shopInfoLoading = false;
                if (shopInfoCallback != null) {
                    shopInfoCallback.onFailure(requestId, errMsg);
                    shopInfoCallback = null;
                }
            }
            break;
            case 301: {
                accountLoading = false;
                if (accountCallback != null) {
                    accountCallback.onFailure(requestId, errMsg);
                    accountCallback = null;
                }
            }
            break;
            // The QR-code and notice kinds have no loading flag, so a failure only reaches their
            // callback.
            case 306: {
                if (qrCodeCallback != null) {
                    qrCodeCallback.onFailure(requestId, errMsg);
                    qrCodeCallback = null;
                }
            }
            break;
            case 307: {
                if (officialNoticeCallback != null) {
                    officialNoticeCallback.onFailure(requestId, errMsg);
                    officialNoticeCallback = null;
                }
            }
            break;
            case 308: {
                if (earningNoticeCallback != null) {
                    earningNoticeCallback.onFailure(requestId, errMsg);
                    earningNoticeCallback = null;
                }
            }
            break;

        }
    }

    @Override
    public void onSuccess(int requestId, String errMsg, Object obj) {
        // A null result cannot be matched to one kind, so all four loading flags are cleared; no
        // callback is notified in this branch and any stored ones stay set.
        if (obj == null) {
            courseIdsLoading = false;
            userInfoLoading = false;
            shopInfoLoading = false;
            accountLoading = false;
        } else {
            switch (requestId) {
                case 203: {
                    courseIdsLoading = false;
                    // Set only on a reply that arrives with data, which starts the six-second
                    // throttle window.
                    courseIdsTime = System.currentTimeMillis();
                    ShopCourseIdsEntity shopCourseIdsEntity = (ShopCourseIdsEntity) obj;
                    // On success the app-wide course id list is emptied and refilled; either way
                    // the current list is then written to ShopSPEngine, so an unsuccessful reply
                    // re-saves the old ids.
                    if (shopCourseIdsEntity.isSuccess()) {
                        MyApplication.getInstance().getShopCourseIds().clear();
                        MyApplication.getInstance().getShopCourseIds().addAll(shopCourseIdsEntity.res_data.course_id_str);
                    }
                    ShopSPEngine.getInstance().setShopCourseids(MyApplication.getInstance().getShopCourseIds());

                    // The caller is notified after the stores are updated, so it can read them
                    // straight away.
                    if (courseIdsCallback != null) {
                        courseIdsCallback.onSuccess(requestId, errMsg, obj);
                        courseIdsCallback = null;
                    }
                }
                break;
                case 4: {
                    userInfoLoading = false;
                    userInfoTime = System.currentTimeMillis();
                    UserInfoEntity userInfoEntity = (UserInfoEntity) obj;
                    // Only avatar, nick name, course count and subscription are copied into the
                    // stored user info; the callback still gets the whole entity.
                    if (userInfoEntity.isSuccess()) {
                        UserInfoEntity.UserInfoBean res_data = userInfoEntity.res_data;
                        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                        userInfo.setAvatar(res_data.avatar_address);
                        userInfo.setNick_name(res_data.nick_name);
                        userInfo.setCourse_num(res_data.course_num);
                        userInfo.setSubscribe(res_data.subscribe);
                    }
                    if (userInfoCallback != null) {
                        userInfoCallback.onSuccess(requestId, errMsg, obj);
                        userInfoCallback = null;
                    }
                }
                break;
                case 200: {
                    shopInfoLoading = false;
                    shopInfoTime = System.currentTimeMillis();
                    ShopInfoEntity shopInfoEntity = (ShopInfoEntity) obj;
                    // Stored as received, without an isSuccess check.
                    ShopSPEngine.getInstance().setShopInfoEntity(shopInfoEntity);
                    if (shopInfoCallback != null) {
                        shopInfoCallback.onSuccess(requestId, errMsg, obj);
                        shopInfoCallback = null;
                    }
                }
                break;
                case 301: {
                    accountLoading = false;
                    accountTime = System.currentTimeMillis();
                    AccountEntity accountEntity = (AccountEntity) obj;
                    // Account fields are copied only when the reply succeeded and res_data is
                    // present; sale_money_total goes to the sale income total and rq_card_address
                    // to the shop QR address.
                    if (accountEntity.isSuccess()) {
                        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                        AccountEntity.AccountBean accountBean = accountEntity.res_data;
                        if (accountBean != null) {
                            userInfo.setBalance(accountBean.balance);
                            userInfo.setUpdate_time(accountBean.update_time);
                            userInfo.setCustomer_offer(accountBean.customer_offer);
                            userInfo.setSale_income_total(accountBean.sale_money_total);
                            userInfo.setShop_rq_address(accountBean.rq_card_address);
                            userInfo.setLevel(accountBean.level);
                        }

                    }
                    if (accountCallback != null) {
                        accountCallback.onSuccess(requestId, errMsg, obj);
                        accountCallback = null;
                    }
                }
                break;
                case 306: {
                    MapEntity mapEntity = (MapEntity) obj;
                    if (mapEntity.isSuccess()) {
                        Map<String, String> res_data = mapEntity.res_data;
                        // Each value is stored only when non-empty, so a missing key leaves the
                        // previously saved value in place.
                        String public_rq = res_data.get("public_rq_code_address");
                        String rq_card_address = res_data.get("rq_card_address");
                        String userid = res_data.get("user_id");
                        if (!StringUtils.isEmpty(public_rq)) {
                            SPEngine.getSPEngine().setPublicRqCardAddress(public_rq);
                        }
                        if (!StringUtils.isEmpty(rq_card_address)) {
                            SPEngine.getSPEngine().getUserInfo().setCardAddress(rq_card_address);
                        }
                        if (!StringUtils.isEmpty(userid)) {
                            SPEngine.getSPEngine().getUserInfo().setRq_user_id(userid);
                        }
                    }
                    if (qrCodeCallback != null) {
                        qrCodeCallback.onSuccess(requestId, errMsg, obj);
                        qrCodeCallback = null;
                    }
                }
                break;
                case 307: {
                    OfficialNoticeEntity officialNoticeEntity = (OfficialNoticeEntity) obj;
                    if (officialNoticeEntity.isSuccess()) {
                        OfficialNoticeEntity.OfficialNoticeBean res_data = officialNoticeEntity.res_data;
                        String unread_count = res_data.unread_count;
                        if (!StringUtils.isEmpty(unread_count) && Integer.valueOf(unread_count) > 0) {

                        }
                        List<OfficialNoticeEntity.OfficialNoticeInfo> inform_info_list = res_data.inform_info_list;
                    }
                    // The callback receives the entity whatever isSuccess returned.
                    if (officialNoticeCallback != null) {
                        officialNoticeCallback.onSuccess(requestId, errMsg, obj);
                        officialNoticeCallback = null;
                    }
                }
                break;
                case 308: {
                    EarningNoticesEntity earningNoticesEntity = (EarningNoticesEntity) obj;
                    if (earningNoticesEntity.isSuccess()) {
                        EarningNoticesEntity.EarningNoticesBean res_data = earningNoticesEntity.res_data;
                        String unread_count = res_data.unread_count;
                        if (!StringUtils.isEmpty(unread_count) && Integer.valueOf(unread_count) > 0) {

                        }
                        List<EarningNoticesEntity.EarningNoticesInfo> inform_info_list = res_data.inform_info_list;
                    }
                    if (earningNoticeCallback != null) {
                        earningNoticeCallback.onSuccess(requestId, errMsg, obj);
                        earningNoticeCallback = null;
                    }
                }
                break;

            }
        }
    }
}
