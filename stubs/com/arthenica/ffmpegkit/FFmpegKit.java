/*
 * Stand-in for com.arthenica:ffmpeg-kit's FFmpegKit (not served here): executeAsync runs the command
 * with the machine's ffmpeg (Debian's package) in a background thread and hands the session, with
 * ffmpeg's real exit code, to the callback.
 */
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FFmpegKit {
    private FFmpegKit() {
    }

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback callback) {
        FFmpegSession session = new FFmpegSession(parseArguments(command));
        Thread worker = new Thread(() -> {
            session.setReturnCode(new ReturnCode(run(session.getArguments())));
            if (callback != null) callback.apply(session);
        }, "ffmpeg-session");
        worker.start();
        return session;
    }

    private static int run(List<String> arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(arguments);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (InputStream output = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                while (output.read(buffer) != -1) {
                    // drained so that ffmpeg never blocks on a full pipe
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return 127; // ffmpeg could not be started
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }

    /** Splits the command line on spaces, keeping text in single or double quotes together. */
    static List<String> parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else current.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) arguments.add(current.toString());
        return arguments;
    }
}
