/*
 * Formats media numbers as text: bit rates and frequencies are scaled to the largest unit they
 * exceed, and millisecond durations become minutes and two-digit seconds.
 */
package app.media;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class DurationFormatter {
    private static NumberFormat twoDigitFormat;

    static {
        DurationFormatter.twoDigitFormat = new DecimalFormat("00");
    }

    public static String formatBitrate(final int n) {
        double n2 = n;
        String s;
        // Example: 320000 gives "320.0 KBPS". Thresholds are strict, so exactly 1000 gives "1000.0
        // BPS".
        if (n > 1000000000) {
            n2 = n / 1000000000;
            s = "GBPS";
        } else if (n > 1000000) {
            n2 = n / 1000000;
            s = "MBPS";
        } else if (n > 1000) {
            n2 = n / 1000;
            s = "KBPS";
        } else {
            s = "BPS";
        }
        return n2 + " " + s;
    }

    public static String formatFrequency(final int n) {
        double n2 = n;
        String s;
        // The quotient is taken in integers before widening, so 44100 gives "44.0 KHz".
        if (n > 1000000000) {
            n2 = n / 1000000000;
            s = "GHz";
        } else if (n > 1000000) {
            n2 = n / 1000000;
            s = "MHz";
        } else if (n > 1000) {
            n2 = n / 1000;
            s = "KHz";
        } else {
            s = "Hz";
        }
        return n2 + " " + s;
    }

    public static String formatDuration(final int n) {
        // Minutes are not wrapped into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        final int n2 = n / 60000;
        final int n3 = n % 60000 / 1000;
        return n2 + ":" + DurationFormatter.twoDigitFormat.format(n3);
    }
}
