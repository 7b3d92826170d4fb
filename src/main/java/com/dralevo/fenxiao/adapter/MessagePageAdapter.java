/*
 * ViewPager adapter for promotion cards: each page shows a relative creation time and an image
 * sized to the computed page box, and a tap opens a course, a web page or the share-gift screen,
 * chosen by the item's type. Destroyed pages are kept in a pool and reused by later
 * instantiateItem calls, so their views are filled again on each bind.
 */
package com.dralevo.fenxiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.ShareGiftActivity;
import com.dralevo.fenxiao.activity.WebActivity;
import com.dralevo.fenxiao.engine.entity.ExtensionListEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;

import java.util.ArrayList;
import java.util.List;

public class MessagePageAdapter extends PagerAdapter {

    private Context context;
    private List<ExtensionListEntity.ExtensionListInfo> extensions;
    private final int pageWidth;
    private final int pageHeight;
    /**
     * Pool of detached page views, created on first destroy; a view is never in the pool while
     * attached.
     */
    private List<View> recycledViews;

    public MessagePageAdapter(Context context, List<ExtensionListEntity.ExtensionListInfo>  extensions) {
        this.extensions = extensions;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Page width is the screen width less 40 dp per side and height is width / 2 × 3, with
        // integer division first; for example 1080 px at 3× density gives 1080 − 240 = 840 and 840
        // / 2 × 3 = 1260, while an odd width such as 841 also gives 1260.
        pageWidth = wm.getDefaultDisplay().getWidth() - DensityUtils.dp2px(context, 40) * 2;
        pageHeight = pageWidth / 2 * 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each detached page goes into the pool for reuse instead of being dropped.
        container.removeView((View) object);
        if (recycledViews == null) {
            recycledViews = new ArrayList();
        }
        recycledViews.add((View) object);
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view;
        if (recycledViews != null && recycledViews.size() > 0) {
            // Taking from the pool removes the view, so it cannot be handed out twice.
            view = recycledViews.remove(0);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_message_viewpage, null);
        }
        container.addView(view, 0);
        final ExtensionListEntity.ExtensionListInfo info = extensions.get(position);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        // create_time is a string parsed with Long.parseLong, so non-numeric text throws
        // NumberFormatException; empty time clears the text so a reused page does not keep the old
        // time.
        if (!StringUtils.isEmpty(info.create_time)) {
            tv_time.setText(TimeFormatter.formatRelativeTime(Long.parseLong(info.create_time)));
        } else {
            tv_time.setText("");
        }
        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
        // Glide loads the image at the computed page size and center-crops it into the view.
        Glide.with(context).load(info.extension_img).override(pageWidth, pageHeight).centerCrop().into(iv_img);
        // A fresh listener is set on each bind, so a reused page acts on its current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                LogUtils.log("position>>>>>"+position);
                // Type "course" opens the course with link_to as its id and not bought; "web"
                // opens link_to in WebActivity titled with the extension title; "join" opens
                // ShareGiftActivity, adding a title extra only when one is set; any other type
                // does nothing.
                if ("course".equals(info.type)) {
                    CourseNavigator.openCourse(context, info.link_to, false, "1".equals(info.is_series), false);
                } else if ("web".equals(info.type)) {
                    WebActivity.start(context, info.link_to, info.extension_title);
                } else if ("join".equals(info.type)) {
                    Intent intent = new Intent(context, ShareGiftActivity.class);
                    if(!StringUtils.isEmpty(info.extension_title)){
                        intent.putExtra("title", info.extension_title);
                    }
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return extensions != null ? extensions.size() : 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
