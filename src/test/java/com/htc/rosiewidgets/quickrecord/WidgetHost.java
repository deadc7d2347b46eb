package com.htc.rosiewidgets.quickrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.htc.home.HostActivity;
import com.htc.soundrecorder.RecordingService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** WidgetItem1 placed by the launcher stand-in; the system's part for the recorder stand-in. */
class WidgetHost {
	final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
			new Intent().putExtra(HostActivity.EXTRA_WIDGET_ITEM, WidgetItem1.class.getName())).setup();
	final HostActivity activity = controller.get();
	final View icon = activity.findViewById(R.id.recordicon);
	final TextView time = activity.findViewById(R.id.recordtime);
	final TextView status = activity.findViewById(R.id.recordstatus);
	ServiceController<RecordingService> recorder;

	String art() {
		return activity.getResources().getResourceEntryName(shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	void touch(int action) {
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		idle(0);
	}

	void click() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	/** A tap; a service the widget starts is then started as the system would. */
	void tap() {
		click();
		// getNextStartedService consumes the intent, so each tap handles at most one start
		// request.
		Intent sent = shadowOf((Application) activity.getApplicationContext()).getNextStartedService();
		if (sent != null) {
			if (recorder == null)
				recorder = Robolectric.buildService(RecordingService.class, sent).create();
			recorder.withIntent(sent).startCommand(0, 1);
			idle(0);
		}
	}

	boolean listening() {
		return !shadowOf((Application) activity.getApplicationContext())
				.getReceiversForIntent(new Intent(com.htc.rosiewidgets.quickrecord.RecordingService.SERVICE_READY)).isEmpty();
	}

	void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		idle(0);
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs what falls due; 0 runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
