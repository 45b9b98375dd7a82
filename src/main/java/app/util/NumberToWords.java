/*
 * Rewrites the digits in English text as spoken words. convertNumbersInText first reads hyphenated
 * digit runs digit by digit, then converts each remaining whole number with numberToWords.
 * numberToWords switches to digit-by-digit reading at ten million and above. normalizeWords
 * separately turns hyphens at odd positions in each word into spaces.
 */
package app.util;

import androidx.annotation.NonNull;

import com.lanvifen.engine.RecordEngineFactory;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将英文数字转成文字读法
 */
public class NumberToWords {

    private static final Random RANDOM = new Random();
    private static final String[] ONES = { "zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine" };
    private static final String[] TEENS = { "ten", "eleven", "twelve", "thirteen", "fourteen",
            "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };
    private static final String[] TENS = { "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
            "eighty", "ninety" };
    private static final String[] SCALES = { "thousand", "million" };
    private static Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * Matches an optional leading plus, then digits, then one or more hyphen-digit groups, such as
     * "010-1234" or "+86-10-1234"; plain numbers without a hyphen do not match.
     */
    private static Pattern SIGNED_RANGE_PATTERN = Pattern.compile("(\\+)?[0-9]+(-[0-9]+)+");

    /**
     * Works recursively by splitting into quotient and remainder: 45 gives "forty five", 305
     * "three hundred and five", 1,050 "one thousand and fifty", 1,234 "one thousand two hundred
     * and thirty four", 2,000,005 "two million five". Input must be non-negative; the only caller
     * passes digit runs.
     */
    private static String numberToWords(long number) {
        if (number < 10L)
            return ONES[((int) number)];
        if (number < 20L)
            return TEENS[((int) number - 10)];
        if (number < 100L) {
            int r = (int) number % 10;
            if (r > 0)
                return TENS[((int) (number / 10L) - 2)] + " " + numberToWords(r);
            return TENS[((int) (number / 10L) - 2)];
        }
        if (number < 1000L) {
            int r = (int) number % 100;
            if (r > 0)
                return ONES[((int) (number / 100L))] + " hundred and " + numberToWords(r);
            return ONES[((int) (number / 100L))] + " hundred";
        }
        if (number < 1000000L) {
            int q = (int) number / 1000;
            int r = (int) number % 1000;
            String s = numberToWords(q) + " " + SCALES[0];
            if (r > 0) {
                // Only remainders above 100 skip the "and", so 1,100 reads "one thousand and one
                // hundred".
                if (r > 100)
                    s = s + " " + numberToWords(r);
                else
                    s = s + " and " + numberToWords(r);
            }
            return s;
        }
        if (number < 10000000L) {
            int q = (int) number / 1000000;
            int r = (int) number % 1000000;
            String s = numberToWords(q) + " " + SCALES[1];
            if (r > 0)
                try {
                    s = s + " " + numberToWords(r);
                } finally {
                }
            return s;
        }
        return spellOutDigits(number);
    }

    /**
     * Drops '+' and '-' and reads every other character as a digit, so "+12-3" gives "one two
     * three". Input must hold only digits, '+' and '-', which SIGNED_RANGE_PATTERN guarantees.
     */
    private static String digitsToWords(String s) {
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if ((c != '-') && (c != '+')) {
                sb.append(ONES[(c - '0')] + " ");
            }
        }
        return sb.toString().trim();
    }

