/*
 * Wraps the shop HTTP endpoints. Each public method creates a fresh ApiClient bound to the
 * caller's ApiCallback, builds an optional JSONObject of fields, and issues one GET or PUT whose
 * response is parsed into the named entity class. Every URL except the shop info GET appends the
 * shop id read from the ShopSPEngine singleton, so that id must be stored before those calls. The
 * methods return nothing and results reach the caller only through the callback. Exceptions raised
 * while building parameters are not rethrown.
 */
package com.dralevo.fenxiao.engine;

import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.data.UrlConstants;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.CustomBuyRecodsEntity;
import com.dralevo.fenxiao.engine.entity.CustomStatisticsEntity;
import com.dralevo.fenxiao.engine.entity.SalasStatisticsEntity;
import com.dralevo.fenxiao.engine.entity.ShopCourseIdsEntity;
import com.dralevo.fenxiao.engine.entity.ShopInfoEntity;

import org.json.JSONObject;

public class ShopApi {

    /**
     * Fetches shop info with no parameters and no shop id in the URL, unlike the other calls here.
     */
    public void getShopInfo(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        try {
            client.getWithParams(200, UrlConstants.SHOP_INFO, ShopInfoEntity.class, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends last_course_id and page_count as fields; page_count is an int here but a String in the
     * statistics calls.
     */
    public void getCourseList(ApiCallback callback, String last_course_id, int page_count) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject params = new JSONObject();
            params.put("last_course_id", last_course_id);
            // Caching is switched on only for the exact value "0"; null or any other id leaves the
            // client's default, and calling equals on the literal avoids a null dereference.
            if ("0".equals(last_course_id)) {
                client.setCacheEnabled(true);
            }
            params.put("page_count", page_count);
            client.getWithParams(202, UrlConstants.SHOP_COURSE_LIST + ShopSPEngine.getInstance().getShop_id(), CourseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getShopCourseIds(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        client.getWithParams(203, UrlConstants.SHOP_COURSE_IDS + ShopSPEngine.getInstance().getShop_id(), ShopCourseIdsEntity.class, null);
    }

    /**
     * Builds a partial update: each null argument is left out of the PUT body, so
     * updateShopInfo(cb, "A", null, null) sends only {"shop_name":"A"}, while an empty string is
     * still sent. The argument order differs from the key order: shopDesc maps to shop_remark and
     * logoAddress to avatar_address.
     */
    public void updateShopInfo(ApiCallback callback, String shopName, String shopDesc, String logoAddress) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject params = new JSONObject();
            if (shopName != null) {
                params.put("shop_name", shopName);
            }
            if (logoAddress != null) {
                params.put("avatar_address", logoAddress);
            }
            if (shopDesc != null) {
                params.put("shop_remark", shopDesc);
            }
            client.put(204, UrlConstants.SHOP_INFO_PUT + ShopSPEngine.getInstance().getShop_id(), BaseOldEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is sent only when StringUtils.isEmpty(flag) is false; page_count carries the string
     * number as given, not an int.
     */
    public void getSalasStatistics(ApiCallback callback, String number, String flag) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject params = new JSONObject();
            if (!StringUtils.isEmpty(flag)) {
                params.put("position", flag);
            }
            params.put("page_count", number);
            client.getWithParams(205, UrlConstants.SHOP_SALAS_STATISTICS + ShopSPEngine.getInstance().getShop_id(), SalasStatisticsEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameter rules as getSalasStatistics, sent to the customer statistics endpoint.
     */
    public void getCustomStatistics(ApiCallback callback, String number, String flag) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject params = new JSONObject();
            params.put("page_count", number);
            if (!StringUtils.isEmpty(flag)) {
                params.put("position", flag);
            }
            client.getWithParams(207, UrlConstants.SHOP_CUSTOM_SHOP_STATISTICS + ShopSPEngine.getInstance().getShop_id(), CustomStatisticsEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds shop_customer_id to the paging fields, so the purchase list covers one customer of the
     * shop.
     */
    public void getCustomBuyRecords(ApiCallback callback, String customerId, String number, String flag) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject params = new JSONObject();
            params.put("shop_customer_id", customerId);
            params.put("page_count", number);
            if (!StringUtils.isEmpty(flag)) {
                params.put("position", flag);
            }
            client.getWithParams(208, UrlConstants.SHOP_CUSTOM_BUY_RECODERS + ShopSPEngine.getInstance().getShop_id(), CustomBuyRecodsEntity.class, params);
        } catch (Exception e) {
        }
    }
}
