package com.ralritia;

public class FileOperator {
    /**
     * The width of a name in GBK: 1 for each ASCII character, 2 for each other one.
     */
    public static int getWordCount(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts chars, not code points: a character outside the BMP is two chars and counts
            // 4. "会议ab" gives 2+2+1+1 = 6.
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }
}
