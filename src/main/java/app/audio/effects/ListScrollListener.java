/*
 * Scroll listener for DynamicListView that keeps a dragged item swapping with its neighbors while
 * the list scrolls under it. Once scrolling stops, it resumes auto-scroll or finishes a pending
 * drop. onScroll compares the current visible window with the window from its previous call, and
 * onScrollStateChanged acts only on the idle state.
 */
package app.audio.effects;

import android.widget.AbsListView;

import tw.com.privaza.chineseradio.controller.DynamicListView;

public final class ListScrollListener implements AbsListView.OnScrollListener
{
	public final DynamicListView listView;
	public int previousFirstItem, previousVisibleCount, firstVisibleItem, visibleCount;

	public ListScrollListener(DynamicListView list)
	{
		listView = list;
		// -1 means there was no previous call, so the first onScroll takes the current values and
		// sees no change.
		previousFirstItem = -1;
		previousVisibleCount = -1;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		this.firstVisibleItem = firstVisibleItem;
		visibleCount = visibleItemCount;
		if (this.previousFirstItem == -1) previousFirstItem = firstVisibleItem;
		if (this.previousVisibleCount == -1) previousVisibleCount = visibleItemCount;
		// Seek the swapping of neighbor items if dragging a item
		if (firstVisibleItem != this.previousFirstItem) {
			// Both checks can fire in one call. Moving from first 3 with 5 visible to first 4 with
			// 5 visible changes both the first and the last position, so the swap is tried twice.
			// A dragItemId of -1 means no item is dragged.
			if (listView.isDragging) {
				long itemId = listView.dragItemId;
				if (itemId != -1L) {
					listView.updateNeighborIds(itemId);
					listView.swapWithNeighbor();
				}
			}
		}
		// Same check when the last visible position changed
		if (this.firstVisibleItem + this.visibleCount != this.previousFirstItem + this.previousVisibleCount) {
			if (listView.isDragging) {
				long itemId = listView.dragItemId;
				if (itemId != -1L) {
					listView.updateNeighborIds(itemId);
					listView.swapWithNeighbor();
				}
			}
		}

		this.previousFirstItem = this.firstVisibleItem;
		this.previousVisibleCount = this.visibleCount;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// busyCount receives the raw scroll state, which is 0 when idle and non-zero while
		// touching or flinging.
		listView.busyCount = scrollState;
		// With no visible items nothing is resumed. An idle stop either continues auto-scroll
		// during a drag or completes a drop deferred by finishPending.
		if (visibleCount > 0 && scrollState == SCROLL_STATE_IDLE) {
			if (listView.isDragging && listView.autoScrolling) listView.autoScroll();
			else if (listView.finishPending) listView.finishDrag();
		}
	}
}
