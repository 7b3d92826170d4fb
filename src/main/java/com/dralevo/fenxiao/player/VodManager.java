package com.dralevo.fenxiao.player;

import android.view.Surface;

import com.dralevo.fenxiao.bean.VodCourseBean;

/**
 * The app's single course player, reached through EngineLocator.getEngine(); helper/VodPlayer
 * implements it. State: 0 none, 1 and 2 the player screens (progress is saved), 3 the detail
 * page's free preview, 4 the detail page's own play button.
 */
public interface VodManager {

    void setState(int state);

    void setSurface(Surface surface);

    /**
     * Loads the course (or the series' sub-course list) from the server and plays it.
     */
    void openCourse(String courseId, boolean isSeries);

    /**
     * Plays another sub-course of the open series.
     */
    void switchCourse(String sCourseId);

    long getPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isMediaPlaying();

    boolean isPlaying();

    boolean hasNext();

    boolean hasPrevious();

    boolean isCompleted();

    /**
     * True once the current media is prepared.
     */
    boolean hasSession();

    boolean isSeriesMode();

    VodCourseBean getCourse();

    /**
     * Plays the given course at once, with no server load.
     */
    void open(VodCourseBean course);

    void resume();

    void pause();

    void seekTo(long position);

    void release();

    void playPrevious();

    void playNext();

    void replay();

    void addPlaybackListener(VodPlayerListener listener);

    void removePlaybackListener(VodPlayerListener listener);

    void addCourseListener(VodCourseListener listener);

    void removeCourseListener(VodCourseListener listener);
}
