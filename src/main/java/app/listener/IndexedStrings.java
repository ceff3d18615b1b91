/*
 * Pairs an index with a string array; the array reference is stored as given.
 */
package app.listener;

public final class IndexedStrings {
	public IndexedStrings(final int index, final String[] values) {
		super();
		
		this.index = index;
		this.values = values;
	}

	public final int index;
	public final String[] values;
}
