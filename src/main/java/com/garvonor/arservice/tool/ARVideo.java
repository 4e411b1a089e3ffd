package com.garvonor.arservice.tool;

import cn.easyar.FunctorOfVoidFromVideoStatus;
import cn.easyar.VideoPlayer;

/**
 * A target's video, played into the renderer's texture while the target is seen. When it ends the
 * tracker is told.
 */
public class ARVideo {
    private ARTracker tracker;
    private VideoPlayer player = new VideoPlayer();
    private boolean prepared = false;
    private boolean found = false;

    public ARVideo(ARTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * For a subclass that tells another tracker of the end, in onCompleted.
     */
    protected ARVideo() {
    }

    public void openVideoFile(String path, int texid) {
        open(path, texid, 0);
    }

    /**
     * A video with its colour on the left half and its alpha on the right half.
     */
    public void openTransparentVideoFile(String path, int texid) {
        open(path, texid, 1);
    }

    private void open(String path, int texid, int videoType) {
        player.setRenderTexture(texid);
        player.setVideoType(videoType);
        // 0: the path is taken from the app's data folder, e.g. files/arcontent/<tag>/<name>.mp4
        player.open(path, 0, new FunctorOfVoidFromVideoStatus() {
            @Override
            public void invoke(int status) {
                // -1: error, 0: ready, 1: completed
                if (status == 0) {
                    prepared = true;
                    if (found) player.play();
                } else if (status == 1) {
                    onCompleted();
                }
            }
        });
    }

    protected void onCompleted() {
        tracker.onVideoCompleted();
    }

    public void onFound() {
        found = true;
        if (prepared) player.play();
    }

    public void onLost() {
        found = false;
        if (prepared) player.pause();
    }

    public void stop() {
        found = false;
        if (prepared) player.stop();
    }

    public void update() {
        player.updateFrame();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isRenderTextureAvailable() {
        return player.isRenderTextureAvailable();
    }

    public int getWidth() {
        return player.size().data[0];
    }

    public int getHeight() {
        return player.size().data[1];
    }

    public void dispose() {
        player.close();
    }
}
