/*
 * Lets the user crop the image at the path passed under IN_PATH_KEY with a circular mask, then
 * saves the crop as JPEG to the path under OUT_PATH_KEY. initData decodes a sampled bitmap, puts
 * it in the crop layout and sets up the circle layer. The title bar's right text button triggers
 * onClick, which crops, writes the file and finishes. RESULT_OK is set only when the write
 * completes without an exception.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.BitmapUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.zhouztashin.android.enjoycrop.EnjoyCropLayout;
import com.zhouztashin.android.enjoycrop.core.BaseLayerView;
import com.zhouztashin.android.enjoycrop.core.clippath.ClipPathLayerView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys a caller uses to pass the source and destination paths; initData reads
     * both.
     */
    public static String IN_PATH_KEY = "inpath";
    public static String OUT_PATH_KEY = "outpath";

    EnjoyCropLayout cropLayout;

    String inPath;
    String outPath;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initViews() {
        cropLayout = (EnjoyCropLayout) findView(R.id.enjoyCrop);
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
    }

    @Override
    protected void initData() {
        // The cast assumes the layout's title bar is a TextTitleBar, whose right text serves as
        // the use button.
        TextTitleBar textTitleBar = (TextTitleBar) titleBar;
        TextView tv_right = textTitleBar.getTv_right();
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setEnabled(true);
        tv_right.setText("使用");
        tv_right.setOnClickListener(this);

        Intent intent = getIntent();
        inPath = intent.getStringExtra(IN_PATH_KEY);
        outPath = intent.getStringExtra(OUT_PATH_KEY);

        //压缩图片处理
        Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(new File(inPath), 2000, 2000);
        cropLayout.setImage(originBitmap);
        initCropLayer();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bitmap b = cropLayout.crop();
        //保存到本地
        File file = new File(outPath);
        // Missing parent directories of the output path are created before the stream opens.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 keeps JPEG loss as low as that format allows.
            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // Closed here on success and again in finally, where a second close or a close after a
            // failure has its exception ignored.
            os.close();
            // Set only after the bitmap is written and the stream closed; on an exception a toast
            // is shown instead.
            setResult(RESULT_OK);
        } catch (Exception e) {
            ToastUtils.showShort(this, "裁剪失败");
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The activity finishes whether or not the save succeeded.
        finish();
    }

    private void initCropLayer() {
        BaseLayerView baseLayerView = new ClipPathLayerView(this);
        //样式
        baseLayerView.setMask(com.zhouztashin.android.enjoycrop.core.mask.ColorMask.getTranslucentMask());
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(this);
        // Radius is 49% of the shorter screen side, so the circle spans 98% of it; for example
        // 1080 by 1920 pixels gives (int)(1080 * 0.49) = 529.
        final int maxRadius = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.49f);
        baseLayerView.setShape(new com.zhouztashin.android.enjoycrop.core.clippath.ClipPathCircle(maxRadius));
        cropLayout.setLayerView(baseLayerView);

        cropLayout.setRestrict(true);
    }
}
