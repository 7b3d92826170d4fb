/*
 * Shows official notices with time, title and content. The caller supplies the row layout id, and
 * that layout must contain tv_time, tv_title and tv_content, which initViews caches for bindView.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;

import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.OfficialNoticeEntity;

import java.util.List;

public class OfficialNoticeAdapter extends BaseListAdapter<OfficialNoticeEntity.OfficialNoticeInfo> {

    public OfficialNoticeAdapter(Context context, List<OfficialNoticeEntity.OfficialNoticeInfo> items, int resource) {
        super(context, items, resource);
    }

    @Override
    public void initViews(ViewHolder holder) {
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_title);
        holder.cacheView(R.id.tv_content);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        OfficialNoticeEntity.OfficialNoticeInfo officialNoticeInfo = items.get(position);
        // Empty fields clear the view, so it does not keep whatever text it last
        // showed.
        if (!StringUtils.isEmpty(officialNoticeInfo.create_time)) {
            // create_time is parsed only when non-empty; non-numeric text still makes
            // Long.parseLong throw NumberFormatException.
            holder.getTextView(R.id.tv_time).setText(TimeFormatter.formatDateTime(Long.parseLong(officialNoticeInfo.create_time)));
        } else {
            holder.getTextView(R.id.tv_time).setText("");
        }
        if (!StringUtils.isEmpty(officialNoticeInfo.title)) {
            holder.getTextView(R.id.tv_title).setText(officialNoticeInfo.title);
        } else {
            holder.getTextView(R.id.tv_title).setText("");
        }
        if (!StringUtils.isEmpty(officialNoticeInfo.content)) {
            holder.getTextView(R.id.tv_content).setText(officialNoticeInfo.content);
        } else {
            holder.getTextView(R.id.tv_content).setText("");
        }
    }
}
