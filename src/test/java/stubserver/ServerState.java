package stubserver;

import org.json.JSONArray;

/**
 * Test access to what the server stand-in keeps of the app's posts (StubServer.stored).
 */
public final class ServerState {

    /**
     * Only static accessors live here, so no instance is ever made.
     */
    private ServerState() {
    }

    /** The rows stored under the key, or null when there are none. */
    public static JSONArray stored(StubServer server, String key) {
        return server.stored.get(key);
    }
}
