/*
 * Part of the REST stand-in (see StubServer): the dispatcher's monitor of the jobs drivers work on,
 * grouped in the driver case list's open categories, and the case alerts ("alerts" in the state:
 * alertId, caseId, type, acknowledgements) summed up for the dispatcher and for the driver of the
 * case, and acknowledged. Seed: seed/centerservice.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class MonitorRoutes {

    /** Alert types of the dispatcher's summary, and those a driver also sees for his own cases. */
    static final List<String> DISPATCHER_ALERTS = Arrays.asList("providerDispatchTimeAlert",
            "technicianNoMoveAlert", "highDelayAlert", "wrongRepairShopAlert");
    static final List<String> DRIVER_ALERTS = Arrays.asList("technicianNoMoveAlert", "highDelayAlert");

    private MonitorRoutes() {
    }

    static void register(StubServer server) {
        // Every job with a driver in an open category, the categories in the driver list's order.
        server.route("GET", "v1/dispatcher/cases/categories", request -> {
            DispatcherRoutes.dispatcher(server, request);
            JsonArray categories = new JsonArray();
            int total = 0;
            for (String code : CaseRoutes.CATEGORIES) {
                if (!DispatcherRoutes.OPEN_CATEGORIES.contains(code)) {
                    continue;
                }
                JsonArray cases = new JsonArray();
                for (JsonElement e : server.array("cases")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("driver") && c.has("caseCategory") && code.equals(c.get("caseCategory").getAsString())) {
                        cases.add(monitorView(server, c));
                    }
                }
                total += cases.size();
                JsonObject category = new JsonObject();
                category.addProperty("categoryId", categories.size() + 1);
                category.addProperty("categoryName", code.replace('_', ' '));
                category.addProperty("totalCases", cases.size());
                category.addProperty("isExpendedByDefault", cases.size() > 0);
                category.add("cases", cases);
                categories.add(category);
            }
            JsonObject body = new JsonObject();
            body.add("data", categories);
            body.addProperty("totalCount", total);
            return StubServer.json(body);
        });

        // A dispatcher gets every alert, a driver the no-move and delay alerts of his own cases.
        server.route("GET", "driver/alert", request -> {
            JsonObject user = server.user(request);
            JsonObject body = new JsonObject();
            if (DispatcherRoutes.hasRole(user, "DISPATCHER")) {
                body.add("dispatcher", summary(server, DISPATCHER_ALERTS, null));
            }
            if (DispatcherRoutes.hasRole(user, "DRIVER")) {
                body.add("driver", summary(server, DRIVER_ALERTS, user));
            }
            return StubServer.json(body);
        });

        // Recorded once per user; only a dispatcher or the case's driver may acknowledge.
        server.route("PUT", "driver/alert/{alertId}/acknowledge", request -> {
            JsonObject user = server.user(request);
            JsonObject alert = server.find("alerts", "alertId", request.params.get("alertId"));
            if (alert == null) {
                throw new StubServer.Failure(404, "alert not found");
            }
            JsonObject c = server.find("cases", "caseId", alert.get("caseId").getAsString());
            if (!DispatcherRoutes.hasRole(user, "DISPATCHER") && (c == null || !CaseRoutes.isDriverOf(c, user))) {
                throw new StubServer.Failure(403, "not an alert of your cases");
            }
            JsonArray acknowledgements = alert.getAsJsonArray("acknowledgements");
            for (JsonElement e : acknowledgements) {
                if (e.getAsJsonObject().get("username").getAsString().equals(user.get("username").getAsString())) {
                    return StubServer.json(new JsonObject());
                }
            }
            JsonObject acknowledgement = new JsonObject();
            acknowledgement.add("username", user.get("username"));
            acknowledgement.addProperty("at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
            acknowledgements.add(acknowledgement);
            return StubServer.json(new JsonObject());
        });
    }

    /** The alerts of the given types, one list per type; only the driver's own cases when driver is given. */
    static JsonObject summary(StubServer server, List<String> types, JsonObject driver) {
        JsonObject summary = new JsonObject();
        for (String type : types) {
            summary.add(type, new JsonArray());
        }
        int total = 0;
        for (JsonElement e : server.array("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            String type = alert.get("type").getAsString();
            JsonObject c = server.find("cases", "caseId", alert.get("caseId").getAsString());
            if (!types.contains(type) || c == null || (driver != null && !CaseRoutes.isDriverOf(c, driver))) {
                continue;
            }
            summary.getAsJsonArray(type).add(driver != null ? withAlert(server, c) : monitorView(server, c));
            total++;
        }
        summary.addProperty("totalAlert", total);
        return summary;
    }

    /** Whether the case has an alert: flagged on the case or named by an alert. */
    static boolean hasAlert(StubServer server, JsonObject c) {
        if (c.has("alert") && c.get("alert").getAsBoolean()) {
            return true;
        }
        for (JsonElement e : server.array("alerts")) {
            if (e.getAsJsonObject().get("caseId").getAsLong() == c.get("caseId").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    /** The case as the app reads it, with its alert flag. */
    static JsonObject withAlert(StubServer server, JsonObject c) {
        JsonObject shown = c.deepCopy();
        shown.addProperty("alert", hasAlert(server, c));
        return shown;
    }

    /** A monitored job: the case in the monitor's shape, with the whole case as "driverCase". */
    static JsonObject monitorView(StubServer server, JsonObject c) {
        JsonObject view = new JsonObject();
        view.addProperty("caseId", c.get("caseId").getAsString());
        view.addProperty("alert", hasAlert(server, c));
        view.add("inCaseNumber", c.get("caseNumber"));
        view.add("exCaseNumber2", c.get("externalCaseNumber2"));
        view.add("time", c.get("receivedDateTime"));
        view.add("scheduleTime", c.get("scheduleTime"));
        view.addProperty("etaMinute", etaMinute(c));
        if (c.has("driver") && c.get("driver").isJsonObject()) {
            JsonObject driver = c.getAsJsonObject("driver");
            JsonObject d = new JsonObject();
            d.add("id", driver.get("driverId"));
            d.addProperty("name", (text(driver, "firstName") + " " + text(driver, "lastName")).trim());
            view.add("driver", d);
        }
        view.add("service", c.get("service"));
        view.add("driverCase", withAlert(server, c));
        view.add("caseCategory", c.get("caseCategory"));
        JsonObject fault = new JsonObject();
        fault.add("name", c.get("faultTypeActualName"));
        view.add("faultTypeActual", fault);
        view.add("geoServiceType", c.get("geoServiceType"));
        return view;
    }

    /** "HH:MM" from the case's receipt to its ETA, or null when either is missing. */
    static String etaMinute(JsonObject c) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            long minutes = (format.parse(text(c, "etaDatetime")).getTime()
                    - format.parse(text(c, "receivedDateTime")).getTime()) / 60000;
            return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
