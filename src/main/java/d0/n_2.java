package d0;

/**
 * androidx.core's NotificationChannelCompat as NotificationController fills it: made from its id,
 * with b the name and d the description; a() gives the id. k0_2.b(n_2) builds the real channel
 * from it.
 */
public final class n_2 {
    private final String id;
    public CharSequence b;
    public String d;

    public n_2(String id) {
        this.id = id;
    }

    /** getId. */
    public String a() {
        return id;
    }
}
