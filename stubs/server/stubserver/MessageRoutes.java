/*
 * Part of the REST stand-in (see StubServer): the message centre's documents, grouped by type,
 * with each user's read state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class MessageRoutes {

    /** The document types, in the order the groups are sent. */
    static final String[] TYPES = {"GENERAL", "FINANCIAL", "WALLET"};

    /** The error code the app reads as "document not found". */
    static final String NOT_FOUND = "exception.constants.driver.document.Not.Found.message";

    private MessageRoutes() {
    }

    static void register(StubServer server) {
        // The user's messages ("messages" whose userIds, when given, name them) in one group a
        // type, each marked read or not for this user.
        server.route("GET", "document", request -> {
            JsonObject user = server.user(request);
            JsonArray contents = new JsonArray();
            int total = 0;
            int unread = 0;
            for (String type : TYPES) {
                JsonArray documents = new JsonArray();
                int typeUnread = 0;
                for (JsonElement e : server.array("messages")) {
                    JsonObject message = e.getAsJsonObject();
                    if (type.equals(message.get("documentType").getAsString()) && isFor(message, user)) {
                        JsonObject document = message.deepCopy();
                        document.remove("documentType");
                        document.remove("userIds");
                        document.remove("readBy");
                        boolean read = isReadBy(message, user);
                        document.addProperty("userRead", read);
                        documents.add(document);
                        typeUnread += read ? 0 : 1;
                    }
                }
                if (documents.size() == 0) {
                    continue;
                }
                JsonObject content = new JsonObject();
                content.addProperty("documentType", type);
                content.add("documents", documents);
                content.addProperty("totalDocument", documents.size());
                content.addProperty("totalRead", documents.size() - typeUnread);
                content.addProperty("totalUnread", typeUnread);
                contents.add(content);
                total += documents.size();
                unread += typeUnread;
            }
            JsonObject body = new JsonObject();
            body.add("contents", contents);
            body.addProperty("totalDocument", total);
            body.addProperty("totalRead", total - unread);
            body.addProperty("totalUnread", unread);
            return StubServer.json(body);
        });

        // Marks the listed messages read for the user; an id that is not theirs answers the 422
        // and marks none.
        server.route("POST", "document/read/all", request -> {
            JsonObject user = server.user(request);
            JsonObject body = request.json();
            JsonArray ids = body.has("documentIds") && body.get("documentIds").isJsonArray()
                    ? body.getAsJsonArray("documentIds") : new JsonArray();
            for (JsonElement id : ids) {
                if (message(server, user, id.getAsString()) == null) {
                    return notFound(id.getAsString());
                }
            }
            for (JsonElement id : ids) {
                markRead(message(server, user, id.getAsString()), user);
            }
            return StubServer.json(new JsonObject());
        });

        server.route("POST", "document/read/{documentId}", request -> {
            JsonObject user = server.user(request);
            JsonObject message = message(server, user, request.params.get("documentId"));
            if (message == null) {
                return notFound(request.params.get("documentId"));
            }
            markRead(message, user);
            return StubServer.json(new JsonObject());
        });
    }

    /** The user's message of that id, or null. */
    static JsonObject message(StubServer server, JsonObject user, String id) {
        JsonObject message = server.find("messages", "id", id);
        return message == null || !isFor(message, user) ? null : message;
    }

    /** The 422 the app reads as "document not found". */
    static StubServer.Reply notFound(String id) {
        JsonObject error = new JsonObject();
        error.addProperty("status", 422);
        error.addProperty("message", "document " + id + " not found");
        error.addProperty("code", NOT_FOUND);
        return StubServer.status(422, error);
    }

    static boolean isFor(JsonObject message, JsonObject user) {
        return !message.has("userIds") || message.getAsJsonArray("userIds").contains(user.get("userId"));
    }

    static boolean isReadBy(JsonObject message, JsonObject user) {
        return message.has("readBy") && message.getAsJsonArray("readBy").contains(user.get("userId"));
    }

    static void markRead(JsonObject message, JsonObject user) {
        if (!message.has("readBy")) {
            message.add("readBy", new JsonArray());
        }
        if (!isReadBy(message, user)) {
            message.getAsJsonArray("readBy").add(new JsonPrimitive(user.get("userId").getAsLong()));
        }
    }
}
