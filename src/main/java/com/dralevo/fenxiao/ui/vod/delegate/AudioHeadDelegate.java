/*
 * Supplies a single header row for audio playback: the engine's current course cover and title,
 * above an AudioControlView wired to the shared engine.
 */
package com.dralevo.fenxiao.ui.vod.delegate;

import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.vod.VodAdapter;
import com.dralevo.fenxiao.widgets.AudioControlView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class AudioHeadDelegate implements AdapterDelegate {

    private VodAdapter adapter;

    public AudioHeadDelegate(VodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        // There is always exactly one header row, and isActive is always true, so this row never
        // drops out.
        return 1;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vod_audio_head;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_course_title);
        AudioControlView audioControl = (AudioControlView) holder.getView(R.id.audio_control);

        // The engine is attached only once per view; a rebound holder keeps the manager it already
        // has.
        if (audioControl.getVodManager() == null) {
            audioControl.setVodManager(EngineLocator.getEngine());
        }

        VodCourseBean bean = EngineLocator.getEngine().getCourse();
        // When there is no current course, the title and cover are left untouched, so a recycled
        // holder keeps what it showed before.
        if (bean != null) {
            tvTitle.setText(bean.course_title);
            ImageLoader.loadScaledImageWithPlaceholder(adapter.getContext(), bean.course_url, ivCover);
        }
    }
}
