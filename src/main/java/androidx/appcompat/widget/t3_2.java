package androidx.appcompat.widget;

/**
 * appcompat's SearchView.OnQueryTextListener under the name the search screen implements.
 */
public interface t3_2 extends SearchView.OnQueryTextListener {
}
