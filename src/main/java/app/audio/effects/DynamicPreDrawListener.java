/*
 * One-shot pre-draw hook for DynamicListView that animates a dropped item into its final place
 * after the list has laid out again.
 */
package app.audio.effects;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import tw.com.privaza.chineseradio.controller.DynamicListView;

public final class DynamicPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final DynamicListView listView;
	public final ViewTreeObserver observer;
	public final long itemId;
	public final int deltaY, targetY;
	
	public DynamicPreDrawListener(DynamicListView lv, ViewTreeObserver o, long id, int dY, int tY)
	{
		this.listView = lv;
		this.observer = o;
		this.itemId = id;
		this.deltaY = dY;
		this.targetY = tY;
	}

	@Override
	public final boolean onPreDraw()
	{
		try{
			// Removing itself first makes the hook run for the next frame only, not for every
			// later draw.
			observer.removeOnPreDrawListener(this);
			View view = listView.findViewByItemId(itemId);
			listView.offsetY += deltaY;
			// The translation puts the view back where it was drawn before layout. For example,
			// targetY 300 and a new top of 250 give 50, which the animator then slides to 0 over
			// 150 ms.
			view.setTranslationY(targetY - view.getTop());
			// Animate the drop of the item to its final position
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.f);
			animator.setDuration(150L);
			animator.start();
			return true;
		}catch(Exception e){
			// Returning false, as happens when no view has the id, cancels drawing for this frame.
			return false;
		}
	}
}
