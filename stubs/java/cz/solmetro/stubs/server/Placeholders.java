package cz.solmetro.stubs.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the vendor's sync server (not available): resolves the date
 * placeholders of the data files against the day the server loads them.
 * <ul>
 * <li>"@today", "@today+2", "@today-7": a date-only value, "yyyyMMdd" (SfaDate)</li>
 * <li>"@today+1T09:30", "@now": a date and time, a JSON number of epoch milliseconds (Date)</li>
 * <li>"@asp:" before either form ("@asp:today-3T10:00"): the ASP.NET string "/Date(ms)/" that
 * a few columns are read with</li>
 * <li>"@@text": the literal string "@text"</li>
 * </ul>
 */
public final class Placeholders {

    private static final Pattern PATTERN =
            Pattern.compile("@(asp:)?(?:(now)|today(?:([+-]\\d+))?(?:T(\\d{1,2}):(\\d{2}))?)");
    private static final DateTimeFormatter SFA_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final LocalDate _today;
    private final long _now;
    private final ZoneId _zone;

    public Placeholders(long now, ZoneId zone) {
        _now = now;
        _zone = zone;
        _today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
    }

    public static String aspDate(long epochMillis) {
        return "/Date(" + epochMillis + ")/";
    }

    public static String sfaDate(long epochMillis, ZoneId zone) {
        return Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate().format(SFA_DATE);
    }

    /**
     * Returns the value with every placeholder string replaced, walking into objects and arrays.
     */
    @SuppressWarnings("unchecked")
    public Object resolve(Object value) {
        if (value instanceof String) {
            return resolveString((String) value);
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                result.put(entry.getKey(), resolve(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                result.add(resolve(item));
            }
            return result;
        }
        return value;
    }

    private Object resolveString(String s) {
        if (s.startsWith("@@")) {
            return s.substring(1);
        }
        if (!s.startsWith("@")) {
            return s;
        }
        Matcher m = PATTERN.matcher(s);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unknown placeholder: " + s);
        }
        boolean asp = m.group(1) != null;
        if (m.group(2) != null) {
            return asp ? aspDate(_now) : (Object) _now;
        }
        LocalDate day = m.group(3) == null ? _today : _today.plusDays(Long.parseLong(m.group(3)));
        if (m.group(4) == null && !asp) {
            return day.format(SFA_DATE);
        }
        LocalTime time = m.group(4) == null
                ? LocalTime.MIDNIGHT
                : LocalTime.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
        long millis = day.atTime(time).atZone(_zone).toInstant().toEpochMilli();
        return asp ? aspDate(millis) : (Object) millis;
    }
}
