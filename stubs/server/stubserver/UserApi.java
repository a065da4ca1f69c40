package stubserver;

/**
 * Part of the backend stand-in (see StubServer).
 */
class UserApi {

    static void register(StubServer s) {
    }
}
