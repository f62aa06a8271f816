/*
 * Part of the REST stand-in (see StubServer): the dispatcher's side of cases. The cases to dispatch
 * page by page, accepting or refusing an offered case, the drivers that can take a case (users with
 * the DRIVER role and a known position) and assigning or reassigning a case to a driver or to the
 * dispatcher. Seed: seed/dispatcher.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DispatcherRoutes {

    static final int PAGE_SIZE = 5;

    /** Case status of a case waiting for the dispatcher, and the status text the dispatch list shows. */
    static final Map<String, String> DISPATCH_STATUS = new LinkedHashMap<>();

    static {
        DISPATCH_STATUS.put("CREATED", "RECEIVED");
        DISPATCH_STATUS.put("ACCEPTED", "ACCEPTED");
        DISPATCH_STATUS.put("REJECTED_BY_DRIVER", "Rejected by driver");
        DISPATCH_STATUS.put("DD_DRIVER_TIMEOUT", "Driver Timeout");
    }

    /** Statuses at which the driver may be replaced; the second list only with a warning. */
    static final List<String> REASSIGN = Arrays.asList("ASSIGNED_TO_DRIVER", "ACCEPTED_BY_DRIVER");
    static final List<String> REASSIGN_WITH_WARNING = Arrays.asList("SERVICE_STARTED", "ARRIVED_ON_SPOT");

    /** Driver case list categories of a case the driver still works on. */
    static final List<String> OPEN_CATEGORIES = Arrays.asList("NEW_REQUEST", "PENDING_TO_START", "ON_PROCESS");

    /** Speed used for a driver's ETA to the breakdown. */
    static final double KM_PER_HOUR = 40;

    private DispatcherRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "v1/dispatcher/cases", request -> {
            dispatcher(server, request);
            int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : server.array("cases")) {
                if (isToDispatch(e.getAsJsonObject())) {
                    all.add(e.getAsJsonObject());
                }
            }
            all.sort(Comparator.comparingLong(c -> c.get("caseId").getAsLong()));
            JsonArray content = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
                content.add(dispatchView(all.get(i)));
            }
            JsonObject body = new JsonObject();
            body.add("content", content);
            body.addProperty("page", page);
            body.addProperty("size", PAGE_SIZE);
            body.addProperty("last", (page + 1) * PAGE_SIZE >= all.size());
            body.addProperty("totalElements", all.size());
            return StubServer.json(body);
        });

        server.route("GET", "v1/dispatcher/refuse-reasons", request -> {
            dispatcher(server, request);
            return StubServer.json(server.array("dispatcherRefuseReasons"));
        });

        // Only a new offer can be refused, with one of the reasons (described when the reason asks
        // for it); the case then leaves the dispatch list.
        server.route("POST", "v1/dispatcher/cases/{caseId}/refusal", request -> {
            JsonObject user = dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            if (!"CREATED".equals(status(c)) || c.has("driver")) {
                throw new StubServer.Failure(409, "only a new case can be refused");
            }
            JsonObject body = request.json();
            String reasonId = body.has("refusalReasonId") ? body.get("refusalReasonId").getAsString() : "";
            JsonObject reason = server.find("dispatcherRefuseReasons", "id", reasonId);
            if (reason == null) {
                throw new StubServer.Failure(400, "a refusal reason is required");
            }
            String text = body.has("otherRefusalReason") && !body.get("otherRefusalReason").isJsonNull()
                    ? body.get("otherRefusalReason").getAsString().trim() : "";
            if (reason.get("requiredReason").getAsBoolean() && text.isEmpty()) {
                throw new StubServer.Failure(400, "the refusal reason must be described");
            }
            JsonObject refusal = new JsonObject();
            refusal.addProperty("refusalReasonId", reason.get("id").getAsInt());
            refusal.addProperty("otherRefusalReason", text);
            refusal.addProperty("refusedBy", user.get("userId").getAsLong());
            c.add("refusal", refusal);
            setStatus(c, "REFUSED");
            return StubServer.json(new JsonObject());
        });

        // A new offer is accepted, with the reminder the dispatcher chose for a scheduled case.
        server.route("POST", "v1/dispatcher/cases/{caseId}/accept", request -> {
            dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            if (!"CREATED".equals(status(c)) || c.has("driver")) {
                throw new StubServer.Failure(409, "the case is already " + status(c));
            }
            JsonObject body = request.json();
            if (body.has("reminder") && body.get("reminder").isJsonObject()) {
                JsonObject reminder = body.getAsJsonObject("reminder");
                boolean notRequired = reminder.has("notRequired") && reminder.get("notRequired").getAsBoolean();
                if (!notRequired && (!reminder.has("reminderTime") || reminder.get("reminderTime").getAsInt() <= 0)) {
                    throw new StubServer.Failure(400, "the reminder time must be positive");
                }
                c.add("reminder", reminder);
            }
            setStatus(c, "ACCEPTED");
            return StubServer.json(new JsonObject());
        });

        server.route("GET", "v1/dispatcher/drivers/{caseId}", request -> {
            dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            List<JsonObject> drivers = new ArrayList<>();
            for (JsonElement e : server.array("users")) {
                JsonObject u = e.getAsJsonObject();
                if (hasRole(u, "DRIVER") && u.has("location") && u.get("location").isJsonObject()) {
                    drivers.add(driverView(server, u, c));
                }
            }
            drivers.sort(Comparator.comparingInt(d -> {
                int m = d.get("distanceInMeters").getAsInt();
                return m < 0 ? Integer.MAX_VALUE : m;
            }));
            JsonArray list = new JsonArray();
            drivers.forEach(list::add);
            return StubServer.json(list);
        });

        // 422 when the case's driver may not be replaced (no driver, or the job is too far along).
        server.route("GET", "v1/dispatcher/cases/{caseId}/driver-assignment/validation", request -> {
            dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            JsonObject body = new JsonObject();
            body.addProperty("isAllowWarning", checkReassignable(c));
            return StubServer.json(body);
        });

        // The dispatcher takes the case: a first assignment or a reassignment, whichever the case needs
        // (the app uses both verbs for both); the position sent becomes the dispatcher's position.
        for (String method : new String[] {"POST", "PUT"}) {
            server.route(method, "v1/dispatcher/cases/{caseId}/driver-assignment/self", request -> {
                JsonObject user = dispatcher(server, request);
                if (!hasRole(user, "DRIVER")) {
                    throw new StubServer.Failure(403, "only a dispatcher who is also a driver can take a case");
                }
                JsonObject c = caseOf(server, request);
                JsonObject body = request.json();
                if (body.has("statusLocation") && body.get("statusLocation").isJsonObject()) {
                    JsonObject at = body.getAsJsonObject("statusLocation");
                    JsonObject location = new JsonObject();
                    location.addProperty("latitude", Double.parseDouble(at.get("latitude").getAsString()));
                    location.addProperty("longitude", Double.parseDouble(at.get("longitude").getAsString()));
                    user.add("location", location);
                    c.add("assignmentLocation", location);
                }
                assign(c, user, user, !c.has("driver"));
                return StubServer.json(new JsonObject());
            });
        }

        // POST assigns a case that has no driver, PUT replaces the driver.
        server.route("POST", "v1/dispatcher/cases/{caseId}/driver-assignment/{driverId}", request -> {
            JsonObject user = dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            if (c.has("driver")) {
                throw new StubServer.Failure(409, "the case already has a driver");
            }
            assign(c, driverOf(server, request), user, true);
            return StubServer.json(new JsonObject());
        });

        server.route("PUT", "v1/dispatcher/cases/{caseId}/driver-assignment/{driverId}", request -> {
            JsonObject user = dispatcher(server, request);
            JsonObject c = caseOf(server, request);
            if (!c.has("driver")) {
                throw new StubServer.Failure(409, "the case has no driver to replace");
            }
            assign(c, driverOf(server, request), user, false);
            return StubServer.json(new JsonObject());
        });

        server.route("GET", "v1/dispatcher/cases/{caseId}", request -> {
            dispatcher(server, request);
            return StubServer.json(caseOf(server, request));
        });
    }

    /** The signed-in user, who must be a dispatcher. */
    static JsonObject dispatcher(StubServer server, StubServer.Request request) {
        JsonObject user = server.user(request);
        if (!hasRole(user, "DISPATCHER")) {
            throw new StubServer.Failure(403, "not a dispatcher");
        }
        return user;
    }

    static boolean hasRole(JsonObject user, String role) {
        for (JsonElement r : user.getAsJsonArray("roles")) {
            if (role.equals(r.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static JsonObject caseOf(StubServer server, StubServer.Request request) {
        JsonObject c = server.find("cases", "caseId", request.params.get("caseId"));
        if (c == null) {
            throw new StubServer.Failure(404, "case not found");
        }
        return c;
    }

    static JsonObject driverOf(StubServer server, StubServer.Request request) {
        JsonObject driver = server.find("users", "userId", request.params.get("driverId"));
        if (driver == null || !hasRole(driver, "DRIVER")) {
            throw new StubServer.Failure(404, "driver not found");
        }
        return driver;
    }

    static String status(JsonObject c) {
        return c.has("caseStatus") ? c.get("caseStatus").getAsString() : "";
    }

    static void setStatus(JsonObject c, String status) {
        c.addProperty("caseStatus", status);
        if (c.has("service") && c.get("service").isJsonObject()) {
            c.getAsJsonObject("service").addProperty("status", status);
        }
    }

    /** A case waiting for the dispatcher: offered, accepted without a driver, or back from a driver. */
    static boolean isToDispatch(JsonObject c) {
        return DISPATCH_STATUS.containsKey(status(c)) && !c.has("driver");
    }

    /** The dispatch list's view of a case: its dispatch category and the status text of the list. */
    static JsonObject dispatchView(JsonObject c) {
        JsonObject view = c.deepCopy();
        view.add("caseCategory", c.get("dispatchCategory"));
        if (view.has("service") && view.get("service").isJsonObject()) {
            view.getAsJsonObject("service").addProperty("status", DISPATCH_STATUS.get(status(c)));
        }
        return view;
    }

    /**
     * Whether replacing the driver needs a warning; a 422 when the driver may not be replaced.
     */
    static boolean checkReassignable(JsonObject c) {
        if (!c.has("driver")) {
            throw new StubServer.Failure(422, "the case has no driver to replace");
        }
        if (REASSIGN.contains(status(c))) {
            return false;
        }
        if (REASSIGN_WITH_WARNING.contains(status(c))) {
            return true;
        }
        throw new StubServer.Failure(422, "reassignment is not allowed at status " + status(c));
    }

    /**
     * Gives the case to the driver: a first assignment needs a case the provider has accepted (or a
     * driver gave back), a reassignment one whose driver may be replaced by another. Another driver
     * gets it as a new request; a dispatcher taking it himself has accepted it.
     */
    static void assign(JsonObject c, JsonObject driver, JsonObject by, boolean first) {
        if (first) {
            if (!isToDispatch(c) || "CREATED".equals(status(c))) {
                throw new StubServer.Failure(409, "the case must be accepted before a driver is assigned");
            }
        } else {
            checkReassignable(c);
            if (c.getAsJsonObject("driver").get("driverId").getAsLong() == driver.get("userId").getAsLong()) {
                throw new StubServer.Failure(409, "the case is already assigned to this driver");
            }
        }
        JsonObject assigned = new JsonObject();
        assigned.addProperty("driverId", driver.get("userId").getAsLong());
        for (String key : new String[] {"firstName", "lastName", "phoneNumber"}) {
            if (driver.has(key)) {
                assigned.add(key, driver.get(key));
            }
        }
        c.add("driver", assigned);
        c.addProperty("assignedBy", by.get("userId").getAsLong());
        boolean self = by == driver;
        c.addProperty("caseCategory", self ? "ON_PROCESS" : "NEW_REQUEST");
        setStatus(c, self ? "ACCEPTED_BY_DRIVER" : "ASSIGNED_TO_DRIVER");
    }

    /** A driver row of the driver list: position, distance and ETA to the breakdown, duty status. */
    static JsonObject driverView(StubServer server, JsonObject u, JsonObject c) {
        JsonObject location = u.getAsJsonObject("location");
        int meters = -1;
        if (c.has("breakdownLocationActual") && c.getAsJsonObject("breakdownLocationActual").has("location")) {
            JsonObject at = c.getAsJsonObject("breakdownLocationActual").getAsJsonObject("location");
            meters = (int) Math.round(distance(location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble(),
                    at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()));
        }
        JsonObject d = new JsonObject();
        d.addProperty("driverId", u.get("userId").getAsLong());
        d.addProperty("driverName", u.get("firstName").getAsString() + " " + u.get("lastName").getAsString());
        d.add("truckPlateNumber", u.get("truckPlateNumber"));
        d.addProperty("distanceInMeters", meters);
        d.addProperty("etaInMinute", meters < 0 ? "" : String.valueOf(Math.round(meters / 1000.0 / KM_PER_HOUR * 60)));
        d.add("driverLocation", location);
        d.addProperty("driverStatus", driverStatus(server, u));
        return d;
    }

    /** ON_BREAK and UNAVAILABLE as the driver set them; otherwise ON_CASE while a case is open. */
    static String driverStatus(StubServer server, JsonObject u) {
        String stored = u.has("driverStatus") ? u.get("driverStatus").getAsString() : "AVAILABLE";
        if ("ON_BREAK".equals(stored) || "UNAVAILABLE".equals(stored)) {
            return stored;
        }
        for (JsonElement e : server.array("cases")) {
            JsonObject c = e.getAsJsonObject();
            if (CaseRoutes.isDriverOf(c, u) && c.has("caseCategory")
                    && OPEN_CATEGORIES.contains(c.get("caseCategory").getAsString())) {
                return "ON_CASE";
            }
        }
        return "AVAILABLE";
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
