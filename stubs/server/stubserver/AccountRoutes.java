/*
 * Part of the REST stand-in (see StubServer): the user's account after sign-in: password change,
 * privacy-policy acceptance and the release of the driver's truck at login.
 */
package stubserver;

import com.google.gson.JsonObject;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer server) {
        // The signed-in user's own password: the old one must match; the new one is stored, the
        // account no longer has to change it, and a fresh session is answered.
        server.route("POST", "driver/changePassword", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            String username = body.has("username") ? body.get("username").getAsString() : "";
            String oldPassword = body.has("oldPassword") ? body.get("oldPassword").getAsString() : "";
            String newPassword = body.has("newPassword") ? body.get("newPassword").getAsString() : "";
            if (!user.get("username").getAsString().equals(username)) {
                throw new StubServer.Failure(403, "not your account");
            }
            if (!user.get("password").getAsString().equals(oldPassword)) {
                throw new StubServer.Failure(400, "current password is wrong");
            }
            if (newPassword.isEmpty()) {
                throw new StubServer.Failure(400, "new password required");
            }
            user.addProperty("password", newPassword);
            user.addProperty("mustChangePassword", false);
            return StubServer.json(AuthRoutes.session(server, user));
        });

        // Records the policy version the user accepted.
        server.route("POST", "driver/acceptPolicy", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            if (!body.has("driverId") || body.get("driverId").getAsLong() != user.get("userId").getAsLong()) {
                throw new StubServer.Failure(403, "not your account");
            }
            int version = body.has("userAcceptPolicy") ? body.get("userAcceptPolicy").getAsInt() : -1;
            if (version < 1 || version > server.state().get("policyVersion").getAsInt()) {
                throw new StubServer.Failure(400, "unknown policy version " + version);
            }
            user.addProperty("acceptedPolicy", version);
            return StubServer.json(new JsonObject());
        });

        // A driver signing in starts without a truck: the one they held is freed.
        server.route("POST", "driver/unassignTruck", request -> {
            JsonObject user = ProfileRoutes.driver(server, request);
            ProfileRoutes.releaseTruck(server, user.get("userId").getAsLong());
            return StubServer.json(new JsonObject());
        });
    }
}
