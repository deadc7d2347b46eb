/*
 * Connects the widget's layout views to a RecorderClient, listens to its state changes, and runs a
 * repeating UI refresh loop on mUiHandler while recording. State changes become UI messages whose
 * handling calls setTimer to start or stop the frame runnable, and messages with what 1 or 2
 * reaching handleMessage either schedule a delayed resume check or pause the loop. Error codes
 * from the client are turned into a dialog whose text is chosen by code. Layout removal and
 * activity destroy share one teardown that drops pending messages, stops the loop and releases the
 * client, and orientation changes reapply margins and text sizes from dimension resources.
 */
package com.htc.rosiewidgets.quickrecord;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.home.AbstractWidgetView;
import com.htc.widget.HtcAlertDialog;

public class WidgetView1 extends AbstractWidgetView implements RecorderClient.OnStateChangedListener{	
	/**
	 * Every notify call uses this fixed id, so a later notification replaces the earlier one.
	 */
	private static final int NOTIFICATION_ID = 5001;
	public static final int WHAT_IS_RESUMED = 8001;
	public static final int MSG_START_RECORD = 8002;
	public static final int MSG_END_RECORD = 8003;
	public static final int MSG_ERROR = 8004;
	public static final int MSG_PRESS_ACTION = 8005;
	public static final int MSG_UPDATE_NOTIFICATION =8006;

	/**
	 * These values are both setTimer modes and message codes matched in handleMessage, kept apart
	 * from the 8001-8006 codes above.
	 */
	private static final int TIMER_START = 1;
	private static final int TIMER_PAUSE = 2;
	private static final int TIMER_STOP = 3;
		
	private ImageView mRecorderView = null;
	private TextView mRecordStatus = null;
	private TextView mRecordTime = null;
	private RecorderClient mRecorderClient = null;
	private View mLauncherView = null;
	private Runnable mUpdateFrame = null;

	private HtcAlertDialog.Builder mBuilder = null;
	private NotificationManager mNotificationManager = null; 
	
	/**
	 * FrameMS comes out as 33 because the division is integer division.
	 */
	private static final int FPS				= 30;
	private static final int FrameMS			= (1000/FPS);

	/**
	 * A long click on the record icon is passed to the host launcher instead of being handled
	 * here.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			return emulateLongClickOnLauncher();
		}
	};

	public int getLayoutResource() { return R.layout.main; }
	
	public int getSpanX() { return 1; }
	public int getSpanY() { return 1; }
	
	public int getNotifyType() {
		return 20;
	}
	
	@Override
	public void onLayoutInflated(View launcherView, int screenId, Intent intent) {
		super.onLayoutInflated(launcherView, screenId, intent);
		mLauncherView = launcherView;
		Log.d("QuickRecord", "WidgetView onLayoutInflated");
		
		mRecordStatus = launcherView.findViewById(R.id.recordstatus);
		mRecordTime = launcherView.findViewById(R.id.recordtime);
		mRecorderView = launcherView.findViewById(R.id.recordicon);
		// The client gets the host activity, the resource context and the three views it will
		// refresh.
		mRecorderClient = new RecorderClient(mHostActivity, mResContext,
				mRecorderView,
				mRecordTime,
				mRecordStatus);
		if(mRecorderClient == null)
		{
			Log.d("QuickRecord", "WidgetView onLayoutInflated,mRecorderClient allocation fails");
		}
		else
		{
			mRecorderClient.setOnStateChangedListener(this);
			// The first updateUI shows the current state before the service status listener is
			// registered.
			mRecorderClient.updateUI();
			mRecorderClient.registerRecordingServiceStatusListener();
			mRecorderView.setOnLongClickListener(mOnLongClickListener);
			mNotificationManager = (NotificationManager)mResContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	/**
	 * Teardown shared by onLayoutRemoved and onActivityDestroy; setTimer(TIMER_STOP) runs while
	 * the client is still set, so its final updateUI refreshes the views once before the client is
	 * cleared.
	 */
	private void clear()
	{
		Log.d("QuickRecord", "WidgetView clear");		
		// Drops any pending resume or start first, so the frame loop cannot be restarted after teardown.
		mUiHandler.removeMessages(WHAT_IS_RESUMED);
		mUiHandler.removeMessages(MSG_START_RECORD);
		setTimer(TIMER_STOP);
		
		if(mRecorderClient != null)
		{
			mRecorderClient.clear();
		}
		// With the client null, any frame or handler message that still arrives skips its client
		// calls through the null checks.
		mRecorderClient = null;
	}
	
	@Override
	public void onLayoutRemoved() {
		Log.d("QuickRecord", "onLayoutRemoved");		
		super.onLayoutRemoved();
		clear();
	}
	
