/*
 * Part of the REST stand-in (see StubServer): the list of route groups, one class per area of the app.
 */
package stubserver;

final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
        VersionRoutes.register(server);
        AuthRoutes.register(server);
        CaseRoutes.register(server);
        ProfileRoutes.register(server);
        MessageRoutes.register(server);
    }
}
