/*
 * Plays a course's audio at the top of a scrolling comment list and lets the user step between
 * sibling courses, post a comment, share, or reach the detail screen. initData reads the intent
 * and asks CourseEngine for the course, and in column mode also for the list of sibling ids. If
 * VodSPEngine holds the same course, it is bound at once and refreshed from the network. Replies
 * arrive in onSuccess and onFailure: type 104 is cast to CourseVodEntity, 107 to CommentEntity and
 * 112 to SubCourseIdsEntity. bindCourseData fills the header, comments and footer, then hands the
 * file to the shared AudioPlayerManager. The loading view closes only once both the course reply
 * and a first player buffering or error event have come in, with playerReady acting as a two-party
 * latch.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.callback.RequestCallback;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.CollectionUtils;
import com.dralevo.core.util.DimenUtil;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.KeyboardUtils;
import com.dralevo.core.util.Logger;
import com.dralevo.core.util.NetworkUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtil;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CommentAdapter;
import com.dralevo.fenxiao.data.User;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.CourseEngine;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommentBean;
import com.dralevo.fenxiao.engine.entity.CommentEntity;
import com.dralevo.fenxiao.engine.entity.CourseVodEntity;
import com.dralevo.fenxiao.engine.entity.SubCourseIdsEntity;
import com.dralevo.fenxiao.player.AudioPlayerManager;
import com.dralevo.fenxiao.player.VideoController;
import com.dralevo.fenxiao.ui.ShareDialog;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class VodAudioActivity extends BaseActivity implements View.OnClickListener {

    String firstAudioUrl = "http://media.example/audio/201703/A640EB9455468600C7C35FA82D4617598.aac";
    String secondAudioUrl = "http://media.example/audio/201703/A0ED34EDB8129B14FBAB0FFF3AD4B0548.aac";
    String thirdAudioUrl = "http://media.example/audio/201703/A9E2F88159F7F4140E5E35C9F4175E3AD.aac";

    /**
     * Id of the course on screen. Each successful course reply replaces it with the reply's id, so
     * the arrows, comment sending and paging act on the newly loaded course.
     */
    String courseId;
    /**
     * True only when the caller passed from_detail. It makes the wengao tab close this screen
     * instead of opening the detail screen.
     */
    boolean fromDetail;
    /**
     * Column mode shows the sub-list tab, requests the sibling id list and converts each course
     * reply with converFromColumn.
     */
    boolean isColumn;
    /**
     * Subtracted from the cover height to get the scroll distance over which the title background
     * fades in.
     */
    int titleBarHeight;

    EditText inputEdit;
    TextView sendView;
    ListView listView;
    View headerView;
    RelativeLayout rootLayout;
    TextView leftView;
    View titleBgView;

    CommentAdapter commentAdapter;
    View maskView;

    TextView footerText;

    /**
     * Mirrors the mask state so setMaskVisible only touches views on a real change. It starts
     * false, so the setMaskVisible(true) call in initView takes effect.
     */
    boolean maskShown;

    ImageView coverView;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    TextView courseTitleView;

    TextView noteTab;
    TextView subListTab;
    TextView wengaoTab;
    TextView shareTab;

    VideoController videoController;

    /**
     * Stays true until the first bindCourseData. The first bind always starts playback; later
     * binds do so only while an arrow switch is pending.
     */
    boolean firstLoad = true;

    Handler handler;

    /**
     * Set by the arrow clicks and consumed by the next course reply, which moves currentIndex by
     * one and restarts playback. Any course reply or failure clears both flags.
     */
    boolean loadingPrev = false;
    boolean loadingNext = false;

    /**
     * Shared by the course reply and the player callbacks. Whichever side arrives first sets it;
     * the second side sees true and hides the loading view.
     */
    boolean playerReady = false;
    /**
     * Makes only the first buffering-end or rate event of a track count toward the latch. It is
     * reset when an arrow switch brings in a new course.
     */
    boolean bufferDone = false;

    VodAudioActivity self;

    CourseVodEntity.CourseVodBean course;

    List<CommentBean> comments;

    /**
     * Ordered sibling course ids from the type 112 reply. While null or empty, both arrows stay
     * disabled.
     */
    List<String> courseIds;

    LinearLayout bottomTabLayout;
    LinearLayout inputLayout;

    /**
     * Position of courseId inside courseIds, or -1 until it is found. The arrow handlers clamp it
     * before indexing.
     */
    int currentIndex = -1;

    /**
     * Set to the status bar height at start, then to the top of the visible frame on each layout
     * pass.
     */
    int visibleTop;
    int screenHeight;
    /**
     * Estimated soft keyboard height in pixels, 0 when the keyboard is hidden. The touch and share
     * handlers read it.
     */
    public int keyboardHeight;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vod_audio);
        rootLayout = findView(R.id.rl_root);
        titleBar = (CommonTitleBar) rootLayout.findViewById(R.id.titlebar);
        leftView = titleBar.getLeftView();
        titleBgView = titleBar.getBgView();
        ((CommonTitleBar) titleBar).setRightVisible(false);
        titleBar.getDivider();

        maskView = findView(R.id.view_mask);
        // The cover sits under the title bar at first, so the mask and white title style are on
        // from the start.
        setMaskVisible(true);
        listView = findView(R.id.listview);

        inputEdit = findView(R.id.et_input);
        sendView = findView(R.id.tv_send);
        // Sending starts disabled; the text watcher enables it once the field holds any text.
        sendView.setEnabled(false);

        bottomTabLayout = findView(R.id.ll_bottom_tab);
        inputLayout = findView(R.id.ll_input);

        noteTab = findView(R.id.tv_vod_bottom_tab_biji);
        subListTab = findView(R.id.tv_vod_bottom_tab_sub_list);
        wengaoTab = findView(R.id.tv_vod_bottom_tab_wengao);
        shareTab = findView(R.id.tv_vod_bottom_tab_share);


        LayoutInflater layoutInflater = getLayoutInflater();
        headerView = layoutInflater.inflate(R.layout.head_audio_vod, null);
        // The header is added here, before initData sets the adapter, because older ListView
        // versions reject headers added after an adapter.
        listView.addHeaderView(headerView);

        View footer = layoutInflater.inflate(R.layout.footer_listview, null);
        footer.setBackgroundColor(Color.WHITE);
        listView.addFooterView(footer);
        footerText = (TextView) footer.findViewById(R.id.tv_footer_content);

        coverView = (ImageView) headerView.findViewById(R.id.iv_cover);
        prevButton = (ImageView) headerView.findViewById(R.id.iv_audio_last);
        playPauseButton = (ImageView) headerView.findViewById(R.id.iv_video_play_pause);
        nextButton = (ImageView) headerView.findViewById(R.id.iv_audio_next);
        courseTitleView = (TextView) headerView.findViewById(R.id.tv_course_title);


        // The arrows stay off until updateNavButtons has an id list to judge by.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        // The controller gets the player's current url, so a track that is already playing can
        // show its state before the course arrives.
        videoController = new VideoController(this, (ViewGroup) headerView, AudioPlayerManager.getInstance().getCurrentUrl(), true);

    }

    @Override
    protected void initData() {
        self = this;
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBgView.setBackgroundColor(Color.WHITE);
        // The title background starts fully transparent; onScroll raises its alpha as the cover
        // scrolls away.
        titleBgView.setAlpha(0);

        commentAdapter = new CommentAdapter(this, null);
        listView.setAdapter(commentAdapter);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        fromDetail = intent.getBooleanExtra("from_detail", false);
        isColumn = intent.getBooleanExtra("is_column", false);

        subListTab.setVisibility(isColumn ? View.VISIBLE : View.GONE);

        visibleTop = DimenUtil.getStatusBarHeight(this);

        screenHeight = DimenUtil.getDisplayMetrics(this).heightPixels;

        handler = new Handler() {
        };


        // The listener is registered before any course request, so buffering events from this load
        // reach the latch.
        AudioPlayerManager.getInstance().addPlayerListener(playerListener);

        CourseVodEntity.CourseVodBean bean = VodSPEngine.getInstance().getCourseVodBean();
        // A cached course is reused only when its id matches. On a miss with no network, only a
        // toast appears and nothing loads.
        if (bean == null || !courseId.equals(bean.course_id)) {//没有课程数据或者课程ID不相同
            if (NetworkUtils.isAvailable()) {
                showLoading();
                CourseEngine.getInstance().requestCourse(self, courseId, isColumn, 10);
            } else {
                ToastUtil.showNoNetwork();
            }
        } else {
            Logger.log("相同的课程ID");
            this.course = bean;
            // The loading view is opened before binding. If the cached url is already loaded,
            // bindCourseData marks the player side ready, and the refresh reply then closes the
            // view.
            showLoading();
            bindCourseData();
            if (NetworkUtils.isAvailable()) {
                CourseEngine.getInstance().requestCourse(self, courseId, isColumn, 10);
            }
        }

        if (isColumn) {
            // The id list is requested alongside the course; onEventMainThread retries it after a
            // network change while it is still empty.
            CourseEngine.getInstance().requestSubCourseIds(this, courseId);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnScrollListener(scrollListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables sending, so a sent comment is never empty. A course
                // reply re-applies this check for joined courses.
                sendView.setEnabled(s.length() > 0);
            }
        });

        // The global layout listener is how keyboard show and hide are detected.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        sendView.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        noteTab.setOnClickListener(this);
        subListTab.setOnClickListener(this);
        wengaoTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
    }

    private void refreshTitle() {
        courseTitleView.setText(course.course_title);
        updateNavButtons();
    }


    /**
     * Worked cases with 3 ids: index 0 disables prev and enables next; index 2 enables prev and
     * disables next. Index -1 (not found) also leaves prev off and next on.
     */
    private void updateNavButtons() {
        if (CollectionUtils.isEmpty(courseIds)) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            prevButton.setEnabled(currentIndex > 0);
            nextButton.setEnabled(!(currentIndex >= courseIds.size() - 1));
        }
    }

    private void setMaskVisible(boolean visible) {
        if (maskShown != visible) {
            maskShown = visible;
            if (visible) {
                maskView.setVisibility(View.VISIBLE);
                titleBar.setWhiteStyle(true);
            } else {
                maskView.setVisibility(View.GONE);
                // Once the cover has scrolled away, the bar is forced fully opaque. While the mask
                // shows, the alpha is left to onScroll.
                titleBgView.setAlpha(1);
                titleBar.setWhiteStyle(false);
            }
        }
    }

    /**
     * Gates onScroll until the first scroll state change, so layout-time scroll callbacks neither
     * move the mask nor start paging.
     */
    boolean userScrolled;
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean requireLoadMore;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            userScrolled = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!userScrolled) return;

            if (firstVisibleItem == 0) {
                // The fade runs over the cover height minus the title bar. For example, with a
                // 600px cover and a 150px bar the length is 450; a header top of -225 gives alpha
                // 0.5, and beyond 450px the mask hides.
                int length = coverView.getHeight() - titleBarHeight;
                int top = Math.abs(headerView.getTop());
                if (top < length) {
                    setMaskVisible(true);
                    titleBgView.setAlpha(top * 1.0f / length);
                } else {
                    setMaskVisible(false);
                }
            } else {
                setMaskVisible(false);
            }

            // Near-bottom test: at least 10 rows in total, and the last visible row within 2 of
            // the end. For example, 22 rows with first 15 and 5 visible gives 20 >= 20.
            boolean canLoadMore = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount >= (totalItemCount - 2));
            Logger.log("requireLoadMore:" + canLoadMore);
            // While the previous call was already near the bottom, this returns early. A request
            // therefore fires only on entering the zone, not on every scroll step inside it.
            if (requireLoadMore && canLoadMore) {//已经在尝试加载新数据
                return;
            }


            Logger.log("scrollStateChanged:" + userScrolled + ",requireLoadMore:" + canLoadMore + ",refreshIng:" + refreshing + ",loadMoreIng:" + loadingMore + ",noMore:" + noMore);
            if (userScrolled && canLoadMore && !refreshing && !loadingMore && NetworkUtils.isAvailable()) {
                Logger.log("noMore:" + noMore);
                if (!noMore) {//还有更多没有加载
                    loadingMore = true;
                    Logger.log("加载更多");
                    // The paging cursor is the position of the last comment held. noMore is
                    // cleared only by bindCourseData after at least 10 comments, so a last element
                    // exists.
                    long position = comments.get(comments.size() - 1).position;
                    CourseEngine.getInstance().requestComments(self, courseId, position, 10);
                }
            }
            // Remembered for the next call's early-return test.
            requireLoadMore = canLoadMore;
        }
    };


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // All actions are ignored until a course has been bound.
        if (course == null) return;
        switch (v.getId()) {
            case R.id.iv_audio_last:
                if (NetworkUtils.isAvailable()) {
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    loadingPrev = true;
                    showLoading();
                    // The prev arrow is enabled only with a non-empty id list. Clamping makes
                    // index -1 request courseIds[0]; the reply then decrements the index to 0.
                    if (currentIndex < 1) currentIndex = 1;
                    String courseId = courseIds.get(currentIndex - 1);
                    CourseEngine.getInstance().requestCourse(self, courseId, isColumn, 10);
                } else {
                    ToastUtil.showNoNetwork();
                }
                break;
            case R.id.iv_audio_next:
                if (NetworkUtils.isAvailable()) {
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    showLoadingText(getString(R.string.wait_moment));
                    // Worked case with 3 ids: index 2 is greater than 1, so no request is made and
                    // the buttons are restored. Index -1 is clamped to 0, requests courseIds[1],
                    // and the reply moves it to 1.
                    if (currentIndex < 0) currentIndex = 0;
                    if (currentIndex > courseIds.size() - 2) {
                        updateNavButtons();
                        hideLoading();
                        return;
                    }
                    // The flag is set only after the bounds check, so a refused click leaves
                    // nothing pending.
                    loadingNext = true;
                    String courseId = courseIds.get(currentIndex + 1);
                    CourseEngine.getInstance().requestCourse(self, courseId, isColumn, 10);
                } else {
                    ToastUtil.showNoNetwork();
                }
                break;
            case R.id.tv_send:
                if (NetworkUtils.isAvailable()) {
                    String content = inputEdit.getText().toString();
                    // The field is cleared right away; the callback keeps its own copy of the text
                    // for the local entry.
                    CourseEngine.getInstance().sendComment(new CommentSendCallback(content), courseId, content);
                    inputEdit.setText("");
                    KeyboardUtils.hideKeyboard(inputEdit);
                } else {
                    ToastUtil.showNoNetwork();
                }
                break;
            case R.id.tv_vod_bottom_tab_biji:
                // The tab bar is swapped for the input row. The layout listener swaps them back
                // when the keyboard closes.
                bottomTabLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(inputEdit);
                break;
            case R.id.tv_vod_bottom_tab_wengao:
                // When opened from the detail screen, finishing returns there. In column mode,
                // nothing happens otherwise.
                if (fromDetail) {
                    finish();
                } else {
                    if (!isColumn) {
                        CourseDetailActivity.start(self, courseId, true);
                    }
                }
                break;
            case R.id.tv_vod_bottom_tab_share:
                // Status 1 blocks sharing with a toast; bindCourseData also hides this tab in that
                // state.
                if (course.status == 1) {
                    ToastUtil.show(self, "该课程已下架");
                } else {
                    // An open keyboard is closed before the share dialog is shown.
                    if (keyboardHeight > 0) {
                        KeyboardUtils.hideKeyboard(inputEdit);
                    }
                    new ShareDialog(self, course.distributer_income, course.share_url, course.course_duration, course.course_title, course.course_url, course.charge_type).show();
                }
                break;
        }
    }

    /**
     * Carries the sent text, so a successful reply can insert a local entry without fetching
     * comments again.
     */
    class CommentSendCallback implements RequestCallback {
        String content;

        public CommentSendCallback(String content) {
            this.content = content;
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtil.show(self, "笔记发送失败");
        }

        @Override
        public void onSuccess(int code, String message, Object data) {
            // A success reply without data is ignored silently.
            if (data == null) return;
            BaseEntity entity = (BaseEntity) data;
            if (entity.isSuccess()) {
                ToastUtil.show(self, "评论成功");
                // The local entry is built from the stored user info and the current time. Both
                // branches below put it first in the list.
                CommentBean commentBean = new CommentBean();
                commentBean.user_info = new User();
                SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                commentBean.user_info.avatar_address = userInfo.getAvatar();
                commentBean.user_info.nick_name = userInfo.getNick_name();
                commentBean.content = content;
                commentBean.create_time = System.currentTimeMillis();
                if (comments == null) comments = new ArrayList<>();

                if (comments.size() > 0) {
                    comments.add(0, commentBean);
                } else {
                    comments.add(commentBean);
                }
                commentAdapter.setData(comments);

                // When all comments are already loaded, the footer is reset to the end-of-list
                // text.
                if (noMore) {
                    footerText.setText("全部笔记加载完毕");
                }
            } else {
                ToastUtil.show(self, entity.msg);
            }
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);

            visibleTop = r.top;

            // The keyboard height is the screen height minus the bottom of the visible frame.
            int h = screenHeight - r.bottom;

            // Gaps no taller than the visible top count as no keyboard. For example, with top 72,
            // a bottom of 1880 on a 1920 screen gives 40, which counts as 0, while a bottom of
            // 1200 gives 720.
            if (h <= r.top) h = 0;

            if (h != keyboardHeight) {//有键盘显示或者隐藏

                keyboardHeight = h;
                Logger.log("curKeyBoardHeight:" + keyboardHeight);
                // Only a hide restores the tab bar. Showing the keyboard leaves the current layout
                // as it is.
                if (keyboardHeight == 0) {
                    bottomTabLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    AudioPlayerManager.PlayerListener playerListener = new AudioPlayerManager.PlayerListenerAdapter() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the first buffering-end or download-rate event of a track counts toward the
            // latch.
            if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) && !bufferDone) {
                Logger.log("缓冲完成，可以消失加载框");
                bufferDone = true;
                // This is the player side of the latch: it hides the loading view if the course
                // reply came first, otherwise it marks readiness.
                if (playerReady) {
                    hideLoading();
                } else {
                    playerReady = true;
                }
            }
            return super.onInfo(mp, what, extra);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // An error also counts as the player side, so a failed stream does not leave the
            // loading view open.
            if (playerReady) {
                hideLoading();
            } else {
                playerReady = true;
            }
            return super.onError(mp, what, extra);
        }

    };


    @Override
    public void onSuccess(int type, String action, Object data) {
        super.onSuccess(type, action, data);
        if (104 == type) {
            // This is the course side of the latch; it runs before the entity is checked, so even
            // a failed reply counts.
            if (playerReady) {
                hideLoading();
            } else {
                playerReady = true;
            }
            if (data != null) {
                CourseVodEntity entity = (CourseVodEntity) data;
                if (entity.isSuccess()) {
                    if (isColumn) {
                        entity.res_data.converFromColumn();
                    }
                    courseId = entity.res_data.course_id;
                    this.course = entity.res_data;
                    // For a joined course, the send button is re-checked against the current field
                    // text.
                    if (course.is_join_course == 1) {
                        sendView.setEnabled(inputEdit.getText().length() > 0);
                    }

                    // For arrow-initiated loads, the index moves by one and the player stops. The
                    // saved position resets to 0 so the new track starts at the beginning.
                    // bufferDone resets so the new track's buffering counts, and the loading view
                    // reopens.
                    if (loadingNext || loadingPrev) {
                        if (loadingPrev) {
                            currentIndex--;
                        } else if (loadingNext) {
                            currentIndex++;
                        }
                        updateNavButtons();
                        AudioPlayerManager.getInstance().stop();
                        VodSPEngine.getInstance().setCurrentPosition(0);

                        bufferDone = false;
                        showLoading();
                    }

                    bindCourseData();
                } else {
                    // A failed reply with nothing on screen closes the screen. Otherwise the old
                    // course stays and the arrows are re-enabled.
                    if (course == null) {
                        ToastUtil.show(self, entity.msg);
                        finish();
                    }
                    updateNavButtons();
                }
            }
            // Cleared after every course reply, so a later refresh is not treated as an arrow
            // switch.
            loadingNext = false;
            loadingPrev = false;
        } else if (107 == type) {
            if (data != null) {
                CommentEntity entity = (CommentEntity) data;
                if (entity.isSuccess()) {
                    List<CommentBean> comment_info_list = entity.res_data.comment_info_list;
                    if (comment_info_list != null && comment_info_list.size() > 0) {
                        // A refresh replaces the list, while loading more appends to it.
                        if (refreshing) {
                            comments = comment_info_list;
                        } else if (loadingMore) {
                            comments.addAll(comment_info_list);
                        }
                        // A page shorter than 10 entries marks the end; an empty or failed page
                        // does the same while loading more.
                        if (comment_info_list.size() < 10) {
                            noMore = true;
                        }
                    } else {
                        if (refreshing) {
                            comments = null;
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
                // The adapter always gets the list as it now stands, including null.
                commentAdapter.setData(comments);
            }

            if (noMore) footerText.setText("全部笔记加载完毕");

            loadingMore = false;
            refreshing = false;
        } else if (112 == type) {
            if (data == null) return;
            SubCourseIdsEntity entity = (SubCourseIdsEntity) data;
            if (entity.isSuccess()) {
                // The current course's position is looked up at once. For example, ids [a, b, c]
                // with courseId b gives index 1, enabling both arrows.
                courseIds = entity.res_data.c_course_ids_str;
                Logger.log("请求到的语音id集合:" + courseIds);
                if (!CollectionUtils.isEmpty(courseIds)) {
                    locateCurrentIndex();
                }
                updateNavButtons();
            }
        }
    }

    @Override
    public void onFailure(int type, String errorMsg) {
        super.onFailure(type, errorMsg);
        // Mirrors the success bookkeeping: the pending switch is cleared, the latch advances and
        // the arrows come back. If no course was ever shown, the screen closes.
        if (104 == type) {
            loadingNext = false;
            loadingPrev = false;
            if (playerReady) {
                hideLoading();
            } else {
                playerReady = true;
            }
            updateNavButtons();
            if (course == null) {
                ToastUtil.show(self, "请求出错");
                finish();
            }
        } else if (107 == type) {
            // The paging flags are cleared so scrolling can retry the request.
            loadingMore = false;
            refreshing = false;
        }
    }

    /**
     * Linear search for the first match. With no match, currentIndex keeps its previous value,
     * which is -1 before anything was found.
     */
    private void locateCurrentIndex() {
        if (courseIds == null) return;
        for (int i = 0; i < courseIds.size(); i++) {
            if (courseId.equals(courseIds.get(i))) {
                currentIndex = i;
                break;
            }
        }
    }

    private void bindCourseData() {
        comments = course.comment_info_list;
        commentAdapter.setData(comments);
        // 10 matches the page size used in the requests. Fewer than a full page means nothing more
        // to fetch, and the footer shows the empty or end-of-list text.
        if (comments != null && comments.size() >= 10) {
            noMore = false;
        } else {
            noMore = true;

            if (CollectionUtils.isEmpty(comments)) {
                footerText.setText("优质笔记虚位以待");
            } else {
                footerText.setText("全部笔记加载完毕");
            }
        }

        ImageLoader.displayImage(this, course.course_url, coverView);

        // The share tab is hidden for joined courses and for status 1. Otherwise its label depends
        // on whether charge_type is 0.
        if (course.is_join_course == 1 || course.status == 1) {
            shareTab.setVisibility(View.GONE);
        } else {
            shareTab.setVisibility(View.VISIBLE);
            if (course.charge_type == 0) {
                shareTab.setText("分享");
            } else {
                shareTab.setText("分销");
            }
        }

        refreshTitle();
        // With no file address, only a toast appears and nothing plays; firstLoad is still cleared
        // below.
        if (StringUtils.isEmpty(course.file_address)) {
            ToastUtil.show(self, "语音文件异常");
        } else {
            videoController.setUrl(course.file_address);
            // Playback starts only on the first bind or an arrow switch. A network refresh of the
            // same course only updates the controller's url.
            if (firstLoad || loadingPrev || loadingNext) {
                AudioPlayerManager playerManager = AudioPlayerManager.getInstance();

                if (course.file_address.equals(AudioPlayerManager.getInstance().getCurrentUrl())) {
                    Logger.log("不用进行播放定位");
                    // A url that is already loaded produces no new buffering event, so the player
                    // side is marked done here, closing the loading view if the course reply came first.
                    if (playerReady) {
                        hideLoading();
                    } else {
                        playerReady = true;//播放不用等待
                    }
                } else if (VodSPEngine.getInstance().getCourseVodBean() != null && VodSPEngine.getInstance().getCourseVodBean().course_id.equals(courseId)) {
                    int preCurrPos = VodSPEngine.getInstance().getCurrentPosition();
                    Logger.log("需要进行播放定位:" + preCurrPos);
                    playerManager.seekTo(preCurrPos);
                } else {
                    Logger.log("不是相同的课程，从新播放");
                }

                videoController.setActive(true);
                playerManager.setController(videoController);
                playerManager.setPlayType(AudioPlayerManager.TYPE_AUDIO);
                AudioPlayerManager.getInstance().play(course.file_address);
                // The controller's icons are synced to whatever state the player is in after play
                // is called.
                videoController.updateState(playerManager.getPlayState());
            }
        }

        firstLoad = false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap on the list or title bar while the keyboard is up only closes the keyboard.
            // The down event is swallowed so no row or button also reacts.
            if (keyboardHeight > 0
                    && (DimenUtil.isTouchInside(listView, ev)
                    || DimenUtil.isTouchInside(titleBar, ev))) {
                KeyboardUtils.hideKeyboard(inputEdit);
                consumed = true;
            } else {
                consumed = super.dispatchTouchEvent(ev);
            }
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }


        return consumed;
    }

    @Override
    protected void onDestroy() {

        // API 16 renamed the removal method; older versions use the deprecated name.
        if (Build.VERSION.SDK_INT >= 16) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
        // The controller is detached because its views are being destroyed with this screen.
        playerManager.setController((VideoController) null);

        // An active track keeps playing after the screen closes; an idle player is stopped and its
        // play type cleared.
        if (playerManager.isPlaying()) {
            Logger.log("正在播放，不停止");
        } else {
            playerManager.stop();
            playerManager.setPlayType(0);
            Logger.log("没有播放，销毁播放器");
        }
        playerManager.removePlayerListener(playerListener);

        videoController.release();

        handler.removeCallbacksAndMessages(null);
        handler = null;

        // The course is saved so the next launch with the same id can bind at once and resume from
        // the saved position.
        VodSPEngine.getInstance().setCourseVodBean(course);

        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventEntity eventEntity) {
        if ("net_change".equals(eventEntity.key)) {
            // The id list is retried after a network change only in column mode while it is still
            // missing.
            if (isColumn && CollectionUtils.isEmpty(courseIds) && NetworkUtils.isAvailable()) {
                CourseEngine.getInstance().requestSubCourseIds(this, courseId);
            }
        }
    }

    public static void start(Context context, String course_id, boolean from_detail) {
        start(context, course_id, from_detail, false);
    }

    public static void start(Context context, String course_id, boolean from_detail, boolean is_column) {
        Intent intent = new Intent(context, VodAudioActivity.class);
        intent.putExtra("course_id", course_id);
        // Extras are added only when true; initData reads a missing extra as false.
        if (from_detail) {
            intent.putExtra("from_detail", from_detail);
        }
        if (is_column) {
            intent.putExtra("is_column", true);
        }
        context.startActivity(intent);
    }

}
