/*
 * Sizes a TextureView so video of a given aspect ratio covers the window while keeping that ratio.
 * setWindowWidthAndHeight must be called first, because setVideoLayout does nothing while either
 * window size is zero.
 */
package com.dralevo.fenxiao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.dralevo.core.util.Logger;

public class VideoTextureView extends TextureView {

    int windowWidth, windowHeight;
    int mViewWidth, mViewHeight;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置控件宽高(就是窗口宽高)
     *
     * @param width
     * @param height
     */
    public void setWindowWidthAndHeight(int width, int height) {
        Logger.log("setWindowWidth:" + width + ",windowHeight:" + height);
        this.windowWidth = width;
        this.windowHeight = height;
    }

    /**
     * 根据视频比例调整布局
     *
     * @param ratio 视频比例为视频的宽高比 例如：16：9 则ratio = 16/9f
     */
    public void setVideoLayout(float ratio) {
        if (ratio == 0 || windowWidth == 0 || windowHeight == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            float videoRatio = ratio;// 视频宽高比
            float windowRatio = windowWidth / (float) windowHeight;
            // The view always covers the window and overflows along one axis. A 1920x1080 window
            // with 4:3 video gives 1920x1440, and equal ratios give exactly the window size.
            lp.width = windowRatio > videoRatio? windowWidth : (int) (videoRatio * windowHeight);
            lp.height = windowRatio < videoRatio? windowHeight : (int) (windowWidth / videoRatio);
            Logger.log(("lp.width:" + lp.width + ",lp.height:" + lp.height));
            setLayoutParams(lp);
        }
    }

}
