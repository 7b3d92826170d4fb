/*
 * Plays a course video and shows its notes below it in a paged list, with a bottom tab bar that
 * trades places with a text input while the soft keyboard is open. initView finds the views and
 * builds a VideoController around the shared AudioPlayerManager singleton. initData reads the
 * intent extras, shows a cached course from VodSPEngine when its id matches, and requests fresh
 * data. Result 104 goes to bindCourse, which starts playback once and fills the list; result 107
 * carries comment pages asked for by the scroll listener. onDestroy detaches the views from the
 * player and saves the course bean back to VodSPEngine.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.c.RequestCallback;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.f.DimenUtil;
import com.dralevo.core.f.ImageLoader;
import com.dralevo.core.f.KeyboardUtils;
import com.dralevo.core.f.CollectionUtils;
import com.dralevo.core.f.Logger;
import com.dralevo.core.f.NetworkUtils;
import com.dralevo.core.f.ToastUtil;
import com.dralevo.core.view.WeightRelativeLayout;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.a.VideoController;
import com.dralevo.fenxiao.a.AudioPlayerManager;
import com.dralevo.fenxiao.adapter.CommentAdapter;
import com.dralevo.fenxiao.data.User;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.CourseEngine;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommentBean;
import com.dralevo.fenxiao.engine.entity.CommentEntity;
import com.dralevo.fenxiao.engine.entity.CourseVodEntity;
import com.dralevo.fenxiao.ui.ShareDialog;
import com.dralevo.fenxiao.ui.VideoTextureView;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class VodVideoActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout rootLayout;
    WeightRelativeLayout videoContainer;
    VideoTextureView videoView;
    RelativeLayout controllerLayout;
    TextView titleView;
    ImageView backButton;
    ImageView fullscreenButton;
    SeekBar seekBar;

    ListView commentList;
    View headerView;

    TextView footerText;

    EditText inputEdit;
    TextView sendButton;

    LinearLayout bottomTabLayout;
    TextView noteTab;
    TextView subListTab;
    TextView outlineTab;
    TextView shareTab;

    LinearLayout emptyCommentLayout;

    ImageView replayButton;

    ImageView coverView;

    String videoUrl = "http://videos.example/sample.mp4";

    /**
     * Read from the "course_id" extra and sent with every course and comment request.
     */
    String courseId;
    /**
     * When true, course data is converted with converFromColumn, the sub-list tab is shown and the
     * outline tab does nothing.
     */
    boolean isColumn;
    boolean fromDetail;

    /**
     * Stays null until a cached bean or a successful 104 result arrives; sending, sharing and the
     * error paths all check it for null.
     */
    CourseVodEntity.CourseVodBean courseBean;

    /**
     * Given to the adapter and may be null. A refresh replaces it, load-more appends to it, and a
     * sent note is inserted at index 0.
     */
    List<CommentBean> comments;
    CommentAdapter commentAdapter;

    VodVideoActivity activity;

    VideoController videoController;

    /**
     * Used both as the request size and as the end test: any page with fewer than 10 items means
     * there are no more.
     */
    final int pageSize = 10;

    Handler handler;

    /**
     * Starts as the status bar height and is then updated to the top of the visible frame on each
     * portrait layout.
     */
    int visibleTop;

    /**
     * Screen height in portrait; the layout listener subtracts the visible frame's bottom from it
     * to estimate the keyboard height.
     */
    int fullScreenHeight;

    /**
     * Stays 0 while the keyboard is hidden; share, touch dispatch and rotation read it to decide
     * whether to hide the keyboard.
     */
    public int keyboardHeight;

    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Stays false until the first scroll-state change, so onScroll calls made by the initial
     * layout never trigger load-more.
     */
    private boolean scrollStarted;
    /**
     * Remembers the previous near-bottom result, so repeated onScroll calls while the list stays
     * near the bottom do not re-run the request check.
     */
    private boolean lastLoadMoreRequired;

    /**
     * Wraps the TextureView's SurfaceTexture while it exists; it is handed to the player here or
     * in bindCourse, whichever runs later.
     */
    private Surface surface;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vod_video);

        rootLayout = (LinearLayout) findView(R.id.ll_root);

        videoContainer = (WeightRelativeLayout) rootLayout.findViewById(R.id.wrl_video_container);
        coverView = (ImageView) videoContainer.findViewById(R.id.iv_cover);

        // VideoView
        videoView = (VideoTextureView) videoContainer.findViewById(R.id.video_view);
        controllerLayout = (RelativeLayout) videoContainer.findViewById(R.id.rl_video_controller);
        titleView = (TextView) videoContainer.findViewById(R.id.tv_video_title);
        backButton = (ImageView) videoContainer.findViewById(R.id.iv_title_back);
        fullscreenButton = (ImageView) videoContainer.findViewById(R.id.iv_video_quanping);
        seekBar = (SeekBar) videoContainer.findViewById(R.id.seekbar);

        replayButton = (ImageView) videoContainer.findViewById(R.id.iv_replay_back);
        // The replay button is forced visible and acts as a second back button in onClick.
        replayButton.setVisibility(View.VISIBLE);

        // ListView
        commentList = (ListView) findView(R.id.listview);

        // 输入框
        inputEdit = (EditText) findView(R.id.et_input);
        sendButton = (TextView) findView(R.id.tv_send);

        bottomTabLayout = (LinearLayout) findView(R.id.ll_bottom_tab);
        inputLayout = (LinearLayout) findView(R.id.ll_input);

        noteTab = (TextView) findView(R.id.tv_vod_bottom_tab_biji);
        subListTab = (TextView) findView(R.id.tv_vod_bottom_tab_sub_list);
        outlineTab = (TextView) findView(R.id.tv_vod_bottom_tab_wengao);
        shareTab = (TextView) findView(R.id.tv_vod_bottom_tab_share);

        emptyCommentLayout = (LinearLayout) findView(R.id.ll_empty_comment);

        LayoutInflater inflater = getLayoutInflater();
        // Header and footer are added here, before initData sets the adapter, which older Android
        // versions require.
        headerView = inflater.inflate(R.layout.head_video_vod, null);
        commentList.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.footer_listview, null);
        commentList.addFooterView(footerView);

        footerText = (TextView) footerView.findViewById(R.id.tv_footer_content);

        // The controller is created with the URL the shared player is already holding.
        videoController = new VideoController(VodVideoActivity.this, videoContainer, AudioPlayerManager.getInstance().getCurrentUrl());

        // This view is registered on the singleton and cleared again in onDestroy.
        AudioPlayerManager.getInstance().setBufferingView((View) findViewById(R.id.ll_media_buffering_indicator));
    }

    @Override
    protected void initData() {
        activity = VodVideoActivity.this;

        brightnessFadeEnabled = false;

        // The adapter starts with no data until bindCourse or a comment page supplies a list.
        commentAdapter = new CommentAdapter(activity, null);
        commentList.setAdapter(commentAdapter);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        fromDetail = intent.getBooleanExtra("from_detail", false);
        isColumn = intent.getBooleanExtra("is_column", false);

        visibleTop = DimenUtil.getStatusBarHeight(VodVideoActivity.this);

        fullScreenHeight = DimenUtil.getDisplayMetrics((Context) this).heightPixels;

        // Sizes the video to the screen width at 16:9; for example, width 1080 gives 1080 * 9 / 16
        // = 607.5, truncated to 607.
        videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics((Context) this).widthPixels, (int) (DimenUtil.getDisplayMetrics((Context) this).widthPixels * 9.0 / 16));

        subListTab.setVisibility(isColumn ? View.VISIBLE : View.GONE);

        Logger.log("lp.screenBrightness:" + getWindow().getAttributes().screenBrightness);

        // Message 10 lifts a forced orientation so the sensor can rotate the screen again; the
        // fullscreen button and back in landscape schedule it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10:
                        Logger.log("重新设置方向");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;
                }
            }
        };

        // Removed again in onDestroy, because the singleton outlives this activity.
        AudioPlayerManager.getInstance().addPlayerListener(playerListener);

        CourseVodEntity.CourseVodBean _Bean = VodSPEngine.getInstance().getCourseVodBean();

        // A cached bean for the same course is shown at once and is still refreshed when online.
        // With no cache and no network, only a toast appears and the page stays empty.
        if (_Bean != null && courseId.equals(_Bean.course_id)) {
            Logger.log("相同的课程ID");
            courseBean = _Bean;
            bindCourse();
            if (NetworkUtils.isConnected()) {
                CourseEngine.getInstance().requestCourseVod(activity, courseId, isColumn, pageSize);
            }
        } else {
            if (NetworkUtils.isConnected()) {
                CourseEngine.getInstance().requestCourseVod(activity, courseId, isColumn, pageSize);
            } else {
                ToastUtil.showNetworkError();
            }
        }
    }

    @Override
    protected void initEvent() {
        commentList.setOnScrollListener(scrollListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is allowed only while the input holds at least one character.
                sendButton.setEnabled(s.length() > 0);
            }
        });
        // Drives the swap between the tab bar and the input; removed in onDestroy.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);

        videoView.setSurfaceTextureListener(surfaceListener);

        noteTab.setOnClickListener(this);
        subListTab.setOnClickListener(this);
        outlineTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
    }

    AudioPlayerManager.PlayerListener playerListener = new AudioPlayerManager.PlayerListenerAdapter() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            super.onPrepared(mediaPlayer);

            // Once the media is prepared, any forced orientation is released.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.log("onSurfaceTextureAvailable width:" + width + ",height:" + height);
            // Wraps the texture and hands it to the shared player; bindCourse also passes it along
            // if the texture became available before playback was set up.
            VodVideoActivity.this.surface = new Surface(surface);
            AudioPlayerManager.getInstance().setSurface(VodVideoActivity.this.surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.log("onSurfaceTextureSizeChanged width:" + width + ",height:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.log("onSurfaceTextureDestroyed");
            // The player drops the surface before it is released, so it never renders into a
            // released surface. Returning true lets the TextureView release the SurfaceTexture
            // itself.
            AudioPlayerManager.getInstance().setSurface((Surface) null);
            if (VodVideoActivity.this.surface != null) {
                VodVideoActivity.this.surface.release();
            }
            VodVideoActivity.this.surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void onVideoReady() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_send:
                // 课程信息为空就不发送
                if (courseBean != null) {
                    if (NetworkUtils.isConnected()) {
                        String commentText = inputEdit.getText().toString();
                        // The text is captured before the field is cleared, so the callback can
                        // insert a local copy of the note.
                        CourseEngine.getInstance().sendComment(new CommentSendCallback(commentText), courseId, commentText);
                        inputEdit.setText("");
                        KeyboardUtils.hideKeyboard(inputEdit);
                    } else {
                        ToastUtil.showNetworkError();
                    }
                }
                break;
            case R.id.tv_vod_bottom_tab_biji:
                // The layout listener later keeps this swap in step with the keyboard as it opens
                // and closes.
                Logger.log("显示输入框，隐藏按钮");
                bottomTabLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(inputEdit);
                break;
            case R.id.tv_vod_bottom_tab_wengao:
                // When opened from the detail page, finishing returns there; otherwise the detail
                // page is opened, but only for non-column courses.
                if (fromDetail) {
                    finish();
                } else if (!isColumn) {
                    CourseDetailActivity.start(activity, courseId, true);
                }

                break;
            case R.id.tv_vod_bottom_tab_share:
                if (courseBean != null) {
                    // Status 1 blocks sharing with a toast; bindCourse also hides this tab for
                    // that status.
                    if (courseBean.status == 1) {
                        ToastUtil.show(activity, "该课程已下架");
                        return;
                    }

                    // The keyboard is closed before the share dialog covers the screen.
                    if (keyboardHeight > 0) {
                        KeyboardUtils.hideKeyboard(inputEdit);
                    }

                    ShareDialog shareDialog = new ShareDialog(activity,
                            courseBean.distributer_income,
                            courseBean.share_url,
                            courseBean.course_duration,
                            courseBean.course_title,
                            courseBean.course_url,
                            courseBean.charge_type);
                    shareDialog.show();
                }
                break;
            case R.id.iv_title_back:
            case R.id.iv_replay_back:
                onBackPressed();
                break;
            case R.id.iv_video_quanping:
                // Toggles between sensor landscape and fixed portrait, based on the current
                // orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Dropping any pending message 10 first means repeated taps restart the 3-second
                // delay.
                handler.removeMessages(10);

                try {
                    int screenChange = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    Logger.log("screenchange:" + screenChange);

                    // Only when system auto-rotate is on (value 1) is the lock lifted after 3
                    // seconds; otherwise the chosen orientation stays.
                    if (screenChange == 1) {
                        handler.sendEmptyMessageDelayed(10, 3000);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoController.resume();
    }

    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
        // Clears this activity's views and controller from the singleton so it no longer refers to
        // them.
        playerManager.setVideoView((VideoTextureView) null);
        playerManager.setVideoController((VideoController) null);
        playerManager.setBufferingView((View) null);
        // A player that is still playing is left running; only an idle one is released and its
        // media type reset to 0.
        if (playerManager.isPlaying()) {
            Logger.log("正在播放，不停止");
        } else {
            playerManager.release();
            playerManager.setMediaType(0);
            Logger.log("没有播放，销毁播放器");
        }

        playerManager.removePlayerListener(playerListener);
        videoController.release();
        // Drops any pending orientation message so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Saved so the next launch can show the course at once and, in bindCourse, seek to the
        // stored position for the same course.
        VodSPEngine.getInstance().setCourseVodBean(courseBean);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int what, String message, Object obj) {
        super.onSuccess(what, message, obj);
        // The 104 result is cast to CourseVodEntity; the 107 result below is cast to
        // CommentEntity.
        if (104 == what) {
            if (obj != null) {
                CourseVodEntity detail = (CourseVodEntity) obj;
                if (detail.isSuccess()) {
                    if (isColumn) {
                        // Column data is converted before it is stored, so bindCourse always reads
                        // the same fields.
                        detail.res_data.converFromColumn();
                    }
                    courseBean = detail.res_data;

                    // The send button is shown only when is_join_course is 1, and it starts
                    // disabled if the input is empty.
                    if (courseBean.is_join_course == 1) {
                        sendButton.setVisibility(View.VISIBLE);
                        sendButton.setEnabled(inputEdit.getText().length() > 0);
                    }

                    bindCourse();
                } else {
                    // A failed response closes the page only when there is no cached course to
                    // show.
                    if (courseBean == null) {
                        ToastUtil.show(activity, detail.msg);
                        finish();
                    }
                }
            }
        } else if (107 == what) {
            if (obj != null) {
                CommentEntity courseEntity = (CommentEntity) obj;
                if (courseEntity.isSuccess()) {
                    List<CommentBean> resData = courseEntity.res_data.comment_info_list;
                    if (resData != null && resData.size() > 0) {
                        // refreshing replaces the list and loadingMore appends to it; if neither
                        // flag is set, the page is dropped.
                        if (refreshing) {
                            comments = resData;
                        } else if (loadingMore) {
                            comments.addAll(resData);
                        }

                        // A short page ends paging; for example, 7 items against a page size of 10
                        // sets noMore.
                        if (resData.size() < pageSize) {
                            noMore = true;
                        }
                    } else {
                        // An empty refresh clears the list and scrolls back to the top, while an
                        // empty load-more just ends paging.
                        if (refreshing) {
                            comments = null;
                            commentList.setSelection(0);
                        } else if (loadingMore) {
                            noMore = true;
                        }
                    }
                } else {
                    if (refreshing) {
                        comments = null;
                    } else if (loadingMore) {
                        noMore = true;
                    }
                }

                commentAdapter.setData(comments);
            }

            if (noMore) {
                footerText.setText("全部笔记加载完毕");
            }

            // Both flags are cleared so the next scroll can send a new request.
            refreshing = false;
            loadingMore = false;
        }
    }

    @Override
    public void onError(int what, String message) {
        super.onError(what, message);
        // Clearing the flags after a comment error lets a later scroll retry the request.
        if (107 == what) {
            loadingMore = false;
            refreshing = false;
        } else if (104 == what && courseBean == null) {
            ToastUtil.show(activity, "请求出错");
            finish();
        }
    }

    private void bindCourse() {
        // The first page of comments comes embedded in the course bean.
        comments = courseBean.comment_info_list;
        if (comments != null) {
            Logger.log("评论条数：" + comments.size());
        }
        commentAdapter.setData(comments);
        // For example, 4 comments means the first page is already complete; exactly 10 leaves
        // noMore false, so scrolling may fetch more.
        if (comments == null || comments.size() < pageSize) {
            noMore = true;
            footerText.setText("全部笔记加载完毕");
        } else {
            noMore = false;
        }

        if (CollectionUtils.isEmpty(comments)) {
            emptyCommentLayout.setVisibility(View.VISIBLE);
        } else {
            emptyCommentLayout.setVisibility(View.GONE);
        }

        // Sharing is hidden for joined courses or status 1; otherwise charge_type 0 chooses one
        // label and any other value chooses the second.
        if (courseBean.is_join_course == 1 || courseBean.status == 1) {
            shareTab.setVisibility(View.GONE);
        } else {
            shareTab.setVisibility(View.VISIBLE);
            if (courseBean.charge_type == 0) {
                shareTab.setText("分享");
            } else {
                shareTab.setText("分销");
            }
        }

        ImageLoader.loadImage(VodVideoActivity.this, courseBean.course_url, coverView);

        titleView.setText(courseBean.course_title);

        videoController.setVideoUrl(courseBean.file_address);

        videoController.setCoverUrl(courseBean.course_url);

        // Playback setup runs only on the first bind, so a network refresh after a cached bind
        // updates only the views.
        if (firstLoad) {
            videoController.resume();
            AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
            // When the shared player already holds this file, playback is reused without seeking.
            // The video takes the player's aspect ratio; for example, 1280x720 gives 1.777.
            if (courseBean.file_address.equals(AudioPlayerManager.getInstance().getCurrentUrl())) {
                Logger.log("不用进行播放定位");
                videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics((Context) this).widthPixels, (int) (DimenUtil.getDisplayMetrics((Context) this).widthPixels * 9.0 / 16));
                MediaPlayer mediaPlayer = AudioPlayerManager.getInstance().getMediaPlayer();
                if (mediaPlayer != null) {
                    float proportion = 1.0f * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                    videoView.setVideoLayout(proportion);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                // A different file but the same saved course resumes from the saved position; any
                // other course starts from the beginning.
                if (VodSPEngine.getInstance().getCourseVodBean() != null && VodSPEngine.getInstance().getCourseVodBean().course_id.equals(courseId)) {
                    int currentPosition = VodSPEngine.getInstance().getCurrentPosition();
                    Logger.log("需要进行播放定位:" + currentPosition);
                    playerManager.setStartPosition(currentPosition);
                } else {
                    Logger.log("不是相同的课程，从新播放");
                }
            }
            videoController.setActive(true);
            playerManager.setVideoView(videoView);
            playerManager.setVideoController(videoController);
            playerManager.setMediaType(AudioPlayerManager.MEDIA_TYPE_VIDEO);
            playerManager.play(courseBean.file_address);

            // If the texture became ready before this point, its surface is passed now, because
            // the texture callback has already fired.
            if (surface != null) {
                playerManager.setSurface(surface);
            }
            // The media player is read after play, so the controller gets the instance that play
            // left in the manager.
            videoController.setMediaPlayer(playerManager.getMediaPlayer());
        }

        // Keeps the screen on while the page is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        onVideoReady();
        firstLoad = false;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state change counts, including the start of the first user scroll.
            scrollStarted = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollStarted) {
                // 滑动到接近列表底部时需要加载更多
                boolean requireLoadMore = totalItemCount >= pageSize && firstVisibleItem + visibleItemCount >= totalItemCount - 2;
                Logger.log("requireLoadMore:" + requireLoadMore);

                // The check runs only when the near-bottom state changes, or while it is false, so
                // staying at the bottom sends no duplicate requests.
                if (!lastLoadMoreRequired || !requireLoadMore) {
                    Logger.log("scrollStateChanged:" + scrollStarted + ",requireLoadMore:" + requireLoadMore + ",refreshIng:" + refreshing + ",loadMoreIng:" + loadingMore + ",noMore:" + noMore);
                    if (scrollStarted &&
                            requireLoadMore &&
                            !refreshing &&
                            !loadingMore) {
                        if (NetworkUtils.isConnected()) {
                            Logger.log("noMore:" + noMore);
                            if (!noMore) {
                                loadingMore = true;
                                Logger.log("加载更多");
                                // The position of the last loaded comment is sent as the cursor
                                // for the next page.
                                long curPosition = comments.get(comments.size() - 1).position;
                                CourseEngine.getInstance().requestComments(activity, courseId, curPosition, pageSize);
                            }
                        }
                    }
                    lastLoadMoreRequired = requireLoadMore;
                }
            }
        }
    };

    /**
     * Cleared at the end of bindCourse, so playback starts only once per activity.
     */
    private boolean firstLoad = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();

        // Landscape makes the window fullscreen, lets the container fill the screen without its
        // weight rule, and sizes the video to the whole display.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            Logger.log("当前横屏");

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            videoLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            videoContainer.setWeightEnable(false);

            videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics((Context) this).widthPixels, DimenUtil.getDisplayMetrics((Context) this).heightPixels);

            if (keyboardHeight > 0) {
                KeyboardUtils.hideKeyboard(inputEdit);
            }

            // Reset here because the layout listener skips landscape and would not update it.
            keyboardHeight = 0;

            MediaPlayer mediaPlayer = AudioPlayerManager.getInstance().getMediaPlayer();

            if (mediaPlayer != null) {
                // Fits the picture to the video's own aspect ratio inside the new window size.
                float proportion = 1.0f * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                videoView.setVideoLayout(proportion);
            }

        } else { //竖屏
            Logger.log("当前竖屏");
            videoContainer.setWeightEnable(true);
            videoLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            videoLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            // The portrait height is read again because keyboard detection depends on it.
            fullScreenHeight = DimenUtil.getDisplayMetrics((Context) this).heightPixels;

            videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics((Context) this).widthPixels, (int) (DimenUtil.getDisplayMetrics((Context) this).widthPixels * 9.0 / 16));

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            MediaPlayer mediaPlayer = AudioPlayerManager.getInstance().getMediaPlayer();

            if (mediaPlayer != null) {
                float proportion = 1.0f * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                videoView.setVideoLayout(proportion);
            }
        }

        videoContainer.setLayoutParams(videoLayoutParams);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Runs only in portrait; landscape never shows the input.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                visibleTop = rect.top;
                // 屏幕高度与可见区域底部之差视为软键盘高度
                int curKeyBoardHeight = fullScreenHeight - rect.bottom;
                // A gap no taller than the top inset, such as 60 px under a 72 px top, counts as
                // no keyboard.
                if (curKeyBoardHeight <= rect.top) {
                    curKeyBoardHeight = 0;
                }
                keyboardHeight = curKeyBoardHeight;
                Logger.log("curKeyBoardHeight:" + keyboardHeight);

                // The tab bar shows while the keyboard is hidden; the input shows and takes focus
                // while it is open.
                if (curKeyBoardHeight == 0) {
                    bottomTabLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                } else {
                    bottomTabLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                }
            }
        }
    };

    LinearLayout inputLayout;

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving, and message 10 lifts the lock
        // 3 seconds later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 3000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean gone = false;
        // On a touch-down with the keyboard open, a touch on the list or video only hides the
        // keyboard. That down event is consumed and never reaches the view; later events in the
        // gesture are dispatched normally.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
            if (keyboardHeight > 0) {
                if (DimenUtil.isTouchInView(commentList, ev) || DimenUtil.isTouchInView(videoContainer, ev)) {
                    KeyboardUtils.hideKeyboard(inputEdit);
                    gone = true;
                } else {
                    gone = super.dispatchTouchEvent(ev);
                }
            } else {
                gone = super.dispatchTouchEvent(ev);
            }
        } else {
            gone = super.dispatchTouchEvent(ev);
        }

        return gone;
    }

    /**
     * Keeps the sent text so that a successful reply can show the note without fetching comments
     * again.
     */
    class CommentSendCallback implements RequestCallback {

        String commentContent;

        public CommentSendCallback(String comment) {
            this.commentContent = comment;
        }

        @Override
        public void onError(int err, String msg) {
            ToastUtil.show(activity, "笔记发送失败");
        }

        @Override
        public void onSuccess(int command, String msg, Object data) {
            if (data != null) {
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    ToastUtil.show(activity, "评论成功");
                    CommentBean commentBean = new CommentBean();
                    commentBean.user_info = new User();
                    SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                    commentBean.user_info.avatar_address = userInfo.getAvatar();
                    commentBean.user_info.nick_name = userInfo.getNick_name();
                    commentBean.content = commentContent;
                    commentBean.create_time = System.currentTimeMillis();

                    // A course with no comments may leave the list null, so it is created before
                    // the insert.
                    if (comments == null) {
                        comments = new ArrayList<>();
                    }

                    if (comments.size() > 0) {
                        comments.add(0, commentBean);
                    } else {
                        comments.add(commentBean);
                    }
                    commentAdapter.setData(comments);

                    if (noMore) {
                        footerText.setText("全部笔记加载完毕");
                    }
                    // At least one note now exists, so the empty placeholder is hidden.
                    emptyCommentLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(activity, baseEntity.msg);
                }
            }
        }
    }

    public static void start(Context context, String courseId, boolean fromDetail) {
        // Defaults isColumn to false.
        start(context, courseId, fromDetail, false);
    }

    public static void start(Context context, String courseId, boolean fromDetail, boolean isColumn) {
        Intent intent = new Intent(context, VodVideoActivity.class);
        intent.putExtra("course_id", courseId);
        // Extras are added only when true; initData reads missing ones as false.
        if (fromDetail) {
            intent.putExtra("from_detail", fromDetail);
        }
        if (isColumn) {
            intent.putExtra("is_column", isColumn);
        }
        context.startActivity(intent);
    }
}
