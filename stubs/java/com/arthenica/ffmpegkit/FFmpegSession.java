// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.FFmpegSession (ffmpeg-kit is not served by Maven Central):
// only the members the app calls. The session holds the arguments; FFmpegKitConfig.ffmpegExecute runs them.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    final String[] arguments;
    ReturnCode returnCode;

    private FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public static FFmpegSession create(String[] arguments) {
        return new FFmpegSession(arguments);
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
