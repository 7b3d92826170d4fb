/*
 * Issues requests for the distributor's account, withdrawals, income, students, tutor, notices and
 * promoted courses. Each goes through a new ApiClient tied to the caller's callback under its own
 * request code, from 301 to 310. Most list calls page with a position plus page_count, and an
 * empty position string is dropped from the query. getIncome does more than forward the response:
 * it wraps the callback and copies the income figures into the stored user info before the caller
 * hears back.
 */
package com.dralevo.fenxiao.engine;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.data.UrlConstants;
import com.dralevo.fenxiao.engine.entity.AccountEntity;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;
import com.dralevo.fenxiao.engine.entity.ExtensionListEntity;
import com.dralevo.fenxiao.engine.entity.IncomeEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.engine.entity.OfficialNoticeEntity;
import com.dralevo.fenxiao.engine.entity.StudentListEntity;
import com.dralevo.fenxiao.engine.entity.WithdrawHistoryEntity;

import org.json.JSONObject;

public class DistributerApi {

    // 获取账户信息
    public void getDistributerAccount(ApiCallback callback) {
        // Sends no parameters and has no try block around the request.
        new ApiClient(callback).getWithParams(301, UrlConstants.DISTRIBUTER_ACCOUNT, AccountEntity.class, null);
    }

    // 申请提现到微信
    public void withdrawToWechat(ApiCallback callback, float money, String realName, String alipay) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // The amount is sent as text via Float.toString: 12.5f becomes "12.5" and 100f becomes
            // "100.0".
            jsonObject.put("money", Float.toString(money));
            // update_time comes from the stored user info. If that lookup throws, the catch below
            // swallows the exception and no withdrawal request is sent.
            jsonObject.put("update_time", SPEngine.getSPEngine().getUserInfo().getUpdate_time());
            jsonObject.put("real_name", realName);
            // The alipay argument is sent under the alipay_account key.
            jsonObject.put("alipay_account", alipay);
            client.post(302, UrlConstants.DISTRIBUTER_WECHAT_WITHDRAW, BaseOldEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    // 提现记录
    public void getWithdrawHistory(ApiCallback callback, long position, int pageCount) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("page_count", pageCount);
            client.getWithParams(303, UrlConstants.DISTRIBUTER_WITHDRAW_HISTORY,
                    WithdrawHistoryEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    // 当前收益
    public void getIncome(final ApiCallback callback) {
        // Wraps the caller's callback so the income can be stored in SPEngine before the caller
        // sees the response.
        ApiClient client = new ApiClient(new ApiCallback() {
            @Override
            public void onSuccess(int unique_code, String msg, Object entity) {
                if (entity != null) {
                    IncomeEntity incomeEntity = (IncomeEntity) entity;
                    // Only a successful response with a res_data body updates the stored figures;
                    // in every other case the stored values stay as they were.
                    if (incomeEntity.isSuccess() && incomeEntity.res_data != null) {
                        IncomeEntity.IncomeBean income = incomeEntity.res_data;
                        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                        userInfo.setCustomer_offer(income.customer_offer);
                        userInfo.setDay_income(income.day_income);
                        userInfo.setWeek_income(income.week_income);
                        userInfo.setMonth_income(income.month_income);
                        userInfo.setLast_month_income(income.last_month_income);
                    }
                }
                // The caller is notified on every success path, including a null or unsuccessful
                // entity. A null callback is tolerated on both the success and failure paths.
                if (callback != null) {
                    callback.onSuccess(unique_code, msg, entity);
                }
            }

            @Override
            public void onFailure(int code, String errorStr) {
                if (callback != null) {
                    callback.onFailure(code, errorStr);
                }
            }
        });
        client.getWithParams(304, UrlConstants.DISTRIBUTER_INCOME, IncomeEntity.class, null);
    }

    // 我的学员列表
    public void getStudentList(ApiCallback callback, String position, String page_count) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // A null or empty position is omitted from the query rather than sent as an empty
            // value. page_count is passed through as a string.
            if (!StringUtils.isEmpty(position)) {
                jsonObject.put("position", position);
            }
            jsonObject.put("page_count", page_count);
            client.getWithParams(305, UrlConstants.DISTRIBUTER_STUDENT_LIST, StudentListEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    // 导师信息
    public void getTutorInfo(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        try {
            // Sends no query parameters and parses the response as a MapEntity.
            client.getWithParams(306, UrlConstants.DISTRIBUTER_TUTOR_INFO, MapEntity.class, null);
        } catch (Exception e) {
        }
    }

    // 官方消息列表
    public void getOfficialNotices(ApiCallback callback, String page_count, String position, String need_new_count) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            if (!StringUtils.isEmpty(position)) {
                jsonObject.put("position", position);
            }
            jsonObject.put("page_count", page_count);
            // need_new_count is forwarded exactly as the caller gives it.
            jsonObject.put("need_new_count", need_new_count);
            client.getWithParams(307, UrlConstants.DISTRIBUTER_OFFICIAL_NOTICE, OfficialNoticeEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    // 收益消息列表
    public void getEarningNotices(ApiCallback callback, String page_count, String position, String need_new_count) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // Handles parameters the same way as getOfficialNotices, but uses its own URL,
            // EarningNoticesEntity and code 308.
            if (!StringUtils.isEmpty(position)) {
                jsonObject.put("position", position);
            }
            jsonObject.put("page_count", page_count);
            jsonObject.put("need_new_count", need_new_count);
            client.getWithParams(308, UrlConstants.DISTRIBUTER_EARNING_NOTICE, EarningNoticesEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    // 推广课程列表
    public void getExtensionList(ApiCallback callback, String page_count, String position) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // An empty position is dropped here, unlike getExtensionIndex below, which substitutes
            // "0".
            if (!StringUtils.isEmpty(position)) {
                jsonObject.put("position", position);
            }
            jsonObject.put("page_count", page_count);
            client.getWithParams(309, UrlConstants.DISTRIBUTER_EXTENSION_LIST, ExtensionListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 我的推广首页
    public void getExtensionIndex(ApiCallback callback, String position) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // An empty position becomes "0" instead of being dropped. page_count is fixed at 1,
            // and the response is parsed with the same ExtensionListEntity as getExtensionList.
            jsonObject.put("position", StringUtils.isEmpty(position) ? "0" : position);
            jsonObject.put("page_count", 1);
            client.getWithParams(310, UrlConstants.DISTRIBUTER_EXTENSION_INDEX, ExtensionListEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }
}
