// Stand-in for the Branovex player SDK, the host that loads this plug-in: the playing video track's quality.
package com.branovex.android.player.models;

public class VideoTrackQuality {
    private final int width;
    private final int height;
    private final int bitrate;
    private final float frameRate;

    public VideoTrackQuality(int width, int height, int bitrate, float frameRate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getBitrate() { return bitrate; }
    public float getFrameRate() { return frameRate; }
}