	@Override
	public void onActivityDestroy() {
		Log.d("QuickRecord", "onActivityDestroy");		
		super.onActivityDestroy();
		clear();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("QuickRecord", "handleMessage msg="+ msg.what);
		switch (msg.what) {
		case TIMER_START:
			// Resumes after a 500 ms delay; WHAT_IS_RESUMED checks again that the recorder is
			// still recording.
			mUiHandler.sendEmptyMessageDelayed(WHAT_IS_RESUMED, 500);
			break;
		case TIMER_PAUSE:
			// A pause removes the pending resume check and press refresh, and stops the frame loop
			// only while the recorder is recording.
			mUiHandler.removeMessages(WHAT_IS_RESUMED);
			mUiHandler.removeMessages(MSG_PRESS_ACTION);
			if(mRecorderClient != null)
			{
				if(mRecorderClient.getState() == RecorderClient.RECORDING_STATE)
					setTimer(TIMER_PAUSE);
			}
			break;
		// Sent through mHandler from onStateChanged when recording stops with a save path; the
		// client builds the notification content.
		case MSG_UPDATE_NOTIFICATION:
			if (mRecorderClient != null) {
				Notification notification = mRecorderClient.getRecordNotification();
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
			break;
		default:
			break;
		}
	}	
	
	private void setTimer(int timer) {
		switch(timer)
		{
		case TIMER_START:
			Log.i("QuickRecord", "set Timer=START");
			// One runnable instance is reused, so removeCallbacks(mUpdateFrame) matches exactly
			// what was posted.
			if(mUpdateFrame == null)
			{
				mUpdateFrame = new Runnable() {

					@Override
					public void run() {
						if (mRecorderClient != null) {
							mRecorderClient.updateUI();
						}
						// The frame re-posts itself 16 ms ahead, for example at uptime 1000 the
						// next run is due at 1016; the chain continues until the runnable is
						// removed.
						mUiHandler.postAtTime(mUpdateFrame, SystemClock.uptimeMillis() + 16);
					}

				};
			}
			// Running it at once gives an immediate refresh, and that run schedules the following
			// ones.
			mUpdateFrame.run();
			break;
		case TIMER_PAUSE:
			Log.i("QuickRecord", "set Timer=PAUSE");
			if(mUpdateFrame != null)
			{
				mUiHandler.removeCallbacks(mUpdateFrame);
			}
			break;
		case TIMER_STOP:
			Log.i("QuickRecord", "set Timer=STOP");
			if(mRecorderClient != null)
			{
				mRecorderClient.updateUI();
			}
			if(mUpdateFrame != null)
			{
				mUiHandler.removeCallbacks(mUpdateFrame);
				// Clearing the reference makes the next TIMER_START build a fresh runnable.
				mUpdateFrame = null;
			}			
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		Log.d("QuickRecord", "handleUiMessage msg="+ msg.what);
		switch (msg.what) {
		// Arrives 500 ms after a TIMER_START message; the loop restarts only if the client still
		// reports the recording state.
		case WHAT_IS_RESUMED:
			if(mRecorderClient != null)
			{
				if(mRecorderClient.getState() == RecorderClient.RECORDING_STATE)
					setTimer(TIMER_START);
			}
			break;
		case MSG_START_RECORD:			
			setTimer(TIMER_START);
			break;
		case MSG_END_RECORD:
			setTimer(TIMER_STOP);
			break;
		case MSG_ERROR:
			// A code not listed in the switch leaves msgBody null.
			String msgBody = null;
			switch (msg.arg1) {
			case RecordingService.SDCARD_FULL:
				msgBody = mResContext.getString(R.string.error_storage_is_full);
				break;
			case RecordingService.SDCARD_NOT_MOUNTED:
				msgBody = mResContext.getString(R.string.error_sd_card_missing);
				break;
			case RecordingService.START_FAIL_UNKNOW:
				msgBody = mResContext.getString(R.string.error_start_fail_unknow);
				break;
			case RecordingService.MEDIA_UNMOUNT:
				msgBody = mResContext.getString(R.string.error_sdcard_unmount);
				break;
			case RecordingService.ERROR_ERROR_OCCURED:
				msgBody = mResContext.getString(R.string.error_recorder_service);
				break;
			case RecordingService.ERROR_SDCARD_EJECT_UNMOUNED:
				msgBody = mResContext.getString(R.string.error_sdcard_unmount);
				break;
			case RecordingService.ERROR_SDCARD_BUSY:
				msgBody = mResContext.getString(R.string.error_sd_card_unavailable);
				break;
			case RecordingService.ERROR_PHONE_STORAGE_BUSY:
				msgBody = mResContext.getString(R.string.error_phone_storage_unavailable);
				break;
			case RecordingService.ERROR_SDCARD_ACCESS:
				msgBody = mResContext.getString(R.string.error_sdcard_access);
				break;
			case RecordingService.ERROR_PHONE_STORAGE_ACCESS:
				msgBody = mResContext.getString(R.string.error_phone_storage_access);
				break;
			}
			Log.i("QuickRecord", "UIhandler error msg=" + msg.arg1 + "msg=" + msgBody);
			// The builder is made once and reused; each error sets its message, title and button
			// again before showing.
			if(mBuilder == null)
			{
				mBuilder = mHostActivity.newHtcAlertDialogBuilder();
			}
			mBuilder.setMessage(msgBody)
			    .setTitle(mResContext.getString(R.string.app_name))
				.setNeutralButton(mResContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				           dialog.cancel();
				       }
				   })
		   .create();
			mBuilder.show();
			break;
		case MSG_PRESS_ACTION:
			if(mRecorderClient != null)
			{
				mRecorderClient.updateUI();
			}
			break;
		default:
			super.handleUiMessage(msg);
			break;
		}
	}

