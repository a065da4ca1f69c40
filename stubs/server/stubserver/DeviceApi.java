package stubserver;

/**
 * Part of the backend stand-in (see StubServer).
 */
class DeviceApi {

    static void register(StubServer s) {
    }
}
