// Stand-in for mobile-ffmpeg's LogCallback (the library is not served): receives each log line of a running ffmpeg.
package com.arthenica.mobileffmpeg;

/**
 * Called on the execution's worker thread for every line ffmpeg writes to its log.
 */
public interface LogCallback {
    void apply(LogMessage message);
}
