package ezek.base;

import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The screens' base: a vertical contentView to which each screen adds its NavigationBar and its
 * layout. As the bar's listener, its left button goes back.
 */
public class EzekHeaderView extends EzekBaseView implements NavigationBar.NavigationBarListener {

	public LinearLayout contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		setContentView(contentView);
	}

	@Override
	public void onLeftBarButtonClick() {
		onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
