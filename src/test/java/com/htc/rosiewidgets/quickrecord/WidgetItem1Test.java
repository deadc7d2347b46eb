/*
 * Checks what the launcher sees of the widget, with a fresh WidgetHost in each test: the item's
 * label and icon, the idle look after placing, the pressed art, the layout after rotation, and
 * that a long press or an activity destroy ends its broadcast listening.
 */
package com.htc.rosiewidgets.quickrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's jobs: describing the item, placing, pressing, rotating and removing the widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetItem1Test {
	@Test
	public void itemDescribesItselfAndGivesANewViewEachPlacement() {
		WidgetItem1 item = new WidgetItem1();
		WidgetHost host = new WidgetHost();
		assertEquals("Quick Record", host.activity.getString(item.getTextResource()));
		assertEquals("icon", host.activity.getResources().getResourceEntryName(item.getIconResource()));
		assertTrue(item.createWidgetView() instanceof WidgetView1);
		// Each call must build a new view, so every placement gets its own.
		assertNotSame(item.createWidgetView(), item.createWidgetView());
	}

	@Test
	public void placedWidgetShowsIdleLookAndListens() {
		WidgetHost host = new WidgetHost();
		assertEquals(" Record ", host.status.getText().toString());
		assertEquals(View.INVISIBLE, host.time.getVisibility());
		assertEquals("records_rest", host.art());
		// No service was started, so this answer shows the widget listens from the moment it is
		// placed.
		host.broadcast(new Intent(RecordingService.RECORDING_STARTED));
		assertEquals(" Recording ", host.status.getText().toString());
	}

	@Test
	public void pressShowsPressedArtAndReleaseTheStateArt() {
		WidgetHost host = new WidgetHost();
		host.touch(MotionEvent.ACTION_DOWN);
		assertEquals("records_press", host.art());
		host.touch(MotionEvent.ACTION_UP);
		assertEquals("records_rest", host.art());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void rotationReappliesTheOrientationsDimens() {
		WidgetHost host = new WidgetHost();
		// At xhdpi the expected dimensions are in pixels; setQualifiers plus configurationChange
		// makes the host pass the new orientation to the widget.
		RuntimeEnvironment.setQualifiers("+land");
		host.controller.configurationChange();
		assertLayout(host, 28, 4, 44, 48, 24, 0, 20);
		RuntimeEnvironment.setQualifiers("+port");
		host.controller.configurationChange();
		assertLayout(host, 16, 8, 32, 52, 28, 4, 24);
	}

	private static void assertLayout(WidgetHost host, int iconLeft, int iconTop, int timeLeft, int timeTop,
			float timeSize, int statusBottom, float statusSize) {
		RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) host.icon.getLayoutParams();
		RelativeLayout.LayoutParams time = (RelativeLayout.LayoutParams) host.time.getLayoutParams();
		assertArrayEquals(new int[] { iconLeft, iconTop, timeLeft, timeTop, statusBottom },
				new int[] { icon.leftMargin, icon.topMargin, time.leftMargin, time.topMargin,
						((RelativeLayout.LayoutParams) host.status.getLayoutParams()).bottomMargin });
		assertEquals(timeSize, host.time.getTextSize(), 0.01);
		assertEquals(statusSize, host.status.getTextSize(), 0.01);
	}

	@Test
	public void longPressTakesTheWidgetOffAndItStopsListening() {
		WidgetHost host = new WidgetHost();
		host.activity.sendBroadcast(new Intent(RecordingService.RECORDING_STARTED));
		// Delivers just the queued broadcast and leaves later tasks pending when the long press
		// comes.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(host.icon.performLongClick());
		assertNull(host.activity.findViewById(R.id.recordicon));
		assertFalse(host.listening());
		WidgetHost.idle(100);
		// After 100 ms nothing is left scheduled, so removing the widget also ended the work it
		// had queued.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void destroyTearsTheWidgetDown() {
		WidgetHost host = new WidgetHost();
		// Destroying the activity reaches the widget through the host's destroy call, and after
		// that the widget must no longer be registered.
		host.controller.pause().stop().destroy();
		assertFalse(host.listening());
	}
}
