package telvalor.blogto.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the date strings of the API ("yyyy-MM-dd'T'HH:mm:ss") and formats them for display.
 */
public class DateFormatHelper {

    /**
     * Format of the dates the API sends.
     */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Format of a day as the API takes it, for example the events "date" parameter.
     */
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Output for a date less than a minute old. Callers that show it replace it with their own
     * text.
     */
    private static final String JUST_NOW = "JustNow";

    /**
     * Dates younger than this are shown as a relative time when asked for.
     */
    private static final long RELATIVE_LIMIT = DateUtils.WEEK_IN_MILLIS;

    /**
     * Text for an API date, for example "3 hours ago" or "March 3, 2017".
     *
     * @param date     the date as the API sends it
     * @param relative true to show a date of the last week as the time since then ("JustNow"
     *                 under a minute), false to always show the day
     * @return the text, or "" when the date cannot be read
     */
    public static String getPrettyFormattedDate(Context context, String date, boolean relative) {
        Date parsed = parse(date, SERVER_DATE_PATTERN);
        if (parsed == null) {
            return "";
        }
        long time = parsed.getTime();
        long now = System.currentTimeMillis();
        if (relative && now - time < RELATIVE_LIMIT) {
            if (now - time < DateUtils.MINUTE_IN_MILLIS) {
                return JUST_NOW;
            }
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getTodaysDate() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Today at midnight.
     */
    public static Date getTodaysDateAsDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /**
     * Reads date with inputPattern and writes it with outputPattern.
     *
     * @return the formatted date, or "" when date cannot be read with inputPattern
     */
    public static String getFormattedDate(String date, String outputPattern, String inputPattern) {
        Date parsed = parse(date, inputPattern);
        if (parsed == null) {
            return "";
        }
        return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(parsed);
    }

    /**
     * Reads date with inputPattern and keeps only what outputPattern holds, so with "yyyy-MM-dd"
     * the result is midnight of that day.
     *
     * @return that date, or the epoch when date cannot be read
     */
    public static Date getFormattedDateAsDate(String date, String outputPattern, String inputPattern) {
        Date parsed = parse(getFormattedDate(date, outputPattern, inputPattern), outputPattern);
        if (parsed == null) {
            return new Date(0);
        }
        return parsed;
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
