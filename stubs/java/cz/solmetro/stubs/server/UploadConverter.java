package cz.solmetro.stubs.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the vendor's sync server (not available): turns an uploaded entity
 * (a flexjson bean or an entity's nested Json class, camelCase keys, "class" naming the Java
 * class) into a table row as TableData sends it (PascalCase keys).
 * <p>
 * The upload encodings already match the download ones (UUID and SfaDecimal strings, SfaDate
 * "yyyyMMdd", enum one-character strings, Date epoch milliseconds), except for the columns the
 * client reads as ASP.NET dates ("/Date(ms)/"), which are converted here. Nested objects are
 * dropped; an array of one-character strings (an enum collection) becomes one string.
 */
public final class UploadConverter {

    /** Entity classes whose server table has another name. */
    private static final Map<String, String> TABLE_ALIASES = Map.of(
            "ActivitySfa", "Activity",
            "SettingCore", "Setting",
            "SequenceGeneratorData", "SequenceGenerator");

    /** Columns the client parses with DateUtils.get(Sfa)DateFromAspJson. */
    private static final Set<String> ASP_DATE_COLUMNS = Set.of(
            "Customer.LastVisitDate", "PosIssue.PerformedDate", "BusinessTarget.ValidFrom",
            "BusinessTarget.ValidTo", "BusinessTarget.RequestedDate", "ActivityQuestionnaire.CompletionDate",
            "SkuCatalogue.ValidFrom", "SkuCatalogue.ValidTo", "SkuCatalogue.UpdatedDate",
            "CustomerPos.UpdateDate", "ActivitySku.ExpirationDate", "CustomerSku.UpdateDate",
            "UserDayInfo.Date", "UserDayInfo.BeginTime", "UserDayInfo.EndTime", "UserDayInfo.FirstVisitTime",
            "SkuCatalogueItem.ValidFrom", "SkuCatalogueItem.ValidTo", "Setting.ValueDateTime",
            "Blob.DateCreated");

    private final ZoneId _zone;

    public UploadConverter(ZoneId zone) {
        _zone = zone;
    }

    /**
     * The table named by the entity's "class": the simple class name, for a nested class the
     * outer one, without a trailing "Base"; null when the entity has no class.
     */
    public static String tableOf(Map<String, Object> entity) {
        Object cls = entity.get("class");
        if (!(cls instanceof String) || ((String) cls).isEmpty()) {
            return null;
        }
        String name = (String) cls;
        name = name.substring(name.lastIndexOf('.') + 1);
        int nested = name.indexOf('$');
        if (nested >= 0) {
            name = name.substring(0, nested);
        }
        if (name.endsWith("Base") && name.length() > 4) {
            name = name.substring(0, name.length() - 4);
        }
        return TABLE_ALIASES.getOrDefault(name, name);
    }

    /**
     * The row for the given table. Keys are capitalised and then matched without regard to case
     * (and with an "Is" prefix) against the columns the table already has.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> toRow(String table, Map<String, Object> entity, Set<String> knownColumns) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entity.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("class") || key.isEmpty() || value instanceof Map) {
                continue;
            }
            if (value instanceof List) {
                value = joinCodes((List<Object>) value);
                if (value == null) {
                    continue;
                }
            }
            String column = columnName(key, knownColumns);
            if (ASP_DATE_COLUMNS.contains(table + "." + column)) {
                value = toAspDate(value);
            }
            row.put(column, value);
        }
        return row;
    }

    static String columnName(String key, Set<String> knownColumns) {
        String pascal = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (String column : knownColumns) {
            if (column.equalsIgnoreCase(pascal)) {
                return column;
            }
        }
        for (String column : knownColumns) {
            if (column.equalsIgnoreCase("Is" + pascal)) {
                return column;
            }
        }
        return pascal;
    }

    private static String joinCodes(List<Object> list) {
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            if (!(item instanceof String) || ((String) item).length() != 1) {
                return null;
            }
            sb.append(item);
        }
        return sb.toString();
    }

    private Object toAspDate(Object value) {
        if (value instanceof Number) {
            return Placeholders.aspDate(((Number) value).longValue());
        }
        if (value instanceof String && ((String) value).matches("\\d{8}")) {
            LocalDate day = LocalDate.parse((String) value, DateTimeFormatter.BASIC_ISO_DATE);
            return Placeholders.aspDate(day.atStartOfDay(_zone).toInstant().toEpochMilli());
        }
        return value;
    }

    /** The value of a key of an uploaded entity, whatever the case of its first letter. */
    public static Object get(Map<String, Object> entity, String key) {
        if (entity.containsKey(key)) {
            return entity.get(key);
        }
        for (Map.Entry<String, Object> entry : entity.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.ROOT).equals(key.toLowerCase(Locale.ROOT))) {
                return entry.getValue();
            }
        }
        return null;
    }
}
