// Stand-in for mobile-ffmpeg's Config (the library is not served): the global log callback and the version check,
// over the system's ffmpeg executable instead of the bundled native libraries.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Config {

    /** The executable every execution hands on to. */
    static final String FFMPEG_EXECUTABLE = "/usr/bin/ffmpeg";

    private static volatile LogCallback logCallback;
    private static String version;

    private Config() {
    }

    /**
     * Sets the one callback that receives the log lines of all executions; null stops the delivery.
     */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static LogCallback getLogCallback() {
        return logCallback;
    }

    /**
     * The ffmpeg version. Like the real library, whose native libraries fail to load on an unsupported device, it
     * throws an Error when no ffmpeg can run here.
     */
    public static synchronized String getVersion() {
        if (version == null) {
            if (!new File(FFMPEG_EXECUTABLE).canExecute()) {
                throw new UnsatisfiedLinkError("ffmpeg is not available: " + FFMPEG_EXECUTABLE);
            }
            try {
                Process process = new ProcessBuilder(FFMPEG_EXECUTABLE, "-version").redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    // First line: "ffmpeg version 5.1.2-3 Copyright (c) ..."
                    String line = reader.readLine();
                    String[] words = line == null ? new String[0] : line.split(" ");
                    version = words.length > 2 ? words[2] : "";
                }
                process.waitFor();
            } catch (IOException e) {
                throw new UnsatisfiedLinkError("ffmpeg can't run: " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new UnsatisfiedLinkError("interrupted while checking ffmpeg");
            }
        }
        return version;
    }
}
