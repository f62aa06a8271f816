/*
 * Part of the REST stand-in (see StubServer): a driver's cases, grouped in the categories the app lists,
 * each with its alert flag (see MonitorRoutes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CaseRoutes {

    /** The category codes of the driver case list, in the order the list shows them. */
    static final String[] CATEGORIES = {"NEW_REQUEST", "PENDING_TO_START", "ON_PROCESS",
            "COMPLETED_PENDING_MEDIA_UPLOAD", "CANCELLED_PENDING_MEDIA_UPLOAD", "CANCELLED"};

    private CaseRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "v3/driver/cases", request -> {
            JsonObject user = server.user(request);
            JsonArray categories = new JsonArray();
            for (String code : CATEGORIES) {
                JsonArray cases = new JsonArray();
                for (JsonElement e : server.array("cases")) {
                    JsonObject c = e.getAsJsonObject();
                    if (isDriverOf(c, user) && code.equals(c.get("caseCategory").getAsString())) {
                        cases.add(MonitorRoutes.withAlert(server, c));
                    }
                }
                JsonObject category = new JsonObject();
                category.addProperty("categoryCode", code);
                category.addProperty("categoryName", code.replace('_', ' '));
                category.addProperty("totalCases", cases.size());
                category.addProperty("isExpendedByDefault", cases.size() > 0);
                category.add("assistanceCaseList", cases);
                categories.add(category);
            }
            JsonObject body = new JsonObject();
            body.add("data", categories);
            body.addProperty("tabIndex", 0);
            return StubServer.json(body);
        });

        server.route("GET", "v3/driver/cases/{caseId}", request -> {
            JsonObject c = driverCase(server, server.user(request), request.params.get("caseId"));
            return StubServer.json(MonitorRoutes.withAlert(server, c));
        });
    }

    /** The case with the id, which must be assigned to the user as its driver; else a 404. */
    static JsonObject driverCase(StubServer server, JsonObject user, String caseId) {
        JsonObject c = server.find("cases", "caseId", caseId);
        if (c == null || !isDriverOf(c, user)) {
            throw new StubServer.Failure(404, "case not found");
        }
        return c;
    }

    /** Whether the case is assigned to the user as its driver. */
    static boolean isDriverOf(JsonObject c, JsonObject user) {
        return c.has("driver") && c.get("driver").isJsonObject()
                && c.getAsJsonObject("driver").get("driverId").getAsLong() == user.get("userId").getAsLong();
    }
}
