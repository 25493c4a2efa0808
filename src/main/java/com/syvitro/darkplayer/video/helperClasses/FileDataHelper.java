/*
 * Turns a byte count into short text with a 1024-based unit and at most one decimal place.
 */
package com.syvitro.darkplayer.video.helperClasses;

import java.text.DecimalFormat;

public class FileDataHelper {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * @desc : a size in bytes as readable text, for example 1536 gives "1.5 KB"
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        // The unit is the floor of log base 1024. For example, 1536 gives index 1, and 1536/1024
        // prints as 1.5 KB.
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
