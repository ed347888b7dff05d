/* Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback (not served here): called when a session ends. */
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
