package stubserver;

final class WebRoutes {
    static void register(StubServer s) {
    }
}
