/*
 * Part of the REST stand-in (see StubServer): the driver's profile and working hours, the trucks a
 * driver picks from, user info, app settings, the terms documents, the duty status and logout
 * (the QA screen's complete-case is CaseStatusRoutes' v4/driver/completeCase).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

final class ProfileRoutes {

    /** The duty statuses the app sends (api.DriverStatus). */
    static final String[] STATUSES = {"AVAILABLE", "ON_CASE", "ON_BREAK", "UNAVAILABLE"};

    private ProfileRoutes() {
    }

    static void register(StubServer server) {
        // The driver's profile: the user's names and phone with the hours of "driverProfiles".
        server.route("GET", "driver/profile", request -> StubServer.json(profile(server, driver(server, request))));

        // The profile step's save: the fields sent replace the stored ones ({} changes nothing).
        server.route("POST", "driver/finishCase", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            if (body.has("phoneNumber") && body.get("phoneNumber").getAsString().trim().isEmpty()) {
                throw new StubServer.Failure(400, "phone number required");
            }
            String hour = body.has("actualFinishHour") ? body.get("actualFinishHour").getAsString() : null;
            if (hour != null && !hour.isEmpty() && !hour.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                throw new StubServer.Failure(400, "finish hour must be HH:mm");
            }
            if (body.has("phoneNumber")) {
                user.addProperty("phoneNumber", body.get("phoneNumber").getAsString().trim());
            }
            if (hour != null) {
                hours(server, user).addProperty("actualFinishHour", hour);
            }
            return StubServer.json(new JsonObject());
        });

        // Trucks free for the driver (unassigned or already theirs), by plate, a page at a time.
        server.route("GET", "driver/trucks", request -> {
            JsonObject user = driver(server, request);
            String plate = request.query.getOrDefault("plateNumber", "").trim().toLowerCase();
            int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
            int size = server.state().has("truckPageSize") ? server.state().get("truckPageSize").getAsInt() : 10;
            JsonArray free = new JsonArray();
            for (JsonElement e : server.array("trucks")) {
                JsonObject truck = e.getAsJsonObject();
                long driverId = truck.has("driverId") && !truck.get("driverId").isJsonNull() ? truck.get("driverId").getAsLong() : 0;
                if ((driverId == 0 || driverId == user.get("userId").getAsLong())
                        && truck.get("plateNumber").getAsString().toLowerCase().contains(plate)) {
                    free.add(truck);
                }
            }
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(free.size(), (page + 1) * size); i++) {
                content.add(free.get(i));
            }
            JsonObject body = new JsonObject();
            body.add("content", content);
            body.addProperty("size", size);
            body.addProperty("number", page);
            body.addProperty("first", page == 0);
            body.addProperty("last", (page + 1) * size >= free.size());
            body.addProperty("numberOfElements", content.size());
            return StubServer.json(body);
        });

        // Assigns the truck of that plate to the driver, releasing the one they had.
        server.route("POST", "driver/assignTruck", request -> {
            JsonObject user = driver(server, request);
            long userId = user.get("userId").getAsLong();
            String plate = request.json().has("plateNumber") ? request.json().get("plateNumber").getAsString() : "";
            JsonObject truck = server.find("trucks", "plateNumber", plate);
            if (truck == null) {
                throw new StubServer.Failure(404, "truck not found");
            }
            if (truck.has("driverId") && !truck.get("driverId").isJsonNull() && truck.get("driverId").getAsLong() != userId) {
                throw new StubServer.Failure(409, "truck assigned to another driver");
            }
            releaseTruck(server, userId);
            truck.addProperty("driverId", userId);
            JsonObject vo = new JsonObject();
            vo.add("truckId", truck.get("id"));
            for (String key : new String[] {"plateNumber", "modelName", "truckName", "truckTypeId", "truckTypeName", "vinNumber", "providerId"}) {
                if (truck.has(key)) {
                    vo.add(key, truck.get(key));
                }
            }
            vo.addProperty("driverId", userId);
            return StubServer.json(vo);
        });

        // The profile of any signed-in user (the dispatchers' "my profile").
        server.route("GET", "user/info", request -> StubServer.json(profile(server, server.user(request))));

        server.route("GET", "driver/settings", request -> {
            server.user(request);
            return StubServer.json(server.state().get("settings"));
        });

        // The terms documents the user has still to answer.
        server.route("GET", "driver/documents", request -> {
            JsonObject user = server.user(request);
            JsonArray documents = new JsonArray();
            for (JsonElement id : pending(user)) {
                JsonObject document = server.find("termsDocuments", "id", id.getAsString());
                if (document != null) {
                    documents.add(document);
                }
            }
            return StubServer.json(documents);
        });

        // The user's answer to the terms documents: recorded; accepted ones are no longer pending.
        server.route("POST", "driver/submitTerms", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            if (!body.has("userAccepted") || body.get("userAccepted").isJsonNull()) {
                throw new StubServer.Failure(400, "userAccepted required");
            }
            JsonArray ids = body.has("documentIdList") && body.get("documentIdList").isJsonArray()
                    ? body.getAsJsonArray("documentIdList") : new JsonArray();
            JsonObject answer = new JsonObject();
            answer.add("userId", user.get("userId"));
            answer.add("userAccepted", body.get("userAccepted"));
            answer.add("documentIdList", ids);
            server.array("termsAnswers").add(answer);
            if (body.get("userAccepted").getAsBoolean()) {
                JsonArray left = new JsonArray();
                for (JsonElement id : pending(user)) {
                    if (!ids.contains(id)) {
                        left.add(id);
                    }
                }
                user.add("pendingDocuments", left);
            }
            return StubServer.json(new JsonObject());
        });

        server.route("PUT", "driver/status/{status}", request -> {
            JsonObject user = server.user(request);
            String status = request.params.get("status");
            if (!Arrays.asList(STATUSES).contains(status)) {
                throw new StubServer.Failure(400, "unknown status " + status);
            }
            user.addProperty("driverStatus", status);
            return StubServer.json(new JsonObject());
        });

        // Ends the session: the token stops working and the driver is no longer available.
        server.route("POST", "driver/logout", request -> {
            JsonObject user = server.user(request);
            String token = request.header("Authorization").replaceFirst("(?i)^(bearer|basic)\\s+", "").trim();
            server.array("sessions").remove(server.find("sessions", "accessToken", token));
            user.addProperty("driverStatus", "UNAVAILABLE");
            return StubServer.json(new JsonObject());
        });
    }

    /** The signed-in user, who must be a driver. */
    static JsonObject driver(StubServer server, StubServer.Request request) {
        JsonObject user = server.user(request);
        if (!DispatcherRoutes.hasRole(user, "DRIVER")) {
            throw new StubServer.Failure(403, "not a driver");
        }
        return user;
    }

    /** The user's entry in "driverProfiles" (working hours), made empty when missing. */
    static JsonObject hours(StubServer server, JsonObject user) {
        JsonObject hours = server.find("driverProfiles", "userId", user.get("userId").getAsString());
        if (hours == null) {
            hours = new JsonObject();
            hours.add("userId", user.get("userId"));
            server.array("driverProfiles").add(hours);
        }
        return hours;
    }

    /** The ProviderProfileVO the app reads. */
    static JsonObject profile(StubServer server, JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("objectId", user.get("userId"));
        for (String key : new String[] {"firstName", "lastName", "phoneNumber", "driverStatus"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        for (Map.Entry<String, JsonElement> e : hours(server, user).entrySet()) {
            if (!e.getKey().equals("userId")) {
                profile.add(e.getKey(), e.getValue());
            }
        }
        return profile;
    }

    /** Frees the truck the driver holds, if any. */
    static void releaseTruck(StubServer server, long userId) {
        for (JsonElement e : server.array("trucks")) {
            JsonObject truck = e.getAsJsonObject();
            if (truck.has("driverId") && !truck.get("driverId").isJsonNull() && truck.get("driverId").getAsLong() == userId) {
                truck.remove("driverId");
            }
        }
    }

    static JsonArray pending(JsonObject user) {
        return user.has("pendingDocuments") ? user.getAsJsonArray("pendingDocuments") : new JsonArray();
    }
}
