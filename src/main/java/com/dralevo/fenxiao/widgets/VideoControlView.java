/*
 * Plays a VodManager's video on a TextureView and lays playback controls, a replay overlay and a
 * buffering indicator over it. A main-thread Handler runs three timed tasks: a progress refresh
 * every 500 ms while the controls are shown, an auto-hide after 5 s without input, and a delayed
 * release of a forced screen orientation. Touch gestures change window brightness (left side) or
 * music volume (right side), or build up a seek target (horizontal) that is applied when the
 * finger lifts. The player listener registered in setVodManager keeps duration, buffering and
 * replay state in step. The texture's Surface is handed over only if a manager is already set when
 * the texture becomes available.
 */
package com.dralevo.fenxiao.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.view.HorizontalProgressBar;
import com.dralevo.core.view.WeightRelativeLayout;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.player.VodPlayerListener;
import com.dralevo.fenxiao.player.base.EmptyVodPlayerListener;

/**
 * 视频播放控制器
 */
public class VideoControlView extends FrameLayout implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Message codes handled in handleMessage; MSG_UPDATE posts itself again after each refresh, so
     * it forms a loop rather than a one-shot task.
     */
    private final int MSG_UPDATE = 1;//更新视图的消息
    /**
     * Delay in milliseconds between progress refreshes while the controls are shown.
     */
    private static final int UPDATE_TIME = 500;

    /**
     * Posted 3000 ms after a forced rotation; its handler sets the requested orientation back to
     * unspecified so the system chooses again.
     */
    private final int MSG_PROCESS_SCREEN_ORIENTATION = 10;//设置屏幕方向
    /**
     * Auto-hide message, queued SILENT_TIME after the controls appear and queued again while the
     * seek bar is being dragged.
     */
    private final int MSG_HIDE_PLAYBACK_ICON = 11;
    private final int SILENT_TIME = 5 * 1000;//无操作静默时间

    /**
     * Gates the refresh loop: handleMessage posts MSG_UPDATE again only while this is true. Only
     * setShow writes it.
     */
    private boolean isShow;//是否显示控件

    private View mBufferingIndicator;
    /**
     * Set when the user grabs the seek bar and cleared only in onSeekComplete. While set,
     * updateView leaves the thumb and current-time label alone, and hidePlayBackIcon postpones
     * hiding.
     */
    private boolean mIsDragging;//是否拖动时间轴
    private SeekBar mSeekBar;
    private ImageView iv_video_play_pause;
    private TextView mTv_time_current;
    private TextView mTv_time_duration;

    /**
     * Duration in milliseconds. Zero or below means unknown, and the seek bar stays disabled until
     * it turns positive.
     */
    private float mDuration;//视频的总共长度
    private String mDurationStr;
    private VodManager mVodManager;
    private Handler mHandler;
    private WeightRelativeLayout wrl_video_container;
    private RelativeLayout rl_video_controller;

    private LinearLayout ll_adjust_position;
    private TextView tv_adjust_position;
    /**
     * Seek target in milliseconds built up during one horizontal drag. It starts from the player
     * position and is held within [0, mDuration - 1000].
     */
    private int mAdjustDuration;//当使用左右滑动的时候,进度累加的时间
    /**
     * True from the first horizontal drag event until finger up, meaning mAdjustDuration holds a
     * seek that has not been sent yet.
     */
    private boolean mAdjustIng;//调整进度中
    private ImageView iv_kuai_tui;
    private ImageView iv_kuai_jin;
    private ImageView iv_adjust_flag;
    private LinearLayout ll_adjust_container;

    //当前界面左右滑动时,实时显示的声音,亮度
    private HorizontalProgressBar hpb_progress;
    //创建一个用于音量管理的对象
    private AudioManager mAudioManager;
    /**
     * Kept as a float so small drag deltas add up across events instead of each being rounded
     * away. Reloaded from the system on every touch down.
     */
    private float currentVolume;
    private VideoTextureView video_view;
    private ImageView iv_title_back;
    private TextView tv_video_title;

    private boolean mIsShowTitle = true;//是否显示标题
    private RelativeLayout rl_video_replay;//重新播放
    private ImageView iv_replay_cover;//重新播放的背景图片
    private ImageView mIv_replay_back;//正在播放的返回按钮

    /**
     * Wraps the TextureView's SurfaceTexture. Created when the texture becomes available and
     * released when it is destroyed.
     */
    private Surface mSurface;
    /**
     * The first left-side drag copies the system brightness into the window before any relative
     * change is applied.
     */
    private boolean mIsFirstBrightnessGesture = true;//设置亮度
    private ImageView iv_video_gesture_tip;

    public VideoControlView(@NonNull Context context) {
        this(context, null);
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the controller layout as children of this frame, so the lookups in
        // onFinishInflate find them.
        LayoutInflater.from(context).inflate(R.layout.inflate_video_controller, this, true);
        // Bound to the main looper with this view as callback, so every delayed message runs on
        // the UI thread in handleMessage.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        VideoTouchView video_touch_view = (VideoTouchView) findViewById(R.id.video_touch_view);
        wrl_video_container = (WeightRelativeLayout) findViewById(R.id.wrl_video_container);
        rl_video_controller = (RelativeLayout) findViewById(R.id.rl_video_controller);
        rl_video_replay = (RelativeLayout) findViewById(R.id.rl_video_replay);
        TextView tv_video_replay = (TextView) findViewById(R.id.tv_video_replay);
        iv_replay_cover = (ImageView) findViewById(R.id.iv_replay_cover);
        ll_adjust_position = (LinearLayout) findViewById(R.id.ll_adjust_position);
        tv_adjust_position = (TextView) findViewById(R.id.tv_adjust_position);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        iv_kuai_tui = (ImageView) findViewById(R.id.iv_kuai_tui);
        iv_kuai_jin = (ImageView) findViewById(R.id.iv_kuai_jin);
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        mBufferingIndicator = findViewById(R.id.ll_media_buffering_indicator);
        mIv_replay_back = (ImageView) findViewById(R.id.iv_replay_back);
        mIv_replay_back.setVisibility(View.VISIBLE);

        mTv_time_current = (TextView) findViewById(R.id.tv_time_current);
        mTv_time_duration = (TextView) findViewById(R.id.tv_time_duration);
        iv_video_play_pause = (ImageView) findViewById(R.id.iv_video_play_pause);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        ImageView iv_video_quanping = (ImageView) findViewById(R.id.iv_video_quanping);

        tv_video_replay.setOnClickListener(this);
        rl_video_replay.setOnClickListener(this);
        iv_video_play_pause.setOnClickListener(this);
        iv_video_quanping.setOnClickListener(this);
        iv_title_back.setOnClickListener(this);
        mIv_replay_back.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Progress is counted in thousandths of the duration: 500 means halfway. updateView and
        // onStopTrackingTouch both convert with this scale.
        mSeekBar.setMax(1000);
        // Stays disabled until updateView learns a positive duration.
        mSeekBar.setEnabled(false);
        video_view = (VideoTextureView) findViewById(R.id.video_texture_view);
        video_view.setSurfaceTextureListener(mSurfaceTextureListener);

        video_touch_view.setOnStateChangeListener(new VideoTouchView.OnStateChangeListener() {
            @Override
            public void onLeftVerticalDrag(float delta, int size) {
                // Runs once, to seed the window brightness from the system setting so later deltas
                // start from the visible level.
                if (mIsFirstBrightnessGesture) {
                    initBrightnessTouch();
                }
                // The delta becomes a fraction of the drag area and is negated, so a negative
                // delta raises brightness. For example, -100 over a size of 1000 adds 0.1.
                changeBrightness(-1 * (delta / size));
            }

            @Override
            public void onRightVerticalDrag(float delta, int size) {
                LogUtils.log("onRightVerticalChange: delta" + delta);

                // Same scaling as brightness, but the fraction applies to the stream's maximum
                // volume inside changeVolume.
                changeVolume(-1 * (delta / size));
            }

            @Override
            public void onHorizontalDrag(float delta, int size) {
                LogUtils.log("onHorizontalChange: delta" + delta);
                // Ignored while the duration is unknown (0.01 ms or less) or the manager has no
                // session, so no seek can be queued.
                if (mDuration <= 0.01 || (mVodManager != null && !mVodManager.hasSession())) {
                    return;
                }
                // First event of this drag: show the position overlay and start from the current
                // playback position instead of zero.
                if (!mAdjustIng) {
                    ll_adjust_position.setVisibility(View.VISIBLE);
                    mAdjustDuration = (int) (mVodManager == null ? 0 : mVodManager.getPosition());
                    mAdjustIng = true;
                }

                // A drag across the full size moves 100 s, or 300 s for videos longer than 5
                // minutes. For example, on a 10-minute video, delta 50 over size 500 adds 30000
                // ms.
                int multiply = 100 * 1000;
                if (mDuration > 5 * 60 * 1000) {//超过5分钟时使用更大的倍数
                    multiply = 300 * 1000;
                }

                mAdjustDuration = (int) (mAdjustDuration + delta / size * multiply);
                LogUtils.log("delta/total*beishu:" + multiply * (delta / size) + ",变化的秒数:" + ((delta / size) * 300));
                // Clamps the target. For example, on a 60000 ms video a target of 65000 becomes
                // 59000, and -2000 becomes 0.
                if (mAdjustDuration > mDuration - 1000) {
                    mAdjustDuration = (int) (mDuration - 1000);
                } else if (mAdjustDuration < 0) {
                    mAdjustDuration = 0;
                }
                LogUtils.log("mAdjustDuration:" + mAdjustDuration);

                // The arrow shows the direction of the latest event only, not the net movement of
                // the drag.
                if (delta < 0) {
                    iv_kuai_tui.setVisibility(View.VISIBLE);
                    iv_kuai_jin.setVisibility(View.INVISIBLE);
                } else {
                    iv_kuai_tui.setVisibility(View.INVISIBLE);
                    iv_kuai_jin.setVisibility(View.VISIBLE);
                }

                tv_adjust_position.setText(MediaTimeFormatter.formatProgress(mAdjustDuration, (long) mDuration));
            }

            @Override
            public void onTouchUp(boolean isClick) {
                LogUtils.log("onUpEvent isClick:" + isClick);

                // A tap toggles the controls. Any other gesture end hides the brightness/volume
                // overlay, if it was ever created.
                if (isClick) {
                    if (rl_video_controller.getVisibility() == View.VISIBLE) {
                        hidePlayBackIcon();
                    } else {
                        showPlayBackIcon();
                    }
                } else {//滑动完毕,需要把滑动的view隐藏.
                    if (ll_adjust_container != null)
                        ll_adjust_container.setVisibility(View.GONE);
                }

                //手指抬起的时候,调用进度改变快熟快退
                if (mAdjustIng) {
                    mAdjustIng = false;
                    LogUtils.log("快进快退到:" + mAdjustDuration);

                    if (mVodManager != null)
                        mVodManager.seekTo((long) mAdjustDuration);
                    mAdjustDuration = 0;
                    ll_adjust_position.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouchDown() {
                // The system level is read again at each touch start, so a volume drag builds on
                // the real level even if it was changed elsewhere in between.
                currentVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        });
    }

    /**
     * Looks the view up only when asked. hidePlayBackIcon hides it and clears the field.
     */
    public void showVideoGestureTip() {
        iv_video_gesture_tip = (ImageView) findViewById(R.id.iv_video_gesture_tip);
        iv_video_gesture_tip.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null URL hides the cover instead of loading it.
     */
    public void setVideoCover(String videoCoverUrl) {
        if (StringUtils.isEmpty(videoCoverUrl)) {
            iv_replay_cover.setVisibility(View.GONE);
        } else {
            iv_replay_cover.setVisibility(View.VISIBLE);
            ImageLoader.loadScaledImageWithPlaceholder(iv_replay_cover.getContext(), videoCoverUrl, iv_replay_cover);
        }
    }

    /**
     * Also shows the buffering indicator when there is no manager or the manager has no session
     * yet.
     */
    public void setTitle(CharSequence title) {
        tv_video_title.setText(title);

        if (mVodManager != null) {
            if (!mVodManager.hasSession()) {
                if (mBufferingIndicator.getVisibility() != View.VISIBLE)
                    mBufferingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBufferingIndicator.getVisibility() != View.VISIBLE)
                mBufferingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes once, then registers the player listener. setShow(true) starts the 500 ms refresh
     * loop.
     */
    public void setVodManager(VodManager vodManager) {
        mVodManager = vodManager;
        //先更新一次,确保状态是最新的
        updateView();
        if (mVodManager != null)
            mVodManager.addPlaybackListener(mMediaListener);
        setShow(true);
    }

    /**
     * The flag is kept so onConfigurationChanged can apply it again when returning to portrait.
     */
    public void showTitle(boolean isShowTitle) {
        mIsShowTitle = isShowTitle;
        if (mIsShowTitle) {
            tv_video_title.setVisibility(View.VISIBLE);
            iv_title_back.setVisibility(View.VISIBLE);
            mIv_replay_back.setVisibility(View.VISIBLE);
        } else {
            tv_video_title.setVisibility(View.GONE);
            iv_title_back.setVisibility(View.GONE);
            mIv_replay_back.setVisibility(View.GONE);
        }
    }

    //----------------------------------------------------------------公共方法及内部方法结束------------------------------------------------

    private AudioManager getAudioManager() {
        //获取系统的音量管理
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager;
    }

    /**
     * The cast throws ClassCastException unless the view's context is an Activity. Brightness,
     * fullscreen flags and orientation all go through it.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        //判断当前屏幕的方向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//全屏
            LogUtils.log("当前横屏");
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Turns off the container's weight sizing so the video can fill the whole screen;
            // portrait turns it back on.
            wrl_video_container.setWeightEnable(false);
            video_view.setWindowWidthAndHeight(DensityUtils.getDisplayMetrics(getContext()).widthPixels, DensityUtils.getDisplayMetrics(getContext()).heightPixels);
            if (mVodManager != null) {
                // Passes the video's aspect ratio, e.g. 1920/1080 ≈ 1.78, so the texture view can
                // fit the new window size.
                video_view.setVideoLayout(((float) mVodManager.getVideoWidth()) / mVodManager.getVideoHeight());
            }

            tv_video_title.setVisibility(View.VISIBLE);
            iv_title_back.setVisibility(View.VISIBLE);
            mIv_replay_back.setVisibility(View.VISIBLE);
        } else {
            LogUtils.log("当前竖屏");
            wrl_video_container.setWeightEnable(true);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            video_view.setWindowWidthAndHeight(DensityUtils.getDisplayMetrics(getContext()).widthPixels, (int) (DensityUtils.getDisplayMetrics(getContext()).widthPixels * 9.0 / 16));
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mVodManager != null) {
                video_view.setVideoLayout(((float) mVodManager.getVideoWidth()) / mVodManager.getVideoHeight());
            }

            if (mIsShowTitle) {
                tv_video_title.setVisibility(View.VISIBLE);
                iv_title_back.setVisibility(View.VISIBLE);
                mIv_replay_back.setVisibility(View.VISIBLE);
            } else {
                tv_video_title.setVisibility(View.GONE);
                iv_title_back.setVisibility(View.GONE);
                mIv_replay_back.setVisibility(View.GONE);
            }
        }
        // Sets the edited params again so the parent lays this view out at its new size.
        this.setLayoutParams(lp);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE:
                updateView();
                if (isShow) {
                    // When the controls are hidden, isShow is false and the loop stops after this
                    // refresh.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_TIME);
                }
                break;
            case MSG_PROCESS_SCREEN_ORIENTATION://根据系统的设置来更改方向
                LogUtils.log("重新设置方向");
                // Unspecified drops the lock set by the fullscreen button or back press, so sensor
                // and system settings decide again.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case MSG_HIDE_PLAYBACK_ICON:
                hidePlayBackIcon();
                break;
        }
        return false;
    }

    /**
     * 播放器事件回调
     */
    private VodPlayerListener mMediaListener = new EmptyVodPlayerListener() {
        @Override
        public void onSizeChanged(int width, int height) {
            if (video_view != null) {
                // Width over height as a float, e.g. 1280/720 ≈ 1.78, for the texture view's fit
                // calculation.
                video_view.setVideoLayout(((float) width) / height);
            }
        }

        @Override
        public void onStart() {
            if (mVodManager != null && rl_video_replay != null) {
                // Shows the replay overlay when start fires but there is no session or nothing is
                // playing yet.
                if (!mVodManager.hasSession() || !mVodManager.isMediaPlaying())
                    rl_video_replay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPrepared(long duration) {
            // The prepared course's duration sets the seek bar and the duration label.
            mDuration = duration;
            LogUtils.log("------:" + mDuration);
            // The label is formatted once here. updateView reuses it and recomputes only while the
            // duration is still unknown.
            mDurationStr = MediaTimeFormatter.formatMediaTime((int) mDuration);
            if (mVodManager != null && rl_video_replay != null) {
                // A ready session means the replay overlay from an earlier start or error is no
                // longer needed.
                if (mVodManager.hasSession() && rl_video_replay.getVisibility() == View.VISIBLE) {
                    rl_video_replay.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean onInfo(int what, int extra) {
            if (mVodManager != null) {
                // Buffering start shows the indicator; buffering end hides it. An
                // unsupported-subtitle notice also hides it.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mBufferingIndicator.setVisibility(View.VISIBLE);

                    if (mVodManager != null && rl_video_replay != null) {
                        if (mVodManager.hasSession() && rl_video_replay.getVisibility() == View.VISIBLE) {
                            rl_video_replay.setVisibility(View.GONE);
                        }
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mBufferingIndicator.setVisibility(View.GONE);
                } else if (what == MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE) {
                    mBufferingIndicator.setVisibility(View.GONE);
                }
            }
            // The base listener decides the return value.
            return super.onInfo(what, extra);
        }

        @Override
        public boolean onError(int what, int extra) {
            // Besides the message, the replay overlay is shown so the user can restart through its
            // button.
            DialogManager.getInstance().showMessage(getContext(), null, "播放失败", null);
            if (rl_video_replay != null) {
                rl_video_replay.setVisibility(View.VISIBLE);
            }
            return super.onError(what, extra);
        }

        @Override
        public void onSeekComplete() {
            // The end of any seek, from the seek bar or a horizontal gesture, lets updateView move
            // the thumb again.
            mIsDragging = false;
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
            LogUtils.log("onSurfaceTextureAvailable width:" + w + ",height:" + h);
            if (mVodManager != null) {
                // A Surface is created only when a manager exists; otherwise this texture is never
                // handed to a player.
                mSurface = new Surface(surface);
                mVodManager.setSurface(mSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.log("onSurfaceTextureSizeChanged width:" + width + ",height:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.log("onSurfaceTextureDestroyed");
            if (mVodManager != null) {
                mVodManager.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Called by the refresh loop and once from setVodManager. It syncs the play icon, duration
     * label, seek bar and current-time label with the manager.
     */
    private void updateView() {
        updatePausePlay();
        if (mVodManager != null) {

            if (mVodManager.hasSession()) {//准备就绪
                // The duration is fetched only while still unknown. Anything over 1000 minutes
                // (60,000,000 ms) counts as invalid and resets to 0.
                if (mDuration <= 0){
                    mDuration = mVodManager.getDuration();
                    //超过此值视为无效数据
                    if (mDuration > 1000 * 60 * 1000) {
                        LogUtils.log("mDuration是无效数据");
                        mDuration = 0;
                    }
                    // Shows 00:00 while the duration stays unknown.
                    mDurationStr = mDuration > 0 ? MediaTimeFormatter.formatMediaTime((int) mDuration) : "00:00";
                }

                mTv_time_duration.setText(mDurationStr);
                if (mDuration > 0 && !mSeekBar.isEnabled())
                    mSeekBar.setEnabled(true);

                // The position gets the same 60,000,000 ms check and is then capped at the
                // duration, so the bar never passes 1000.
                int current = (int) mVodManager.getPosition();
                //超过此值视为无效数据
                if (current > 1000 * 60 * 1000) {
                    LogUtils.log("current是无效数据");
                    current = 0;
                }
                if (current > mDuration) {
                    current = (int) mDuration;
                }

                if (mDuration > 0) {
                    if (!mIsDragging) {
                        String time = MediaTimeFormatter.formatMediaTime(current);
                        // Thousandths of the duration. For example, 30000 ms of 120000 ms gives
                        // 250.
                        int pos = (int) ((current / mDuration) * 1000);
                        mSeekBar.setProgress(pos);
                        mTv_time_current.setText(time);
                    }
                } else {
                    mSeekBar.setProgress(0);
                }
            } else {
                mTv_time_current.setText(R.string.time_zero);
                mSeekBar.setProgress(0);
            }
        } else {
            mTv_time_current.setText(R.string.time_zero);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * The icon shows the action a tap will take: pause while playing, play otherwise. Nothing
     * changes without a manager.
     */
    private void updatePausePlay() {
        if (mVodManager != null) {
            if (mVodManager.isPlaying()) {
                iv_video_play_pause.setImageResource(R.mipmap.icon_video_pause);
            } else {
                iv_video_play_pause.setImageResource(R.mipmap.icon_video_play);
            }
        }
    }

    private void initBrightnessTouch() {
        float brightnessTemp = 0.6f;
        try {
            // If the system brightness mode is automatic, it is switched to manual before the
            // current level is read. The 0–255 setting is scaled to 0..1 for the window. If the
            // setting is missing, or the app may not write it, the 0.6 default is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                //再去获取
                brightnessTemp = android.provider.Settings.System.getInt(getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                LogUtils.log("brightnessTemp---" + brightnessTemp);
            } else {
                brightnessTemp = android.provider.Settings.System.getInt(getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                LogUtils.log("brightnessTemp###" + brightnessTemp);
            }
        } catch (android.provider.Settings.SettingNotFoundException | SecurityException e1) {
            e1.printStackTrace();
        }
        // Writes the value as a window-level override, so changeBrightness adds to this level
        // rather than to an unset value. Clearing the flag makes this run only once per view.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = brightnessTemp;
        getActivity().getWindow().setAttributes(lp);
        mIsFirstBrightnessGesture = false;
    }

    /**
     * Adds the delta to the window brightness and clamps it to [0.01, 1]. For example, 0.95 + 0.1
     * becomes 1.0. The overlay bar shows the result.
     */
    private void changeBrightness(float delta) {
        initAdjustView();
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        LogUtils.log("lp.screenBrightness:" + lp.screenBrightness + ",delta:" + delta);
        lp.screenBrightness += delta;
        lp.screenBrightness = Math.max(lp.screenBrightness, 0.01f);
        lp.screenBrightness = Math.min(lp.screenBrightness, 1.0f);
        hpb_progress.setProgress(lp.screenBrightness);
        LogUtils.log("after lp.screenBrightness:" + lp.screenBrightness);
        getActivity().getWindow().setAttributes(lp);
        iv_adjust_flag.setImageResource(R.mipmap.icon_bofang_liangdu);
    }

    /**
     * Adds delta times the maximum volume to the float level, clamps it, then rounds to the
     * nearest step. With a maximum of 15 and delta 0.1, 7 becomes 8.5 and is set as 9. The bar
     * shows the level read back from the system.
     */
    private void changeVolume(float delta) {
        initAdjustView();
        //音量增减值
        LogUtils.log("delta:" + delta);
        float maxVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume += (delta) * maxVolume;
        currentVolume = Math.min(currentVolume, maxVolume);
        currentVolume = Math.max(currentVolume, 0);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume + 0.5), 0);
        int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        hpb_progress.setProgress(volume * 1.0 / maxVolume);
        if (volume == 0) {
            iv_adjust_flag.setImageResource(R.mipmap.icon_bofang_meishengying);
        } else {
            iv_adjust_flag.setImageResource(R.mipmap.icon_bofang_shengying);
        }
    }

    /**
     * Inflates the overlay once into the activity's content view and centres it over the whole
     * screen, then reuses it. The cast expects that parent to give FrameLayout params.
     */
    private void initAdjustView() {
        if (ll_adjust_container == null) {
            ViewGroup view = (ViewGroup) getActivity().findViewById(android.R.id.content);
            getActivity().getLayoutInflater().inflate(R.layout.layout_video_adjust_dialog, view, true);
            ll_adjust_container = (LinearLayout) view.findViewById(R.id.ll_adjust_container);
            iv_adjust_flag = (ImageView) ll_adjust_container.findViewById(R.id.iv_adjust_flag);
            hpb_progress = (HorizontalProgressBar) ll_adjust_container.findViewById(R.id.hpb_progress);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_adjust_container.getLayoutParams();
            params.gravity = Gravity.CENTER;
            ll_adjust_container.setLayoutParams(params);
        }
        ll_adjust_container.setVisibility(View.VISIBLE);
    }

    //----------------------------------------------------------------内部方法结束------------------------------------------------


    /**
     * 显示操作按钮
     */
    public void showPlayBackIcon() {
        // Restarts both the refresh loop and the 5 s hide timer, so each tap gives a full silent
        // period.
        setShow(true);
        mHandler.removeMessages(MSG_HIDE_PLAYBACK_ICON);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAYBACK_ICON, SILENT_TIME);
        //先把view显示出来,再设置按钮状态需要用到view
        rl_video_controller.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏操作按钮
     */
    public void hidePlayBackIcon() {
        // The gesture tip is hidden on the first hide, and its field is cleared so it is not
        // handled again.
        if (iv_video_gesture_tip != null) {
            mHandler.removeMessages(2);
            iv_video_gesture_tip.setVisibility(View.GONE);
            iv_video_gesture_tip = null;
        }

        mHandler.removeMessages(MSG_HIDE_PLAYBACK_ICON);
        // While the seek bar is held, hiding is put off by another SILENT_TIME and checked again
        // then.
        if (mIsDragging) {
            LogUtils.log("正在拖动进度条");
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAYBACK_ICON, SILENT_TIME);
        } else {
            setShow(false);
            rl_video_controller.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape it rotates to portrait and queues the orientation release for 3000 ms later. In
     * portrait it finishes the activity.
     */
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mHandler.removeMessages(MSG_PROCESS_SCREEN_ORIENTATION);
            mHandler.sendEmptyMessageDelayed(MSG_PROCESS_SCREEN_ORIENTATION, 3000);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Each call cancels any queued refresh. A true value posts one at once, so the view updates
     * now and the loop restarts without running twice.
     */
    public void setShow(boolean show) {
        isShow = show;
        mHandler.removeMessages(MSG_UPDATE);
        if (show)
            mHandler.sendEmptyMessage(MSG_UPDATE);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_video_play_pause:
            case R.id.tv_video_replay:
                if (mVodManager != null) {
                    // A finished video restarts from the beginning; otherwise the button toggles
                    // pause and resume. In every case the replay overlay is hidden.
                    if (mVodManager.isCompleted()) {
                        mVodManager.replay();
                    } else {
                        if (mVodManager.isPlaying()) {
                            mVodManager.pause();
                        } else {
                            mVodManager.resume();
                        }
                    }
                }

                if (rl_video_replay != null) {
                    rl_video_replay.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_title_back:
            case R.id.iv_replay_back:
                onBackPressed();
                break;
            case R.id.iv_video_quanping:
                //用户手动全屏或者是退出全屏,则设置方向
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                mHandler.removeMessages(MSG_PROCESS_SCREEN_ORIENTATION);
                // The forced orientation is released after 3 s only when system auto-rotate is on
                // (value 1). With it off, the chosen orientation stays locked.
                try {
                    int screenChange = Settings.System.getInt(this.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    LogUtils.log("screenChange:" + screenChange);
                    if (screenChange == 1) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROCESS_SCREEN_ORIENTATION, 3000);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the thumb during a user drag, as a preview. For example, progress
        // 250 of 120000 ms shows 30000 ms. The seek waits for onStopTrackingTouch.
        if (fromUser) {
            String time = MediaTimeFormatter.formatMediaTime((long) ((progress / 1000.0f) * mDuration));
            mTv_time_current.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updateView from moving the thumb back until onSeekComplete.
        mIsDragging = true;
    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        if (mVodManager != null && mDuration > 0) {
            // Converts thousandths back to milliseconds. For example, a duration of 120000 with
            // progress 250 gives 30000000 / 1000 = 30000.
            int value = (int) (mDuration * seekBar.getProgress()) / 1000;
            mVodManager.seekTo((long) value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the labels, drops every queued message, unregisters the listener and takes the
        // surface back from the manager before letting go of it.
        mTv_time_current.setText(R.string.time_zero);
        mSeekBar.setProgress(0);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mVodManager != null) {
            mVodManager.removePlaybackListener(mMediaListener);
            mVodManager.setSurface(null);
            mVodManager = null;
        }
        super.onDetachedFromWindow();
    }
}
