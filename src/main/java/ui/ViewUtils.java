/*
 * Static view helpers: id generation, setting backgrounds across API levels, enlarging a child's
 * touch area, layout transitions, text styling and detaching views from their parents.
 * displayMetrics and density come from the system resources once, when the class loads.
 */
package ui;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils
{
	public static final DisplayMetrics displayMetrics  = Resources.getSystem().getDisplayMetrics();
	public static final float          density         = displayMetrics.density;
	private static final AtomicInteger idCounter       = new AtomicInteger(1);

	/* View id generator for API levels without View.generateViewId() */
	public static int nextId()
	{
		int id = idCounter.get();
		int newId = id >= 0x00FFFFFF ? 1 : id + 1;
		return idCounter.compareAndSet(id, newId) ? id : nextId();
	}

	public static void assignId(View view)
	{
		// On API 17 and above the platform generator is used; older versions fall back to nextId.
		view.setId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : nextId());
	}

	public static void setBackgroundColor(View view, int color)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view.setBackground(new ColorDrawable(color));
		else view.setBackgroundDrawable(new ColorDrawable(color));
	}

	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view.setBackground(drawable);
		else view.setBackgroundDrawable(drawable);
	}

	/**
	 * Lets taps within extraPadding pixels left and right, and extraPaddingTop pixels above and
	 * below, of childView reach it through target.
	 */
	public static void expandTouchArea(final View target, final View childView, final int extraPadding, final int extraPaddingTop)
	{
		if(childView == null) return;
		// Posted so the hit rect and global positions are read after layout.
		target.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect r = new Rect();
				childView.getHitRect(r);
				View parent = (View) childView.getParent();
				Rect parentRect = new Rect();
				parent.getGlobalVisibleRect(parentRect);
				Rect targetRect = new Rect();
				target.getGlobalVisibleRect(targetRect);
				// getHitRect gives parent coordinates, and the delegate needs target coordinates;
				// the global offset between them converts. Parent at (100,200) and target at
				// (0,150) give an offset of (100,50).
				int coordOffX = parentRect.left - targetRect.left;
				int coordOffY = parentRect.top - targetRect.top;
				r.left += coordOffX - extraPadding;
				r.top += coordOffY - extraPaddingTop;
				r.right += coordOffX + extraPadding;
				r.bottom += coordOffY + extraPaddingTop;
				// A view holds a single touch delegate, so this replaces any delegate target
				// already had.
				target.setTouchDelegate(new TouchDelegate(r, childView));
			}
		});
	}

	public static void animateLayout(ViewGroup layout)
	{
		// Only above KitKat; on older versions the layout changes simply appear without animation.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			ViewUtils.animateLayoutWithDuration(layout, 200);
		}
	}

	public static void animateLayoutWithDuration(ViewGroup layout, int duration)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			runTransition(layout, new AutoTransition(), duration);
		}
	}

	public static void animateLayoutWithTransition(ViewGroup layout, Transition transition)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			runTransition(layout, transition, 200);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void runTransition(ViewGroup layout, Transition transition, int duration)
	{
		transition.setDuration(duration);
		transition.setInterpolator(new AccelerateDecelerateInterpolator());
		// Animates the changes made to layout after this call, until the next frame.
		TransitionManager.beginDelayedTransition(layout, transition);
	}

	public static void setTextStyle(TextView textView, boolean bold, int textSize)
	{
		Typeface typeface;
		if(bold)
		{
			// On Lollipop and above, bold means the medium-weight sans family instead of synthetic
			// bold.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			else typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		}
		else typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		textView.setTypeface(typeface);
		// textSize is read as sp, so it follows the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/* Remove the views from any parents */
	public static void removeViews(View... views)
	{
		for(View view : views) removeFromParent(view);
	}

	public static int defaultTextSize()
	{
		// 16 sp in pixels, truncated: a density of 2.0 with font scale 1 gives 32.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics);
	}

	public static void removeFromParent(View view)
	{
		if(view == null) return;
		// The cast assumes any parent is a ViewGroup.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null) parent.removeView(view);
	}

	public static void animateParentLayout(View view)
	{
		ViewParent parent = view.getParent();
		if(parent != null && parent instanceof ViewGroup)
			ViewUtils.animateLayout((ViewGroup) parent);
	}
}
