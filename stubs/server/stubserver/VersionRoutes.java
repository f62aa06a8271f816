/*
 * Part of the REST stand-in (see StubServer): the version file the app checks at launch.
 */
package stubserver;

final class VersionRoutes {

    private VersionRoutes() {
    }

    /** GET version.json: the state's "version" object; "versionStatus" other than 200 answers that error. */
    static void register(StubServer server) {
        server.route("GET", "version.json", request -> {
            int status = server.state().has("versionStatus") ? server.state().get("versionStatus").getAsInt() : 200;
            if (status != 200) {
                return StubServer.error(status, "version file unavailable");
            }
            return StubServer.json(server.state().get("version"));
        });
    }
}
