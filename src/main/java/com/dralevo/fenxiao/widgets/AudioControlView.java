/*
 * A playback control bar for a VodManager. It inflates its own layout, wires five image buttons
 * and a seek bar to the manager, and refreshes the position text, seek bar and button states every
 * 500 ms. setVodManager starts that refresh loop and registers a listener that caches the duration
 * on prepare and updates the previous/next buttons on start. onDetachedFromWindow ends the loop
 * and detaches from the manager. mDuration and mIsDragging are shared between the refresh loop,
 * the listener and the seek bar callbacks, so a drag in progress is not overwritten by a refresh.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.player.VodPlayerListener;
import com.dralevo.fenxiao.player.base.EmptyVodPlayerListener;

/**
 * 视频播放控制View
 */
public class AudioControlView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Runnable {

    /**
     * Delay in milliseconds between refreshes, used by both run and setVodManager.
     */
    private static final int UPDATE_TIME = 500;
    private SeekBar mSeekBar;
    //当前时间
    private TextView mTv_time_current;
    //总时间
    private TextView mTv_time_duration;
    //后退
    private ImageView mIv_audio_back;
    //前进
    private ImageView mIv_audio_forward;
    //上一节
    private ImageView mIv_audio_last;
    //下一节
    private ImageView mIv_audio_next;
    //播放/暂停
    private ImageView mIv_video_play_pause;

    /**
     * Duration in the same unit as the manager's position. It is a float so the progress ratio in
     * updateView divides without integer truncation. A value of 0 or less means unknown, and
     * updateView then asks the manager again.
     */
    private float mDuration;
    private String mDurationStr;
    /**
     * True from the start of a seek bar touch until the listener's onSeekComplete. While it is
     * set, updateView leaves the progress and current time to onProgressChanged.
     */
    private boolean mIsDragging;
    /**
     * Keeps the run loop posting itself. It is cleared on detach, so the next run stops reposting.
     */
    private boolean mNeedUpdate;
    private VodManager mVodManager;

    public AudioControlView(@NonNull Context context) {
        this(context, null);
    }

    public AudioControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are looked up in onFinishInflate, which runs when this view is inflated from
        // XML.
        LayoutInflater.from(getContext()).inflate(R.layout.inflate_audio_controller, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mTv_time_current = (TextView) findViewById(R.id.tv_time_current);
        mTv_time_duration = (TextView) findViewById(R.id.tv_time_duration);
        mIv_audio_back = (ImageView) findViewById(R.id.iv_audio_back);
        mIv_audio_last = (ImageView) findViewById(R.id.iv_audio_last);
        mIv_video_play_pause = (ImageView) findViewById(R.id.iv_video_play_pause);
        mIv_audio_next = (ImageView) findViewById(R.id.iv_audio_next);
        mIv_audio_forward = (ImageView) findViewById(R.id.iv_audio_forward);

        mIv_audio_back.setOnClickListener(this);
        mIv_audio_last.setOnClickListener(this);
        mIv_video_play_pause.setOnClickListener(this);
        mIv_audio_next.setOnClickListener(this);
        mIv_audio_forward.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        // The bar stays disabled until updateView sees a positive duration. Its range of 0 to 1000
        // is a fraction of the duration, so progress 250 of a 200000 duration means position
        // 50000.
        mSeekBar.setEnabled(false);
        mSeekBar.setMax(1000);

        // With no manager yet, this shows zero time and disables back and forward.
        updateView();
        updateCourseButton();
    }

    /**
     * Added to the manager in setVodManager and removed in onDetachedFromWindow.
     */
    VodPlayerListener mVideoListener = new EmptyVodPlayerListener() {
        @Override
        public void onPrepared(long duration) {
            super.onPrepared(duration);
            mDuration = duration;
            LogUtils.log("------:" + mDuration);
            // Caching the duration here makes updateView skip its mDuration <= 0 branch, so the
            // manager's duration is not queried again.
            mDurationStr = MediaTimeFormatter.formatMediaTime((int) mDuration);
        }

        @Override
        public boolean onError(int what, int extra) {
            DialogManager.getInstance().showMessage(getContext(), null, "播放失败", null);
            return super.onError(what, extra);
        }

        @Override
        public void onSeekComplete() {
            super.onSeekComplete();
            // Ends the drag state begun in onStartTrackingTouch, so refreshes update the progress
            // again.
            mIsDragging = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            updateCourseButton();
        }
    };

