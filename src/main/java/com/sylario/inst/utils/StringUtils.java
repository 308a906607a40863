package com.sylario.inst.utils;

import android.os.Environment;

public class StringUtils {

    /**
     * A list of file name characters considered illegal by
     * most Windows file systems.
     */
    private static final char[] ILLEGAL_FILENAME_CHARACTERS = {
            '/','\n','\r','\t','\0','\f','`','?','*','\\','<','>','|','\"',':'
    };

    /**
     * Get the android external storage path
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Given a string, replaces all possible illegal characters
     * with underscores.
     *
     * @param filename - a name to be cleaned
     * @return a name with only legal chars
     */
    public static String cleanFilename(String filename) {
        // Each listed character becomes an underscore, so the length is unchanged. A null filename
        // throws NullPointerException.
        for (char c : ILLEGAL_FILENAME_CHARACTERS) {
            filename = filename.replace(c, '_');
        }
        return filename;
    }

    /**
     * Return the part of the name before the first comma
     */
    public static String splitVideoName(String input) {
        // With no comma, the whole input is returned. A leading comma gives an empty string.
        return input.split(",")[0];
    }
}
