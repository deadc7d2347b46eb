// Stand-in for the launcher's plug-in API: the base of a widget view, with the fields the launcher sets
// and the handlers it delivers through.
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public abstract class AbstractWidgetView implements WidgetViewInterface {
	protected HostActivity mHostActivity = null;
	protected Context mResContext = null;
	protected View mHostView = null;

	/** Delivers to handleMessage(). */
	protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AbstractWidgetView.this.handleMessage(msg);
		}
	};

	/** Delivers to handleUiMessage(). */
	protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	public void onLayoutInflated(View launcherView, int screenId, Intent intent) {
	}

	public void onLayoutRemoved() {
	}

	public void onActivityDestroy() {
	}

	public void handleMessage(Message msg) {
	}

	public void handleUiMessage(Message msg) {
	}

	protected void onLandscape() {
	}

	protected void onPortrait() {
	}
}
