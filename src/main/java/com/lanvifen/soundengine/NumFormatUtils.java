/*
 * Rewrites digits in text as English words. convertString makes two passes: first, runs of digits
 * joined by hyphens (with an optional leading '+') are read digit by digit. Then each remaining
 * digit run is parsed as a long and read as a number through convertNum. convertNum recurses by
 * magnitude and, from ten million up, falls back to reading digit by digit.
 */
package com.lanvifen.soundengine;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumFormatUtils {
    private static final String[] BITS  = {
        "zero","one", "two", "three", "four", "five", "six", "seven","eight","nine"};
    private static final String[] TEENS = { "ten", "eleven", "twelve","thirteen",
        "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TIES  = { "twenty", "thirty", "forty", "fifty",
        "sixty", "seventy", "eighty", "ninety" };
    private static final String[] GRANDS   = { "thousand", "million" };

    private static Pattern sNumPattern   = Pattern.compile( "\\d+" );
    /**
     * Needs at least one hyphen group, as in "010-1234"; a bare number does not match and is left
     * for the second pass.
     */
    private static Pattern sPhonePattern = Pattern.compile( "(\\+)?[0-9]+(-[0-9]+)+" );

    public static String convertString (@NonNull String oriText) {
        Matcher matcher;

        matcher = sPhonePattern.matcher( oriText );
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group(0);
            if (word.indexOf('-') < 0 && word.indexOf('+') < 0) {
                continue;
            }

            String converted = convertPhone( word );
            // The matcher keeps scanning the text it was created on, and each match is replaced
            // at its own position only.
            matcher.appendReplacement( buffer, Matcher.quoteReplacement( converted ) );
        }
        matcher.appendTail( buffer );
        oriText = buffer.toString();

        // Runs on the output of the phone pass, whose digits are now words, so only the numbers
        // that are left are converted here.
        matcher = sNumPattern.matcher( oriText );
        buffer = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group(0);
            try {
                long numLong = Long.parseLong(word);
                String converted = convertNum( numLong );
                matcher.appendReplacement( buffer, Matcher.quoteReplacement( converted ) );
            } catch (NumberFormatException e) {
                // A digit run too long for a long ends the pass; appendTail then copies that run
                // and everything after it unchanged.
                break;
            }
        }
        matcher.appendTail( buffer );
        oriText = buffer.toString();
        return oriText;
    }

    /**
     * Each digit becomes its word, and '-' and '+' are dropped: "+1-23" gives "one two three".
     */
    private static String convertPhone(@NonNull String digits) {
        StringBuilder result = new StringBuilder();
        int len = digits.length();
        for (int i = 0; i < len; ++i) {
            char ch = digits.charAt( i );
            if (ch == '-' || ch == '+') {
                continue;
            }
            result.append(BITS[ch - '0'] + " ");
        }

        return result.toString().trim();
    }

    /**
     * Picks a branch by magnitude and recurses on the remainder. For example, 1234 gives "one
     * thousand two hundred and thirty four", and 1050 gives "one thousand and fifty" because a
     * remainder of 100 or less takes "and".
     */
    private static String convertNum(long number) {

        if (number < 10) {
            return BITS[(int)number];
        } else if (number < 20) {
            return TEENS[(int)number - 10];
        } else if (number < 100) {
            int remain = (int)number % 10;
            if (remain > 0) {
                return TIES[(int)(number/10) - 2] + " " + convertNum(remain);
            } else {
                return TIES[(int)(number /10) - 2];
            }
        } else if (number < 1000) {
            int remain = (int)number % 100;
            if (remain > 0) {
                return BITS[(int)(number/100)] + " hundred and " + convertNum(remain);
            } else {
                return BITS[(int)(number/100)] + " hundred";
            }
        } else if (number < 1000000) {
            int numberInt = (int)number;
            int quotient = numberInt / 1000;
            int remain =  numberInt % 1000;

            String result = convertNum(quotient) + " " + GRANDS[0];
            if (remain > 0) {
                if (remain > 100)
                    return result + " " + convertNum(remain);
                else
                    return result + " and " +  convertNum(remain);
            } else {
                return result;
            }
        } else if (number < 10000000) {
            int numberInt = (int)number;
            int quotient = numberInt / 1000000;
            int remain =  numberInt % 1000000;

            String result = convertNum(quotient) + " " + GRANDS[1];
            if (remain > 0) {
                return result + " " + convertNum(remain);
            } else {
                return result;
            }
        } else {
            // From ten million upward the number is read digit by digit.
            return number2StringOneByOne(number);
        }
    }

    /**
     * Takes the lowest digit each round and prepends it, so 12345678 gives "one two three four
     * five six seven eight".
     */
    @NonNull
    private static String number2StringOneByOne(long number) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        while (number >= 10) {
            int remain = (int)(number % 10);
            number = number / 10;
            if (first == true) {
                result.append(BITS[remain]);
                first = false;
            } else {
                result.insert(0, BITS[remain] + " ");
            }
        }

        if (first == true)
            result.append(BITS[(int)number]);
        else
            result.insert(0, BITS[(int)number] + " ");

        return result.toString();
    }
}
