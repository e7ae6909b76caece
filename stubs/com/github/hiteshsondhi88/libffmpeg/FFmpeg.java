// Stand-in for the ffmpeg wrapper's FFmpeg: runs the system's `ffmpeg` (on PATH) with the given
// arguments on a background thread, stdin closed and stderr merged, and reports to the handler on the
// main thread: onStart(), onProgress(line) per output line, onSuccess(output) on exit code 0 else
// onFailure(output), then onFinish(), by which time it no longer counts as running; written from this
// app's callers.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) {
        // Always succeeds at once here; the library first installs its bundled binary and reports
        // onFailure on unsupported devices.
        handler.onSuccess();
    }

    public synchronized void execute(String[] cmd, ExecuteBinaryResponseHandler h)
            throws FFmpegCommandAlreadyRunningException {
        if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        running = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(h::onStart);
            StringBuilder out = new StringBuilder();
            int code;
            try {
                List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                args.addAll(Arrays.asList(cmd));
                Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
                p.getOutputStream().close();
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line; (line = r.readLine()) != null; ) {
                    out.append(line).append('\n');
                    String l = line;
                    main.post(() -> h.onProgress(l));
                }
                code = p.waitFor();
            } catch (Exception e) {
                out.append(e);
                code = -1;
            }
            String s = out.toString();
            boolean ok = code == 0;
            main.post(() -> {
                if (ok) h.onSuccess(s);
                else h.onFailure(s);
            });
            synchronized (this) {
                running = false;
            }
            main.post(h::onFinish);
        }).start();
    }
}
