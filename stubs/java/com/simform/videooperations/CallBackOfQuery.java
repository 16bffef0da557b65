// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one ffmpeg command at a time on a thread of its own. Log lines go to process(), progress
 * lines to statisticsProcess(); the end is success() (exit 0), cancel() (after cancelProcess) or
 * failed().
 */
public class CallBackOfQuery {
    private static final Pattern PROGRESS = Pattern.compile(
            "size=\\s*(\\d+)(\\w+)\\s+time=(\\d+):(\\d+):(\\d+)\\.(\\d+)\\s+bitrate=\\s*([\\d.]+)");
    private static long executions;
    private volatile Process process;
    private volatile boolean cancelled;

    public void callQuery(String[] query, FFmpegCallBack callBack) {
        final long executionId = ++executions;
        cancelled = false;
        new Thread(() -> {
            try {
                List<String> command = new ArrayList<>();
                command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
                command.addAll(Arrays.asList(query));
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    for (String part : line.split("\\r")) {
                        callBack.process(new LogMessage(executionId, part));
                        Matcher m = PROGRESS.matcher(part);
                        if (m.find()) {
                            long size = Long.parseLong(m.group(1)) * (m.group(2).toLowerCase().startsWith("k") ? 1024 : 1);
                            int ms = ((Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4))) * 60
                                    + Integer.parseInt(m.group(5))) * 1000 + Integer.parseInt(m.group(6)) * 10;
                            callBack.statisticsProcess(new Statistics(executionId, size, ms, Double.parseDouble(m.group(7))));
                        }
                    }
                }
                int exit = process.waitFor();
                process = null;
                if (cancelled) {
                    callBack.cancel();
                } else if (exit == 0) {
                    callBack.success();
                } else {
                    callBack.failed();
                }
            } catch (Exception e) {
                process = null;
                callBack.failed();
            }
        }).start();
    }

    public boolean isRunning() {
        return process != null;
    }

    /** Asks ffmpeg to finish the file it writes ('q' on its input), as a user would. */
    public void cancelProcess() {
        Process running = process;
        if (running == null) return;
        cancelled = true;
        try {
            OutputStream in = running.getOutputStream();
            in.write('q');
            in.flush();
        } catch (Exception e) {
            running.destroy();
        }
    }
}
