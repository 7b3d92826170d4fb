/*
 * Lazily creates one location client, asks it for a single fix with address data, and keeps the
 * latest non-empty city it reports. start builds the client on first use, registers the listener
 * and applies the options from configureClient before starting it. The listener stops the client
 * once a result that is not a server error arrives, logs every field of that result as one text
 * block, and records the city, which getCity then returns.
 */
package com.dralevo.fenxiao.helper;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.growingio.android.sdk.agent.VdsAgent;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.MyApplication;

public class LocationHelper {
    private static LocationHelper instance;

    /**
     * Lazily created; the second null check runs while holding the class lock.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationClient locationClient = null;
    private String city;

    public void start() {
        if (locationClient == null) {
            // Built once with the application instance as its context and reused on later starts.
            locationClient = new LocationClient(MyApplication.getInstance());     //声明LocationClient类
        }
        // The listener must be registered and the options set before start, which begins the
        // request.
        locationClient.registerLocationListener(locationListener);    //注册监听函数

        configureClient();
        // 开始定位
        locationClient.start();
    }

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The result is first handed to VdsAgent, before any filtering.
            VdsAgent.onReceiveLocation(this, location);
            // A null result or a server error is ignored and the client is not stopped here; any
            // other type, even a network or criteria failure, stops it and is logged.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                // Stopping here makes each start yield one handled result.
                locationClient.stop();
                sb.append(location.getTime());
                sb.append("\nlocType : ");// 定位类型
                sb.append(location.getLocType());
                sb.append("\nlocType description : ");// *****对应的定位类型说明*****
                sb.append(location.getLocTypeDescription());
                sb.append("\nlatitude : ");// 纬度
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");// 经度
                sb.append(location.getLongitude());
                sb.append("\nradius : ");// 半径
                sb.append(location.getRadius());
                sb.append("\nCountryCode : ");// 国家码
                sb.append(location.getCountryCode());
                sb.append("\nCountry : ");// 国家名称
                sb.append(location.getCountry());
                sb.append("\nProvince : ");// 获取省份
                sb.append(location.getProvince());
                sb.append("\ncitycode : ");// 城市编码
                sb.append(location.getCityCode());
                sb.append("\ncity : ");// 城市
                sb.append(location.getCity());
                sb.append("\nDistrict : ");// 区
                sb.append(location.getDistrict());
                sb.append("\nStreet : ");// 街道
                sb.append(location.getStreet());
                sb.append("\naddr : ");// 地址信息
                sb.append(location.getAddrStr());
                sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
                sb.append(location.getUserIndoorState());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());// 方向
                sb.append("\nlocationdescribe: ");
                sb.append(location.getLocationDescribe());// 位置语义化信息
                sb.append("\nPoi: ");// POI信息
                // POI names are joined with semicolons; nothing is appended when the list is null
                // or empty.
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = (Poi) location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                // Extra fields depend on the location type: GPS adds speed, satellites, altitude
                // and accuracy, network adds altitude when present and the operator, the other
                // types add a fixed description.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 速度 单位：km/h
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());// 卫星数目
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 海拔高度 单位：米
                    sb.append("\ngps status : ");
                    sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());// 单位：米
                    }
                    sb.append("\noperationers : ");// 运营商信息
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                // The whole block goes to the log only; apart from the city none of it is kept.
                LogUtils.log(sb.toString());

                // An empty city does not overwrite an earlier one, so getCity keeps the last city
                // seen.
                if (!TextUtils.isEmpty(location.getCity())) {
                    city = location.getCity();
                }

            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            LogUtils.log("onConnectHotSpotMessage s:" + s + ",i:" + i);
        }
    };

    /**
     * Null until a result with a city has arrived.
     */
    public String getCity() {
        return city;
    }

    /**
     * Needs locationClient set, so it is only called from start after the client exists.
     */
    private void configureClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        // A span of zero asks for a single location rather than periodic updates.
        option.setScanSpan(0);
        // Address data is needed for the result to carry a city for getCity to return.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

}
