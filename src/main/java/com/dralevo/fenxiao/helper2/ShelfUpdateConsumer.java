/*
 * Runs the side effects of a shelf change in updateCourseShelf's doOnNext. On success it shows a
 * toast, moves the locally stored course total by one and posts an EventBus event with the course
 * id. A failed response triggers none of these.
 */
package com.dralevo.fenxiao.helper2;

import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.dralevo.fenxiao.data.ShopSPEngine;

import io.reactivex.functions.Consumer;

final class ShelfUpdateConsumer implements Consumer<BaseEntity> {

    private final String courseId;
    private final boolean addShelf;

    private ShelfUpdateConsumer(String courseId, boolean addShelf) {
        this.courseId = courseId;
        this.addShelf = addShelf;
    }

    public static Consumer<BaseEntity> create(String courseId, boolean addShelf) {
        return new ShelfUpdateConsumer(courseId, addShelf);
    }

    @Override
    public void accept(BaseEntity entity) {
        if (entity.isSuccess()) {
            // The same map, with the course id under course_id, goes with either event.
            Map<String, String> data = new HashMap<>();
            data.put("course_id", courseId);
            // Toast, counter direction and event name all follow addShelf: adding pairs
            // addOneCourseTotal with course_add_shop, and removing pairs reduceOneCourseTotal with
            // course_remove_shop.
            if (addShelf) {
                ToastUtils.showIconToast("上架成功");
                ShopSPEngine.getInstance().addOneCourseTotal();
                EventBus.getDefault().post(new EventEntity("course_add_shop", data));
            } else {
                ToastUtils.showIconToast("下架成功");
                ShopSPEngine.getInstance().reduceOneCourseTotal();
                EventBus.getDefault().post(new EventEntity("course_remove_shop", data));
            }
        }
    }
}
