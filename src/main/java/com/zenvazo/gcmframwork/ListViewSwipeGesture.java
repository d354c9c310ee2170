/*
 * Follows a finger on one row of a ListView. A mostly sideways move past the touch slop drags the
 * row and fades it. A release past half the row width, or a fast enough fling in the drag's
 * direction, slides it off; any other drag springs back, and a release that barely moved reports a
 * tap. When the slide ends, SwipeType chooses between onDismiss and FullSwipeListView. The row,
 * start point and velocity tracker are kept from one ACTION_DOWN until its UP or CANCEL.
 */
package com.zenvazo.gcmframwork;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

// Slides a row of a ListView out when it is swiped sideways, and reports a tap on a row
public class ListViewSwipeGesture implements View.OnTouchListener {

	public static final int Dismiss = 1;
	public int SwipeType;

	public interface TouchCallbacks {
		void FullSwipeListView(int position);
		void HalfSwipeListView(int position);
		void LoadDataForScroll(int count);
		void onDismiss(ListView listView, int[] reverseSortedPositions);
		void OnClickListView(int position);
	}

	private final ListView list;
	private final TouchCallbacks callbacks;
	private final int slop, minFlingVelocity;
	private final long animationTime;
	private float downX, downY;
	private int position;
	private View row;
	private boolean swiping, animating;
	private VelocityTracker velocity;

	public ListViewSwipeGesture(ListView list, TouchCallbacks callbacks, Activity activity) {
		this.list = list;
		this.callbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(activity);
		slop = vc.getScaledTouchSlop();
		// A fling must be 16 times the platform minimum before it counts, so slower releases that
		// are not past half the width spring back.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		animationTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swiping = false;
			position = list.pointToPosition((int) downX, (int) downY);
			// No row is tracked while a slide-out is still animating or when the touch is off
			// every item. The child index is the adapter position minus the first visible one:
			// position 7 with 5 first visible gives child 2.
			row = animating || position == ListView.INVALID_POSITION ? null : list.getChildAt(position - list.getFirstVisiblePosition());
			if (row != null) {
				velocity = VelocityTracker.obtain();
				velocity.addMovement(event);
			}
			// Returns false so the view's own handling of the down still runs.
			return false;
		}
		if (row == null) {
			return false;
		}
		float dx = event.getX() - downX, dy = event.getY() - downY;
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
				// a sideways move: the row follows the finger and the list neither scrolls nor clicks
				swiping = true;
				list.requestDisallowInterceptTouchEvent(true);
				// A copy of this event turned into ACTION_CANCEL makes the list drop the press it
				// began tracking at the down.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				list.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				row.setTranslationX(dx);
				// Alpha falls linearly with the drag: dx 150 on a 600 px row gives 0.75, and from
				// a full width on it stays 0.
				row.setAlpha(Math.max(0f, 1f - Math.abs(dx) / row.getWidth()));
			}
			// Consumes moves only once swiping, so vertical scrolls still reach the list.
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			velocity.computeCurrentVelocity(1000);
			float vx = velocity.getXVelocity();
			// Velocity is in px per second. A slide-out needs either more than half the width
			// (over 300 on a 600 px row) or a fling of at least minFlingVelocity whose direction
			// matches dx, which is what vx * dx > 0 checks.
			if (up && swiping && (Math.abs(dx) > row.getWidth() / 2 || (Math.abs(vx) >= minFlingVelocity && vx * dx > 0))) {
				slideOut(row, position, dx > 0);
			} else if (swiping) {
				// A cancel, or a short slow drag, animates the row back to rest.
				row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			} else if (up && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
				callbacks.OnClickListView(position);
			}
			// Clearing row makes every later event up to the next down return early.
			velocity.recycle();
			row = null;
			return swiping;
		}
		return false;
	}

	private void slideOut(final View view, final int pos, boolean right) {
		animating = true;
		view.animate().translationX(right ? view.getWidth() : -view.getWidth()).alpha(0).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Restores offset and alpha before the callback, because ListView reuses
						// row views for other positions.
						view.animate().setListener(null);
						view.setTranslationX(0);
						view.setAlpha(1);
						animating = false;
						// Any SwipeType other than Dismiss, including the default 0, reports a
						// full swipe instead.
						if (SwipeType == Dismiss) {
							callbacks.onDismiss(list, new int[] { pos });
						} else {
							callbacks.FullSwipeListView(pos);
						}
					}
				});
	}
}
