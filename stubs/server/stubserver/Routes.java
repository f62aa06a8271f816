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
        AccountRoutes.register(server);
        CaseRoutes.register(server);
        CaseStatusRoutes.register(server);
        ProfileRoutes.register(server);
        MessageRoutes.register(server);
        BackgroundRoutes.register(server);
        PhotoRoutes.register(server);
        WelmerelRoutes.register(server);
        MonitorRoutes.register(server);
        // Kept last: its v1/dispatcher/cases/{caseId} matches any name below cases/, so a literal
        // path such as v1/dispatcher/cases/categories must be registered before it.
        DispatcherRoutes.register(server);
    }
}
