package http;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of stream entries, emptied by the radio service before each ExoPlayer start
 * (MultiOwnerHandler message 100), so no entry outlives the stream it was made for.
 */
public final class StreamRegistry {

    public static final List<Object> entries = new ArrayList<>();

    private StreamRegistry() {
    }
}
