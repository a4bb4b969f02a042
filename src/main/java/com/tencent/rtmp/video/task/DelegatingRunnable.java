/*
 * Wraps a VideoTask in a Runnable, so each run call passes the stored task to a static helper on
 * VideoTask$1.
 */
package com.tencent.rtmp.video.task;

final class DelegatingRunnable implements Runnable {
    private final VideoTask target;

    private DelegatingRunnable(VideoTask videoTask) {
        this.target = videoTask;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(VideoTask videoTask) {
        return new DelegatingRunnable(videoTask);
    }

    @Override
    public final void run() {
        VideoTask$1.access$3100(this.target);
    }
}
