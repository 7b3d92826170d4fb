/*
 * Binds the home screen's prefecture row: one icon-and-label tile per entry in the first element
 * of the presenter's prefecture list. Tiles share the row width equally, and each has a square
 * icon sized from the screen width. Each tile carries its Prefecture as its tag, and one shared
 * listener opens that prefecture's course list.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.PrefectureEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class PlateDelegate implements AdapterDelegate {
    private Context context;
    private HomePresenter presenter;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams iconParams;


    public PlateDelegate(Context context, HomePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        // The icon side is 36/375 of the screen width, for example 103px on a 1080px screen.
        int iconWidth = (int) (DensityUtils.getDisplayMetrics(context).widthPixels * 36 * 1f / 375);
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with width 0 splits the row evenly, so four tiles each take a quarter.
        itemParams.weight = 1;
        itemParams.width = 0;
        iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
    }

    @Override
    public int getItemCount() {
        return presenter.getPrefectures().size();
    }

    @Override
    public boolean isActive() {
        return presenter.getPrefectures().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_delegate_plate;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        LinearLayout parentLayout = (LinearLayout) holder.getView(R.id.ll_plate);
        // Tiles are built only while the layout has no children, so later binds leave the existing
        // tiles unchanged.
        if (parentLayout.getChildCount() == 0) {
            parentLayout.removeAllViews();
            for (PrefectureEntity.Prefecture he : presenter.getPrefectures().get(0).prefecture_info_list) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.view_image_text, parentLayout, false);
                ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_image);
                TextView tvName = (TextView) itemView.findViewById(R.id.tv_text);
                ImageLoader.loadPlaceholderImage(context, he.icon_url, ivIcon);
                tvName.setText(he.prefecture_name);
                // The same two LayoutParams objects are assigned to every tile.
                ivIcon.setLayoutParams(iconParams);
                itemView.setLayoutParams(itemParams);
                itemView.setTag(he);
                itemView.setOnClickListener(itemClickListener);
                parentLayout.addView(itemView);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            PrefectureEntity.Prefecture tag = (PrefectureEntity.Prefecture) v.getTag();
            // Only a type of "1" passes true as the last argument; any other value, null included,
            // passes false.
            if ("1".equals(tag.type)) {
                CourseNavigator.openCourseList(context, tag.prefecture_id, tag.prefecture_name, true);
            } else {
                CourseNavigator.openCourseList(context, tag.prefecture_id, tag.prefecture_name, false);
            }
        }
    };
}
