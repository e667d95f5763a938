/*
 * Formats numbers and the current time as text; getCurrentTime only forwards to format.
 */
package app.live;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与数字格式化
 */
public class DateFormatUtil {

    /**
     * 保留两位小数，例如 66.666 -> "66.67"
     */
    public static String formatDecimal(double value) {
        // US symbols keep the decimal separator a dot whatever the device language.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * 按 pattern 格式化当前时间
     */
    public static String format(String pattern) {
        // A new formatter is made on each call, so calls never share SimpleDateFormat state
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentTime(String pattern) {
        return format(pattern);
    }
}