    public static String convertNumbersInText(String text) {
        Matcher matcher = SIGNED_RANGE_PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        String converted;
        // Signed ranges go first, so their digits are read one by one before the whole-number
        // pass. Each match is replaced where it stands, so "2" inside "12" is left alone.
        while (matcher.find()) {
            String word = matcher.group(0);
            if ((word.indexOf('-') < 0) && (word.indexOf('+') < 0))
                continue;
            converted = digitsToWords(word);
            matcher.appendReplacement(out, converted);
        }
        // The first pass leaves no digits in the spans it converts, so the second pass sees only
        // numbers without hyphens: "call 010-1234 at 3" becomes "call zero one zero one two three
        // four at three".
        text = matcher.appendTail(out).toString();
        out = new StringBuffer();
        matcher = NUMBER_PATTERN.matcher(text);
        String word;
        while (matcher.find()) {
            word = matcher.group(0);
            try {
                long n = Long.parseLong(word);
                converted = numberToWords(n);
                matcher.appendReplacement(out, converted);
            } catch (NumberFormatException e) {
                // A digit run too long for a long stops the loop, and appendTail then keeps that
                // run and all later text unchanged.
                break;
            }
        }
        return matcher.appendTail(out).toString();
    }

    /**
     * Null or blank input gives the default. Otherwise the text is parsed as a double and
     * truncated toward zero: "3.9" gives 3 and "-2.5" gives -2. Non-numeric text prints a stack
     * trace and returns the default. Values beyond the int range saturate at Integer.MAX_VALUE or
     * MIN_VALUE, and "NaN" gives 0.
     */
    public static int parseIntOrDefault(Object object, int defaultValue) {
        if ((object == null) || ("".equals(object.toString().trim())))
            return defaultValue;
        double value = 0.0D;
        try {
            value = Double.parseDouble(object.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
        return (int) value;
    }

    /**
     * Only hyphens at odd indexes become spaces; uppercase letters at even indexes pass
     * isSpokenSeparator but are copied unchanged. For example, "U-S-A" becomes "U S A", while
     * "ab-c" keeps its hyphen.
     */
    private static String normalizeSeparators(String word) {
        String string = "";
        int len = word.length();
        for (int i = 0; i < len; i++) {
            char c = word.charAt(i);
            if (isSpokenSeparator(c, i)) {
                if (c == '-')
                    string = string + " ";
                else
                    string = string + c;
            } else
                string = string + c;
        }
        return string;
    }

    /**
     * Any type other than the three listed maps to "altemex". A null type throws
     * NullPointerException at the switch.
     */
    public static String engineName(RecordEngineFactory.RecordEngineType type) {
        String name = null;
        switch (type) {
            case kChivox:
                name = "chivox";
                break;
            case kSkegn:
                name = "skegn";
                break;
            case kSingSound:
                name = "singsound";
                break;
            default:
                name = "altemex";
        }
        return name;
    }

    private static boolean isSpokenSeparator(char c, int position) {
        boolean evenPosition = position % 2 == 0;
        return ((evenPosition) && (isUpperCaseLetter(c))) || ((!evenPosition) && (c == '-'));
    }

    /**
     * Takes digits from the low end and inserts each higher one in front, so 12,345,678 reads "one
     * two three four five six seven eight".
     */
    @NonNull
    private static String spellOutDigits(long number) {
        StringBuilder builder = new StringBuilder();
        int r = 0;
        boolean first = true;
        while (number >= 10L) {
            r = (int) (number % 10L);
            number /= 10L;
            if (first) {
                builder.append(ONES[r]);
                first = false;
            } else
                builder.insert(0, ONES[r] + " ");
        }
        if (first)
            builder.append(ONES[((int) number)]);
        else
            builder.insert(0, ONES[((int) number)] + " ");
        return builder.toString();
    }

    /**
     * Splits on single spaces, so inner runs of spaces survive as empty words and are rejoined
     * unchanged, while spaces at either end are trimmed. Hyphen positions are counted within each
     * word.
     */
    public static String normalizeWords(String content) {
        String[] words = content.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String word : words) {
            String normalized = normalizeSeparators(word);
            stringBuilder.append(normalized);
            stringBuilder.append(" ");
        }
        content = stringBuilder.toString().trim();
        return content;
    }

    private static boolean isUpperCaseLetter(char c) {
        return (c >= 'A') && (c <= 'Z');
    }

}
