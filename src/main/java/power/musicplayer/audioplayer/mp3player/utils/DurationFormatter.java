/*
 * Turns a duration in seconds into text with one of two localized format strings: the short one
 * below 3600 seconds and the long one from there on. All calls share one static StringBuilder and
 * Formatter, so calls must not overlap across threads.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

import power.musicplayer.audioplayer.mp3player.R;

public class DurationFormatter {

    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static Pattern articlePattern = Pattern.compile("^(?i)\\s*(?:the |an |a )|(?:, the|, an|, a)\\s*$|[\\[\\]()!?.,']");

    public static String format(Context context, long seconds) {
        // The Formatter appends to the shared builder, so it is emptied first; otherwise each
        // result would also contain every earlier one.
        builder.setLength(0);
        return seconds < 3600 ? formatShort(context, seconds) : formatLong(context, seconds);
    }

    private static String formatLong(Context context, long seconds) {
        return formatDuration(context.getString(R.string.durationformatlong), seconds);
    }

    private static String formatShort(Context context, long seconds) {
        return formatDuration(context.getString(R.string.durationformatshort), seconds);
    }

    /**
     * Passes five values for the pattern to pick by position: hours, total minutes, minutes within
     * the hour, total seconds and seconds within the minute. For 3725 seconds these are 1, 62, 2,
     * 3725 and 5.
     */
    private static String formatDuration(String pattern, long seconds) {
        return formatter.format(pattern,
                seconds / 3600,
                seconds / 60,
                (seconds / 60) % 60,
                seconds,
                seconds % 60).toString();
    }
}
