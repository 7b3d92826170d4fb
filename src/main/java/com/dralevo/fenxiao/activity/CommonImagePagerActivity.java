/*
 * Full-screen image viewer that pages through a list of image URLs passed in the intent, starting
 * at a given index. All setup happens in onCreate. When ListUtils reports the list empty, the
 * activity finishes at once; otherwise a PagerAdapter builds PhotoView pages, reuses views
 * released by destroyItem and loads each URL through Glide. A page indicator shows the 1-based
 * position plus the total. Tapping a page closes the viewer with a zoom-out transition, and a long
 * press opens a menu when enabled at launch. launch and launchWithLongClick build the intent and
 * apply the zoom-in transition.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.dialog.DialogCallback;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.view.PhotoView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CommonImagePagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> uriList;
    /**
     * Index to open first, read from the position extra with default 0.
     */
    private int initialPosition;

    boolean longClickAble;

    TextView pageIndicator;
    int currentPosition;
    /**
     * Holds a slash plus the image count, e.g. /5, which is appended to the 1-based page number.
     */
    String pageSuffix;

    CommonImagePagerActivity activity;

    /**
     * Pool of page views released by destroyItem and taken again by instantiateItem, created on
     * the first release.
     */
    List<View> recycledViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        super.touchLocked = true;

        viewPager = (ViewPager) findView(R.id.view_pager);
        // Up to two pages on each side of the current one stay attached, so only pages further
        // away go through destroyItem into the pool.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator = (TextView) findView(R.id.tv_position_desc);

        Intent intent = getIntent();
        uriList = (ArrayList<String>) intent.getSerializableExtra("uriList");
        if (ListUtils.isEmpty(uriList)) {
            finish();
            // The return is needed because finish does not stop onCreate; without it, the code
            // below would read the list's size.
            return;
        }

        pageSuffix = "/" + uriList.size();

        initialPosition = intent.getIntExtra("position", 0);
        this.currentPosition = initialPosition;

        LogUtils.log("pageEnd:" + pageSuffix + ",position:" + initialPosition);
        longClickAble = intent.getBooleanExtra("longClickAble", false);

        // A single image needs no indicator.
        if (uriList.size() == 1) {
            pageIndicator.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return uriList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView;
                if (recycledViews != null && recycledViews.size() > 0) {
                    // Reuses the oldest released view; its scale type, listeners and image are set
                    // again below, so nothing from its earlier page is relied on.
                    photoView = (PhotoView) recycledViews.remove(0);
                } else {
                    photoView = new PhotoView(activity);
                }

                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.enable();
                photoView.setOnClickListener(clickListener);
                if (longClickAble) {
                    // The listener is created once and shared by every page.
                    if (longClickListener == null) {
                        longClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showSaveMenu();
                                return true;
                            }
                        };
                    }

                    photoView.setOnLongClickListener(longClickListener);
                }
                String imgUrl = uriList.get(position);
                // The URL is first scaled to screen size by ImageUrlUtils. The same loading image
                // serves as placeholder and error image, and the listener returns false in both
                // callbacks, so Glide still applies its default handling of the target.
                ImageLoader.getRequestManager(activity).load(ImageUrlUtils.scaleToScreen(imgUrl))
                        .dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.icon_img_loading)
                        .error(R.mipmap.icon_img_loading)
                        .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable
                                .GlideDrawable>() {
                                @Override
                                public boolean onException(
                                        Exception e, String model,
                                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable
                                                .GlideDrawable> target,
                                        boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(
                                        com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                        String model,
                                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable
                                                .GlideDrawable> target,
                                        boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(photoView);
                container.addView(photoView);

                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed view goes into the pool instead of being discarded, to be reused by
                // the next instantiateItem.
                container.removeView((View) object);

                if (recycledViews == null) {
                    recycledViews = new ArrayList<>();
                }

                // 放入回收
                recycledViews.add((View) object);
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.log("onPageSelected position:" + position);
                StringBuilder sBuilder = new StringBuilder();
                // Position is 0-based, so page 2 of 5 shows 3/5.
                sBuilder.append(position + 1).append(pageSuffix);
                pageIndicator.setText(sBuilder.toString());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The indicator is set directly because setCurrentItem to the page already shown, such as
        // 0, fires no onPageSelected.
        viewPager.setCurrentItem(initialPosition);
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(initialPosition + 1).append(pageSuffix);
        pageIndicator.setText(sBuilder.toString());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A tap anywhere on an image closes the viewer.
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation so the viewer zooms out, matching the zoom-in applied by
        // launchWithLongClick.
        overridePendingTransition(R.anim.no_anim, R.anim.scale_zoom_out);
    }

    public static void launch(Context context, ArrayList<String> uriList, int position) {
        // Plain launch, with long press disabled.
        launchWithLongClick(context, uriList, position, false);
    }

    public static void launchWithLongClick(Context context, ArrayList<String> uriList, int position, boolean longClickAble) {
        Intent intent = new Intent(context, CommonImagePagerActivity.class);
        intent.putExtra("uriList", uriList);
        intent.putExtra("position", position);
        intent.putExtra("longClickAble", longClickAble);
        context.startActivity(intent);
        // overridePendingTransition is an Activity method, so the zoom-in is applied only when the
        // caller's context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.scale_zoom_in, R.anim.no_anim);
        }
    }

    /**
     * Created on first use in instantiateItem, and only when longClickAble is set.
     */
    View.OnLongClickListener longClickListener;

    private void showSaveMenu() {
        List<String> menuList = new ArrayList<>();
        menuList.add("保存");

        DialogManager.getInstance().showMenu(activity, null, menuList, new DialogCallback() {
            @Override
            public void onChoice(int which) {
            }
        });
    }


}
