// Stand-in for the launcher: it hosts one widget item, named by the start intent, in one cell of its screen.
package com.htc.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.widget.HtcAlertDialog;

public class HostActivity extends Activity implements View.OnLongClickListener {
	/** The start intent's extra: the class name of the WidgetItemInterface to load. */
	public static final String EXTRA_WIDGET_ITEM = "widget_item";
	private static final int TIMER_START = 1;
	private static final int TIMER_PAUSE = 2;

	private AbstractWidgetView mWidget = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout screen = new FrameLayout(this);
		setContentView(screen);
		WidgetItemInterface item;
		try {
			item = (WidgetItemInterface) Class.forName(getIntent().getStringExtra(EXTRA_WIDGET_ITEM))
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no widget item to load", e);
		}
		mWidget = (AbstractWidgetView) item.createWidgetView();
		mWidget.mHostActivity = this;
		mWidget.mResContext = this;
		mWidget.mHostView = new FrameLayout(this);
		View view = LayoutInflater.from(mWidget.mResContext)
				.inflate(mWidget.getLayoutResource(), (ViewGroup) mWidget.mHostView, false);
		((ViewGroup) mWidget.mHostView).addView(view);
		screen.addView(mWidget.mHostView);
		mWidget.onLayoutInflated(view, 0, getIntent());
	}

	public HtcAlertDialog.Builder newHtcAlertDialogBuilder() {
		return new HtcAlertDialog.Builder(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWidget != null)
			mWidget.mHandler.sendEmptyMessage(TIMER_START);
	}

	@Override
	protected void onPause() {
		if (mWidget != null)
			mWidget.mHandler.sendEmptyMessage(TIMER_PAUSE);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mWidget == null)
			return;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			mWidget.onLandscape();
		else
			mWidget.onPortrait();
	}

	@Override
	protected void onDestroy() {
		if (mWidget != null)
			mWidget.onActivityDestroy();
		mWidget = null;
		super.onDestroy();
	}

	/** A long press on the widget takes it off the screen. */
	@Override
	public boolean onLongClick(View hostView) {
		if (mWidget == null)
			return false;
		((ViewGroup) hostView.getParent()).removeView(hostView);
		mWidget.onLayoutRemoved();
		mWidget = null;
		return true;
	}
}
