package listener;

/**
 * The callback type DynamicListView.setCallback accepts; that method keeps nothing, and no
 * member of it is called.
 */
public interface ListCallback {
}
