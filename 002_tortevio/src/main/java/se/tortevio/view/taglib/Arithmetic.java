/*
 * Formats a number in the default locale, rounded to at most the given fraction digits, without
 * grouping.
 */
package se.tortevio.view.taglib;

import java.text.NumberFormat;

public class Arithmetic {

    public static String truncate(Double number, int decimals) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(decimals);
        nf.setGroupingUsed(false);
        return nf.format(number);
    }
}
