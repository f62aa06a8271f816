/*
 * Part of the REST stand-in (see StubServer): a case's WELMEREL inspection status, kept in
 * "welmerel" objects {caseId, status}; a case with none has not started its inspection.
 */
package stubserver;

import com.google.gson.JsonObject;

final class WelmerelRoutes {

    private WelmerelRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "driver/welmerel/{caseId}", request -> {
            JsonObject user = server.user(request);
            String caseId = request.params.get("caseId");
            JsonObject c = server.find("cases", "caseId", caseId);
            if (c == null || !CaseRoutes.isDriverOf(c, user)) {
                throw new StubServer.Failure(404, "case not found");
            }
            JsonObject body = new JsonObject();
            body.add("caseId", c.get("caseId"));
            JsonObject welmerel = server.find("welmerel", "caseId", caseId);
            body.addProperty("status", welmerel == null ? "NOT_STARTED" : welmerel.get("status").getAsString());
            return StubServer.json(body);
        });
    }
}
