package app.result;

/**
 * Holds a contract together with its options.
 */
public final class LauncherPair
{
    public final ResultContract contract;
    public final k5.b_2 options;

    /**
     * Both references are stored as given, and neither is checked for null.
     */
    public LauncherPair(ResultContract contract, k5.b_2 options)
    {
        this.contract = contract;
        this.options = options;
    }
}
