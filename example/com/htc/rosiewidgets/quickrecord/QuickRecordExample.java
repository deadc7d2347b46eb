package com.htc.rosiewidgets.quickrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.htc.home.HostActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: a launcher stand-in places the widget, and a user presses, records, stops and long-presses it. */
@RunWith(RobolectricTestRunner.class)
public class QuickRecordExample {
	private Activity host;
	private ServiceController<com.htc.soundrecorder.RecordingService> recorder;

	@Test
	public void run() throws Exception {
		WidgetItem1 item = new WidgetItem1();
		Intent start = new Intent().putExtra(HostActivity.EXTRA_WIDGET_ITEM, WidgetItem1.class.getName());
		host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
		System.out.println("item: " + host.getString(item.getTextResource()) + ", icon "
				+ host.getResources().getResourceEntryName(item.getIconResource()));
		print("placed");
		View icon = host.findViewById(R.id.recordicon);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(0);
		print("pressed");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		startRecorder();
		Thread.sleep(2000);
		idle(2000);
		print("tapped, 2 s later");
		tap(icon);
		print("tapped again");
		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", file "
					+ shadowOf(n.contentIntent).getSavedIntent().getStringExtra(RecordingService.RECORD_FILE_PATH));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(icon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("storage removed, tapped: dialog \"" + shadowOf(dialog).getTitle() + "\": "
				+ shadowOf(dialog).getMessage());
		dialog.dismiss();

		icon.performLongClick();
		idle(0);
		print("long-pressed");
	}

	private void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		startRecorder();
	}

	/** Does the system's part: starts the recorder stand-in with the intent the widget sent, if it sent one. */
	private void startRecorder() {
		idle(0);
		Intent sent = shadowOf((Application) host.getApplicationContext()).getNextStartedService();
		if (sent != null) {
			if (recorder == null)
				recorder = Robolectric.buildService(com.htc.soundrecorder.RecordingService.class, sent).create();
			recorder.withIntent(sent).startCommand(0, 1);
			idle(0);
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void print(String moment) {
		View icon = host.findViewById(R.id.recordicon);
		if (icon == null) {
			System.out.println(moment + ": the widget is off the screen");
			return;
		}
		TextView time = host.findViewById(R.id.recordtime);
		int art = shadowOf(icon.getBackground()).getCreatedFromResId();
		System.out.println(moment + ": status \"" + ((TextView) host.findViewById(R.id.recordstatus)).getText()
				+ "\", time \"" + time.getText() + "\" " + (time.getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", icon " + host.getResources().getResourceEntryName(art));
	}
}
