/*
 * Parses loose values into numbers with a fallback, and formats amounts as text or as styled price
 * spans. Every DecimalFormat is built with US symbols. The price builders share style(), which
 * shrinks the "/unit" tail to 70%, and toProductLinePriceStyle also shrinks the leading sign.
 */
package com.bellatro.android.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

public final class NumberUtils {

    /** At most two decimals, '.' and no grouping, so the text parses back with Double.valueOf. */
    public static final DecimalFormat DECIMAL_FORMAT = format("0.##");

    private NumberUtils() {
    }

    private static DecimalFormat format(String pattern) {
        // US symbols keep '.' as the decimal point and ',' for grouping, whatever the device
        // locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    public static int getInt(Object o, int def) {
        // Numbers are truncated (3.9 gives 3), while the text "3.9" fails parseInt and gives def.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            // Text is trimmed first, so " 42 " gives 42.
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? def : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getDouble(Object o, double def) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? def : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Plain digits; whole numbers without ".0" (3.0 -> "3", 2.50 -> "2.5"). */
    public static String toString(double d) {
        // BigDecimal cannot hold NaN or infinity, so those keep Double's own text.
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        // Goes through Double's shortest text, strips zeros and avoids exponent form: 100.0
        // becomes 1E+2 after stripping and prints as "100".
        String s = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        return "-0".equals(s) ? "0" : s;
    }

    /** "1,234.5" */
    public static String toThousandString(double d) {
        // Builds a new format on each call, with at most two decimals and trailing zeros dropped:
        // 1234.0 gives "1,234", and 0.129 gives "0.13".
        return format("#,##0.##").format(d);
    }

    /** "1,234.50" */
    public static String toThousandStringWithEndZero(double d) {
        return format("#,##0.00").format(d);
    }

    /** "¥1,234.5" */
    public static String toThousandSymbolString(double d) {
        return "\u00a5" + toThousandString(d);
    }

    /** "1,234.50": the callers put the currency sign in front. */
    public static String toThousandSymbolStringWithZero(double d) {
        return toThousandStringWithEndZero(d);
    }

    /** "¥15.5/件", the unit part smaller. */
    public static CharSequence toCommonPriceStyle(double price, String unit) {
        return toCommonPriceStyle(price, "\u00a5", unit, false);
    }

    /**
     * prefix + price + "/" + unit (no "/" for an empty unit), the unit part smaller. With
     * tenThousands set, a price of 10000 or more is given in 万 (1.5万).
     */
    public static CharSequence toCommonPriceStyle(double price, String prefix, String unit, boolean tenThousands) {
        // With tenThousands set, 123456 becomes 12.3456 and prints as "12.35万", while 9999 stays
        // "9,999".
        String number = tenThousands && price >= 10000 ? toThousandString(price / 10000) + "\u4e07" : toThousandString(price);
        return style((prefix == null ? "" : prefix) + number, unit);
    }

    /** "¥12.5/件" with the sign and the unit smaller; no "/" for an empty unit. */
    public static SpannableString toProductLinePriceStyle(double price, String unit) {
        SpannableString s = style("\u00a5" + toThousandString(price), unit);
        // Index 0 to 1 is the "¥" sign.
        s.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static SpannableString style(String price, String unit) {
        boolean hasUnit = unit != null && unit.length() > 0;
        SpannableString s = new SpannableString(hasUnit ? price + "/" + unit : price);
        if (hasUnit) {
            // The span starts where the price ends, so in "¥15.5/件" it covers "/件", characters 5
            // to 7.
            s.setSpan(new RelativeSizeSpan(0.7f), price.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
