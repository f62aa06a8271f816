/*
 * Part of the REST stand-in (see StubServer): a case's WELMEREL steps, kept in "welmerel" objects
 * {caseId, status, answers, bdSignatures, rdSignatures, companyName, pdfVersion}. A case with none
 * has not started its inspection. The status moves as the steps arrive: the inspection answers
 * (NOT_STARTED to BD_INSPECTION_SUBMITTED), the breakdown signatures (to BD_COMPLETED), the repair
 * signatures (to RD_COMPLETED).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class WelmerelRoutes {

    /** The error key the app reads from a 422 when the case's signatures are already in. */
    static final String SIGNATURE_DUPLICATE = "exception.constants.welmerel.signature.duplicate.case.error.message";

    private WelmerelRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "driver/welmerel/{caseId}", request -> {
            JsonObject c = driverCase(server, request, request.params.get("caseId"));
            JsonObject body = new JsonObject();
            body.add("caseId", c.get("caseId"));
            body.addProperty("status", status(server, c));
            return StubServer.json(body);
        });

        // The inspection answers; taken again until the case is signed.
        server.route("POST", "driver/welmerel/answer/bd", request -> {
            JsonObject answers = request.json();
            JsonObject c = driverCase(server, request, answers.has("caseId") ? answers.get("caseId").getAsString() : null);
            String status = status(server, c);
            if (!status.equals("NOT_STARTED") && !status.equals("BD_INSPECTION_SUBMITTED")) {
                throw new StubServer.Failure(422, "the inspection of case " + c.get("caseId") + " is already signed");
            }
            JsonObject welmerel = welmerel(server, c);
            welmerel.add("answers", answers);
            welmerel.addProperty("status", "BD_INSPECTION_SUBMITTED");
            return StubServer.json(new JsonObject());
        });

        server.route("GET", "driver/welmerel/answer/bd/{caseId}", request -> {
            JsonObject c = driverCase(server, request, request.params.get("caseId"));
            JsonObject welmerel = server.find("welmerel", "caseId", c.get("caseId").getAsString());
            if (welmerel == null || !welmerel.has("answers")) {
                throw new StubServer.Failure(404, "no inspection for case " + c.get("caseId"));
            }
            return StubServer.json(welmerel.get("answers"));
        });

        // The breakdown signatures (customer, unless refused, and driver), once the inspection is in.
        server.route("POST", "driver/welmerel/signature", request -> {
            JsonObject body = request.json();
            JsonObject c = driverCase(server, request, body.has("caseId") ? body.get("caseId").getAsString() : null);
            JsonObject welmerel = welmerel(server, c);
            String status = status(server, c);
            if (status.equals("BD_COMPLETED") || status.equals("RD_COMPLETED")) {
                return PhotoRoutes.keyError(SIGNATURE_DUPLICATE);
            }
            if (status.equals("NOT_STARTED")) {
                throw new StubServer.Failure(422, "the inspection of case " + c.get("caseId") + " is not submitted");
            }
            welmerel.add("bdSignatures", signatures(body, "BD_DRIVER_SIGNATURE", "BD_CUSTOMER_SIGNATURE"));
            welmerel.addProperty("status", "BD_COMPLETED");
            return StubServer.json(new JsonObject());
        });

        // The repair-shop signatures (repair shop, unless refused, and driver) with the shop's name.
        server.route("POST", "driver/welmerel/rd", request -> {
            JsonObject body = request.json();
            JsonObject c = driverCase(server, request, body.has("caseId") ? body.get("caseId").getAsString() : null);
            JsonObject welmerel = welmerel(server, c);
            if (status(server, c).equals("RD_COMPLETED")) {
                return PhotoRoutes.keyError(SIGNATURE_DUPLICATE);
            }
            welmerel.add("rdSignatures", signatures(body, "RD_DRIVER_SIGNATURE", "RD_REPAIR_SHOP_SIGNATURE"));
            welmerel.add("companyName", body.get("companyName"));
            welmerel.addProperty("status", "RD_COMPLETED");
            return StubServer.json(new JsonObject());
        });

        // The signed document is built again from what the case holds.
        server.route("PUT", "driver/welmerel/regenerate/pdf/{caseId}", request -> {
            JsonObject c = driverCase(server, request, request.params.get("caseId"));
            String status = status(server, c);
            if (!status.equals("BD_COMPLETED") && !status.equals("RD_COMPLETED")) {
                throw new StubServer.Failure(422, "case " + c.get("caseId") + " has no signed document");
            }
            JsonObject welmerel = welmerel(server, c);
            int version = welmerel.has("pdfVersion") ? welmerel.get("pdfVersion").getAsInt() : 1;
            welmerel.addProperty("pdfVersion", version + 1);
            JsonObject reply = new JsonObject();
            reply.add("caseId", c.get("caseId"));
            reply.add("pdfVersion", welmerel.get("pdfVersion"));
            return StubServer.json(reply);
        });
    }

    /** The case the signed-in driver holds; another driver's or an unknown case is a 404. */
    private static JsonObject driverCase(StubServer server, StubServer.Request request, String caseId) {
        return CaseRoutes.driverCase(server, server.user(request), caseId);
    }

    private static String status(StubServer server, JsonObject c) {
        JsonObject welmerel = server.find("welmerel", "caseId", c.get("caseId").getAsString());
        return welmerel == null ? "NOT_STARTED" : welmerel.get("status").getAsString();
    }

    /** The case's record, made when its first step arrives. */
    private static JsonObject welmerel(StubServer server, JsonObject c) {
        JsonObject welmerel = server.find("welmerel", "caseId", c.get("caseId").getAsString());
        if (welmerel == null) {
            welmerel = new JsonObject();
            welmerel.add("caseId", c.get("caseId"));
            welmerel.addProperty("status", "NOT_STARTED");
            server.array("welmerel").add(welmerel);
        }
        return welmerel;
    }

    /**
     * The request's signatures, each a JPEG in base64 under one of the step's two keys; the
     * driver's is required, the other party's may be left out (refused).
     */
    private static JsonArray signatures(JsonObject body, String driverKey, String otherKey) {
        JsonArray stored = new JsonArray();
        boolean driverSigned = false;
        for (JsonElement e : body.has("signatures") ? body.getAsJsonArray("signatures") : new JsonArray()) {
            JsonObject signature = e.getAsJsonObject();
            String key = signature.get("signatureKey").getAsString();
            if (!key.equals(driverKey) && !key.equals(otherKey)) {
                throw new StubServer.Failure(400, "unknown signature " + key);
            }
            byte[] image = Base64.getMimeDecoder().decode(signature.get("base64").getAsString());
            if (image.length < 2 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
                throw new StubServer.Failure(400, key + " is not a JPEG");
            }
            driverSigned |= key.equals(driverKey);
            stored.add(signature);
        }
        if (!driverSigned) {
            throw new StubServer.Failure(400, driverKey + " is missing");
        }
        return stored;
    }
}