    /**
     * Also starts the refresh loop; its first run comes after UPDATE_TIME. With a null manager the
     * loop still runs and shows zeros.
     */
    public void setVodManager(VodManager vodManager) {
        mVodManager = vodManager;

        updateView();
        updateCourseButton();
        if (mVodManager != null) {
            mVodManager.addPlaybackListener(mVideoListener);
        }
        mNeedUpdate = true;
        postDelayed(this, UPDATE_TIME);
    }

    public VodManager getVodManager() {
        return mVodManager;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_audio_last:
                // Previous and next refresh their enabled state right away instead of waiting for
                // the listener's onStart.
                if (mVodManager != null) mVodManager.playPrevious();
                updateCourseButton();
                break;
            case R.id.iv_video_play_pause:
                if (mVodManager != null) {
                    // Without a session, the play button restarts playback through replay instead
                    // of toggling pause and resume.
                    if (mVodManager.hasSession()) {
                        if (mVodManager.isPlaying()) {
                            mVodManager.pause();
                        } else {
                            mVodManager.resume();
                        }
                    } else {
                        mVodManager.replay();
                    }
                }
                break;
            case R.id.iv_audio_back:
                if (mVodManager != null && mVodManager.hasSession()) {
                    int currentPos = (int) mVodManager.getPosition();
                    // Jumps back 15 * 1000, clamped at 0, so position 9000 seeks to 0.
                    mVodManager.seekTo(Math.max(currentPos - 1000 * 15, 0));
                }
                break;
            case R.id.iv_audio_forward:

                if (mVodManager != null && mVodManager.hasSession()) {
                    int currentPos = (int) mVodManager.getPosition();
                    // A forward jump that would land within 1000 of the end is skipped, not
                    // clamped. With duration 60000 and position 45000, 60000 is not below 59000,
                    // so nothing happens.
                    if (currentPos + 1000 * 15 < mDuration - 1000) {
                        mVodManager.seekTo(currentPos + 1000 * 15);
                    }
                }
                break;
            case R.id.iv_audio_next:
                if (mVodManager != null) mVodManager.playNext();
                updateCourseButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        if (mNeedUpdate) {
            updateView();
            postDelayed(this, UPDATE_TIME);
        }
    }

