/*
 * TextureView that sizes itself to cover a window of known size while keeping a video's aspect
 * ratio. setWindowWidthAndHeight must be called first. Until both window dimensions are non-zero,
 * or while the ratio is 0, setVideoLayout does nothing.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.dralevo.core.util.LogUtils;

public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int windowWidth;
    int windowHeight;
    int mViewWidth;
    int mViewHeight;

    public void setWindowWidthAndHeight(int windowWidth, int windowHeight) {
        LogUtils.log("setWindowWidth:" + windowWidth + ",windowHeight:" + windowHeight);
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    public void setVideoLayout(float aspectRatio) {
        if (0 == aspectRatio || windowWidth == 0 || windowHeight == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp != null) {
            float windowRatio = (float) windowWidth / windowHeight;
            // The view fills the window and overflows along one axis. For a 1920×1080 window and
            // an aspect of 4/3, the window ratio 1.78 is greater than 1.33, which gives a width of
            // 1920 and a height of 1920 / 1.33 = 1440. When the two ratios are equal, both sides
            // match the window.
            lp.width = windowRatio > aspectRatio ? windowWidth : (int) (windowHeight * aspectRatio);
            lp.height = windowRatio < aspectRatio ? windowHeight : (int) (windowWidth / aspectRatio);
            LogUtils.log("lp.width:" + lp.width + ",lp.height:" + lp.height);
            this.setLayoutParams(lp);
        }
    }
}
