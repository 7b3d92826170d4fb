/*
 * Static accessors for the shared schedulers and for the course, public and shop repositories.
 * Each returns that class's getInstance() result, so callers such as the activities reach them
 * through this one place.
 */
package com.dralevo.fenxiao.data;

import com.dralevo.fenxiao.data.remote.CourseRepository;
import com.dralevo.fenxiao.data.remote.PublicRepository;
import com.dralevo.fenxiao.data.remote.ShopRepository;
import com.dralevo.fenxiao.scheduler.AppSchedulers;

/**
 * Hands out the shared schedulers and repositories.
 */
public class Injection {

    public static AppSchedulers provideScheduler() {
        return AppSchedulers.getInstance();
    }

    public static CourseRepository provideCourseRepository() {
        return CourseRepository.getInstance();
    }

    public static PublicRepository providePublicRepository() {
        return PublicRepository.getInstance();
    }

    public static ShopRepository provideShopRepository() {
        return ShopRepository.getInstance();
    }
}
