package compat;

/**
 * The notification channel NotificationController describes below Android O, as androidx.core's
 * NotificationChannelCompat: made from its id, with b the name and d the description.
 * NotificationManagerHelper.b(ChannelSpec) builds the real channel from it.
 */
public final class ChannelSpec {
    private final String id;
    public CharSequence b;
    public String d;

    public ChannelSpec(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
