/*
 * Small stand-in replacement for the FFmpegCommand library (com.coder.ffmpeg, early run* API),
 * which no registry here serves. Written from its caller (utils.HWCodec): instead of the bundled
 * native ffmpeg it runs the system's ffmpeg binary with the same arguments and reports progress
 * and the end of the run to the listener.
 */
package com.coder.ffmpeg.jni;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {

    private static final String TAG = "FFmpegCommand";

    /**
     * Debian's ffmpeg.
     */
    public static final String FFMPEG_BINARY = "/usr/bin/ffmpeg";

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static volatile boolean debug;

    public interface OnFFmpegCommandListener {
        /**
         * @param progress 0..100, from the encoded time against the input's duration
         */
        void onProgress(int progress);

        /**
         * The command failed or was interrupted.
         */
        void onCancel();

        /**
         * The command ended successfully.
         */
        void onComplete();
    }

    /**
     * With debug on, ffmpeg's own output is logged.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Runs an ffmpeg command line and returns when it has ended. A leading "ffmpeg" is dropped,
     * empty arguments (from doubled spaces) are skipped, and ffmpeg never waits for a key.
     *
     * @return ffmpeg's exit code, or -1 when it could not be run
     */
    public static int runSync(String[] cmd, OnFFmpegCommandListener listener) {
        List<String> args = new ArrayList<>();
        args.add(FFMPEG_BINARY);
        args.add("-nostdin");
        List<String> given = Arrays.asList(cmd);
        if (!given.isEmpty() && "ffmpeg".equals(given.get(0))) {
            given = given.subList(1, given.size());
        }
        for (String arg : given) {
            if (!arg.isEmpty()) {
                args.add(arg);
            }
        }
        Process process = null;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            double duration = 0;
            int lastProgress = -1;
            String line;
            // ffmpeg ends its progress lines with '\r'; readLine splits on it too.
            while ((line = reader.readLine()) != null) {
                if (debug) {
                    Log.d(TAG, line);
                }
                Matcher d = DURATION.matcher(line);
                if (duration == 0 && d.find()) {
                    duration = seconds(d);
                }
                Matcher t = TIME.matcher(line);
                if (duration > 0 && t.find()) {
                    int progress = (int) Math.min(100, seconds(t) * 100 / duration);
                    if (progress != lastProgress && listener != null) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            int code = process.waitFor();
            if (listener != null) {
                if (code == 0) {
                    listener.onComplete();
                } else {
                    listener.onCancel();
                }
            }
            return code;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg failed: " + e.getMessage());
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        if (listener != null) {
            listener.onCancel();
        }
        return -1;
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
