package app.result;

public abstract class TextBuilders
{
    /**
     * Appends the decimal form, e.g. ("code", 42) gives "code42".
     */
    public static String concatWithInt(String contract, int resultCode)
    {
        return new StringBuilder(contract).append(resultCode).toString();
    }

    public static String concat(String contract, String input)
    {
        return new StringBuilder(contract).append(input).toString();
    }

    /**
     * Returns the builder, not a String, so callers can keep appending.
     */
    public static StringBuilder concatThree(String s1, String s2, String s3)
    {
        return new StringBuilder(s1).append(s2).append(s3);
    }
}
