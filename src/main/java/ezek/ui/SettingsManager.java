package ezek.ui;

/**
 * The case list's swipe settings: rows swipe to the left only, revealing the delete button behind
 * them, and a long press opens a row too.
 */
public class SettingsManager {
	private static SettingsManager instance;

	public static SettingsManager getInstance() {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	public int getSwipeMode() {
		return SwipeListView.SWIPE_MODE_LEFT;
	}

	public int getSwipeActionLeft() {
		return SwipeListView.SWIPE_ACTION_REVEAL;
	}

	public int getSwipeActionRight() {
		return SwipeListView.SWIPE_ACTION_REVEAL;
	}

	public long getSwipeAnimationTime() {
		return 200;
	}

	public boolean isSwipeOpenOnLongPress() {
		return true;
	}
}
