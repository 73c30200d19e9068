// Stand-in for mobile-ffmpeg's ExecuteCallback (the library is not served): the end of an asynchronous execution.
package com.arthenica.mobileffmpeg;

/**
 * Called on the main thread once an execution ends: 0 on success, 255 when cancelled, any other code on failure.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
