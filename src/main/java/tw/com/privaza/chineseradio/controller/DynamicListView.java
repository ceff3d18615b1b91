/*
 * ListView that lets the user reorder a favorites list by dragging a row. The drag state lives in
 * public fields shared with the listeners set up in the constructor and with the animation
 * helpers. A bitmap copy of the row (hoverDrawable) follows the finger inside hoverBounds, and
 * when its top passes the row above or below, swapWithNeighbor swaps the two entries in
 * FavoriteChannelAdapter.favoriteChannels and refreshes the list. Rows are found by item ID rather
 * than by position, which is why setAdapter insists on stable IDs. The move path needs
 * createHoverDrawable to have set originalBounds and hoverBounds first. ACTION_UP ends a drag with
 * an animation, and ACTION_CANCEL resets it.
 */
package tw.com.privaza.chineseradio.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import listener.ListRowClickListener;

import listener.ListCallback;
import app.listener.ListItemLongClickListener;

import app.audio.effects.RectEvaluator;
import app.audio.effects.DynamicPreDrawListener;
import app.audio.effects.FavoriteChangeListener;
import app.audio.effects.ListAnimationListener;
import app.audio.effects.ListScrollListener;

import util.AppSettings;

import animation.AnimatorEndListener;

import java.util.Collections;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;

import app.audio.encoder.EncoderThread;
import task.UiTask;

public class DynamicListView extends ListView {
  /**
   * Width, in pixels, of the border stroked around the hover bitmap.
   */
  private static final int LINE_THICKNESS = 8; // in pixels
  private static final int SCROLL_SPEED = 15; // in dp's per event

  public static final RectEvaluator boundsEvaluator = new RectEvaluator();

  /**
   * A value of -1 means no touch has been recorded yet.
   */
  public int lastTouchY = -1;
  public int downY = -1;
  public int downX = -1;
  /**
   * Added to originalBounds.top both when placing the hover and when testing for swaps. It starts
   * at 0.
   */
  public int offsetY = 0;
  public BitmapDrawable hoverDrawable;
  public Rect hoverBounds;
  public Rect originalBounds;
  public boolean isDragging = false;
  public boolean autoScrolling = false;
  public int scrollStep = 0;
  /**
   * IDs of the rows above and below the dragged row and of the dragged row itself. A value of -1
   * means none.
   */
  public long aboveId = -1L;
  public long dragItemId = -1L;
  public long belowId = -1L;

  public final Object lock = new Object();
  /**
   * While busyCount is nonzero, finishDrag defers its work by setting finishPending. When
   * scrollPending is set, ACTION_UP clears it and starts an EncoderThread.
   */
  public int busyCount = 0;
  public boolean finishPending = false;
  public boolean scrollPending = false;

  /**
   * While this is -1, move events are ignored.
   */
  public int activePointerId = -1;

  //
  // Lifecycle Functions
  //

  public DynamicListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    ListRowClickListener itemClickListener = new ListRowClickListener(this, 3);

    setOnItemLongClickListener(new ListItemLongClickListener(this, 1)); // android.widget.AdapterView.OnItemLongClickListener
    setOnItemClickListener(itemClickListener);
    setOnScrollListener(new ListScrollListener(this)); // android.widget.AbsListView.OnScrollListener

