// Stand-in for the launcher's plug-in API: what the launcher calls on a placed widget.
package com.htc.home;

import android.content.Intent;
import android.view.View;

public interface WidgetViewInterface {
	int getLayoutResource();

	void onLayoutInflated(View launcherView, int screenId, Intent intent);

	void onLayoutRemoved();

	void onActivityDestroy();
}
