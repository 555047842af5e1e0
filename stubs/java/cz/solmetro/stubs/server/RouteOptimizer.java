package cz.solmetro.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's sync server (not available): the RouteOptimizationRequest.
 * The first stop marked isInitialWaypoint is the start, a second marked one the end; the other
 * stops are ordered nearest neighbour first from the start. Distances are great-circle
 * (haversine) kilometres; durations are the distance at the configured average speed plus each
 * stop's service time in minutes. Time windows are not taken into account.
 */
public final class RouteOptimizer {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final double _averageSpeedKmh;

    public RouteOptimizer(double averageSpeedKmh) {
        _averageSpeedKmh = averageSpeedKmh;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> optimize(Map<String, Object> request) {
        Object route = UploadConverter.get(request, "RouteToOptimize");
        List<Map<String, Object>> items = new ArrayList<>();
        if (route instanceof List) {
            for (Object item : (List<Object>) route) {
                if (item instanceof Map) {
                    items.add((Map<String, Object>) item);
                }
            }
        }
        if (items.isEmpty()) {
            return failure("There are no stops to optimize.");
        }
        List<String> missing = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (number(item, "latitude") == null || number(item, "longitude") == null) {
                Object name = UploadConverter.get(item, "entityName");
                missing.add(name != null ? name.toString() : String.valueOf(UploadConverter.get(item, "id")));
            }
        }
        if (!missing.isEmpty()) {
            return failure("These stops have no coordinates: " + String.join(", ", missing));
        }

        Map<String, Object> start = null;
        Map<String, Object> end = null;
        List<Map<String, Object>> stops = new ArrayList<>();
        for (Map<String, Object> item : items) {
            boolean initial = Boolean.TRUE.equals(UploadConverter.get(item, "isInitialWaypoint"));
            if (initial && start == null) {
                start = item;
            } else if (initial && end == null) {
                end = item;
            } else {
                stops.add(item);
            }
        }
        if (start == null) {
            start = stops.remove(0);
        }

        List<Map<String, Object>> optimized = new ArrayList<>();
        optimized.add(start);
        List<Map<String, Object>> left = new ArrayList<>(stops);
        Map<String, Object> current = start;
        while (!left.isEmpty()) {
            Map<String, Object> nearest = left.get(0);
            for (Map<String, Object> candidate : left) {
                if (distanceKm(current, candidate) < distanceKm(current, nearest)) {
                    nearest = candidate;
                }
            }
            optimized.add(nearest);
            left.remove(nearest);
            current = nearest;
        }
        if (end != null) {
            optimized.add(end);
        }

        double originalKm = routeKm(items);
        double optimizedKm = routeKm(optimized);
        double serviceHours = 0;
        for (Map<String, Object> item : items) {
            Double minutes = number(item, "serviceTime");
            serviceHours += minutes == null ? 0 : minutes / 60.0;
        }

        List<Object> result = new ArrayList<>();
        Map<String, Object> previous = null;
        for (int i = 0; i < optimized.size(); i++) {
            Map<String, Object> item = optimized.get(i);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Id", UploadConverter.get(item, "id"));
            out.put("EntityName", UploadConverter.get(item, "entityName"));
            out.put("Latitude", number(item, "latitude"));
            out.put("Longitude", number(item, "longitude"));
            out.put("Order", (long) i);
            out.put("DistanceFromPreviousKm", round(previous == null ? 0 : distanceKm(previous, item), 3));
            result.add(out);
            previous = item;
        }

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("State", "S");
        response.put("ResultMessage", String.format(Locale.ROOT,
                "%d stops ordered nearest first: %.1f km instead of %.1f km.", optimized.size(), optimizedKm, originalKm));
        response.put("DistanceKm", round(optimizedKm, 3));
        response.put("OriginalDistanceKm", round(originalKm, 3));
        response.put("DurationHours", round(optimizedKm / _averageSpeedKmh + serviceHours, 4));
        response.put("OriginalDurationHours", round(originalKm / _averageSpeedKmh + serviceHours, 4));
        response.put("OptimizedRoute", result);
        return response;
    }

    public static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double distanceKm(Map<String, Object> a, Map<String, Object> b) {
        return haversineKm(number(a, "latitude"), number(a, "longitude"), number(b, "latitude"), number(b, "longitude"));
    }

    private static double routeKm(List<Map<String, Object>> route) {
        double km = 0;
        for (int i = 1; i < route.size(); i++) {
            km += distanceKm(route.get(i - 1), route.get(i));
        }
        return km;
    }

    private static Double number(Map<String, Object> item, String key) {
        Object value = UploadConverter.get(item, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    private static BigDecimal round(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("State", "F");
        response.put("ResultMessage", message);
        response.put("DistanceKm", null);
        response.put("OriginalDistanceKm", null);
        response.put("DurationHours", null);
        response.put("OriginalDurationHours", null);
        response.put("OptimizedRoute", new ArrayList<>());
        return response;
    }
}
