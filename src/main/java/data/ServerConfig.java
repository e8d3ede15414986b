package data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The parts of the last login reply (or of its cached copy) that the screens read.
 */
public final class ServerConfig {
    /**
     * "Settings": app version, update and message fields, and the links opened by key.
     */
    public static JSONObject settings;

    /**
     * "Services": service name → country code → array of servers.
     */
    public static JSONObject services;

    /**
     * "User": Status, FirstLogin, ExpiryDate.
     */
    public static JSONObject user;

    private static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
    }

    /**
     * Whole days from now to the user's ExpiryDate, truncated toward zero. A missing or unreadable
     * date throws ParseException.
     */
    public static long getRemainingDays() throws ParseException {
        Date expiry = parseDate(user.optString("ExpiryDate"));
        return TimeUnit.DAYS.convert(expiry.getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Shows a server date in the given locale. Text that is not a date is returned unchanged.
     */
    public static String formatDate(String date, Locale locale) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(parseDate(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
