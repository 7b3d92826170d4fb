/*
 * Snapshot of media playback: image info, muted, looping and playing flags, progress, duration and
 * frame count, readable only through getters since this class has no setters; the protected
 * constructor passes null to ResultBase.
 */
package com.dralevo.core.image;

public class MediaStatus extends ResultBase {

    private ImageInfo info;

    private boolean muted;

    private boolean looping;

    private boolean playing;

    private float progress;

    private int duration;

    private int frameCount;

    public int getFrameCount() {
        return frameCount;
    }

    public int getDuration() {
        return duration;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLooping() {
        return looping;
    }

    public ImageInfo getInfo() {
        return info;
    }

    protected MediaStatus() {
        super(null);
    }
}
