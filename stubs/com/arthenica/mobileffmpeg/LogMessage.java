// Stand-in for mobile-ffmpeg's LogMessage (the library is not served): one log line of an execution.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    /** The line as ffmpeg wrote it; progress lines carry "time=hh:mm:ss.xx". */
    public String getText() {
        return text;
    }
}
