/*
 * Creates one instance of each API class when this class loads and returns that same object on
 * every call. UserApi keeps clock-sync and upload-config state, so all callers share it;
 * getMiscApi returns the ShopApi.
 */
package com.dralevo.fenxiao.engine;

public class ApiProvider {

    static UserApi userApi = new UserApi();
    static DistributerApi distributerApi = new DistributerApi();
    static CourseApi courseApi = new CourseApi();
    static ShopApi miscApi = new ShopApi();

    public static DistributerApi getDistributerApi() {
        return distributerApi;
    }

    public static CourseApi getCourseApi() {
        return courseApi;
    }

    public static UserApi getUserApi() {
        return userApi;
    }

    public static ShopApi getMiscApi() {
        return miscApi;
    }
}
