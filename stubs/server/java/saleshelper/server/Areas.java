// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

/**
 * The code areas whose handlers the server registers at load. Each area is one class with a
 * static register() that calls SalesServer.register(code, handler) for its codes; add a line here
 * for a new area.
 */
final class Areas {

    /** Seed files of the areas beside seed.json (same folder), merged into the store at start. */
    static final String[] SEED_FILES = {
        "seed-login.json",
        "seed-community.json",
        "seed-course.json",
        "seed-team.json",
        "seed-news.json",
        "seed-customer.json",
        "seed-product.json",
        "seed-me.json",
        "seed-vip.json",
        "seed-coursehost.json",
    };

    private Areas() {
    }

    static void registerAll() {
        StartHandlers.register();
        LoginHandlers.register();
        HomeHandlers.register();
        CommunityHandlers.register();
        CourseHandlers.register();
        TeamHandlers.register();
        NewsHandlers.register();
        CustomerHandlers.register();
        ProductHandlers.register();
        SearchHandlers.register();
        MeHandlers.register();
        HomeListHandlers.register();
        VipHandlers.register();
        OrderHandlers.register();
        UploadHandlers.register();
        CourseHostHandlers.register();
    }
}
