/*
 * Comment-list adapter used by both the audio and the video course screens. The constructor picks
 * the header delegate by isAudio (AudioHeadDelegate when true, InfoItemDelegate otherwise) and
 * then adds the tip, comment and empty-state delegates. The comment and empty delegates receive
 * the comment presenter, while the header delegates receive this adapter.
 */
package com.dralevo.fenxiao.ui.vod;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.vod.delegate.AudioHeadDelegate;
import com.dralevo.fenxiao.ui.vod.delegate.EmptyCommendDelegate;
import com.dralevo.fenxiao.ui.vod.delegate.CommentItemDelegate;
import com.dralevo.fenxiao.ui.vod.delegate.TipCommendDelegate;
import com.dralevo.fenxiao.ui.vod.delegate.InfoItemDelegate;

public class VodAdapter extends MultiClassifyItemAdapter {

    VodAdapter(Context context, VodCommentContract.CommentPresenter presenter, boolean isAudio) {
        super(context);
        if (isAudio) {
            addDelegate(new AudioHeadDelegate(this));
        } else {
            addDelegate(new InfoItemDelegate(this));
        }
        addDelegate(new TipCommendDelegate());
        addDelegate(new CommentItemDelegate(presenter));
        addDelegate(new EmptyCommendDelegate(presenter));
    }

}
