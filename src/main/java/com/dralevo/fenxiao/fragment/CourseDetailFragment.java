/*
 * Shows one course's detail screen. initData reads course_id and from_play from the host
 * activity's intent and requests the course detail. onSuccess then stores the response in
 * detailData and fills the views through bindCourseData. onClick ignores every tap until
 * detailData is set; it then handles full-screen toggling, trial playback, sharing, buying (free
 * join or a WX pay order) and adding the course to or removing it from the shop. Trial playback
 * runs on the shared AudioPlayerManager singleton. mediaActive, mediaReady, loadingAnim and
 * surface carry the playback state between the click handler, the player listener and the
 * TextureView listener.
 */
package com.dralevo.fenxiao.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.dialog.DialogListener;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.text.SpanTextBuilder;
import com.dralevo.core.text.TagSpan;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.Logger;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtil;
import com.dralevo.core.util.DimenUtil;
import com.dralevo.core.util.ImageUrlUtil;
import com.dralevo.core.util.NumberFormatter;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.core.view.WeightRelativeLayout;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.media.VideoController;
import com.dralevo.fenxiao.media.AudioPlayerManager;
import com.dralevo.fenxiao.activity.VodAudioActivity;
import com.dralevo.fenxiao.activity.VodVideoActivity;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.CourseEngine;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseDetailEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.ui.ShareDialog;
import com.dralevo.fenxiao.ui.VideoTextureView;
import com.dralevo.fenxiao.ui.PayDialog;

import io.vov.vitamio.MediaPlayer;

/**
 * Fragment for one course. Its views are bound once in createView, and every action depends on
 * detailData, which is loaded asynchronously.
 */
public class CourseDetailFragment extends BaseFragment implements View.OnClickListener {

	TextView courseTitle, coursePrice, earnHint, freeLabel, earnMoney;
	TextView lecturerName, lecturerTitle, courseDuration, saleCount, courseDesc, targetUser, buyNotice;
	TextView classifyName, distributeButton, buyButton, addShopButton;
	RoundedImageView lecturerHead;

	ImageView coverImage, trialButton;
	WeightRelativeLayout videoContainer;
	VideoTextureView videoView;
	SeekBar seekBar;
	ImageView replayBackButton, fullscreenButton, backButton;

	LinearLayout bottomButtons, targetUserLayout;
	RelativeLayout titleBar;

	String courseId;
	CourseDetailEntity.CourseDetailResData detailData;

	/**
	 * Becomes true once an audio trial reports buffering end; startTrialAnim uses it to choose the
	 * playing animation over the loading animation.
	 */
	boolean mediaReady;

	/**
	 * Animation currently shown on trialButton. It is non-null only while the trial icon is
	 * animating, which resetTrialIcon and onCompletion both test.
	 */
	AnimationDrawable loadingAnim;

	VideoController videoController;

	IWXAPI wxApi;

	PayDialog payDialog;

	String videoUrl = "http://media-video.example/o_1bceegct3vad1pnktaeoap162c2o.mp4";
	String audioUrl = "http://media-audio.example/audio/201703/A9E2F88159F7F4140E5E35C9F4175E3AD.aac";

	/**
	 * Comes from the intent extra from_play. When true, the watch button finishes the activity
	 * instead of opening a player activity.
	 */
	boolean fromPlay;

	/**
	 * Records that FLAG_KEEP_SCREEN_ON was added for a video trial, so onDestroy knows to clear
	 * it.
	 */
	boolean keepScreenOn;

	/**
	 * True while this fragment owns a trial session in the shared player. It guards stopPlayback,
	 * Surface attachment and the audio pause/resume toggle.
	 */
	private boolean mediaActive;
	/**
	 * Wraps the TextureView's SurfaceTexture. It is created only if the texture becomes available
	 * while mediaActive is true, and it is released when the texture is destroyed.
	 */
	private Surface surface;

