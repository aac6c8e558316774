/*
 * Builds the top bar in code: a centred white title, a left button hidden until setLeftBarButton
 * gives it text, and a right frame that holds one view at a time. A click on the left button goes
 * to the listener set by setNavigationBarListener, if there is one. EzekHeaderView is such a
 * listener, and it goes back.
 */
package ezek.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar at the top of each screen: a title in the middle, an optional left button (such as
 * 返回) and an optional view on the right.
 */
public class NavigationBar extends RelativeLayout {

	public interface NavigationBarListener {
		void onLeftBarButtonClick();
	}

	private TextView titleView;
	private Button leftButton;
	private FrameLayout rightFrame;
	private NavigationBarListener listener;

	public NavigationBar(Activity activity) {
		super(activity);
		setBackgroundColor(Color.parseColor("#1958c1"));
		// The minimum height is 56 density-independent pixels. On a screen of density 2 that is
		// 112 pixels, and the cast drops any fraction.
		setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));

		titleView = new TextView(activity);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		addView(titleView, rule(CENTER_IN_PARENT));

		leftButton = new Button(activity);
		// The button stays hidden and takes no space until setLeftBarButton is called, so a screen
		// that never sets it shows no button.
		leftButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click that comes before setNavigationBarListener, or with no listener set,
				// does nothing.
				if (listener != null)
					listener.onLeftBarButtonClick();
			}
		});
		addView(leftButton, rule(ALIGN_PARENT_LEFT));

		rightFrame = new FrameLayout(activity);
		addView(rightFrame, rule(ALIGN_PARENT_RIGHT));
	}

	/**
	 * Gives one child its own size, pins it by the given rule and centres it vertically, so the
	 * three children line up across the bar.
	 */
	private LayoutParams rule(int verb) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(verb);
		params.addRule(CENTER_VERTICAL);
		return params;
	}

	public void setBarTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftBarButton(String text) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightView(View view) {
		// Any earlier view is removed first, so the right side holds at most one view, centred in
		// the frame.
		rightFrame.removeAllViews();
		rightFrame.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setNavigationBarListener(NavigationBarListener listener) {
		this.listener = listener;
	}
}
