/*
 * Part of the REST stand-in (see StubServer): OAuth tokens for the app and its users.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(StubServer server) {
        // client_credentials without a user: the app's own token; with username and password: that
        // user's session even while the account must change its password; password: a user login.
        server.route("POST", "oauth/token", request -> {
            // The token request arrives as form fields, not JSON, so every value below is read as
            // a string or is null when absent.
            Map<String, String> form = request.form();
            String grant = form.getOrDefault("grant_type", "");
            String username = form.get("username");
            // The app token is a random "client-" id with a fixed 3600-second lifetime; it ignores
            // tokenLifetime and is not added to "sessions".
            if ("client_credentials".equals(grant) && username == null) {
                JsonObject token = new JsonObject();
                token.addProperty("access_token", "client-" + UUID.randomUUID());
                token.addProperty("token_type", "bearer");
                token.addProperty("expires_in", 3600);
                return StubServer.json(token);
            }
            // A client_credentials request that carries a username falls through to here and is
            // checked like a password login.
            if (!"password".equals(grant) && !"client_credentials".equals(grant)) {
                throw new StubServer.Failure(400, "unsupported grant type");
            }
            JsonObject user = username == null ? null : server.find("users", "username", username);
            // A missing username, an unknown user and a wrong or missing password all give the
            // same 400, so the reply does not reveal which one failed.
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                throw new StubServer.Failure(400, "invalid username or password");
            }
            // The disabled check runs only after the password matches, so a wrong password on a
            // disabled account still gets 400 rather than 423.
            if (user.has("disabled") && user.get("disabled").getAsBoolean()) {
                throw new StubServer.Failure(423, "account disabled");
            }
            // Only the password grant is blocked with 418; the client_credentials login gets a
            // session, and driver/changePassword can then use it.
            if ("password".equals(grant) && user.has("mustChangePassword") && user.get("mustChangePassword").getAsBoolean()) {
                throw new StubServer.Failure(418, "password must be changed");
            }
            return StubServer.json(session(server, user));
        });
    }

    /** A new token for the user, recorded in "sessions", in the LoginSession shape the app reads. */
    static JsonObject session(StubServer server, JsonObject user) {
        String token = UUID.randomUUID().toString();
        // Uses the state's tokenLifetime when set, else 3600 seconds.
        int expiresIn = server.state().has("tokenLifetime") ? server.state().get("tokenLifetime").getAsInt() : 3600;
        JsonObject record = new JsonObject();
        record.addProperty("accessToken", token);
        record.addProperty("username", user.get("username").getAsString());
        // Every login appends a new record, and earlier tokens of the same user stay in
        // "sessions".
        server.array("sessions").add(record);

        JsonObject oauthUser = new JsonObject();
        for (String key : new String[] {"firstName", "lastName", "email", "userId", "online"}) {
            if (user.has(key)) {
                oauthUser.add(key, user.get(key));
            }
        }
        oauthUser.addProperty("serverDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray roles = new JsonArray();
        for (JsonElement role : user.getAsJsonArray("roles")) {
            roles.add(role);
        }
        oauthUser.add("authorities", roles);

        JsonObject session = new JsonObject();
        session.addProperty("access_token", token);
        session.addProperty("token_type", "bearer");
        session.addProperty("expires_in", expiresIn);
        session.add("oAuth2User", oauthUser);
        // A user who never accepted gets 0, which is below every version driver/acceptPolicy
        // accepts (1 and up).
        session.addProperty("userAcceptPolicy", user.has("acceptedPolicy") ? user.get("acceptedPolicy").getAsInt() : 0);
        session.addProperty("policyVersion", server.state().get("policyVersion").getAsInt());
        // True only when pendingDocuments exists and is non-empty.
        session.addProperty("showDocumentPopup", user.has("pendingDocuments") && user.getAsJsonArray("pendingDocuments").size() > 0);
        return session;
    }
}
