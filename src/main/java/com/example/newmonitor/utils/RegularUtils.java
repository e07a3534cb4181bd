package com.example.newmonitor.utils;

/**
 * Input rules for names.
 */
public class RegularUtils {

    // Special symbols a name must not consist of, ASCII and full-width.
    private static final String WORD_BS = "`~!@#$%^&*()+=|{}':;,\\[].<>/?"
            + "～！＠＃￥％……＆＊（）——＋｜｛｝【】‘；：”“’。，、？《》";

    /**
     * The blocked special symbols, as one string.
     */
    public static String getWordBs() {
        return WORD_BS;
    }
}
