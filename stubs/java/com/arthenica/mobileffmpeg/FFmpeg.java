// Stand-in for the mobile-ffmpeg wrapper, which no registry here serves. It hands each command to
// the ffmpeg program installed on this machine.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs ffmpeg with exactly these arguments off the main thread, passes each line it prints to
     * the log callback, and calls back on the main thread with ffmpeg's exit code.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            int returnCode = run(executionId, arguments);
            mainHandler.post(() -> callback.apply(executionId, returnCode));
        });
        return executionId;
    }

    private static int run(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String argument : arguments) {
            command.add(argument);
        }
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Config.log(executionId, line);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            Config.log(executionId, String.valueOf(e));
            return 1;
        }
    }
}
