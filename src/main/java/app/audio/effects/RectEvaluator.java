/*
 * Animator evaluator that interpolates each edge of a Rect linearly between start and end,
 * returning a new Rect for every frame.
 */
package app.audio.effects;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public final class RectEvaluator implements TypeEvaluator
{
	@Override
	public final Object evaluate(float fraction, Object startValue, Object endValue)
	{
		// Each edge is start + (end - start) * fraction, truncated by the int cast. For example,
		// left going from 0 to 10 at fraction 0.25 gives 2.5, which becomes 2.
		return new Rect((int)(((Rect)startValue).left + (((Rect)endValue).left - ((Rect)startValue).left) * fraction)
				, (int)(((Rect)startValue).top + (((Rect)endValue).top - ((Rect)startValue).top) * fraction)
				, (int)(((Rect)startValue).right + (((Rect)endValue).right - ((Rect)startValue).right) * fraction)
				, (int)(((Rect)startValue).bottom + (((Rect)endValue).bottom - ((Rect)startValue).bottom) * fraction));
	}
}
