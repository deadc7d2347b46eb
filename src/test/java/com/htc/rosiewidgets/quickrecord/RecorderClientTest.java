package com.htc.rosiewidgets.quickrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Recording through the recorder stand-in: tap to record, tap to stop, errors, pause and the time shown. */
@RunWith(RobolectricTestRunner.class)
public class RecorderClientTest {
	private WidgetHost host;

	@Before
	public void place() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new WidgetHost();
	}

	/**
	 * Collects the command extra of each broadcast sent with the command action, in the order
	 * sent, so a test can check both order and repeats.
	 */
	private List<String> commandsSent() {
		List<String> commands = new ArrayList<>();
		for (Intent i : shadowOf((Application) host.activity.getApplicationContext()).getBroadcastIntents())
			if (RecorderClient.SERVICECMD.equals(i.getAction()))
				commands.add(i.getStringExtra(RecorderClient.CMD_COMMAND));
		return commands;
	}

	@Test
	public void tapRecordsAndCountsWithTheFrames() throws Exception {
		host.tap();
		assertEquals("com.htc.soundrecorder.RecordingService", host.recorder.get().getClass().getName());
		assertEquals(" Recording ", host.status.getText().toString());
		assertEquals(View.VISIBLE, host.time.getVisibility());
		Set<String> frames = new HashSet<>();
		// 44 samples taken 16 ms apart span about 0.7 s, and exactly 21 different frames must
		// appear in that window, records_on_00 and records_on_20 among them.
		for (int i = 0; i < 44; i++) {
			frames.add(host.art());
			WidgetHost.idle(16);
		}
		assertEquals(21, frames.size());
		assertTrue(frames.contains("records_on_00") && frames.contains("records_on_20"));
		// The time is reckoned from the wall clock, as the hour test shows by moving the start
		// time, so the test sleeps for real before idling.
		Thread.sleep(1000);
		WidgetHost.idle(16);
		assertEquals("00:01", host.time.getText().toString());
	}

	@Test
	public void secondTapStopsAndNotifiesTheSavedFile() {
		host.tap();
		host.tap();
		assertEquals(List.of("startrecord", "stoprecord"), commandsSent());
		assertEquals(" Record ", host.status.getText().toString());
		assertEquals(View.INVISIBLE, host.time.getVisibility());
		assertEquals("records_rest", host.art());
		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(5001);
		assertEquals("Recording saved", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent viewer = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RecordingService.RECODER_VIEWER_INTENT, viewer.getAction());
		assertEquals(RecordingService.SERVICE_PACKAGE, viewer.getComponent().getPackageName());
		assertEquals(RecordingService.SERVICE_CLASS, viewer.getComponent().getClassName());
		assertTrue(new File(viewer.getStringExtra(RecordingService.RECORD_FILE_PATH)).isFile());
	}

	/**
	 * Asserts the widget is back on its idle label, then returns the latest dialog's message, or
	 * null if none was shown since the last reset.
	 */
	private String dialogShown() {
		assertEquals(" Record ", host.status.getText().toString());
		if (ShadowAlertDialog.getLatestAlertDialog() == null)
			return null;
		assertEquals("Quick Record", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Clears the dialog record, starts a recording with a tap, then delivers the given error as
	 * the recorder would.
	 */
	private String errorShown(Intent error) {
		ShadowAlertDialog.reset();
		host.tap();
		host.broadcast(error);
		return dialogShown();
	}

	private String startFailShown(int code, String rootPath) {
		return errorShown(new Intent(RecordingService.START_FAIL).putExtra(RecordingService.ERROR_CODE, code)
				.putExtra(RecordingService.SAVE_ROOT_PATH, rootPath));
	}

	@Test
	public void errorsShowADialogByCodeAndRootPath() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.tap();
		assertTrue(dialogShown().startsWith("The SD card is missing"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(startFailShown(RecordingService.SDCARD_FULL, "/sdcard").startsWith("The storage is full"));
		assertTrue(startFailShown(RecordingService.START_FAIL_UNKNOW, "/sdcard").startsWith("The recording could"));
		assertTrue(startFailShown(RecordingService.MEDIA_UNMOUNT, "/sdcard").startsWith("The SD card was unmounted"));
		// For access and busy errors the root path picks the wording: /emmc names the phone
		// storage and /sdcard the SD card.
		assertTrue(startFailShown(RecordingService.ACCESS_ERROR, "/emmc").startsWith("The phone storage cannot"));
		assertTrue(startFailShown(RecordingService.ACCESS_ERROR, "/sdcard").startsWith("The SD card cannot"));
		assertTrue(startFailShown(RecordingService.MEDIA_BUSY, "/emmc").startsWith("The phone storage is busy"));
		assertTrue(startFailShown(RecordingService.MEDIA_BUSY, "/sdcard").startsWith("The SD card is busy"));
		assertTrue(startFailShown(RecordingService.MEDIA_REMOVED, "/sdcard").startsWith("The SD card is missing"));
		assertNull(startFailShown(RecordingService.MEDIA_REMOVED, "/emmc"));
		assertTrue(errorShown(new Intent(RecordingService.ERROR_OCCURED)).startsWith("The recorder ran into"));
		assertTrue(errorShown(new Intent(RecordingService.SDCARD_EJECT_UNMOUNTED)).startsWith("The SD card was"));
		assertNull(errorShown(new Intent(RecordingService.SERVICE_DESTROY)));
		// With no tap first, an error broadcast shows no dialog.
		ShadowAlertDialog.reset();
		host.broadcast(new Intent(RecordingService.ERROR_OCCURED));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pauseStopsTheFramesAndResumeRestartsThemAfter500ms() {
		host.tap();
		// Pausing the activity sends the widget its pause message; the frame shown then must hold
		// through 300 ms.
		host.controller.pause();
		WidgetHost.idle(0);
		String frame = host.art();
		WidgetHost.idle(300);
		assertEquals(frame, host.art());
		host.controller.resume();
		// Frames restart 500 ms after resume: at 490 ms the frame is unchanged, and at 510 ms it
		// has moved on.
		WidgetHost.idle(490);
		assertEquals(frame, host.art());
		WidgetHost.idle(20);
		assertNotEquals(frame, host.art());
	}

	@Test
	public void tapsRetryWhileWaitingAndStopping() {
		// click rather than tap, so no service runs: each click while waiting asks for the service
		// again, giving two start requests.
		host.click();
		host.click();
		Application app = (Application) host.activity.getApplicationContext();
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNotNull(shadowOf(app).getNextStartedService());
		// The test plays the recorder's answers itself; because nothing answers the stop, each
		// later click sends stoprecord again.
		host.broadcast(new Intent(RecordingService.SERVICE_READY));
		host.broadcast(new Intent(RecordingService.RECORDING_STARTED));
		host.click();
		host.click();
		assertEquals(List.of("startrecord", "stoprecord", "stoprecord"), commandsSent());
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the named field must be declared
	 * there and not in a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public void timeShowsHoursFromAnHourOnAndShrinksOnceToFit() throws Exception {
		host.tap();
		// Reaches the running time keeper through the host activity's widget and moves its start
		// time back by 3725 s, which is 1 h 2 min 5 s, hence 01:02:05.
		Object client = field(field(host.activity, "mWidget"), "mRecorderClient");
		Calendar start = (Calendar) field(field(client, "mTimeKeeper"), "mStartTime");
		start.setTimeInMillis(System.currentTimeMillis() - 3725 * 1000L);
		WidgetHost.idle(16);
		assertEquals("01:02:05", host.time.getText().toString());
		float shrunk = host.time.getTextSize();
		// The time view starts at 28 px, the portrait size WidgetItem1Test asserts at xhdpi; text
		// that runs to hours must shrink it until it fits the view's width.
		assertTrue(shrunk < 28);
		assertTrue(host.time.getPaint().measureText("01:02:05") < host.time.getLayoutParams().width);
		// 14 sp at xhdpi is 28 px again; the next tick, and a stop followed by a restart, leave it
		// there, so the fitting is not repeated.
		host.time.setTextSize(14);
		WidgetHost.idle(16);
		assertEquals(28, host.time.getTextSize(), 0.01);
		host.tap();
		host.tap();
		assertEquals(28, host.time.getTextSize(), 0.01);
	}
}
