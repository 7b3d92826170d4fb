/*
 * Shows a single placeholder row when the presenter has no comments, sized to a third of the
 * screen height.
 */
package com.dralevo.fenxiao.ui.vod.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.vod.VodCommentContract;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class EmptyCommendDelegate implements AdapterDelegate {

    private VodCommentContract.CommentPresenter presenter;

    public EmptyCommendDelegate(VodCommentContract.CommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        // This is the exact complement of CommentItemDelegate.isActive, so exactly one of the two
        // is active for any list.
        return presenter.getComments().size() == 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_commend_empty;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // The height comes from the application's display metrics, not the holder's context.
        // Integer division truncates, so a 1920-pixel screen gives 640 and a 1000-pixel screen
        // gives 333.
        int screenHeight = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        View view = holder.itemView;

        // the empty placeholder takes a third of the screen height
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.height = screenHeight / 3;
        view.setLayoutParams(layoutParams);
    }
}
