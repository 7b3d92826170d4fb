/*
 * ViewPager adapter for posters: each page shows the poster image and text, and its save, copy and
 * share controls, the text and the page itself all share one PosterClickListener, which finds the
 * poster through the position in each view's tag. Destroyed pages go into a pool and are reused,
 * with tags, text, line limit and share icon set again on every bind. The scaleMode flag chosen at
 * construction changes the share icon and action, setListener can take over page clicks, and
 * clearing clickEnabled makes the listener skip exactly one click.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.PosterEntity;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.dralevo.fenxiao.widgets.PosterSaveDialog;

import java.util.ArrayList;
import java.util.List;

public class PosterViewPageAdapter extends PagerAdapter {
    private List<PosterEntity.PosterBean> posters;

    /**
     * Returns the adapter's own list, not a copy made here.
     */
    public List<PosterEntity.PosterBean> getPosters() {
        return posters;
    }

    /**
     * notifyDataSetChanged makes the pager recount pages and rebind them from the new list.
     */
    public void setPosters(List<PosterEntity.PosterBean> posters) {
        this.posters = posters;
        notifyDataSetChanged();
    }

    LayoutInflater inflater;
    PosterClickCallback listener;
    PosterClickListener clickListener;
    /**
     * Clearing this from outside makes PosterClickListener ignore the next click, which sets it
     * back to true.
     */
    public boolean clickEnabled = true;
    private List<View> recycledViews;
    /**
     * When true, the share icon shows a scale image and opens PosterSaveDialog instead of the
     * share dialog.
     */
    private boolean scaleMode;

    public PosterViewPageAdapter(LayoutInflater inflater) {
        this(inflater, false);
    }

    public PosterViewPageAdapter(LayoutInflater inflater, boolean scaleMode) {
        this.inflater = inflater;
        this.clickListener = new PosterClickListener();
        this.scaleMode = scaleMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        if (recycledViews == null) {
            recycledViews = new ArrayList<>();
        }
        recycledViews.add((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.log("getWidth:" + container.getWidth() + ",getHeight:" + container.getHeight());
        View view;
        if (recycledViews != null && recycledViews.size() > 0) {
            // Reusing a pooled view removes it from the pool, so one view is never handed out
            // twice.
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(R.layout.vp_poster, null);
        }
        container.addView(view, 0);
        final PosterEntity.PosterBean posterBean = posters.get(position);
        // A reused page starts collapsed, so expand is reset together with the three-line limit
        // below.
        posterBean.expand=false;
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setMaxLines(3);
        tv_content.setText(posterBean.poster_content);
        ImageView iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        Context context = iv_cover.getContext();
        ImageLoader.loadPlaceholderImage(context, posterBean.poster_address, iv_cover);

        LinearLayout ll_save_pic = (LinearLayout) view.findViewById(R.id.ll_save_pic);
        LinearLayout ll_copy_text = (LinearLayout) view.findViewById(R.id.ll_copy_text);
        ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);

        // Both branches set the icon, since a pooled view may carry the other one.
        if(scaleMode){
            iv_share.setImageResource(R.mipmap.icon_poster_scale);
        }else{
            iv_share.setImageResource(R.mipmap.icon_poster_share);
        }
        // All five views share one listener, which tells them apart by view id.
        ll_save_pic.setOnClickListener(clickListener);
        ll_copy_text.setOnClickListener(clickListener);
        iv_share.setOnClickListener(clickListener);
        tv_content.setOnClickListener(clickListener);
        // Tags are rewritten on every bind, so a reused view always points at its current position
        // in posters.
        tv_content.setTag(position);
        ll_save_pic.setTag(position);
        ll_copy_text.setTag(position);
        iv_share.setTag(position);
        view.setOnClickListener(clickListener);
        view.setTag(position);

        // On screens under 500 px wide the poster box gets 12 dp side padding and 10 dp top
        // padding, with none at the bottom.
        if (DensityUtils.getDisplayMetrics(context).widthPixels < 500) {
            FrameLayout rl_poster_container = (FrameLayout) view.findViewById(R.id.rl_poster_container);
            int dp12 = DensityUtils.dp2px(context, 12);
            int dp10 = DensityUtils.dp2px(context, 10);
            rl_poster_container.setPadding(dp12, dp10, dp12, 0);
        }

        return view;
    }

    @Override
    public int getCount() {
        return posters != null ? posters.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class PosterClickListener implements View.OnClickListener {
        @Instrumented
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // a disabled click is swallowed once and re-enables clicks
            if (!clickEnabled) {
                clickEnabled = true;
                return;
            }
            int position = -1;
            PosterEntity.PosterBean posterBean = null;
            if (v.getTag() != null) {
                // The tag holds the boxed position set in instantiateItem and is unboxed to index
                // posters.
                position = (int) v.getTag();
                posterBean = posters.get(position);
            }
            LogUtils.log("position:" + position + ",posterBean:" + posterBean);
            switch (v.getId()) {
                case R.id.ll_save_pic:
                    // Saving needs a network connection; without one, only the network error toast
                    // is shown.
                    if (NetworkUtil.isNetworkAvailable()) {
                        PosterSaveDialog saveDialog = new PosterSaveDialog(v.getContext(), posterBean, true);
                        saveDialog.show();
                    } else {
                        ToastUtils.showNetworkError();
                    }
                    break;
                case R.id.ll_copy_text:
                    // Uses the android.text ClipboardManager to copy the poster text, then shows a
                    // success toast.
                    ClipboardManager mgr = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    mgr.setText(posterBean.poster_content);
                    ToastUtils.showIconToast("复制成功");
                    break;
                case R.id.iv_share:
                    // In scale mode the share icon opens PosterSaveDialog with false as the third
                    // argument; otherwise it opens the course share dialog with the poster image
                    // as its picture.
                    if(scaleMode){
                        PosterSaveDialog saveDialog = new PosterSaveDialog(v.getContext(), posterBean, false);
                        saveDialog.show();
                    }else{
                        CourseShareDialog courseShareDialog = new CourseShareDialog(v.getContext(),
                                posterBean.distributer_income, posterBean.share_url, posterBean.lecturer_name,
                                posterBean.lecturer_title, posterBean.course_title, posterBean.poster_address,
                                posterBean.charge_type, "1".equals(posterBean.is_series));
                        courseShareDialog.show();
                    }
                    break;
                case R.id.rl_vp_root:
                    // With no callback set, a click on this view opens PosterSaveDialog; with one,
                    // its position goes to onPosterClick.
                    if (listener == null) {
                        PosterSaveDialog dialog = new PosterSaveDialog(v.getContext(), posterBean, false);
                        dialog.show();
                    } else {
                        listener.onPosterClick((int) v.getTag());
                    }
                    break;
                case R.id.tv_content:
                    TextView tv = (TextView) v;
                    int lineCount = tv.getLineCount();
                    LogUtils.log("lineCount:" + lineCount);
                    // Toggling needs more than two laid-out lines; it switches between a 3-line
                    // and a 100-line limit, and the bean's expand flag records which one is set.
                    if (lineCount > 2) {
                        if (posterBean.expand) {
                           tv.setMaxLines(3);
                        } else {
                            tv.setMaxLines(100);
                        }
                        posterBean.expand = !posterBean.expand;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passing null brings back the default PosterSaveDialog on page clicks.
     */
    public void setListener(PosterClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the position of a clicked poster page in place of the default dialog.
     */
    public interface PosterClickCallback {
        void onPosterClick(int position);
    }
}
