package stubserver;

/**
 * Part of the backend stand-in (see StubServer).
 */
class ShopApi {

    static void register(StubServer s) {
    }
}