	/**
	 * what-code of the delayed message that hands screen orientation back to the system.
	 */
	final int orientationMsg = 10;

	/**
	 * Created in initData with the no-argument constructor, so it is tied to the looper of the
	 * thread that runs initData.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createView(ViewGroup parent) {
		// Views inside the video container and the bottom bar are looked up from those containers.
		// For non-video courses, bindCourseData later detaches videoContainer, but these child
		// references stay set.
		View view = inflater.inflate(R.layout.fragment_course_detail, null);
		coverImage = (ImageView) findView(view, R.id.iv_cover);
		videoContainer = (WeightRelativeLayout) findView(view, R.id.wrl_video_container);
		trialButton = (ImageView) findView(view, R.id.iv_media_test);
		videoView = (VideoTextureView) videoContainer.findViewById(R.id.video_view);
		fullscreenButton = (ImageView) videoContainer.findViewById(R.id.iv_video_quanping);
		backButton = (ImageView) videoContainer.findViewById(R.id.iv_video_back);
		seekBar = (SeekBar) videoContainer.findViewById(R.id.seekbar);

		replayBackButton = (ImageView) videoContainer.findViewById(R.id.iv_replay_back);

		courseTitle = (TextView) findView(view, R.id.tv_course_title);
		coursePrice = (TextView) findView(view, R.id.tv_course_price);
		freeLabel = (TextView) findView(view, R.id.tv_free);
		earnHint = (TextView) findView(view, R.id.tv_earn_hint);
		earnMoney = (TextView) findView(view, R.id.tv_earn_money);

		lecturerName = (TextView) findView(view, R.id.tv_lecturer_name);
		lecturerTitle = (TextView) findView(view, R.id.tv_lecturer_title);
		courseDuration = (TextView) findView(view, R.id.tv_course_duration);
		saleCount = (TextView) findView(view, R.id.tv_course_renshu);
		courseDesc = (TextView) findView(view, R.id.tv_desc);

		targetUserLayout = (LinearLayout) findView(view, R.id.ll_target_user);
		targetUser = (TextView) findView(view, R.id.tv_target_user);
		buyNotice = (TextView) findView(view, R.id.tv_buy_notice);

		lecturerHead = (RoundedImageView) findView(view, R.id.riv_head);

		bottomButtons = (LinearLayout) findView(view, R.id.ll_bottom_btn);

		classifyName = (TextView) findView(view, R.id.tv_classify_name);

		distributeButton = (TextView) bottomButtons.findViewById(R.id.tv_distribute);
		buyButton = (TextView) bottomButtons.findViewById(R.id.tv_buy);
		addShopButton = (TextView) bottomButtons.findViewById(R.id.tv_add_shop);

		return view;
	}

	@Override
	protected void initData() {
		// The detail request is sent before the handler exists; its result comes back through
		// onSuccess.
		Intent data = getActivity().getIntent();
		courseId = data.getStringExtra("course_id");
		fromPlay = data.getBooleanExtra("from_play", false);
		showLoading();
		CourseEngine.getCourseApi().getCourseDetail(this, courseId);

		handler = new Handler() {

			@SuppressWarnings("checkstyle:hiddenfield")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A delayed message can arrive after the fragment has detached, and getActivity
				// would then be null.
				if (isDetached() || getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case orientationMsg:
					//手动切换方向后恢复由系统决定方向
					Logger.log("重新设置方向");
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void initListener() {
		trialButton.setOnClickListener(this);
		distributeButton.setOnClickListener(this);

		buyButton.setOnClickListener(this);

		addShopButton.setOnClickListener(this);

		fullscreenButton.setOnClickListener(this);

		backButton.setOnClickListener(this);

		replayBackButton.setOnClickListener(this);
		// Lets the video trial attach a Surface once the TextureView's texture exists.
		videoView.setSurfaceTextureListener(surfaceListener);
	}

	/**
	 * Does nothing unless an animation is running. It always restores the audio trial icon,
	 * whatever the course type.
	 */
	private void resetTrialIcon() {
		if (loadingAnim != null) {
			loadingAnim.stop();
			loadingAnim = null;
			trialButton.setImageResource(R.mipmap.icon_kechengxiangqing_shiting);
		}
	}

