package com.htc.rosiewidgets.quickrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: a launcher stand-in places the widget, and a user presses, records, stops and long-presses it. */
@RunWith(RobolectricTestRunner.class)
public class QuickRecordExample {
	private WidgetHost host;

	@Test
	public void run() throws Exception {
		WidgetItem1 item = new WidgetItem1();
		host = new WidgetHost();
		System.out.println("item: " + host.activity.getString(item.getTextResource()) + ", icon "
				+ host.activity.getResources().getResourceEntryName(item.getIconResource()));
		print("placed");
		host.touch(MotionEvent.ACTION_DOWN);
		print("pressed");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.tap();
		// The shown time follows the wall clock, so a real sleep is needed; idling the looper then
		// delivers the updates that have fallen due.
		Thread.sleep(2000);
		WidgetHost.idle(2000);
		print("tapped, 2 s later");
		host.tap();
		print("tapped again");
		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", file "
					+ shadowOf(n.contentIntent).getSavedIntent().getStringExtra(RecordingService.RECORD_FILE_PATH));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.tap();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("storage removed, tapped: dialog \"" + shadowOf(dialog).getTitle() + "\": "
				+ shadowOf(dialog).getMessage());
		dialog.dismiss();

		host.icon.performLongClick();
		WidgetHost.idle(0);
		print("long-pressed");
	}

	private void print(String moment) {
		// After a long press the host removes the widget, so this lookup fails and the views held
		// by host no longer show anything; the check reports that instead.
		if (host.activity.findViewById(R.id.recordicon) == null) {
			System.out.println(moment + ": the widget is off the screen");
			return;
		}
		System.out.println(moment + ": status \"" + host.status.getText() + "\", time \"" + host.time.getText()
				+ "\" " + (host.time.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", icon " + host.art());
	}
}
