/*
 * Returns true for a null or zero-length string; whitespace counts as content.
 */
package com.peldetra.hexalitepa.util;

public class StringUtils
{
    public static boolean isNullOrEmpty(String text)
    {
        if(text == null || text.length() == 0)
            return true;
        return false;
    }

}
