/*
 * Plays on-demand video through a Vitamio MediaPlayer and relays its events to registered playback
 * and course listeners. Callers open a course or a series through getInstance, and the
 * PlaybackSession created for it calls back startPlayback, which builds a fresh player and
 * prepares it asynchronously. Player callbacks then start or seek playback, fan out to
 * VodPlayerListeners and post a "midia_state" EventBus event. A timer saves the position to
 * VodSPEngine every five seconds. playState, set by the caller, selects the buffer size, whether
 * the surface is detached, and whether progress is saved.
 */
package com.dralevo.fenxiao.helper;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.player.VodCourseListener;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.player.VodPlayerListener;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide player behind VodManager; it owns a single MediaPlayer at a time and the
 * PlaybackSession that picks what it plays. Listener callbacks are passed on under the
 * VodPlayerListener names used below; the end of playback arrives through onStart.
 */
class VodPlayer implements VodManager, PlaybackSession.SessionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static VodManager instance;
    private PlaybackSession session;
    private MediaPlayer player;
    private Surface surface;
    private long duration;
    private TimerTask progressTimerTask;
    private Timer progressTimer;
    /**
     * Mode number set by setState: 1 and 2 enable progress saving, 1 and 3 get the larger buffer,
     * 1 and 4 detach the surface before teardown, and 0 drops the session.
     */
    private int playState;
    /**
     * A position waiting for the next onPrepared, where it is applied only if it is above 0 and
     * below the duration; -1 means none.
     */
    private long seekPosition;
    /**
     * True from onPrepared until release, an error or completion; getPosition, resume and
     * isMediaPlaying rely on it.
     */
    private boolean prepared;
    /**
     * Set when the media ends; cleared by seekTo and startPlayback.
     */
    private boolean completed;

    private List<VodPlayerListener> playbackListeners = new ArrayList<>();
    private List<VodCourseListener> courseListeners = new ArrayList<>();

    /**
     * Builds the instance on the first call, checking again inside the lock on VodManager.class so
     * that first calls racing each other create only one.
     */
    static VodManager getInstance() {
        if (instance == null) {
            synchronized (VodManager.class) {
                if (instance == null) {
                    instance = new VodPlayer();
                }
            }
        }
        return instance;
    }

    private VodPlayer() {

        Vitamio.isInitialized(MyApplication.getInstance());
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers a PhoneStateListener for call-state changes with the telephony service.
        telephonyManager.listen(new PhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }


    // player状态操作
    @Override
    public void setState(int state) {
        // State 0 clears only the session reference; the player keeps running, and the next
        // openCourse builds a new session.
        playState = state;
        if (playState == 0) {
            session = null;
        }
    }

    @Override
    public void setSurface(Surface newSurface) {
        if (player != null) {
            player.setSurface(newSurface);
        }
        // The surface is kept so that a player built later in startPlayback is attached to it as
        // well.
        surface = newSurface;
    }

    @Override
    public void openCourse(String id, boolean isSeries) {
        // A different course id releases the player and the old session and starts a new session.
        // The same id in single mode re-announces the current course, then resumes a prepared but
        // paused player, or replays from the saved position when no player exists. The same id in
        // series mode does nothing.
        if (session != null) {
            if (!session.matchesCourse(id)) {
                release();
                session.release();
                session = new PlaybackSession(this, id, isSeries);
            } else {
                if (!isSeries) {
                    for (VodCourseListener l : courseListeners) {
                        l.onCourseLoaded(session.getCurrentCourse());
                    }
                    if (prepared) {
                        if (!isMediaPlaying()) {
                            resume();
                        }
                    } else {
                        if (player == null) {
                            // With no player this only stores the position, which onPrepared
                            // applies after replay builds the player.
                            seekTo(VodSPEngine.getInstance().getCurrentPosition());
                            replay();
                        }
                    }

                }
            }
        } else {
            session = new PlaybackSession(this, id, isSeries);
        }
    }

    @Override
    public void switchCourse(String sCourseId) {
        // Acts only when there is a session: a different sub-course releases the player and lets
        // selectCourse find it. The sub-course already current is re-announced and then resumed or
        // replayed, as in openCourse.
        if (session != null) {
            if (!session.matchesSeriesCourse(sCourseId)) {
                // 切换播放地址
                release();
                session.selectCourse(sCourseId);
            } else {
                for (VodCourseListener l : courseListeners) {
                    l.onCourseLoaded(session.getCurrentCourse());
                }
                if (prepared) {
                    if (!isMediaPlaying()) {
                        resume();
                    }
                } else {
                    if (player == null) {
                        seekTo(VodSPEngine.getInstance().getCurrentPosition());
                        replay();
                    }
                }
            }
        }
    }

    @Override
    public long getPosition() {
        // Returns 0 until the player is prepared.
        long time = 0;
        if (this.player != null && prepared) {
            time = this.player.getCurrentPosition();
        }
        return time;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public int getVideoWidth() {
        int videoWidth = 0;
        if (player != null) {
            videoWidth = this.player.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        int videoHeight = 0;
        if (this.player != null) {
            videoHeight = this.player.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public boolean isMediaPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public boolean isPlaying() {
        // Unlike isMediaPlaying, this also requires state 1 or 2 and goes through hasSession.
        return (playState == 2 || playState == 1) && hasSession() && player != null && player.isPlaying();
    }

    @Override
    public boolean hasNext() {
        return session != null && session.hasNext();
    }

    @Override
    public boolean hasPrevious() {
        return session != null && session.hasPrevious();
    }

    @Override
    public boolean isCompleted() {
        return session != null && completed;
    }

    @Override
    public boolean hasSession() {
        // True only once a player has been prepared, not merely when a session exists.
        return session != null && prepared;
    }

    @Override
    public boolean isSeriesMode() {
        return session != null && session.isSeries();
    }

    @Override
    public VodCourseBean getCourse() {
        return session != null ? session.getCurrentCourse() : null;
    }

    @Override
    public void open(VodCourseBean course) {
        // Replaces any session with one that wraps the given course and starts it at once.
        if (session != null) {
            release();
            session.release();
        }
        session = new PlaybackSession(this, course);
        startPlayback(course);
    }

    @Override
    public void resume() {
        // Also restarts the progress timer; in a state other than 1 or 2 the timer task cancels
        // itself on its first run.
        if (player != null && prepared) {
            if (!player.isPlaying()) {
                player.start();
                startProgressTimer();
            }
        }
    }

    @Override
    public void pause() {
        // Only in states 1 and 2 is the paused position saved and the timer stopped; if pausing or
        // reading the position throws, it returns without saving anything.
        if (player != null) {
            long l = 0;
            try {
                player.pause();
                l = player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            int current = (int) l;
            if (playState == 2 || playState == 1) {
                VodSPEngine.getInstance().setCurrentPosition(current);
                stopProgressTimer();
            }
        }
    }

    @Override
    public void seekTo(long pos) {
        // A playing player is paused first, which also saves its position, and then seeks at once;
        // with no player the position waits in seekPosition. Either way completed is cleared.
        if (player != null) {
            if (player.isPlaying()) {
                pause();
            }
            player.seekTo(pos);
            seekPosition = -1;
        } else {
            seekPosition = pos;
        }
        completed = false;
    }

    @Override
    public void release() {
        // Any exception during teardown is swallowed, but the player is still nulled and the timer
        // stopped; the session is not touched.
        try {
            if (this.player != null) {
                if (this.playState == 1 || this.playState == 4) {
                    this.player.setSurface(null);
                }
                this.player.stop();
                this.player.reset();
                this.player.release();
                prepared = false;
                EventBus.getDefault().post(new EventEntity("midia_state", null));
            }
        } catch (Exception ignored) {
        }
        this.player = null;
        stopProgressTimer();
    }

    @Override
    public void playPrevious() {
        // Releasing first stops the current media even when the session must fetch the target
        // before playing it, or refuses the step and shows the buy dialog.
        release();
        if (session != null) {
            session.playPrevious();
        }
    }


    @Override
    public void playNext() {
        release();
        if (session != null) {
            session.playNext();
        }
    }

    @Override
    public void replay() {
        // Rebuilds the player for the current course; any position stored by an earlier seekTo is
        // applied once it is prepared.
        if (session != null && session.getCurrentCourse() != null) {
            startPlayback(session.getCurrentCourse());
        }
    }

    // player流程控制

    @Override
    public void startPlayback(VodCourseBean currentCourse) {
        // Does nothing when the course has no file path; otherwise any existing player is released
        // and a new one is built and wired to this object.
        if (!TextUtils.isEmpty(currentCourse.file_path)) {
            if (this.player != null) {
                release();
            }
            this.player = new MediaPlayer(MyApplication.getInstance());
            completed = false;
            LogUtils.log("构造mMediaPlayer");
            try {
                this.player.setDataSource(currentCourse.file_path);
                // The buffer is 1024 * 512 = 524288 in states 1 and 3, and 1024 * 256 = 262144
                // otherwise.
                if (playState == 3 || playState == 1) {
                    this.player.setBufferSize(1024 * 512);
                } else {
                    this.player.setBufferSize(1024 * 256);
                }
                this.player.setOnPreparedListener(this);
                this.player.setOnErrorListener(this);
                this.player.setOnSeekCompleteListener(this);
                this.player.setOnInfoListener(this);
                this.player.setOnCompletionListener(this);
                this.player.setOnVideoSizeChangedListener(this);
                this.player.setOnBufferingUpdateListener(this);
                if (surface != null) {
                    player.setSurface(surface);
                }
                // duration and prepared are reset so that reads made before onPrepared report no
                // duration or position for the new item.
                duration = 0;
                prepared = false;
                this.player.prepareAsync();
                // The timer starts before preparation ends; its task skips saving until prepared
                // becomes true.
                if (playState == 2 || playState == 1) {
                    startProgressTimer();
                }
                LogUtils.log("开始播放:" + currentCourse.file_path);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log("播放异常:" + e);
                // On a setup failure the half-built player is released and the course listeners
                // receive the exception as a load failure.
                release();
                onCourseLoadFailed(e);
            }
        }
    }

    // course callback
    @Override
    public void onCourseLoaded(VodCourseBean course) {
        // Course events raised by the session are fanned out to every registered
        // VodCourseListener.
        for (VodCourseListener l : courseListeners) {
            l.onCourseLoaded(course);
        }
    }

    @Override
    public void onCourseLoadFailed(Throwable error) {
        for (VodCourseListener l : courseListeners) {
            l.onCourseLoadFailed(error);
        }
    }

    @Override
    public void addPlaybackListener(VodPlayerListener listener) {
        // The contains check ignores a second registration, so each listener receives each event
        // once.
        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    @Override
    public void removePlaybackListener(VodPlayerListener listener) {
        playbackListeners.remove(listener);
    }

    @Override
    public void addCourseListener(VodCourseListener listener) {
        if (!courseListeners.contains(listener)) {
            courseListeners.add(listener);
        }
    }

    @Override
    public void removeCourseListener(VodCourseListener listener) {
        courseListeners.remove(listener);
    }

    // player 回调
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // With a pending seek, playback starts in onSeekComplete. For example, a pending 120000
        // with a duration of 3600000 seeks there, while a pending 0, -1 or a value at or past the
        // duration starts from the beginning.
        prepared = true;
        duration = (int) mediaPlayer.getDuration();
        if (seekPosition > 0 && seekPosition < duration) {
            mediaPlayer.seekTo(seekPosition);
        } else {
            mediaPlayer.start();
        }
        seekPosition = -1;
        for (VodPlayerListener l : playbackListeners) {
            l.onPrepared(this.duration);
        }
        EventBus.getDefault().post(new EventEntity("midia_state", null));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The finished player is reset and released without stop and then nulled. States 1, 2 and
        // 4 then move the session to the next item, or stop the timer at the end of the list.
        for (VodPlayerListener l : playbackListeners) {
            l.onStart();
        }
        completed = true;
        try {
            if (this.player != null) {
                if (this.playState == 1 || this.playState == 4) {
                    this.player.setSurface(null);
                }
                this.player.reset();
                this.player.release();
                prepared = false;
            }
        } catch (Exception ignored) {
        }
        this.player = null;
        if (this.playState == 2 || this.playState == 1) {
            // Zeroing the saved position means that a later openCourse or switchCourse replay
            // starts the course from the beginning.
            VodSPEngine.getInstance().setCurrentPosition(0);
            if (session != null && session.hasNext()) {
                session.playNext();
            } else {
                stopProgressTimer();
            }
        }
        if (this.playState == 4) {
            if (session != null && session.hasNext()) {
                session.playNext();
            } else {
                stopProgressTimer();
            }
        }
        EventBus.getDefault().post(new EventEntity("midia_state", null));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtils.log("onBufferingUpdate:" + percent);
        for (VodPlayerListener l : playbackListeners) {
            l.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // A player paused by seekTo, or seeked from onPrepared, starts again here, and the timer
        // restarts in states 1 and 2.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (playState == 2 || playState == 1) {
                startProgressTimer();
            }
        }
        for (VodPlayerListener l : playbackListeners) {
            l.onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        for (VodPlayerListener l : playbackListeners) {
            l.onSizeChanged(width, height);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
        // Error codes go to listeners through onError. Returning true marks the error as
        // handled.
        prepared = false;
        for (VodPlayerListener l : playbackListeners) {
            l.onError(i, j);
        }
        // The failed player is released here and the field nulled, so a later replay builds a new
        // one.
        mediaPlayer.reset();
        mediaPlayer.release();
        this.player = null;
        stopProgressTimer();
        EventBus.getDefault().post(new EventEntity("midia_state", null));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info event is forwarded and reported as handled.
        for (VodPlayerListener l : playbackListeners) {
            l.onInfo(what, extra);
        }
        return true;
    }


    // 每5秒保存一次播放进度
    private void startProgressTimer() {
        // Any earlier timer is cancelled first, so only one timer saves at a time. The task runs
        // immediately and then every 5000 ms; it cancels its timer when the player is gone or the
        // state is outside 1 and 2.
        stopProgressTimer();
        // The task holds its own timer in a local, so it can cancel that timer even after a newer
        // one has replaced progressTimer.
        final Timer timer = new Timer();
        progressTimer = timer;
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (playState == 2 || playState == 1) {
                    if (player == null) {
                        timer.cancel();
                    } else if (prepared) {
                        long l = 0;
                        try {
                            l = player.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        int current = (int) l;
                        // Positions above 60 * 1000 * 1000 = 60000000 are logged and stored as 0.
                        if (current > 60 * 1000 * 1000) {
                            LogUtils.log("current是无效数据");
                            current = 0;
                        }
                        LogUtils.log("setCurrentPosition:" + current);
                        VodSPEngine.getInstance().setCurrentPosition(current);
                    }
                } else {
                    timer.cancel();
                }
            }
        };
        progressTimer.schedule(progressTimerTask, 0, 5000);
    }

    private void stopProgressTimer() {
        // Cancels and purges the timer and cancels the task, nulling both; when neither exists,
        // nothing happens.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }
}
