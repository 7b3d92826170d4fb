/*
 * Renders one row per comment held by the presenter. The list is read afresh on every call, so the
 * count, the active state and the binding stay in step with it.
 */
package com.dralevo.fenxiao.ui.vod.delegate;

import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CommentBean;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.vod.VodCommentContract;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CommentItemDelegate implements AdapterDelegate {
    private VodCommentContract.CommentPresenter presenter;

    public CommentItemDelegate(VodCommentContract.CommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return presenter.getComments().size();
    }

    @Override
    public boolean isActive() {
        // Active only while there is at least one comment; EmptyCommendDelegate becomes active
        // exactly when there are none.
        return presenter.getComments().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_comment;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView ivHead = (ImageView) holder.getView(R.id.riv_head);
        TextView tvNick = (TextView) holder.getView(R.id.tv_nick);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);

        // The divider is hidden only under the last comment. With three comments, positions 0 and
        // 1 show it and position 2 does not.
        boolean visible = position != presenter.getComments().size() - 1;
        holder.setVisible(R.id.divider, visible);

        CommentBean bean = (CommentBean) presenter.getComments().get(position);

        tvTime.setText(TimeFormatter.formatRelativeTime(bean.create_time));
        tvContent.setText(bean.content);

        // Without user_info, the default head icon and the anonymous label are used. With
        // user_info, an empty nick_name still falls back to that label, and the avatar loads
        // through ImageUrlUtils.halfThumbnail.
        if (bean.user_info != null) {

            if (StringUtils.isEmpty(bean.user_info.nick_name)) {
                tvNick.setText("匿名用户");
            } else {
                tvNick.setText(bean.user_info.nick_name);
            }
            ImageLoader.loadHeadImage(ivHead.getContext(), ImageUrlUtils.halfThumbnail(bean.user_info.avatar_address), ivHead);

        } else {
            ivHead.setImageResource(R.mipmap.icon_default_head);
            tvNick.setText("匿名用户");
        }
    }
}
