// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.FFmpegKitConfig (ffmpeg-kit is not served by Maven Central):
// ffmpegExecute runs the machine's ffmpeg program (/usr/bin/ffmpeg) on the session's arguments, synchronously,
// and sets the session's return code to its exit code.
package com.arthenica.ffmpegkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKitConfig {

    public static void ffmpegExecute(FFmpegSession session) {
        List<String> command = new ArrayList<>();
        command.add("/usr/bin/ffmpeg");
        // The real ffmpeg-kit adds neither -y nor -nostdin.
        command.add("-y");
        command.add("-nostdin");
        command.addAll(Arrays.asList(session.arguments));
        int code;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
            code = process.waitFor();
        } catch (Exception e) {
            code = 1;
        }
        session.returnCode = new ReturnCode(code);
    }
}
