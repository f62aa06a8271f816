/*
 * Part of the REST stand-in (see StubServer): what the app's background work sends and reads: the
 * position reports (geo-tracking), the dispatcher's online heartbeat, the JPush registration id and
 * the push history the notification monitor pulls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class BackgroundRoutes {

    private BackgroundRoutes() {
    }

    static void register(StubServer server) {
        // One report of the user's position: one point, or the points kept while offline sent
        // together. Each report is recorded with its user in "geoTracks".
        server.route("POST", "geo-tracking/api/v1/geotrack", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            JsonArray points = body.has("points") && body.get("points").isJsonArray() ? body.getAsJsonArray("points") : null;
            if (points == null || points.size() == 0) {
                throw new StubServer.Failure(400, "no points");
            }
            for (JsonElement point : points) {
                JsonObject p = point.getAsJsonObject();
                if (!p.has("latitude") || !p.has("longitude") || !p.has("timestamp")) {
                    throw new StubServer.Failure(400, "a point needs latitude, longitude and timestamp");
                }
            }
            JsonObject record = body.deepCopy();
            record.add("userId", user.get("userId"));
            server.array("geoTracks").add(record);
            return StubServer.json(new JsonObject());
        });

        // The dispatcher heartbeat: only a dispatcher may report itself online; each one is
        // recorded in "dispatcherOnline".
        server.route("POST", "v1/dispatcher/online", request -> {
            JsonObject user = DispatcherRoutes.dispatcher(server, request);
            JsonObject record = new JsonObject();
            record.add("userId", user.get("userId"));
            record.addProperty("at", System.currentTimeMillis());
            server.array("dispatcherOnline").add(record);
            return StubServer.json(new JsonObject());
        });

        // The device's JPush registration id for the user: one per user in "pushRegistrations".
        server.route("POST", "driver/registerPushId", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            if (!body.has("jPushRegistrationId") || body.get("jPushRegistrationId").getAsString().trim().isEmpty()) {
                throw new StubServer.Failure(400, "jPushRegistrationId is required");
            }
            JsonArray registrations = server.array("pushRegistrations");
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).getAsJsonObject().get("userId").equals(user.get("userId"))) {
                    registrations.remove(i);
                }
            }
            JsonObject record = new JsonObject();
            record.add("userId", user.get("userId"));
            record.add("jPushRegistrationId", body.get("jPushRegistrationId"));
            record.add("phoneType", body.get("phoneType"));
            registrations.add(record);
            return StubServer.json(new JsonObject());
        });

        // The push history ("notifications", in the app's PushPayLoadVO shape). The app's call
        // sends no token, so the whole history is answered; the app keeps the pushes for its driver.
        server.route("GET", "driver/notifications", request -> StubServer.json(server.array("notifications")));
    }
}