    final float density = context.getResources().getDisplayMetrics().density;
    // Converts dp to pixels. For example, a density of 2.0 gives 30 px per autoScroll step.
    scrollStep = (int) (SCROLL_SPEED * density);
  }

  /**
   * Searches only the visible children, mapping child index i to adapter position firstVisible +
   * i. For example, with firstVisible 5, child 2 is checked against the ID at position 7. Returns
   * null when the item is scrolled out of view or the adapter throws.
   */
  public final View findViewByItemId(long midItemId) {

    View child = null;

    try {
      final int firstVisible = getFirstVisiblePosition();
      for (int i = 0; i < getChildCount(); i++) {
        View childx = getChildAt(i);
        if (getAdapter().getItemId(firstVisible + i) == midItemId) {
            child = childx;
            break;
        }
      }
    } catch (Exception e){
        e.printStackTrace();
    }
    return child;
  }

  public final void swapWithNeighbor() {
    // How far the finger has moved since downY. For example, originalBounds.top 100, offsetY 0,
    // downY 300 and lastTouchY 360 give a dragViewTop of 160. If the row below starts at 150,
    // isBelow is true.
    int currentDragDelta = lastTouchY - downY;

    int dragViewTop = originalBounds.top + offsetY + currentDragDelta;
    View belowView = findViewByItemId(belowId);
    View mobileView = findViewByItemId(dragItemId);
    View aboveView = findViewByItemId(aboveId);

    try {
        boolean isBelow = (belowView != null) && (dragViewTop > belowView.getTop());
        boolean isAbove = (aboveView != null) && (dragViewTop < aboveView.getTop());

        if (isBelow || isAbove) {

            final long switchItemId = isBelow ? belowId : aboveId;
            View switchView = isBelow ? belowView : aboveView;

            int from = getPositionForView(mobileView);

            // If the neighbor has scrolled out of view, only the neighbor IDs are recomputed and
            // no swap happens.
            if (switchView == null) {
                updateNeighborIds(dragItemId);
                return;
            }

            FavoriteChangeListener adapter = (FavoriteChangeListener) getAdapter();
            Handler handler = getHandler();
            int to = getPositionForView(switchView);
            FavoriteChannelAdapter favoriteAdapter = (FavoriteChannelAdapter) adapter;
            // The swap changes the static list directly, so the list shows it only after the
            // refresh below.
            Collections.swap(FavoriteChannelAdapter.favoriteChannels, from, to);
            // Refresh the list through the adapter's handler, the view's handler, or directly
            try {
                Handler adapterHandler = favoriteAdapter.mHandler;
                if (adapterHandler != null) {
                    adapterHandler.sendEmptyMessage(111);
                } else if (handler != null) {
                    handler.post(new UiTask(20, favoriteAdapter));
                } else {
                    favoriteAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }

            // The next delta is measured from the point of the swap, so the same movement does not
            // trigger a second swap.
            downY = lastTouchY;

            final int switchViewStartTop = switchView.getTop();
            mobileView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.INVISIBLE);

            // Recomputes the neighbors around the dragged ID at its new position.
            updateNeighborIds(dragItemId);

            final ViewTreeObserver observer = getViewTreeObserver();
            // The listener runs before the next draw and receives the switched item ID, the drag
            // delta and the switched view's top from before the swap.
            observer.addOnPreDrawListener(
                    new DynamicPreDrawListener(this, observer, switchItemId,
                            currentDragDelta, switchViewStartTop));
        }
    } catch (Exception e){
        e.printStackTrace();
    }

  }

  /**
   * Reads the IDs at position - 1 and position + 1. For an invisible view the position is
   * INVALID_POSITION (-1), so positions -2 and 0 are queried. Any exception from the adapter
   * leaves the previous IDs in place.
   */
  public final void updateNeighborIds(long updateItemId) {
      try {
          View view = findViewByItemId(updateItemId);

          final int position = (view == null) ? AdapterView.INVALID_POSITION : getPositionForView(view);

          final Adapter mAdapter = getAdapter();
          aboveId = mAdapter.getItemId(position - 1);
          belowId = mAdapter.getItemId(position + 1);
      } catch (Exception e){
          e.printStackTrace();
      }
  }

  @Override
  public final void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    // Drawn after the children, so the hover row appears above them.
    if (hoverDrawable != null) {
      hoverDrawable.draw(canvas);
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    return super.dispatchTouchEvent(event);
  }

  /**
   * The IDs, the hidden row and the hover are reset only when a drag is active, but the flags and
   * the tracked pointer are always cleared.
   */
  public final void cancelDrag() {

      View view = findViewByItemId(dragItemId);
      try {
          if (isDragging) {
              dragItemId = -1;
              aboveId = -1;
              belowId = -1;
              if (view != null) view.setVisibility(View.VISIBLE);
              hoverDrawable = null;
              invalidate();
          }
          isDragging = false;
          autoScrolling = false;
          activePointerId = -1;
      } catch (Exception e){
          e.printStackTrace();
      }
  }

  public final void finishDrag() {
      try {

          View view = findViewByItemId(dragItemId);

          // With no drag and no deferred finish, this is just a cancel.
          if (!isDragging && !finishPending) {
            cancelDrag();
          } else {

            isDragging = false;
            finishPending = false;
            autoScrolling = false;
            activePointerId = -1;

            // While helpers are busy, the finish is recorded in finishPending and the method
            // returns, leaving it to a later call to complete.
            if (busyCount != 0) {
                finishPending = true;
                return;
            }

            // The animation target is the dragged row's current top at the original left edge.
            // ObjectAnimator drives the drawable's bounds toward it, and RectEvaluator
            // interpolates between the Rects.
            hoverBounds.offsetTo(originalBounds.left, view.getTop());

            // Animate the hover view onto the dragged item's position
            final ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(hoverDrawable, "bounds", boundsEvaluator, hoverBounds);
            hoverViewAnimator.addUpdateListener(new ListAnimationListener(this));
            hoverViewAnimator.addListener(new AnimatorEndListener(this, 1, view));
            hoverViewAnimator.start();
        }
    } catch (Exception e) {
          // The drag was marked ended above, so it is marked again for cancelDrag to reset it.
          isDragging = true;
          cancelDrag();
          e.printStackTrace();
    }

  }

  @Override
  public final boolean performClick() {
      return super.performClick();
  }


  /**
   * Scrolls up by one step when the hover reaches the top and content lies above. It scrolls down
   * when the hover's bottom reaches the view height and content lies below. For example, with
   * height 800, a hover top of 760 and a hover height of 60, the bottom is 820, so the list
   * scrolls down if offset + extent < range.
   */
  public final void autoScroll() {
    final Rect hover = hoverBounds;
    final int offset = computeVerticalScrollOffset();
    final int height = getHeight();
    final int extent = computeVerticalScrollExtent();
    final int range = computeVerticalScrollRange();
    final int hoverViewTop = hover.top;
    final int hoverHeight = hover.height();

    if (hoverViewTop <= 0 && offset > 0) {
        smoothScrollBy(-scrollStep, 0);
    }
    else if (hoverViewTop + hoverHeight >= height && offset + extent < range) {
        smoothScrollBy(scrollStep, 0);
    }
    else {
        autoScrolling = false;
        return;
    }

    autoScrolling = true;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);

    // A null adapter skips both checks below.
    if (adapter == null) {
        return;
    }
    // The stable-ID check applies only below KitKat Watch, and the FavoriteChangeListener check
    // applies on every version.
    if (! adapter.hasStableIds() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)) {
        throw new IllegalArgumentException("adapter must have stable ids");
    }
      if (adapter instanceof FavoriteChangeListener) {
          return;
      }
      throw new IllegalArgumentException("adapter must implement SwappableListAdapter");
  }

  /**
   * Snapshots the row into a bitmap and strokes a border in colorPrimary, or in colorAccentNight
   * when the theme mode is nonzero. As a side effect it sets the list's originalBounds and
   * hoverBounds to the row's current rectangle.
   */
  public static BitmapDrawable createHoverDrawable(DynamicListView listView, View view) {

    final int height = view.getHeight();
    final int width = view.getWidth();
    final int top = view.getTop();
    final int left = view.getLeft();

    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));

    final Canvas canvas = new Canvas(bitmap);
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    final Paint paint = new Paint();

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(LINE_THICKNESS);

    int cid = R.color.colorPrimary;
    try {
        int appTheme = AppSettings.getThemeMode(listView.getContext());
        // If reading the theme throws, the border keeps colorPrimary.
        if (appTheme != 0) {
            cid = R.color.colorAccentNight;
        }

    } catch (Exception e){
        e.printStackTrace();
    }
    paint.setColor(listView.getResources().getColor(cid));

    canvas.drawBitmap(bitmap, 0, 0, null);
    canvas.drawRect(rect, paint);

    BitmapDrawable drawable = new BitmapDrawable(listView.getResources(), bitmap);

    listView.originalBounds = new Rect(left, top, left + width, top + height);
    listView.hoverBounds = new Rect(listView.originalBounds);

    drawable.setBounds(listView.hoverBounds);

    return drawable;
  }

  //
  // Interface
  //

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
      // Masking strips the pointer-index bits so that ACTION_POINTER_UP matches its case.
      int action = (event.getAction() & MotionEvent.ACTION_MASK);
      int pointerIndex;
      int pointerId;

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
          this.downX = (int) event.getX();
          this.downY = (int) event.getY();

          activePointerId = event.getPointerId(0);

          performClick();

          break;
      }
      case MotionEvent.ACTION_MOVE: {
          if (activePointerId == -1) {
              break;
          }
          pointerIndex = event.findPointerIndex(activePointerId);
          this.lastTouchY = (int) event.getY(pointerIndex);
          // deltaY is the total finger travel since the last down or swap.
          int deltaY = lastTouchY - downY;

          if (isDragging) {

              // Update the hover view position.
              hoverBounds.offsetTo(originalBounds.left, originalBounds.top + deltaY + offsetY);
              hoverDrawable.setBounds(hoverBounds);
              invalidate();

              // Handle view swapping for mobile items.
              swapWithNeighbor();

              // The flag is cleared before autoScroll so that only the current position decides
              // whether scrolling continues.
              autoScrolling = false;

              autoScroll();

              // Cancel normal touch handling.
              return false;

          }

          break;
      }
      case MotionEvent.ACTION_UP: {
          if (this.scrollPending) {
              this.scrollPending = false;
              (new EncoderThread(1, this)).start();
          }
          finishDrag();
          break;
      }
      case MotionEvent.ACTION_CANCEL: {
          cancelDrag();

          break;
      }
      case MotionEvent.ACTION_POINTER_UP: {
          /* If a multitouch event took place and the original touch dictating
          * the movement of the hover cell has ended, then the drag event is
          * finished.
          */
          pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          pointerId = event.getPointerId(pointerIndex);

          // Only lifting the finger that owns the drag ends it. Lifting any other finger is
          // ignored.
          if (pointerId == activePointerId) {
              finishDrag();
          }
          break;
      }
    }

    // Every event except a move during a drag also reaches ListView's own handling.
    return super.onTouchEvent(event);
  }

  public void setCallback(ListCallback callback) {
  }

}