    /**
     * Refreshes the buttons first. With a session, it then loads the duration if it is unknown,
     * enables the seek bar once the duration is positive, and writes the time text and progress.
     */
    private void updateView() {
        updateButton();
        if (mVodManager != null && mVodManager.hasSession()) {
            if (mDuration <= 0) {
                mDuration = mVodManager.getDuration();
                // A duration above this bound is logged and reset to 0. The text then reads 00:00,
                // the seek bar stays disabled, and the next refresh queries the duration again.
                if (mDuration > 100 * 60 * 10000) {
                    LogUtils.log("mDuration是无效数据");
                    mDuration = 0;
                }
                mDurationStr = mDuration > 0 ? MediaTimeFormatter.formatMediaTime((int) mDuration) : "00:00";
            }
            mTv_time_duration.setText(mDurationStr);
            if (mDuration > 0 && !mSeekBar.isEnabled()) {
                mSeekBar.setEnabled(true);
            }
            int currentPos = (int) mVodManager.getPosition();
            if (currentPos > 100 * 60 * 10000) {
                LogUtils.log("current是无效数据");
                currentPos = 0;
            }
            // Clamping keeps the computed progress at or below 1000.
            if (currentPos > mDuration) {
                currentPos = (int) mDuration;
            }
            if (mDuration > 0) {
                if (!mIsDragging) {
                    String time = MediaTimeFormatter.formatMediaTime(currentPos);
                    // Float division keeps the fraction, so position 30000 of 120000 gives 0.25 *
                    // 1000 = 250.
                    int progress = (int) (currentPos / mDuration * 1000);
                    mSeekBar.setProgress(progress);
                    mTv_time_current.setText(time);
                }
            } else {
                mSeekBar.setProgress(0);
                mTv_time_current.setText(R.string.time_zero);
            }
        } else {
            mTv_time_current.setText(R.string.time_zero);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Back is disabled while the position is under 15 * 1000, and forward while less than 15 *
     * 1000 remains, matching the jump in onClick. The isEnabled checks skip resetting the same
     * image on every refresh. While the duration is 0, forward stays disabled.
     */
    private void updateButton() {
        if (mVodManager != null && mVodManager.hasSession()) {
            if (mVodManager.isPlaying()) {
                mIv_video_play_pause.setImageResource(R.mipmap.icon_yuyindianbo_bofang);
            } else {
                mIv_video_play_pause.setImageResource(R.mipmap.icon_yuyindianbo_zanting);
            }
            if (mVodManager.getPosition() < 15 * 1000) {
                if (mIv_audio_back.isEnabled()) {
                    mIv_audio_back.setImageResource(R.mipmap.icon_houtui_changgui);
                    mIv_audio_back.setEnabled(false);
                }
            } else {
                if (!mIv_audio_back.isEnabled()) {
                    mIv_audio_back.setImageResource(R.mipmap.icon_houtui_anxia);
                    mIv_audio_back.setEnabled(true);
                }
            }
            if (mDuration - mVodManager.getPosition() < 15 * 1000) {
                if (mIv_audio_forward.isEnabled()) {
                    mIv_audio_forward.setImageResource(R.mipmap.icon_qianjin_changgui);
                    mIv_audio_forward.setEnabled(false);
                }
            } else {
                if (!mIv_audio_forward.isEnabled()) {
                    mIv_audio_forward.setImageResource(R.mipmap.icon_qianjin_anxia);
                    mIv_audio_forward.setEnabled(true);
                }
            }
        } else {
            if (mIv_audio_back.isEnabled()) {
                mIv_audio_back.setImageResource(R.mipmap.icon_houtui_changgui);
                mIv_audio_back.setEnabled(false);
            }
            mIv_video_play_pause.setImageResource(R.mipmap.icon_yuyindianbo_zanting);
            if (mIv_audio_forward.isEnabled()) {
                mIv_audio_forward.setImageResource(R.mipmap.icon_qianjin_changgui);
                mIv_audio_forward.setEnabled(false);
            }
        }
    }

    /**
     * With no manager, both buttons keep their current state.
     */
    private void updateCourseButton() {
        if (mVodManager != null) {
            if (mVodManager.hasPrevious()) {
                mIv_audio_last.setImageResource(R.mipmap.icon_yuyindianbo_last);
                mIv_audio_last.setEnabled(true);
            } else {
                mIv_audio_last.setImageResource(R.mipmap.icon_yuyindianbo_last_false);
                mIv_audio_last.setEnabled(false);
            }
            if (mVodManager.hasNext()) {
                mIv_audio_next.setImageResource(R.mipmap.icon_yuyindianbo_next);
                mIv_audio_next.setEnabled(true);
            } else {
                mIv_audio_next.setImageResource(R.mipmap.icon_yuyindianbo_next_false);
                mIv_audio_next.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing mNeedUpdate stops the refresh loop at its next run. The manager is dropped, so
        // a reattached view needs setVodManager again.
        mIsDragging = false;
        mNeedUpdate = false;
        if (mVodManager != null) {
            mVodManager.removePlaybackListener(mVideoListener);
            mVodManager = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags rewrite the time text, because updateView also calls setProgress. For
        // example, progress 500 with duration 120000 shows the time for 60000.
        if (fromUser) {
            String time = MediaTimeFormatter.formatMediaTime((long) (progress / 1000f * mDuration));
            mTv_time_current.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        if (mVodManager != null) {
            if (mDuration > 0) {
                // The product is cast to int before dividing by 1000. Duration 120000 at progress
                // 250 gives 30000000 / 1000 = 30000. No seek happens while the duration is
                // unknown.
                int offset = (int) (mDuration * seekBar.getProgress()) / 1000;
                mVodManager.seekTo(offset);
            }
        }
    }
}