	/**
	 * Stops any previous animation so that two never run at once. The cast assumes both trial
	 * drawables are AnimationDrawable instances.
	 */
	private void startTrialAnim() {
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
		if (mediaReady) {
			trialButton.setImageResource(R.drawable.anim_shiting);
		} else {
			trialButton.setImageResource(R.drawable.anim_shiting_load);
		}
		loadingAnim = (AnimationDrawable) trialButton.getDrawable();
		loadingAnim.start();
	}

	/**
	 * Requires detailData to be non-null; it is called only from onSuccess after a successful
	 * detail response.
	 */
	private void bindCourseData() {

		renderTitle();

		CourseDetailEntity.CourseDetailBean course_info = detailData.course_info;
		ImageLoader.loadCover(this, course_info.course_url, coverImage);

		// A charge_type of 0 is treated as a free course: price and earnings are hidden and the
		// free label is shown.
		if (course_info.charge_type == 0) {
			coursePrice.setVisibility(View.GONE);
			earnHint.setVisibility(View.GONE);
			earnMoney.setVisibility(View.GONE);
			freeLabel.setVisibility(View.VISIBLE);
		} else {
			coursePrice.setVisibility(View.VISIBLE);
			earnHint.setVisibility(View.VISIBLE);
			earnMoney.setVisibility(View.VISIBLE);
			freeLabel.setVisibility(View.GONE);
			coursePrice.setText("¥" + NumberFormatter.format(course_info.course_price, 2));
			//赚的钱
			earnMoney.setText("¥" + NumberFormatter.format(detailData.distributer_income, 2));
		}

		ImageLoader.loadAvatar(this, ImageUrlUtil.getImageUrl(course_info.lecturer_avatar_address), lecturerHead);
		lecturerName.setText(course_info.lecturer_name);
		lecturerTitle.setText(course_info.lecturer_title);

		// Prefixes the formatted duration with the label 课程时长.
		StringBuilder durationStr = new StringBuilder("课程时长").append(TimeFormatter.formatDuration(course_info.course_duration));
		courseDuration.setText(durationStr);

		saleCount.setText(course_info.sale_total + "人听讲");

		if (TextUtils.isEmpty(course_info.classify_name)) {
			classifyName.setVisibility(View.GONE);
		} else {
			classifyName.setVisibility(View.VISIBLE);
			classifyName.setText(course_info.classify_name);
		}

		courseDesc.setText(course_info.course_remark);
		if (TextUtils.isEmpty(course_info.target_user)) {
			targetUserLayout.setVisibility(View.GONE);
			targetUser.setVisibility(View.GONE);
		} else {
			targetUserLayout.setVisibility(View.VISIBLE);
			targetUser.setVisibility(View.VISIBLE);
			targetUser.setText(course_info.target_user);
		}

		buyNotice.setText(course_info.buy_tips);

		bottomButtons.setVisibility(View.VISIBLE);
		//课程是否加入
		if (detailData.course_info.is_join_course == 1) {
			buyButton.setText("观看");
			distributeButton.setVisibility(View.GONE);
			getView().findViewById(R.id.view_bottom_divider).setVisibility(View.GONE);
			addShopButton.setVisibility(View.GONE);
			buyButton.setBackgroundResource(R.drawable.item_redbg_selector);
			buyButton.setTextSize(16);
			buyButton.setTextColor(Color.WHITE);
		} else {
			//收费类型
			if (course_info.charge_type == 0) {
				distributeButton.setText("分享");
			} else {
				distributeButton
						.setText(String.format("分销（赚%.2f）", detailData.distributer_income));
			}
			//是否购买
			if (1 == detailData.is_bought || course_info.charge_type ==
					0) {
				buyButton.setText("观看");
			} else {
				if (course_info.status == 0) {
					buyButton.setText("购买");
				} else {
					buyButton.setText("已下架");
					buyButton.setEnabled(false);
				}
			}
			refreshJoinState();
		}
		//是否有试听
		if (StringUtils.isEmpty(course_info.free_file_address)) {
			trialButton.setVisibility(View.GONE);
		} else {
			trialButton.setVisibility(View.VISIBLE);
			if (1 == course_info.course_type) {
				trialButton.setImageResource(R.mipmap.icon_kechengxiangqing_shibo);
			} else {
				trialButton.setImageResource(R.mipmap.icon_kechengxiangqing_shiting);
			}
		}

		// For non-video courses the container is removed from the root view and nulled, which is
		// why stopPlayback null-checks it. The cast assumes the container is a direct child of the
		// root.
		if (1 != course_info.course_type) {
			((ViewGroup) getView()).removeView(videoContainer);
			videoContainer = null;
		}
	}

