package app.ui;

/**
 * Another name for ActivityHost, the screens' base class.
 */
public class s_2 extends ActivityHost {
}
