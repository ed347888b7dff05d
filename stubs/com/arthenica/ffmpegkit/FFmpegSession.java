/*
 * Stand-in for ffmpeg-kit's FFmpegSession (not served here): the arguments of one ffmpeg run and,
 * once it ended, its return code.
 */
package com.arthenica.ffmpegkit;

import java.util.List;

public class FFmpegSession {
    private final List<String> arguments;
    private volatile ReturnCode returnCode;

    FFmpegSession(List<String> arguments) {
        this.arguments = arguments;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
