/*
 * Converts millisecond counts to clock strings and reads FFmpeg's time= progress field back into
 * milliseconds.
 */
package app.recording;

import java.util.Locale;

public class TimeFormat {

    public static String formatDuration(long millis) {
        return formatDurationStyled(millis, 1);
    }

    public static String formatDurationStyled(long millis, int format) {
        return formatTimeLocalized(Locale.getDefault(), millis, format);
    }

    // format: 2 = minutes and seconds, 3 = hours, minutes and seconds,
    // 4 = with milliseconds, anything else = hours only when there are any
    public static String formatTimeLocalized(Locale locale, long millis, int format) {
        // Example: 3,725,600 ms is 1 h 2 min 5 s and 600 ms, giving "01:02:05.600" in format 4 and
        // "01:02:06" otherwise after rounding, while 59,500 ms rounds with a carry to "01:00".
        // Negative input shows as zero.
        if (millis < 0) millis = 0;

        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        long ms = millis % 1000;

        if (format == 4) {
            return String.format(locale, "%1$02d:%2$02d:%3$02d.%4$03d", hours, minutes, seconds, ms);
        }

        // Round up if >= 500ms
        if (ms >= 500) {
            seconds++;
            if (seconds >= 60) {
                seconds = 0;
                minutes++;
                if (minutes >= 60) {
                    minutes = 0;
                    hours++;
                }
            }
        }

        String withHours = String.format(locale, "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        String withoutHours = String.format(locale, "%1$02d:%2$02d", minutes, seconds);

        if (format == 2) {
            return withoutHours;
        } else if (format == 3) {
            return withHours;
        }

        // Otherwise show hours only when there are any
        return hours > 0 ? withHours : withoutHours;
    }

    // time=00:00:20.40
    public static int parseProgressTime(String line) {
        int hour;
        int min;
        float sec;
        try {
            // The fields are read at fixed offsets after the last time=, so "time=00:00:20.40"
            // yields 0 h, 0 min and 20.40 s, or 20,400 ms; any parse or substring failure returns
            // 0.
            int start = line.lastIndexOf("time=");
            hour = Integer.parseInt(line.substring(start + 5, start + 7));
            min = Integer.parseInt(line.substring(start + 8, start + 10));
            sec = Float.parseFloat(line.substring(start + 11, start + 16));

        } catch (Exception e) {
            return 0;
        }

        return (int) (hour * 3600_000 + min * 60_000 + sec * 1000);
    }
}
