/*
 * Forces the DynamicListView to redraw on every frame of the ValueAnimator it is attached to, so
 * whatever the list draws from animated state moves smoothly.
 */
package app.audio.effects;

import android.animation.ValueAnimator;

import tw.com.privaza.chineseradio.controller.DynamicListView;

public final class ListAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
	public final DynamicListView listView;
	
	public ListAnimationListener(DynamicListView list)
	{
		this.listView = list;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		listView.invalidate();
	}
}