	/**
	 * The label comes from the application-wide shop course set, so it reflects the change
	 * onSuccess makes after a shop update.
	 */
	private void refreshJoinState() {
		if (MyApplication.getInstance().isShopCourse(detailData.course_info.course_id)) {
			addShopButton.setText("已加入");
		} else {
			addShopButton.setText("加店铺");
		}
	}

	/**
	 * course_type 0 gets an orange 语音 tag and any other value gets a blue 视频 tag. Each tag is
	 * followed by two spaces and the title, and sizes are converted from dp to px for the tag
	 * border.
	 */
	private void renderTitle() {
		int borderRadius = DimenUtil.dp2px(getActivity(), 2.0f);
		int paddingLeft = DimenUtil.dp2px(getActivity(), 6.0f);
		int borderWidth = DimenUtil.dp2px(getActivity(), 1.0f);
		if (detailData.course_info.course_type == 0) {
			int color = getResources().getColor(R.color.main_orange);
			TagSpan tagSpan = new TagSpan("语音", color, 10.0f, Color.TRANSPARENT).setBorder(color,
					borderWidth).setRadius(borderRadius)
					.setPaddingLeft(paddingLeft).setPaddingRight(paddingLeft).setVerticalPadding(2);
			SpanTextBuilder spanTextBuilder = new SpanTextBuilder(courseTitle.getContext(),
					courseTitle);
			spanTextBuilder.appendSpan(tagSpan).append("  ")
					.append(detailData.course_info.course_title);
			courseTitle.setText(spanTextBuilder.build());
		} else {
			int color = getResources().getColor(R.color.main_blue);
			TagSpan tagSpan = new TagSpan("视频", color, 10.0f, Color.TRANSPARENT).setBorder(color,
					borderWidth).setRadius(borderRadius)
					.setPaddingLeft(paddingLeft).setPaddingRight(paddingLeft).setVerticalPadding(2);
			SpanTextBuilder spanTextBuilder = new SpanTextBuilder(courseTitle.getContext(),
					courseTitle);
			spanTextBuilder.appendSpan(tagSpan).append("  ")
					.append(detailData.course_info.course_title);
			courseTitle.setText(spanTextBuilder.build());
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Every button is inert until the course detail has loaded.
		if (detailData == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_video_quanping: //进入全屏
			// Forces the opposite orientation. Pending resets are removed first, so repeated taps
			// restart the 3000 ms delay instead of stacking messages. The lock is released to
			// UNSPECIFIED only when the system auto-rotate setting reads 1.
			if (getResources().getConfiguration().orientation == Configuration
					.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			handler.removeMessages(orientationMsg);
			try {
				int rotation = android.provider.Settings.System
						.getInt(getActivity().getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION);
				Logger.log("screenchange:" + rotation);
				if (rotation == 1) {
					handler.sendEmptyMessageDelayed(orientationMsg, 3000);
				}
			} catch (android.provider.Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			break;
		case R.id.iv_media_test:
			// The video trial stops any other playback, hides the cover and sizes the view to
			// screen width by 9/16. Example: a width of 1080 px gives 1080*9/16 = 607.5, truncated
			// to 607.
			if (detailData.course_info.course_type == 1) {//试播
				AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
				playerManager.stop();
				mediaActive = true;
				coverImage.setVisibility(View.GONE);
				videoContainer.setVisibility(View.VISIBLE);
				videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics(getActivity()).widthPixels,
						(int) (DimenUtil.getDisplayMetrics(getActivity()).widthPixels * 9.0 / 16));
				videoController = new VideoController(context, videoContainer,
						detailData.course_info.free_file_address);
				videoController.init();
				videoController.setCoverUrl(detailData.course_info.course_url);
				videoController.setTrial(true);
				AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
				audioPlayerManager.stop();
				// The listener, video view, mode, controller and buffering view are handed to the
				// shared manager before play starts.
				audioPlayerManager.addListener(playerCallback);
				audioPlayerManager.setVideoView(videoView);
				audioPlayerManager.setMode(AudioPlayerManager.MODE_VIDEO);
				audioPlayerManager.setController(videoController);
				audioPlayerManager
						.setBufferingView(getView().findViewById(R.id.ll_media_buffering_indicator));
				audioPlayerManager.play(detailData.course_info.free_file_address);
				// Attaches an existing Surface straight away; otherwise attachment is left to
				// onSurfaceTextureAvailable.
				if (surface != null) {
					audioPlayerManager.setSurface(surface);
				}
				videoController.setMediaPlayer(audioPlayerManager.getMediaPlayer());

				// The screen stays on during the video trial; the flag is recorded so onDestroy
				// can clear it.
				keepScreenOn = true;
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				trialButton.setVisibility(View.GONE);
			} else {
				AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
				// Once an audio trial is active, later taps toggle pause and resume on the same
				// player: pausing resets the icon and resuming restarts the animation. Exceptions
				// from the player are caught and printed.
				if (mediaActive) {
					MediaPlayer mediaPlayer = audioPlayerManager.getMediaPlayer();
					try {
						if (mediaPlayer.isPlaying()) {
							resetTrialIcon();
							mediaPlayer.pause();
						} else {
							startTrialAnim();
							mediaPlayer.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On the first tap, mediaReady is reset so the loading animation shows until
					// onInfo reports buffering end.
					AudioPlayerManager.getInstance().stop();
					mediaReady = false;
					startTrialAnim();
					mediaActive = true;
					audioPlayerManager.addListener(playerCallback);
					audioPlayerManager.setMode(AudioPlayerManager.MODE_AUDIO);
					audioPlayerManager.play(detailData.course_info.free_file_address);
				}
			}
			break;
		case R.id.iv_video_back:
		case R.id.iv_replay_back:
			exitFullscreen();
			break;
		case R.id.tv_distribute:
			// A status of 1 blocks sharing with a toast; the shop button uses the same check.
			if (detailData.course_info.status == 1) {
				ToastUtil.showToast(getActivity(), "该课程已下架");
				return;
			}
			CourseDetailEntity.CourseDetailBean course_info = detailData.course_info;
			ShareDialog shareDialog = new ShareDialog(getContext(), detailData
					.distributer_income, course_info.share_url, course_info.course_duration,
					course_info.course_title, course_info.course_url, course_info.charge_type);
			shareDialog.show();
			break;
		case R.id.tv_buy:
			// Only a course that is neither bought nor joined goes to purchase: a free one sends a
			// join request and a paid one opens the pay dialog.
			if (detailData.is_bought != 1 && detailData.course_info.is_join_course != 1) {
				if (detailData.course_info.charge_type == 0) {//免费课程
					showProgress(getString(R.string.wait_moment), false);
					CourseEngine.getCourseApi().joinFreeCourse(this, courseId);
				} else {
					// A non-null payDialog means one is already open. The dismiss listener clears
					// it so that a later tap can open a new one.
					if (payDialog == null) {
						//支付
						if (wxApi == null) {
							// Created lazily once; onSuccess later reuses the same instance to
							// send the PayReq.
							wxApi = WXAPIFactory.createWXAPI(getActivity(), null); //初始化微信api
							wxApi.registerApp("YOUR_WX_APP_ID");
						}
						if (wxApi.isWXAppInstalled()) {//判断安装
							payDialog = new PayDialog(getActivity(), detailData.course_info
									.course_price, new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									showLoading();
									// The order response is handled in onSuccess, which builds and
									// sends the payment request.
									CourseEngine.getOrderApi().placeOrder(CourseDetailFragment.this, "0",
											courseId, null);
								}
							});
							payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									payDialog = null;
								}
							});
							payDialog.show();
						} else {
							ToastUtil.showToast(getActivity(), "请先安装微信");
						}
					}
				}
			} else {//点击查看课程

				// Trial playback stops first so the shared player is free for the player screen.
				stopPlayback();
				if (fromPlay) {
					Logger.log("点播界面正在播放，直接关掉");
					getActivity().finish();
				} else {
					if (detailData.course_info.course_type == 0) {
						VodAudioActivity.start(getActivity(), courseId, true);
					} else {
						VodVideoActivity.start(getActivity(), courseId, true);
					}
				}

			}
			break;
		case R.id.tv_add_shop:
			if (detailData.course_info.status == 1) {
				ToastUtil.showToast(getActivity(), "该课程已下架");
				return;
			}
			showLoading();
			// The request flag depends on current membership: "1" when the course is already in
			// the shop and "0" otherwise. The local set changes only after a successful response
			// in onSuccess.
			if (MyApplication.getInstance().isShopCourse(courseId)) {
				CourseEngine.getShopApi().updateShopCourse(this, courseId, "1");
			} else {
				CourseEngine.getShopApi().updateShopCourse(this, courseId, "0");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tears down only when mediaActive is true. Video-only detaching happens when a controller
	 * exists, and the listener is unregistered last. The cover and trial button are made visible
	 * in every case.
	 */
	public void stopPlayback() {
		AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
		if (mediaActive) {
			mediaActive = false;
			if (videoController != null) {
				videoController.release();
				videoController = null;
				playerManager.setBufferingView(null);
				playerManager.setController(null);
				playerManager.setVideoView(null);
			}
			playerManager.stop();
			resetTrialIcon();
			if (videoContainer != null) {
				videoContainer.setVisibility(View.GONE);
			}
			playerManager.removeListener(playerCallback);
		}
		coverImage.setVisibility(View.VISIBLE);
		trialButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when it handled the request by leaving landscape. After forcing portrait
	 * it always schedules the 3000 ms orientation reset, without checking the auto-rotate setting.
	 */
	public boolean exitFullscreen() {
		if (getResources().getConfiguration().orientation == Configuration
				.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			handler.removeMessages(orientationMsg);
			handler.sendEmptyMessageDelayed(orientationMsg, 3000);
			return true;
		}
		return false;
	}

	/**
	 * Landscape makes the video fill the window: full-screen flag, match-parent size, weight off,
	 * display-sized view. Portrait restores the weighted wrap size and width-based 16:9 height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log("CourseDetailFragment onConfigurationChanged");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer
				.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.log("当前横屏");
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoContainer.setWeightEnable(false);
			videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics(getActivity()).widthPixels,
					DimenUtil.getDisplayMetrics(getActivity()).heightPixels);
			MediaPlayer mediaPlayer = AudioPlayerManager.getInstance().getMediaPlayer();
			if (mediaPlayer != null) {
				// The aspect ratio comes from the player's frame size; for example, 1280×720 gives
				// about 1.78.
				videoView.setVideoLayout(mediaPlayer.getVideoWidth() * 1.0f /
						mediaPlayer.getVideoHeight());
			}

			// The title bar belongs to the activity, so it is looked up lazily and cached on the
			// first landscape switch.
			if (titleBar == null) {
				titleBar = (RelativeLayout) getActivity().findViewById(R.id.rl_title_bar);
			}
			titleBar.setVisibility(View.GONE);

			bottomButtons.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			replayBackButton.setVisibility(View.VISIBLE);
		} else {
			Logger.log("当前竖屏");
			videoContainer.setWeightEnable(true);
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			videoView.setWindowWidthAndHeight(DimenUtil.getDisplayMetrics(getActivity()).widthPixels,
					(int) (DimenUtil.getDisplayMetrics(getActivity()).widthPixels * 9.0 / 16));
			MediaPlayer mediaPlayer = AudioPlayerManager.getInstance().getMediaPlayer();
			if (mediaPlayer != null) {
				videoView.setVideoLayout(mediaPlayer.getVideoWidth() * 1.0f /
						mediaPlayer.getVideoHeight());
			}
			titleBar.setVisibility(View.VISIBLE);

			bottomButtons.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			replayBackButton.setVisibility(View.GONE);
		}
		videoContainer.setLayoutParams(layoutParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears keep-screen-on if it was set, drops pending orientation messages so none fire
		// after destroy, and releases the player.
		if (keepScreenOn) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		handler.removeCallbacksAndMessages(null);
		stopPlayback();
	}

	/**
	 * Dispatches on the request code what; loading is hidden first for every response.
	 */
	@Override
	public void onSuccess(int what, String result, Object rsp) {
		super.onSuccess(what, result, rsp);
		hideLoading();

		// Ignores the response if the activity is gone. On success it stores the data and binds
		// views; otherwise it shows the server message.
		if (103 == what) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (rsp != null) {
				CourseDetailEntity dataEntity = (CourseDetailEntity) rsp;
				if (dataEntity.isSuccess()) {
					detailData = dataEntity.res_data;
					bindCourseData();
				} else {
					ToastUtil.showToast(getActivity(), dataEntity.msg);
				}
			}
		} else if (201 == what) {//加店铺
			hideLoading();
			if (rsp == null) {
				return;
			}
			if (((BaseEntity) rsp).isSuccess()) {
				if (MyApplication.getInstance().isShopCourse(courseId)) {
					ToastUtil.show("下架成功");
					MyApplication.getInstance().removeShopCourse(courseId);
					ShopSPEngine.getInstance().reduceOneCourseTotal();
				} else {
					ToastUtil.show("上架成功");
					MyApplication.getInstance().addShopCourse(courseId);
					ShopSPEngine.getInstance().addOneCourseTotal();
				}
				ShopSPEngine.getInstance().setShopCourseids(MyApplication.getInstance().getShopCourseIds());
				refreshJoinState();
			}
		} else if (11 == what) {
			WXPayEntity wxPayBean = (WXPayEntity) rsp;
			hideLoading();
			if (wxPayBean != null && wxPayBean.isSuccess()) {
				final WXPayEntity.WXPayBean bean = wxPayBean.res_data;
				Logger.log("pay bean:" + bean);
				if (payDialog != null) {
					payDialog.dismiss();
				}
				PayReq req = new PayReq();
				req.appId = "YOUR_WX_PAY_APP_ID";
				req.partnerId = bean.partnerid;
				req.prepayId = bean.prepayid;
				req.nonceStr = bean.nonceStr;
				req.timeStamp = bean.timeStamp;
				req.packageValue = bean.packageValue;
				req.sign = bean.paySign;
				wxApi.sendReq(req);
			} else {
				ToastUtil.showToast(getActivity(), "生成支付订单失败");
			}
		} else if (115 == what) {
			hideLoading();
			BaseEntity baseEntity = (BaseEntity) rsp;
			if (baseEntity.isSuccess()) {
				detailData.is_bought = 1;
				stopPlayback();
				if (detailData.course_info.course_type == 0) {
					VodAudioActivity.start(getActivity(), courseId, true);
				} else {
					VodVideoActivity.start(getActivity(), courseId, true);
				}
			} else {
				ToastUtil.showToast(getActivity(), baseEntity.msg);
			}
		}
	}

	/**
	 * Only hides loading; the screen keeps its current state.
	 */
	@Override
	public void onFailure(int what, String msg) {
		super.onFailure(what, msg);
		hideLoading();
	}

	/**
	 * A wx_pay event with value wx_pay_success marks the course bought, so the next tap on the buy
	 * button takes the watch branch.
	 */
	@Override
	public void onEventMainThread(EventEntity msg) {
		if ("wx_pay".equals(msg.key) && "wx_pay_success"
				.equals(msg.value)) {
			detailData.is_bought = 1;
			buyButton.setText("观看");
		}

	}

	/**
	 * Registered with the shared player from onClick, which can only run after detailData is
	 * loaded. It is unregistered by stopPlayback, and for audio also by onError and onCompletion.
	 */
	AudioPlayerManager.PlayerListener playerCallback = new AudioPlayerManager
			.PlayerListenerAdapter() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			super.onPrepared(mediaPlayer);
			if (detailData.course_info.course_type == 1) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			// For audio only, failure shows a dialog, resets the icon, clears mediaActive and
			// unregisters the listener. The superclass result is returned either way.
			if (detailData.course_info.course_type == 0
					&& getActivity() != null) {
				DialogManager.getInstance().showDialog(getActivity(), (String) null, "播放失败", (DialogListener) null);
				resetTrialIcon();
				mediaActive = false;
				AudioPlayerManager.getInstance().removeListener(playerCallback);
			}
			return super.onError(mediaPlayer, what, extra);
		}

		@Override
		public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
			// Only the first buffering end of an audio trial swaps the loading animation for the
			// playing one; setting mediaReady stops this from repeating.
			if (detailData.course_info.course_type == 0 && what == MediaPlayer.MEDIA_INFO_BUFFERING_END && !mediaReady) {
				mediaReady = true;
				startTrialAnim();
			}
			return super.onInfo(mediaPlayer, what, extra);
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {

			// For audio, a still-running animation means the trial was playing, so the end toast
			// is shown before the icon resets.
			if (detailData.course_info.course_type == 0) {
				mediaActive = false;
				AudioPlayerManager.getInstance().removeListener(playerCallback);
				if (loadingAnim != null) {
					Logger.log("试听结束了");
					ToastUtil.showToast(getActivity(), "试听结束");
				}
				resetTrialIcon();
			}
			super.onCompletion(mediaPlayer);
		}
	};


	/**
	 * A Surface is created only while a trial is active. Returning true from
	 * onSurfaceTextureDestroyed lets the TextureView release the SurfaceTexture itself after this
	 * fragment has released its own Surface.
	 */
	TextureView.SurfaceTextureListener surfaceListener = new TextureView
			.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Logger.log("onSurfaceTextureAvailable width:" + width + ",height:" + height);
			if (mediaActive) {
				CourseDetailFragment.this.surface = new Surface(surface);
				AudioPlayerManager.getInstance().setSurface(CourseDetailFragment.this.surface);
			}

		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Logger.log("onSurfaceTextureSizeChanged width:" + width + ",height:" + height);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Logger.log("onSurfaceTextureDestroyed");
			if (mediaActive) {
				AudioPlayerManager.getInstance().setSurface((Surface) null);
			}
			if (CourseDetailFragment.this.surface != null) {
				CourseDetailFragment.this.surface.release();
			}
			CourseDetailFragment.this.surface = null;
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

}
