package resources;

/**
 * The newest client notice the web service sent (api/ToClientMessage): its serial and text.
 */
public final class Globals {

    public static int serial;
    public static String clientContext;
}
