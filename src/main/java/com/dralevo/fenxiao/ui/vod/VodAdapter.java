package com.dralevo.fenxiao.ui.vod;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.vod.item.AudioHeaderItem;
import com.dralevo.fenxiao.ui.vod.item.CommentEmptyItem;
import com.dralevo.fenxiao.ui.vod.item.CommentItem;
import com.dralevo.fenxiao.ui.vod.item.SectionTitleItem;
import com.dralevo.fenxiao.ui.vod.item.VideoHeaderItem;

public class VodAdapter extends MultiClassifyItemAdapter {

    VodAdapter(Context context, VodCommentContract.CommentPresenter presenter, boolean isAudio) {
        super(context);
        // Exactly one header delegate is registered, audio or video, chosen by isAudio.
        if (isAudio) {
            addDelegate(new AudioHeaderItem(this));
        } else {
            addDelegate(new VideoHeaderItem(this));
        }
        addDelegate(new SectionTitleItem());
        // Both comment delegates share the presenter passed to the adapter.
        addDelegate(new CommentItem(presenter));
        addDelegate(new CommentEmptyItem(presenter));
    }

}
