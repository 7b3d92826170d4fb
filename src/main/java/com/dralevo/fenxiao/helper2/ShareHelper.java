/*
 * Entry points for course sharing, shelving and WeChat Pay. shareCourseLink checks the network,
 * the link and the WeChat install, then shows a progress dialog. It then runs an RxJava chain on
 * the io scheduler: download the image, scale it to a thumbnail and build a web page message. Back
 * on the ui thread, the chain dismisses the dialog and sends the message. updateCourseShelf and
 * requestWxPay call repositories, drop responses that fail LoginExpiredPredicate and return the
 * Disposable, which the caller holds. The dialog helpers feed course or series fields into
 * CourseShareDialog.
 */
package com.dralevo.fenxiao.helper2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;
import com.dralevo.fenxiao.widgets.CourseShareDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class ShareHelper {

    /**
     * is_series counts only when it equals the string "1"; any other value, null included, counts
     * as a single course.
     */
    public static void showCourseShareDialog(Context context, CourseBean courseBean) {
        new CourseShareDialog(context,
                courseBean.distributer_income, courseBean.share_url, courseBean.lecturer_name, courseBean.lecturer_title,
                courseBean.course_title, courseBean.course_url, courseBean.charge_type,
                "1".equals(courseBean.is_series))
                .show();
    }

    /**
     * Same dialog as for a single course, but the series flag is always true.
     */
    public static void showSeriesShareDialog(Context context, SeriesCourseEntity.SeriesCourse seriesCourse) {
        new CourseShareDialog(context,
                seriesCourse.distributer_income, seriesCourse.share_url, seriesCourse.lecturer_name, seriesCourse.lecturer_title,
                seriesCourse.course_title, seriesCourse.course_url, seriesCourse.charge_type,
                true)
                .show();
    }

    public static GradientDrawable createCourseTagDrawable(Context context, int color) {
        GradientDrawable gd = new GradientDrawable();
        // Stroke 1dp wide in the given color, with a dash width of 10dp and a gap of 0.
        gd.setStroke(DensityUtils.dp2px(context, 1), color, DensityUtils.dp2px(context, 10), 0);
        // Intrinsic size is 2dp wide by 14dp tall.
        gd.setSize(DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 14));
        return gd;
    }

    public static void shareCourseLink(Context context, String imageUrl, String webpageUrl, String title, String description, boolean toTimeline) {
        // Each check that fails returns after a toast, before any dialog opens, so nothing is left
        // to dismiss.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showNetworkError();
            return;
        }

        if (TextUtils.isEmpty(webpageUrl)) {
            ToastUtils.showShort(context, "分享链接为空");
            return;
        }

        // The third argument turns on signature checking in the WeChat SDK.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort(context, "请先安装微信");
            return;
        }

        // This dialog must close on both paths below: doOnNext when a message arrives, and
        // doOnError when a step fails.
        final Dialog dialog = DialogManager.getInstance().showProgress(context, context.getString(R.string.wait_moment));
        // A null url becomes an empty string, because just() takes no null. FileLoadFunction then
        // skips the download, and BitmapScaleFunction falls back to the launcher icon.
        Observable.just(TextUtils.isEmpty(imageUrl) ? "" : imageUrl)
                .map(FileLoadFunction.create(context))
                .map(BitmapScaleFunction.create(context))
                .map(ShareMessageFunction.create(webpageUrl, title, description))
                .subscribeOn(Injection.provideScheduler().io())
                .observeOn(Injection.provideScheduler().ui())
                .doOnNext(DialogDismissConsumer.create(dialog))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After the dismiss, the error goes on to ErrorPrintConsumer, which only
                        // prints it, so the user sees no message.
                        dialog.dismiss();
                    }
                })
                .subscribe(ShareSendConsumer.create(toTimeline, api), ErrorPrintConsumer.getInstance());
    }


    /**
     * Fire-and-forget form: the result is dropped, and any error goes to
     * Functions.ON_ERROR_MISSING.
     */
    public static Disposable updateCourseShelf(String courseId, boolean addShelf) {
        return updateCourseShelf(courseId, addShelf, null, null);
    }

    public static Disposable updateCourseShelf(String courseId, boolean addShelf, Consumer<BaseEntity> onNext, Consumer<Throwable> onError) {
        // The repository takes a remove flag, so addShelf is inverted: true sends "0" and false
        // sends "1".
        String isRemove = addShelf ? "0" : "1";
        // A response that fails LoginExpiredPredicate reaches no callback at all. Before the
        // caller's onNext, ShelfUpdateConsumer shows its toast, updates the counter and posts its
        // event, all on the ui thread.
        return Injection.provideShopRepository().courseShelfOrNot(courseId, isRemove)
                .observeOn(Injection.provideScheduler().ui())
                .filter(new LoginExpiredPredicate())
                .doOnNext(ShelfUpdateConsumer.create(courseId, addShelf))
                .subscribe(onNext == null ? Functions.emptyConsumer() : onNext,
                        onError == null ? Functions.ON_ERROR_MISSING : onError);
    }

    /**
     * onNext receives the PayReq from PayRequestFunction, and a failed bill reaches onError as a
     * null-mapper error. create gets type, price and payChannel in that order, so orderSn takes
     * type and productType takes price.
     */
    public static Disposable requestWxPay(String price, String type, String payChannel, Consumer<PayReq> onNext, Consumer<Throwable> onError) {
        return Injection.providePublicRepository().postWXBill(price, type, payChannel)
                .observeOn(Injection.provideScheduler().ui())
                .filter(new LoginExpiredPredicate())
                .map(PayRequestFunction.create(type, price, payChannel))
                .subscribe(onNext, onError == null ? Functions.ON_ERROR_MISSING : onError);
    }
}
