/*
 * Holds the regular expressions that RecordEngineImp.parse uses to normalize text and find stress
 * and tone annotations. Also holds a table from lowercase phoneme codes to IPA symbols; some keys
 * are two codes joined by a space.
 */
package com.lanvifen.soundengine;

import java.util.HashMap;

public class PhoneticSymbol {
    public final static String  STRESS_QUOTE         = "ˈ";
    /**
     * Strips whitespace before '(' so that an annotation sits directly against its word.
     */
    public static String BRACKET_PATTERN     =  "\\s+\\(";
    public static String SPACE_PATTERN       =  "[ ]+";
    /**
     * An annotation is '(' then 's' or 't', a colon, and one or more characters other than ')' up
     * to the closing ')', for example "(s:1)" or "(t:2)".
     */
    public static String STRESS_TONE_PATTERN =  "\\([st]:[^\\)]+\\)";
    /**
     * Raw HashMap filled by an instance initializer, so get returns Object and needs a cast. Keys
     * with a space must be looked up as whole strings, and several codes share one symbol, such as
     * "oh" and "oo".
     */
    public final static HashMap SYMBOL_PHONEME = new HashMap<String, String>() {
        {
            // short vowels/monophthongs
            put("ih", "ɪ");
            put("ax", "ə");
            put("oh", "ɒ");
            put("uh", "ʊ");
            put("ah", "ʌ");
            put("eh", "e");
            put("ae", "æ");

            // long vowels/monophthongs
            put("iy", "iː");
            put("er", "ɜː");
            put("axr", "ɚ");
            put("ao", "ɔː");
            put("uw", "uː");
            put("aa", "ɑː");

            // diphthongs
            put("ey", "eɪ");
            put("ay", "aɪ");
            put("oy", "ɔɪ");
            put("aw", "aʊ");
            put("ow", "əʊ");
            put("ia", "ɪə");
            put("ea", "eə");
            put("ua", "ʊə");

            // consonants
            put("p", "p");
            put("b", "b");
            put("t", "t");
            put("d", "d");
            put("k", "k");
            put("g", "g");
            put("f", "f");
            put("v", "v");
            put("th", "θ");
            put("dh", "ð");
            put("s", "s");
            put("z", "z");
            put("sh", "ʃ");
            put("zh", "ʒ");
            put("ch", "tʃ");
            put("jh", "dʒ");
            put("hh", "h");
            put("m", "m");
            put("n", "n");
            put("ng", "ŋ");
            put("l", "l");
            put("r", "r");
            put("y", "j");
            put("w", "w");
            // 2 phn cases
            put("oo", "ɒ");
            put("ao r", "ɔːr");
            put("y uw", "juː");
            put("aa r", "ɑːr");
            // short_long
            put("ir", "ɪə");
            put("ih r", "ɪr");
            put("ar", "eə");
            put("eh r", "ɛr");
            put("ur", "ʊə");
            put("uh r", "ʊr");
        }
    };
}
