/*
 * Prefix and suffix lookups over string arrays and lists.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import java.util.List;

class StringArrays {

    /**
     * Returns true at the first matching prefix; an empty array gives false, and an empty prefix
     * matches any string.
     */
    static boolean startsWithAny(String[] array, String string) {
        boolean contained = false;
        for (String begin : array) {
            if (string.startsWith(begin)) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * Scans from the end, so the last match wins: ["a.mp3", "b.txt", "c.mp3"] with ".mp3" gives 2,
     * and no match gives -1.
     */
    static int lastIndexOfSuffix(List<String> strings, String suffix) {
        for (int i = strings.size() - 1; i >= 0; i--) {
            if (strings.get(i).endsWith(suffix)) {
                return i;
            }
        }

        return -1;
    }
}