	@Override
	public void onError(int code) {
		Log.i("QuickRecord", "onError =" + code);
		// The code travels in arg1 so that handleUiMessage can choose the dialog text on the UI
		// handler.
		Message msg = mUiHandler.obtainMessage(MSG_ERROR);
		msg.arg1 = code;
		mUiHandler.sendMessage(msg);
	}

	@Override
	public void onTouch(boolean pressDown) {
		// pressDown is ignored, so both press and release request one refresh of the client UI.
		mUiHandler.sendEmptyMessage(MSG_PRESS_ACTION);
	}

	@Override
	public void onStateChanged(int status) {
		Log.d("QuickRecord", "onStateChanged state=" + status);
		switch(status) {
		case RecorderClient.STOP_STATE:
			// When stopped and a save path exists, the notification is updated through mHandler
			// before the timer stops.
			if(mRecorderClient != null && mRecorderClient.getSaveFilePath()!= null) {
				// The notification update goes to mHandler and is handled in handleMessage, while
				// the end of recording goes to mUiHandler.
				mHandler.sendEmptyMessage(MSG_UPDATE_NOTIFICATION);
			} 
			mUiHandler.sendEmptyMessage(MSG_END_RECORD);
			break;
		case RecorderClient.RECORDING_STATE:
			mUiHandler.sendEmptyMessage(MSG_START_RECORD);
			break;
		case RecorderClient.ASK_REMOTE_STOP_STATE:
			// A stop asked of the recorder ends the frame loop just as a stopped state does.
			mUiHandler.sendEmptyMessage(MSG_END_RECORD);
			break;
		}
	}
	
	/**
	 * The host activity is cast to a long click listener and given the host view; true is returned
	 * only when both are set, which consumes the event.
	 */
	private boolean emulateLongClickOnLauncher() {
		if((mHostView != null) && (mHostActivity != null)) {
			View.OnLongClickListener longclick = (View.OnLongClickListener) mHostActivity;
			longclick.onLongClick(mHostView);
			return true;
		}
		return false;
	}
	
	/**
	 * Reapplies icon, time and status margins and text sizes from dimension resources read through
	 * the launcher view's context; mLauncherView is set in onLayoutInflated along with the three
	 * views checked here.
	 */
	public void UpdateLayout() {
        if (mRecorderView != null) {
            int marginTop = (int) mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordicon_marginTop);
            int marginLeft = (int) mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordicon_marginLeft);
            RelativeLayout.LayoutParams recordIconRelativeParams = (RelativeLayout.LayoutParams) mRecorderView.getLayoutParams();
            recordIconRelativeParams.topMargin = marginTop;
            recordIconRelativeParams.leftMargin = marginLeft;
            // The background is cleared before the rest image is set again.
            mRecorderView.setBackgroundResource(0);
            mRecorderView.setBackgroundResource(R.drawable.records_rest);
        }

        if (mRecordTime != null) {
            int marginTop = (int) mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordtime_marginTop);
            int marginLeft = (int) mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordtime_marginLeft);
            float textSize = mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordtime_textsize);
            RelativeLayout.LayoutParams recordTimeRelativeParams = (RelativeLayout.LayoutParams) mRecordTime.getLayoutParams();
            recordTimeRelativeParams.topMargin = marginTop;
            recordTimeRelativeParams.leftMargin = marginLeft;
            // The size is given in pixels, because getDimension has already converted the resource
            // to pixels.
            mRecordTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (mRecordStatus != null) {
            int marginBottom = (int) mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordstatus_marginBottom);
            float fontsize = mLauncherView.getContext().getResources()
                    .getDimension(R.dimen.recordstatus_textsize);
            RelativeLayout.LayoutParams recordStatusRelativeParams = (RelativeLayout.LayoutParams) mRecordStatus.getLayoutParams();
            recordStatusRelativeParams.bottomMargin = marginBottom;
            mRecordStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        }
    }

	/**
	 * Both orientations call the same method, since the dimension resources it reads resolve
	 * against the current configuration.
	 */
	protected void onLandscape() {
	    this.UpdateLayout();
	}

	protected void onPortrait() {
	    this.UpdateLayout();
	}
}
