// Stand-in for the MPAndroidChart library (outside code that can't be had here): only the members this app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Shortens large values with a suffix: 1500 reads "1.5k", 2000000 reads "2m". */
public class LargeValueFormatter extends ValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
    private final DecimalFormat format = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    @Override
    public String getFormattedValue(float value) {
        double shown = value;
        int i = 0;
        while (Math.abs(shown) >= 1000 && i < SUFFIX.length - 1) {
            shown /= 1000;
            i++;
        }
        return format.format(shown) + SUFFIX[i];
    }
}
