/*
 * Resolves app storage folders and saves images and APKs to disk. The folder getters prefer
 * external storage when it is mounted, rebuild the Android/data path by hand if the platform
 * returns null, use internal storage otherwise, and create the folder before returning it.
 * saveViewToGallery and saveDrawingCache render a View to a JPEG in the public image folder, add
 * it to MediaStore and broadcast a media scan. saveRemoteImage does the same for a URL through an
 * RxJava chain built from this package's small function and consumer classes. downloadApk fetches
 * into a .tmp file, renames it on success and posts progress events.
 */
package com.dralevo.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.task.MainThreadRunner;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class AppFileHelper {
    /**
     * Set true when a download starts and false in its failure and success callbacks; when the
     * .apk already exists no download starts and the flag is left as it was.
     */
    public static boolean apkDownloading;

    public static File getImagesDir() {
        Context context = MyApplication.getInstance();
        File file;
        String ext_state = Environment.getExternalStorageState();
        if (ext_state.equals(Environment.MEDIA_MOUNTED)) {
            file = context.getExternalFilesDir("images");
            // getExternalFilesDir can return null when shared storage is not ready, so the same
            // path is built from the external storage root.
            if (file == null) {
                String dataDir = "/Android/data/" + context.getPackageName() + "/files/images";
                String filesDirPath = Environment.getExternalStorageDirectory().getPath() + dataDir;
                file = new File(filesDirPath);
            }
        } else {
            file = new File(context.getFilesDir(), "images");
        }

        // The folder is created on demand; the mkdirs result is not checked, so the File is
        // returned either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Same pattern as getImagesDir but for the files root itself; getApkDir builds its apk folder
     * under this.
     */
    public static File getAppFilesDir() {
        Context context = MyApplication.getInstance();
        File file;
        String ext_state = Environment.getExternalStorageState();
        if (ext_state.equals(Environment.MEDIA_MOUNTED)) {
            file = context.getExternalFilesDir(null);
            if (file == null) {
                String filesDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/files";
                file = new File(filesDirPath);
            }
        } else {
            file = context.getFilesDir();
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * app数据缓存目录
     *
     * @return
     */
    public static File getAppCacheDir() {
        Context context = MyApplication.getInstance();
        File file;
        String ext_state = Environment.getExternalStorageState();
        if (ext_state.equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can also return null, so the cache path is rebuilt under the
            // external root.
            file = context.getExternalCacheDir();
            if (file == null) {
                String cacheDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/cache";
                file = new File(cacheDirPath);
            }
        } else {
            file = context.getCacheDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * APP扫描图片存储目录
     *
     * @return
     */
    public static File getPublicImageDir() {
        // Stays null when external storage is not mounted; every save method here checks for null
        // and reports failure.
        File file = null;
        String ext_state = Environment.getExternalStorageState();
        if (ext_state.equals(Environment.MEDIA_MOUNTED)) {
            // A fixed folder at the external storage root, outside the per-app directories the
            // other getters use.
            String filesDirPath = Environment.getExternalStorageDirectory().getPath() + "/zhixiang/images";
            file = new File(filesDirPath);
        }

        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap; a view not yet laid
     * out has width or height 0, and createBitmap throws for zero sizes.
     */
    public static Bitmap captureView(View view) {
        int viewHeight = view.getHeight();
        LogUtils.log("大图高度:" + viewHeight + ",宽度:" + view.getWidth());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        //把view中的内容绘制在画布上
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片
     *
     * @param view 需要截屏的View
     */
    public static void saveViewToGallery(View view) throws Exception {
        File publicImageDir = getPublicImageDir();
        if (publicImageDir == null) {
            // A plain Exception is the only signal the caller gets that there is no public folder
            // to save into.
            throw new Exception();
        }

        int viewHeight = view.getHeight();
        LogUtils.log("大图高度:" + viewHeight+",宽度:"+view.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        //把view中的内容绘制在画布上
        view.draw(canvas);

        // The name is the fixed prefix plus the current millisecond clock, with .jpg because the
        // bitmap is compressed as JPEG.
        String bitName = "zxexport" + System.currentTimeMillis();
        File saveFile = new File(publicImageDir.getAbsolutePath() + "/" + bitName + ".jpg");
        FileOutputStream out;
        try {
            out = new FileOutputStream(saveFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so the caller of this throwing method learns the save
            // failed.
            throw e;
        }
        try {
            // JPEG at quality 100; close sits in finally so the stream is released even if
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }

        // Adds a gallery entry titled bitName from the saved file; the broadcast after it asks the
        // media scanner to index the file itself.
        android.provider.MediaStore.Images.Media.insertImage(MyApplication.getInstance().getContentResolver(), saveFile.getAbsolutePath(), bitName, null);
        MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));

        // The toast goes through MainThreadRunner so it is shown on the main looper whatever
        // thread called this method.
        MainThreadRunner.runOnMain(SaveSuccessToast.getInstance());
    }


    /**
     * 保存View中所有内容为一张图片
     *
     * @param view
     */
    public static void saveDrawingCache(View view) {
        File publicImageDir = getPublicImageDir();
        if (publicImageDir == null) {
            ToastUtils.showShort(MyApplication.getInstance(), "保存失败");
            return;
        }
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap; it
        // is destroyed at the end of the method.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        Bitmap bitmap = view.getDrawingCache();
        String bitName = "zxexport" + System.currentTimeMillis();
        File saveFile = new File(publicImageDir.getAbsolutePath() + "/" + bitName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            if (out != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // Same gallery insert and scan broadcast as saveViewToGallery, but failures here are
            // caught and shown as a toast instead of thrown.
            android.provider.MediaStore.Images.Media.insertImage(MyApplication.getInstance().getContentResolver(), saveFile.getAbsolutePath(), bitName, null);
            MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));

            ToastUtils.showIconToast("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(MyApplication.getInstance(), "保存失败");
        }
        // Reached after both success and a caught failure, so the cached bitmap is always
        // released; only the early null-folder return skips it.
        view.destroyDrawingCache();
    }

    public static void saveRemoteImage(final Context context, final String url) {
        boolean canExport = DeviceUtils.isExternalStorageMounted();
        if (canExport) {
            // getPublicImageDir checks the mount state again and returns null if storage went away
            // since the check above.
            File publicImageDir = getPublicImageDir();
            if (publicImageDir == null) {
                ToastUtils.showShort(MyApplication.getInstance(), "保存失败");
                return;
            }

            final Dialog dialog = DialogManager.getInstance().showProgress(context, "正在保存");
            // The URL is downloaded to a local File on an io thread; on the main thread a null
            // result is dropped with a failure toast; the file is copied into the public folder on
            // an io thread; back on the main thread the dialog is dismissed, a scan is broadcast
            // and success is shown. Errors only print their stack trace, and doAfterTerminate
            // dismisses the dialog again after completion or error, covering the case where the
            // filter dropped the item.
            Observable.just(url) // 输入类型 String
                    .map(GetFileFunction.create(context)) // 将String 转化为 File
                    .subscribeOn(Schedulers.io())//网络请求
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(FileNonNullPredicate.create(context))
                    .observeOn(Schedulers.io()) // 指定的map 的调用所在线程
                    .map(SaveImageFunction.create(url, publicImageDir, context))
                    .observeOn(AndroidSchedulers.mainThread()) // 指定Subscriber的回调发生在主线程
                    .doOnNext(DismissDialogConsumer.create(dialog))
                    .doAfterTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            dialog.dismiss();
                        }
                    })
                    .subscribe(ScanFileConsumer.create(context),
                            PrintErrorConsumer.getInstance());
        } else {
            ToastUtils.showShortRes(context, R.string.sdcard_unavailable);
        }
    }

    /**
     * apk folder under the app files root, created if absent.
     */
    public static File getApkDir() {
        File dir = new File(getAppFilesDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getApkFile(String url) {
        // Same naming as downloadApk: the 32-character MD5 hex of the URL plus .apk, so each URL
        // maps to one file.
        return new File(getApkDir() + File.separator + AppUtils.encode(url) + ".apk");
    }

    public static void downloadApk(String url) {
        if (url != null) {
            final File fileApk = new File(getApkDir() + File.separator + AppUtils.encode(url) + ".apk");
            // An existing .apk for this URL counts as a finished download, so nothing is fetched;
            // downloads write to .tmp, so a partial file never carries the .apk name.
            if (!fileApk.exists()) {
                HttpUtils http = new HttpUtils();
                final File fileTmp = new File(getApkDir() + File.separator + AppUtils.encode(url) + ".tmp");
                if (fileTmp.exists()) {
                    // A .tmp left by an earlier attempt is removed so the new download starts from
                    // an empty file.
                    fileTmp.delete();
                }
                apkDownloading = true;
                http.download(url, fileTmp.getAbsolutePath(), true, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.log("onFailure apk:");
                        apkDownloading = false;
                        // -1 is the progress value listeners receive on failure; success posts
                        // 100.
                        EventEntity event = new EventEntity("version_progress", -1);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        LogUtils.log("onSuccess apk:");
                        apkDownloading = false;
                        // Renaming only after success is what lets the .apk name mean a complete
                        // file.
                        fileTmp.renameTo(fileApk);
                        EventEntity event = new EventEntity("version_progress", 100);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.log("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);
                        if (total > 0) {
                            // Percent is computed in long before the int cast: current 2,500,000
                            // of total 10,000,000 gives 25. A total of 0 or less is skipped, which
                            // avoids dividing by zero.
                            EventEntity event = new EventEntity("version_progress", (int) (current * 100 / total));
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }
        }
    }
}
