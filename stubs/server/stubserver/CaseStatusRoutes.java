/*
 * Part of the REST stand-in (see StubServer): a driver's case steps (accept and start, arrived on
 * spot, repair or loading completed, arrived at delivery, delivered, service over, complete,
 * cancelled by client), the refuse reasons and the rejection of a case, the fault tree and the
 * provider fault chosen for a case. A step moves the stored case on only from the status it
 * follows (the completion from any open status, as the QA screen sends it too); any other status,
 * a case cancelled by AGA included, is refused with the server's invalidStatusTransition key for
 * the case's status. Seed: seed/casestatus.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class CaseStatusRoutes {

    /** The statuses of a case the driver has started and not yet completed. */
    static final List<String> STARTED = Arrays.asList("SERVICE_STARTED", "ARRIVED_ON_SPOT", "REPAIR_COMPLETED",
            "LOADING_COMPLETED", "ARRIVED_AT_DELIVERY_POINT", "DELIVERED", "SERVICE_OVER");

    /** The statuses of a case still open: assigned, accepted or started. */
    static final List<String> OPEN = Arrays.asList("CREATED", "ASSIGNED_TO_DRIVER", "ACCEPTED_BY_DRIVER",
            "SERVICE_STARTED", "ARRIVED_ON_SPOT", "REPAIR_COMPLETED", "LOADING_COMPLETED",
            "ARRIVED_AT_DELIVERY_POINT", "DELIVERED", "SERVICE_OVER");

    private CaseStatusRoutes() {
    }

    static void register(StubServer server) {
        server.route("POST", "driver/acceptAndStartCase", request -> step(server, request, (c, user) -> {
            String status = c.get("caseStatus").getAsString();
            if (status.equals("ASSIGNED_TO_DRIVER") || status.equals("CREATED")) {
                // a driver with a started case accepts a new one on hold
                return hasStartedCase(server, user, c) ? "ACCEPTED_BY_DRIVER" : "SERVICE_STARTED";
            }
            return status.equals("ACCEPTED_BY_DRIVER") ? "SERVICE_STARTED" : null;
        }));
        server.route("POST", "driver/arrivedOnSpotCase", request -> step(server, request,
                (c, user) -> is(c, "SERVICE_STARTED") ? "ARRIVED_ON_SPOT" : null));
        server.route("POST", "driver/repairCompletedCase", request -> step(server, request,
                (c, user) -> is(c, "ARRIVED_ON_SPOT") && !towing(c) ? "REPAIR_COMPLETED" : null));
        server.route("POST", "driver/loadingCompletedCase", request -> step(server, request,
                (c, user) -> is(c, "ARRIVED_ON_SPOT") && towing(c) ? "LOADING_COMPLETED" : null));
        server.route("POST", "driver/arrivedAtDeliveryCase", request -> step(server, request,
                (c, user) -> is(c, "LOADING_COMPLETED") ? "ARRIVED_AT_DELIVERY_POINT" : null));
        server.route("POST", "driver/deliveredCase", request -> step(server, request,
                (c, user) -> is(c, "ARRIVED_AT_DELIVERY_POINT") ? "DELIVERED" : null));
        server.route("POST", "driver/serviceOverCase", request -> step(server, request,
                (c, user) -> is(c, "REPAIR_COMPLETED") || is(c, "DELIVERED") ? "SERVICE_OVER" : null));
        // Completes an open case; a cancelled one stays cancelled, its cancellation photos pending.
        server.route("POST", "v4/driver/completeCase", request -> step(server, request, (c, user) -> {
            if (is(c, "CANCELLED_BY_AGA") || is(c, "CANCELLED_BY_CLIENT")) {
                return c.get("caseStatus").getAsString();
            }
            return OPEN.contains(c.get("caseStatus").getAsString()) ? "COMPLETED" : null;
        }));
        server.route("POST", "driver/cancelledByClient", request -> step(server, request,
                (c, user) -> is(c, "ACCEPTED_BY_DRIVER") || STARTED.contains(c.get("caseStatus").getAsString())
                        ? "CANCELLED_BY_CLIENT" : null));

        // The reasons a driver may give for refusing a case.
        server.route("GET", "driver/getRefuseReason", request -> {
            server.user(request);
            return StubServer.json(server.array("refuseReasons"));
        });

        // Rejects a new (or accepted, not started) case with one of the refuse reasons; a reason
        // that asks for a comment needs one.
        server.route("POST", "driver/rejectCase", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            JsonObject c = driverCase(server, user, body);
            String status = c.get("caseStatus").getAsString();
            String next = status.equals("ASSIGNED_TO_DRIVER") || status.equals("CREATED") ? "REJECTED_BY_DRIVER"
                    : status.equals("ACCEPTED_BY_DRIVER") ? "REFUSED_AFTER_ACCEPTATION" : null;
            if (next == null) {
                return refused(c, "reject");
            }
            JsonObject reason = server.find("refuseReasons", "id", text(body, "driverRefuseReasonId"));
            if (reason == null) {
                throw new StubServer.Failure(400, "A refuse reason is required");
            }
            String comment = text(body, "driverRefuseReasonText");
            boolean needsComment = reason.has("requiredReason") && reason.get("requiredReason").getAsBoolean();
            if (needsComment && (comment == null || comment.trim().isEmpty())) {
                throw new StubServer.Failure(400, "A comment is required for this reason");
            }
            JsonObject refuse = new JsonObject();
            refuse.add("id", reason.get("id"));
            refuse.add("name", reason.get("value"));
            refuse.addProperty("value", needsComment ? comment.trim() : reason.get("value").getAsString());
            c.add("driverRefuseReason", refuse);
            move(c, next, "REJECTED");
            return StubServer.json(new JsonObject());
        });

        // The fault tree of a service type (flat; parentId 0 marks the roots).
        server.route("GET", "driver/getFaultTypes", request -> {
            server.user(request);
            String type = request.query.getOrDefault("serviceType", "");
            JsonArray faults = new JsonArray();
            for (JsonElement e : server.array("faultTypes")) {
                if (e.getAsJsonObject().get("caseType").getAsString().equalsIgnoreCase(type)) {
                    faults.add(e);
                }
            }
            return StubServer.json(faults);
        });

        // The provider fault the driver found on the spot, one of the tree of the case's type.
        server.route("POST", "driver/updateProviderFaultType", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            JsonObject c = driverCase(server, user, body);
            JsonObject fault = server.find("faultTypes", "id", text(body, "providerFaultTypeId"));
            String treeType = towing(c) ? "TOWING" : "RSA";
            if (fault == null || !fault.get("caseType").getAsString().equals(treeType)) {
                throw new StubServer.Failure(400, "Unknown fault type for this case");
            }
            c.add("providerFaultTypeId", fault.get("id"));
            c.add("providerFaultTypeName", fault.get("name"));
            return StubServer.json(new JsonObject());
        });
    }

    /** The status a step leads to from the case's status, or null when it does not follow. */
    interface Rule {
        String next(JsonObject c, JsonObject user);
    }

    /**
     * One status step: the driver's own case moves on when the rule allows it; the location, date
     * and distance sent are recorded with the step and the location becomes the driver's.
     */
    private static StubServer.Reply step(StubServer server, StubServer.Request request, Rule rule) {
        JsonObject user = server.user(request);
        JsonObject body = request.json();
        JsonObject c = driverCase(server, user, body);
        String next = rule.next(c, user);
        if (next == null) {
            return refused(c, request.path.substring(request.path.lastIndexOf('/') + 1));
        }
        JsonObject location = body.has("statusLocation") && body.get("statusLocation").isJsonObject()
                ? body.getAsJsonObject("statusLocation") : null;
        JsonObject driverLocation = null;
        if (location != null && location.has("latitude") && location.has("longitude")) {
            driverLocation = new JsonObject();
            driverLocation.addProperty("latitude", location.get("latitude").getAsDouble());
            driverLocation.addProperty("longitude", location.get("longitude").getAsDouble());
            c.add("driverLocation", driverLocation);
        } else if (!request.path.endsWith("completeCase")) {
            // only the completion (also the QA screen's shortcut) may come without a position
            throw new StubServer.Failure(400, "The status location is required");
        }

        JsonObject entry = new JsonObject();
        entry.addProperty("status", next);
        entry.add("statusDate", body.get("statusDate"));
        entry.add("statusLocation", driverLocation);
        entry.add("driverDistance", body.get("driverDistance"));
        entry.add("driverAddress", body.get("driverAddress"));
        if (body.has("caseSuccess")) {
            entry.add("caseSuccess", body.get("caseSuccess"));
        }
        if (!c.has("statusHistory")) {
            c.add("statusHistory", new JsonArray());
        }
        c.getAsJsonArray("statusHistory").add(entry);

        move(c, next, category(next));
        JsonObject reply = new JsonObject();
        reply.add("caseId", c.get("caseId"));
        reply.addProperty("caseStatus", next);
        return StubServer.json(reply);
    }

    /** The driver list category of a status. */
    private static String category(String status) {
        switch (status) {
            case "ACCEPTED_BY_DRIVER":
                return "PENDING_TO_START";
            case "COMPLETED":
                return "COMPLETED_PENDING_MEDIA_UPLOAD";
            case "CANCELLED_BY_CLIENT":
            case "CANCELLED_BY_AGA":
                return "CANCELLED_PENDING_MEDIA_UPLOAD";
            default:
                return "ON_PROCESS";
        }
    }

    private static void move(JsonObject c, String status, String category) {
        c.addProperty("caseStatus", status);
        c.addProperty("caseCategory", category);
        if (c.has("service") && c.get("service").isJsonObject()) {
            c.getAsJsonObject("service").addProperty("status", status);
        }
    }

    /** The server's answer to a step that does not follow the case's status. */
    private static StubServer.Reply refused(JsonObject c, String step) {
        String status = c.get("caseStatus").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("code", "exception.constants.driver.invalidStatusTransition." + status + ".error.message");
        o.addProperty("message", status.equals("CANCELLED_BY_AGA")
                ? "Case " + c.get("caseNumber").getAsString() + " was cancelled by the call centre"
                : "Case " + c.get("caseNumber").getAsString() + " is " + status + ": " + step + " is not allowed");
        return StubServer.status(400, o);
    }

    /** The case named by the body's caseId, which must be assigned to the user. */
    private static JsonObject driverCase(StubServer server, JsonObject user, JsonObject body) {
        return CaseRoutes.driverCase(server, user, text(body, "caseId"));
    }

    private static boolean hasStartedCase(StubServer server, JsonObject user, JsonObject except) {
        for (JsonElement e : server.array("cases")) {
            JsonObject other = e.getAsJsonObject();
            if (other != except && CaseRoutes.isDriverOf(other, user)
                    && STARTED.contains(other.get("caseStatus").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean is(JsonObject c, String status) {
        return c.get("caseStatus").getAsString().equals(status);
    }

    private static boolean towing(JsonObject c) {
        return c.has("caseType") && c.get("caseType").getAsString().equalsIgnoreCase("TOWING");
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : null;
    }
}
