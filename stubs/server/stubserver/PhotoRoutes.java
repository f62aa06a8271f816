/*
 * Part of the REST stand-in (see StubServer): a case's photo evidence. Uploaded photos are kept
 * in "photos" per case and category (imageKey), a case's media upload is completed, the driver's
 * cases whose upload time has run out are listed, and the server's clock is told.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class PhotoRoutes {

    /** The error keys the app reads from a 422 body. */
    static final String CASE_NOT_FOUND = "exception.constants.assistance.Case.Not.Found.message";
    static final String DUPLICATE = "exception.constants.case.document.duplicate.error.message";

    /** The largest file the server takes, as a servlet container's multipart limit. */
    static final int MAX_FILE_BYTES = 5 * 1024 * 1024;

    /** The format of the case dates ("mediaUploadDeadline") and of the server time. */
    static final String CASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String SERVER_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    private PhotoRoutes() {
    }

    static void register(StubServer server) {
        server.route("POST", "driver/uploadPhoto", request -> upload(server, request));
        server.route("POST", "driver/uploadImage", request -> upload(server, request));

        // All photos of the case are in: the case leaves the "pending media upload" lists.
        server.route("POST", "driver/completeMediaUpload", request -> {
            JsonObject c = driverCase(server, request, request.query.get("caseId"));
            if (c == null) {
                return keyError(CASE_NOT_FOUND);
            }
            c.addProperty("mediaUploadCompleted", true);
            String category = c.has("caseCategory") ? c.get("caseCategory").getAsString() : "";
            if (category.equals("CANCELLED_PENDING_MEDIA_UPLOAD")) {
                c.addProperty("caseCategory", "CANCELLED");
            } else if (category.equals("COMPLETED_PENDING_MEDIA_UPLOAD")) {
                c.addProperty("caseCategory", "COMPLETED");
            }
            JsonObject body = new JsonObject();
            body.add("caseId", c.get("caseId"));
            body.addProperty("mediaUploadCompleted", true);
            return StubServer.json(body);
        });

        // The driver's cases still waiting for media whose "mediaUploadDeadline" has passed.
        server.route("GET", "driver/getPendingMediaUploads", request -> {
            JsonObject user = server.user(request);
            Date now = new Date();
            JsonArray ids = new JsonArray();
            for (JsonElement e : server.array("cases")) {
                JsonObject c = e.getAsJsonObject();
                if (CaseRoutes.isDriverOf(c, user) && isPendingMedia(c) && c.has("mediaUploadDeadline")
                        && parse(c.get("mediaUploadDeadline").getAsString()).before(now)) {
                    ids.add(c.get("caseId"));
                }
            }
            return StubServer.json(ids);
        });

        server.route("GET", "driver/getServerTime", request -> {
            server.user(request);
            JsonObject body = new JsonObject();
            body.addProperty("currentTime", new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).format(new Date()));
            return StubServer.json(body);
        });
    }

    /**
     * One photo (multipart part "file") with its fields as query parameters; the stored photo
     * answers {"id", "caseId"}. The same photoId twice is a duplicate.
     */
    private static StubServer.Reply upload(StubServer server, StubServer.Request request) {
        String caseId = request.query.get("caseId");
        if (driverCase(server, request, caseId) == null) {
            return keyError(CASE_NOT_FOUND);
        }
        byte[] file = request.parts().get("file");
        if (file == null || file.length == 0) {
            throw new StubServer.Failure(400, "no file");
        }
        if (file.length > MAX_FILE_BYTES) {
            throw new StubServer.Failure(500, "org.apache.tomcat.util.http.fileupload.FileUploadBase$SizeLimitExceededException:"
                    + " the request was rejected because its size (" + file.length + ") exceeds the maximum (" + MAX_FILE_BYTES + ")");
        }
        String photoId = request.query.get("photoId");
        for (JsonElement e : server.array("photos")) {
            JsonObject stored = e.getAsJsonObject();
            if (caseId.equals(stored.get("caseId").getAsString()) && photoId != null
                    && photoId.equals(stored.get("photoId").getAsString())) {
                return keyError(DUPLICATE);
            }
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", server.array("photos").size() + 1);
        for (Map.Entry<String, String> field : request.query.entrySet()) {
            photo.addProperty(field.getKey(), field.getValue());
        }
        photo.addProperty("caseId", Integer.parseInt(caseId));
        photo.addProperty("size", file.length);
        photo.addProperty("contentType", request.contentType);
        server.array("photos").add(photo);

        JsonObject body = new JsonObject();
        body.add("id", photo.get("id"));
        body.add("caseId", photo.get("caseId"));
        return StubServer.json(body);
    }

    /** The case the signed-in driver holds, or null for another driver's or an unknown case. */
    private static JsonObject driverCase(StubServer server, StubServer.Request request, String caseId) {
        JsonObject user = server.user(request);
        JsonObject c = server.find("cases", "caseId", caseId == null ? "" : caseId);
        return c != null && CaseRoutes.isDriverOf(c, user) ? c : null;
    }

    static boolean isPendingMedia(JsonObject c) {
        return c.has("caseCategory") && c.get("caseCategory").getAsString().endsWith("_PENDING_MEDIA_UPLOAD");
    }

    /** A 422 whose body carries the key both as "code" and as "message", as the server's errors do. */
    static StubServer.Reply keyError(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("code", key);
        o.addProperty("message", key);
        o.addProperty("errorKey", key);
        return StubServer.status(422, o);
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat(CASE_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new StubServer.Failure(500, "bad date " + date);
        }
    }
}
