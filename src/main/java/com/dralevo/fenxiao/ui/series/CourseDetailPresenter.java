/*
 * Presenter for a course detail screen. loadDetail fetches the course for the view's id, keeps the
 * result and turns its remark into a list of intro items, then tells the view to show the bottom
 * bar and the intro list. joinFreeCourse enrols the user and marks the kept entity as bought. Both
 * requests deliver their results on the main thread and drop any response that
 * LoginExpiredPredicate rejects. The view reads the stored state back through getIntroList and
 * getDetailEntity.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.core.gson.GsonUtils;
import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.source.CourseDataSource;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailPresenter extends BasePresenterImpl implements SeriesDetailContract.Presenter {

    SeriesDetailContract.CourseDetailView view;
    private CourseDataSource dataSource;
    /**
     * Stays null until loadDetail gets a successful response with course_info, and joinFreeCourse
     * writes is_bought into it, so a join should only follow a loaded detail.
     */
    CourseDetailInfoEntity detailEntity;
    /**
     * Created empty once in the constructor; each successful load appends to it and never clears
     * it.
     */
    List<IntroBean> introList;

    CourseDetailPresenter(SeriesDetailContract.CourseDetailView view) {
        this.view = view;
        dataSource = Injection.provideCourseRepository();
        introList = new ArrayList<>();
    }

    public void loadDetail() {
        addDisposable(this.dataSource.getCourseDetailInfo(this.view.getCourseId())
                .observeOn(Injection.provideScheduler().mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(data -> {
                    // The response is only shown if it succeeded and has both res_data and
                    // course_info; otherwise the server message goes to showError.
                    BaseEntity<CourseDetailInfoEntity> entity = (BaseEntity<CourseDetailInfoEntity>) data;
                    if (entity.isSuccess() &&
                            entity.res_data != null &&
                            entity.res_data.course_info != null) {
                        detailEntity = entity.res_data;
                        String remark = detailEntity.course_info.course_remark;
                        try {
                            // The remark is first read as a JSON array of IntroBean. If that
                            // throws, the whole raw remark becomes a single item of type "0", so
                            // plain-text remarks still show.
                            List<IntroBean> list = GsonUtils.fromJsonList(remark, IntroBean[].class);
                            introList.addAll(list);
                        } catch (Exception e) {
                            IntroBean introBean = new IntroBean();
                            introBean.type = "0";
                            introBean.content = remark;
                            introList.add(introBean);
                        }
                        // showBottomBar and showIntroList run only after the intro list is filled,
                        // so the view can read getIntroList at once.
                        view.showBottomBar();
                        view.showIntroList();
                    } else {
                        view.showError(entity.msg);
                    }
                }, throwable -> {
                    view.showError("当前网络不好，请重新加载");
                }));
    }

    public List<IntroBean> getIntroList() {
        return introList;
    }

    public CourseDetailInfoEntity getDetailEntity() {
        return detailEntity;
    }

    public void joinFreeCourse() {
        addDisposable(dataSource.joinFreeCourse(view.getCourseId())
                .observeOn(Injection.provideScheduler().mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(data -> {
                    BaseEntity baseEntity = (BaseEntity) data;
                    // onSuccess runs before the success check, and on the error path as well, so
                    // the view gets it in every outcome, with or without a failure message.
                    view.onSuccess();
                    if (baseEntity.isSuccess()) {
                        detailEntity.is_bought = true;
                        view.showJoined();
                    } else {
                        view.onFailure(baseEntity.msg);
                    }
                }, throwable -> {
                    view.onFailure("当前网络不好，请重新加载");
                    view.onSuccess();
                }));
    }

    public void onCourseDetailBean(CourseDetailInfoEntity.CourseDetailBean courseInfo) {
        view.showCourseDetail(courseInfo);
    }
}
