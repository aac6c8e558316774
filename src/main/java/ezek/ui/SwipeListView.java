/*
 * A ListView whose rows open by a swipe. Both onInterceptTouchEvent and onTouchEvent pass each
 * touch through swipe(). On down, swipe() finds the row's front and records where the touch began.
 * A mostly sideways move past the touch slop then drags the front, clamped between 0 and
 * -openDistance, and on lift the front snaps open or shut. A long press, when enabled, opens the
 * row. Only left mode with the reveal action is handled; any other setting leaves every touch to
 * ListView.
 */
package ezek.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows open by a swipe: the top child of a row (its front) slides left, leaving
 * offsetLeft of it in view, and shows the views behind it. A tap on a front still reaches it.
 */
public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_LEFT = 1;
	public static final int SWIPE_ACTION_REVEAL = 0;

	/**
	 * The mode starts at none, so a list swipes only after setSwipeMode(SWIPE_MODE_LEFT).
	 */
	private int swipeMode = SWIPE_MODE_NONE;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * The width of the front that stays in view when a row is open. openDistance is the list width
	 * minus this.
	 */
	private float offsetLeft;
	private long animationTime;
	private boolean swipeOpenOnLongPress;

	/**
	 * The distance in pixels a finger must move before a swipe starts, so that taps and jitter
	 * still reach the row.
	 */
	private final int touchSlop;
	/**
	 * startTranslation is the front's offset at down, so a swipe on an open row continues from
	 * where the row already is.
	 */
	private float downX, downY, startTranslation;
	private View front;
	private boolean swiping, longPressed;
	/**
	 * Posted at down and removed when a swipe starts or the finger lifts, so it fires only for a
	 * finger held still for the long-press timeout.
	 */
	private final Runnable longPress = new Runnable() {
		public void run() {
			longPressed = true;
			slide(front, true);
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * Slides every open row back.
	 */
	public void closeOpenedItems() {
		// Only visible rows are children, so only they slide back. A row that is already closed
		// animates to 0 and stays in place.
		for (int i = 0; i < getChildCount(); i++)
			slide(frontOf(getChildAt(i)), false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture from the row's children, so a swipe does
		// not also click them.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a left swipe (or a long press) on a row's front; true while it takes the touch.
	 */
	private boolean swipe(MotionEvent ev) {
		if (swipeMode != SWIPE_MODE_LEFT || swipeActionLeft != SWIPE_ACTION_REVEAL)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// The child index is the position minus the first visible position. For example,
			// position 12 with first visible 10 is child 2.
			front = position == INVALID_POSITION ? null : frontOf(getChildAt(position - getFirstVisiblePosition()));
			if (front == null)
				return false;
			downX = ev.getX();
			downY = ev.getY();
			startTranslation = front.getTranslationX();
			swiping = longPressed = false;
			if (swipeOpenOnLongPress)
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			// Down is never claimed, so a tap still reaches the front.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once a long press has opened the row, the rest of the gesture is swallowed. With no
			// front, moves pass on to ListView.
			if (front == null || longPressed)
				return longPressed;
			float dx = ev.getX() - downX;
			// A swipe starts when the horizontal move exceeds both the slop and the vertical move.
			// For example, dx −20 and dy 5 with a slop of 16 starts one, while vertical scrolls
			// stay with the list.
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				removeCallbacks(longPress);
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (swiping)
				front.setTranslationX(Math.max(-openDistance(), Math.min(0, startTranslation + dx)));
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (front == null || !(swiping || longPressed))
				return false;
			if (swiping)
				slide(front, front.getTranslationX() < -openDistance() / 2);
			front = null;
			return true;
		}
		return false;
	}

	private float openDistance() {
		return getWidth() - offsetLeft;
	}

	private View frontOf(View row) {
		// The last child is drawn on top, so it is taken as the front. A row that is not a
		// ViewGroup has no front.
		return row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : null;
	}

	private void slide(View view, boolean open) {
		if (view != null)
			view.animate().translationX(open ? -openDistance() : 0).setDuration(animationTime);
	}
}
