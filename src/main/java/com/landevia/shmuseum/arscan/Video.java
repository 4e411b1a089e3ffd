package com.landevia.shmuseum.arscan;

import com.garvonor.arservice.tool.ARVideo;

/**
 * A target's video, played into the renderer's texture while the target is seen (the AR module's
 * ARVideo); when it ends this tracker is told.
 */
public class Video extends ARVideo {
    private ARTracker tracker;

    public Video(ARTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    protected void onCompleted() {
        tracker.onVideoCompleted();
    }
}
