/*
 * Callback the video service calls when playback completes.
 */
package com.garrorex.lib;

public interface VideoPlayerServiceInterface {
    public void OnVideoDone();
}
