/*
 * Drives a one-button audio recording widget by talking to an external recording service through
 * broadcasts. A click either starts that service or sends it a stop command. A receiver registered
 * on the host context turns the service's status broadcasts into one of five states, and along the
 * way records or drops the saved file path and reports errors. State changes, errors and touch
 * changes all go to a single OnStateChangedListener. updateUI redraws the button, status text and
 * timer from the current state and press flag, animating the button while recording.
 */
package com.htc.rosiewidgets.quickrecord;

import static com.htc.rosiewidgets.quickrecord.Constants.LOGV;
import static com.htc.rosiewidgets.quickrecord.Constants.TAG;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecorderClient implements View.OnClickListener, View.OnTouchListener {

    // The service information
    public static final String SERVICECMD = "com.htc.soundrecorder.recordingservicecommand";
    /**
     * CMD_COMMAND is the extra key whose value is CMD_START or CMD_STOP; CMD_NOTIFICATION is an
     * extra key sent with the stop command.
     */
    public static final String CMD_COMMAND = "command";
    public static final String CMD_QUERY = "querystate";
    public static final String CMD_STOP = "stoprecord";
    public static final String CMD_NOTIFICATION = "setnotify";
    public static final String CMD_START = "startrecord";
    /**
     * This is the component startRecordService starts. It differs from
     * RecordingService.SERVICE_CLASS, which the notification opens instead.
     */
    public static final String SERVICE_PACKAGE = "com.htc.soundrecorder";
    public static final String SERVICE_CLASS = "com.htc.soundrecorder.RecordingService";

    private static final String EXTRA_KEY_FILENAME = "filename";
    private static final String EXTRA_KEY_TYPE = "type";

    /**
     * Non-null exactly while registered; the null checks in register and unregister make repeated
     * calls to either do nothing.
     */
    private BroadcastReceiver mRecordingServiceStatusReceiver = null;
    /**
     * The host context starts the service, sends command broadcasts and owns the receiver
     * registration. The resource context supplies strings and builds the notification's
     * PendingIntent.
     */
    private Context mHostContext = null;
    private Context mResContext = null;
    private ImageView mRecordView = null;
    private TextView mRecordStatus = null;
    private TimeKeeper mTimeKeeper = null;
    /**
     * Path of the file saved by a stop this client asked for; most other service events reset it
     * to null.
     */
    private String mSaveFilePath = null;
    private String mRootPath = null;
    /**
     * One of the five *_STATE values; it changes only through setState, so listeners hear each
     * real change once.
     */
    private int mState = STOP_STATE;
    /**
     * Uptime at which the current recording's animation began. A value of 0 means not started, and
     * updateUI uses that to start the timer once per recording.
     */
    private long mStartAnimationTime = 0;
    /**
     * Set from ANIMATION_SIZE and FrameMS in the constructor; they drive the frame math in
     * updateAnimation.
     */
    private int mSize = 0;
    private float mFrameMS = 0;
    /**
     * True between a touch down and its up or cancel; while it is set, updateUI shows the pressed
     * image whatever the state.
     */
    private boolean mPress = false;
    /**
     * Set when this client sends a stop command, so that only that stop's RECORDING_STOPPED
     * broadcast records the saved path.
     */
    private boolean mStop = false;

    /**
     * Usual sequence for one recording: STOP, then WAIT_SERVICE_READY after the service is
     * started, ASK_REMOTE_RECORD after the start command, RECORDING on RECORDING_STARTED,
     * ASK_REMOTE_STOP after the stop command, and STOP again on RECORDING_STOPPED.
     */
    public static final int STOP_STATE = 0; // recording stopped
    public static final int WAIT_SERVICE_READY_STATE = 1;
    public static final int ASK_REMOTE_RECORD_STATE = 2;
    public static final int RECORDING_STATE = 3; // recording in progress
    public static final int ASK_REMOTE_STOP_STATE = 4;

    private final static int FPS = 30;
    /**
     * Integer division gives 33, not 33.33, so the animation steps about every 33 ms.
     */
    private final static int FrameMS = 1000 / FPS;
    /**
     * Must equal the length of mArrayAnimation, because updateAnimation indexes it with values
     * from 0 to ANIMATION_SIZE - 1.
     */
    public final static int ANIMATION_SIZE = 21;

    private final int[] mArrayAnimation = new int[] { R.drawable.records_on_00,
            R.drawable.records_on_01, R.drawable.records_on_02, R.drawable.records_on_03,
            R.drawable.records_on_04, R.drawable.records_on_05, R.drawable.records_on_06,
            R.drawable.records_on_07, R.drawable.records_on_08, R.drawable.records_on_09,
            R.drawable.records_on_10, R.drawable.records_on_11, R.drawable.records_on_12,
            R.drawable.records_on_13, R.drawable.records_on_14, R.drawable.records_on_15,
            R.drawable.records_on_16, R.drawable.records_on_17, R.drawable.records_on_18,
            R.drawable.records_on_19, R.drawable.records_on_20
    };

    OnStateChangedListener mOnStateChangedListener = null;

    /**
     * Registers this object as both the click and the touch listener of the record button and
     * builds the timer for the time view. The view must be non-null, since listeners are set on it
     * right away.
     */
    public RecorderClient(Context hostContext, Context resContext, ImageView view,
            TextView timeview, TextView status) {
        mHostContext = hostContext;
        mResContext = resContext;

        mRecordView = view;
        mRecordView.setOnClickListener(this);
        mRecordView.setOnTouchListener(this);

        mRecordStatus = status;
        mTimeKeeper = new TimeKeeper(this, timeview);
        mTimeKeeper.stop();

        mFrameMS = FrameMS;
        mSize = ANIMATION_SIZE;
        mState = STOP_STATE;
        mPress = false;
    }

    /**
     * Unregisters the receiver first, because that step still needs mHostContext, and then drops
     * every reference. The object must not be used after this.
     */
    public void clear() {
        unregisterRecordingServiceStatusListener();
        mRecordingServiceStatusReceiver = null;
        mHostContext = null;
        mResContext = null;
        mRecordView = null;
        mRecordStatus = null;

        mTimeKeeper.clear();
        mTimeKeeper = null;
    }

    public int getState() {

        return mState;
    }

    /**
     * Builds an auto-cancelling notification whose tap opens the recorder viewer activity, passing
     * the last saved path as an extra. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
     * request code 0, so the extra is current. Call it after a stop has set mSaveFilePath, or the
     * extra is null.
     */
    public Notification getRecordNotification() {
        Notification notification = new Notification(R.drawable.stat_notify_record,
                mResContext.getText(R.string.record_save), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(RecordingService.RECODER_VIEWER_INTENT);
        notificationIntent.setComponent(new ComponentName(RecordingService.SERVICE_PACKAGE,
                RecordingService.SERVICE_CLASS));
        notificationIntent.putExtra(RecordingService.RECORD_FILE_PATH, mSaveFilePath);
        if (LOGV)
            Log.d(TAG, "getRecordNotification mSaveFilePath=" + mSaveFilePath);
        PendingIntent contentIntent = PendingIntent.getActivity(mResContext, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(mResContext, mResContext.getText(R.string.app_name),
                mResContext.getText(R.string.record_save), contentIntent);
        return notification;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        mOnStateChangedListener = l;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    /**
     * Creates and registers the receiver once; later calls do nothing until it is unregistered. It
     * must run before a click starts the service, or the SERVICE_READY reply that continues the
     * start flow is missed.
     */
    public void registerRecordingServiceStatusListener() {
        if (mRecordingServiceStatusReceiver == null) {
            mRecordingServiceStatusReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(RecordingService.RECORDING_STOPPED)) {
                        Log.i(TAG, "onReceive action=RECORDING_STOPPED");

                        // Only a stop this client asked for captures the saved path. A stop
                        // started elsewhere still returns the state to STOP but leaves the path
                        // untouched.
                        if (mStop) {
                            mSaveFilePath = intent
                                    .getStringExtra(RecordingService.NOTIFY_FILE_STRING);
                            Log.i(TAG, "onReceive RECORDING_STOPPED,mSaveFilePath=" + mSaveFilePath
                                    + "mState=" + mState);
                            mStop = false;
                        }
                        setState(STOP_STATE);
                    } else if (action.equals(RecordingService.SERVICE_READY)) {
                        Log.i(TAG, "onReceive action=Service ready,mState=" + mState);
                        // SERVICE_READY continues the start flow only while this client is waiting
                        // for it; a ready broadcast in any other state is ignored.
                        if (mState == WAIT_SERVICE_READY_STATE) {
                            startRecording();
                        }
                    } else if (action.equals(RecordingService.SERVICE_DESTROY)) {
                        Log.i(TAG, "onReceive action=Service destory,mState=" + mState);
                        // Service teardown, a general error and a card eject all discard the path
                        // and the pending-stop flag, then fall back to STOP.
                        mSaveFilePath = null;
                        mStop = false;
                        if (mState != STOP_STATE) {
                            setState(STOP_STATE);
                        }

                    } else if (action.equals(RecordingService.ERROR_OCCURED)) {
                        Log.i(TAG, "onReceive action=ERROR_OCCURED,mState=" + mState);
                        mSaveFilePath = null;
                        mStop = false;
                        // The error is reported only if the client was not already stopped, and it
                        // reaches the listener before the state change does.
                        if (mState != STOP_STATE) {
                            setError(RecordingService.ERROR_ERROR_OCCURED);
                        }
                        setState(STOP_STATE);

                    } else if (action.equals(RecordingService.SDCARD_EJECT_UNMOUNTED)) {
                        Log.i(TAG, "onReceive action=SDCARD_EJECT,mState=" + mState);
                        mSaveFilePath = null;
                        mStop = false;
                        if (mState != STOP_STATE) {
                            setError(RecordingService.ERROR_SDCARD_EJECT_UNMOUNED);
                        }
                        setState(STOP_STATE);

                    } else if (action.equals(RecordingService.CLEAR_FILE_NOTIFY)) {
                        Log.i(TAG, "onReceive action=CLEAR_FILE_NOTIFY,mState=" + mState);
                        // Drops the saved path without changing the state.
                        mSaveFilePath = null;
                        mStop = false;

                    } else if (action.equals(RecordingService.RECORDING_STARTED)) {
                        Log.i(TAG, "onReceive action=Record Service started,mState=" + mState);
                        // A new recording discards the previous saved path. This is the only place
                        // RECORDING_STATE is entered.
                        mSaveFilePath = null;
                        mStop = false;
                        setState(RECORDING_STATE);
                    } else if (action.equals(RecordingService.RECORDING_STATUE)) {
                        Log.i(TAG, "onReceive,RECORDING_STATUE" + action);
                    } else if (action.equals(RecordingService.START_FAIL)) {
                        Log.i(TAG, "onReceive,START_FAIL " + "error_code="
                                + intent.getIntExtra(RecordingService.ERROR_CODE, 0) + "filepath="
                                + intent.getStringExtra(RecordingService.NOTIFY_FILE_STRING)
                                + "root_path="
                                + intent.getStringExtra(RecordingService.SAVE_ROOT_PATH)
                                + "mState=" + mState);
                        // START_FAIL carries the target path and the storage root; the root
                        // decides between the phone-storage and card errors below.
                        mSaveFilePath = intent.getStringExtra(RecordingService.NOTIFY_FILE_STRING);
                        mRootPath = intent.getStringExtra(RecordingService.SAVE_ROOT_PATH);
                        mStop = false;
                        // Here the state is set to STOP before the error is reported, the reverse
                        // of the ERROR_OCCURED branch, so the listener sees the stop first.
                        if (mState != STOP_STATE) {
                            setState(STOP_STATE);
                            switch (intent.getIntExtra(RecordingService.ERROR_CODE, 0)) {
                            case RecordingService.SDCARD_FULL:
                                setError(RecordingService.SDCARD_FULL);
                                break;
                            case RecordingService.SDCARD_NOT_MOUNTED:
                                setError(RecordingService.SDCARD_NOT_MOUNTED);
                                break;
                            case RecordingService.ACCESS_ERROR:
                                // ACCESS_ERROR and MEDIA_BUSY pick a variant by whether the root
                                // contains emmc. For example, code 9 with such a root reports
                                // ERROR_PHONE_STORAGE_BUSY (7004), any other root reports
                                // ERROR_SDCARD_BUSY (7003), and a null root reports nothing.
                                if (mRootPath != null) {
                                    if (mRootPath.contains("emmc")) {
                                        setError(RecordingService.ERROR_PHONE_STORAGE_ACCESS);
                                    } else {
                                        setError(RecordingService.ERROR_SDCARD_ACCESS);
                                    }
                                }
                                break;
                            case RecordingService.START_FAIL_UNKNOW:
                                setError(RecordingService.START_FAIL_UNKNOW);
                                break;
                            case RecordingService.MEDIA_BUSY:
                                if (mRootPath != null) {
                                    if (mRootPath.contains("emmc")) {
                                        setError(RecordingService.ERROR_PHONE_STORAGE_BUSY);
                                    } else {
                                        setError(RecordingService.ERROR_SDCARD_BUSY);
                                    }
                                }
                                break;
                            case RecordingService.MEDIA_UNMOUNT:
                                setError(RecordingService.MEDIA_UNMOUNT);
                                break;
                            case RecordingService.MEDIA_REMOVED:
                                // MEDIA_REMOVED is reported as SDCARD_NOT_MOUNTED only when the
                                // root contains sdcard; other roots report nothing.
                                if (mRootPath != null && mRootPath.contains("sdcard")) {
                                    setError(RecordingService.SDCARD_NOT_MOUNTED);
                                }
                                break;
                            default:
                                // Codes not listed, including 0 when the extra is missing, are
                                // only logged.
                                Log.i(TAG, "onReceive,ERROR_CODE ="
                                        + intent.getIntExtra(RecordingService.ERROR_CODE, 0));
                                break;
                            }
                            // The failed path is dropped here, so it survives only when the state
                            // was already STOP on arrival.
                            mSaveFilePath = null;
                        }
                    } else {
                        if (LOGV)
                            Log.d(TAG, "onReceive,action=" + action);
                    }
                }

            };
            // The filter lists the nine actions handled above. registerReceiver without a handler
            // delivers them on the host's main thread, the same thread that runs the click and
            // touch callbacks.
            IntentFilter f = new IntentFilter();
            f.addAction(RecordingService.RECORDING_STOPPED);
            f.addAction(RecordingService.ERROR_OCCURED);
            f.addAction(RecordingService.SDCARD_EJECT_UNMOUNTED);
            f.addAction(RecordingService.CLEAR_FILE_NOTIFY);
            f.addAction(RecordingService.RECORDING_STARTED);
            f.addAction(RecordingService.RECORDING_STATUE);
            f.addAction(RecordingService.START_FAIL);
            f.addAction(RecordingService.SERVICE_READY);
            f.addAction(RecordingService.SERVICE_DESTROY);
            mHostContext.registerReceiver(mRecordingServiceStatusReceiver, f);
        }
    }

    /**
     * Repeated calls do nothing after the first; clear calls this.
     */
    public void unregisterRecordingServiceStatusListener() {
        if (mRecordingServiceStatusReceiver != null) {
            mHostContext.unregisterReceiver(mRecordingServiceStatusReceiver);
            mRecordingServiceStatusReceiver = null;
        }
    }

    /**
     * A state equal to the current one is ignored, so duplicate broadcasts never re-signal the
     * listener.
     */
    private void setState(int state) {

        if (state != mState) {
            mState = state;
            signalStateChanged(mState);
            if (LOGV)
                Log.d(TAG, "state=" + mState);
        }
    }

    /*-------Callback-----------------------------*/
    public static interface OnStateChangedListener {
        /**
         * Receives the new *_STATE value.
         */
        public void onStateChanged(int state);

        /**
         * Receives either a RecordingService start-fail code such as SDCARD_FULL (1) or one of its
         * 7001 to 7006 ERROR_ codes.
         */
        public void onError(int error);

        /**
         * Receives true on touch down and false on up or cancel, once per change.
         */
        public void onTouch(boolean touch);
    };

    private void signalStateChanged(int state) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onStateChanged(state);
    }

    private void setError(int error) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onError(error);
    }

    private void setTouch(boolean touch) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onTouch(touch);
        }
    }

    /** RecordService */
    private void startRecordService() {
        Intent i = new Intent();
        i.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        // A SecurityException is reported as ERROR_ERROR_OCCURED and leaves the state unchanged,
        // so no SERVICE_READY wait begins.
        try {
            mHostContext.startService(i);
        } catch (SecurityException se) {
            Log.d(TAG, "startRecordService exception");
            setError(RecordingService.ERROR_ERROR_OCCURED);
            return;
        }
        // Recording itself starts only when SERVICE_READY arrives while the client is in this
        // state.
        setState(WAIT_SERVICE_READY_STATE);
    }

    private void startRecording() {
        // Commands go out as a broadcast on the SERVICECMD action rather than to the service
        // directly; the reply comes back as RECORDING_STARTED or START_FAIL.
        Intent i = new Intent(SERVICECMD);
        i.putExtra(CMD_COMMAND, CMD_START);
        i.putExtra(EXTRA_KEY_FILENAME, " ");
        mHostContext.sendBroadcast(i);

        setState(ASK_REMOTE_RECORD_STATE);
    }

    private void stopRecording() {
        Intent i = new Intent(SERVICECMD);
        i.putExtra(CMD_COMMAND, CMD_STOP);
        // The stop command also carries CMD_NOTIFICATION set to START_SUCCESS (0).
        i.putExtra(CMD_NOTIFICATION, RecordingService.START_SUCCESS);
        mHostContext.sendBroadcast(i);
        // Set before the reply arrives, so that RECORDING_STOPPED knows to keep the saved path.
        mStop = true;
        setState(ASK_REMOTE_STOP_STATE);
    }

    /**
     * Picks a frame from elapsed uptime and plays the 21 images forward, then backward. After 1000
     * ms, cnt = round(1000 / 33) = 30, cntSize = 1 and cntFrame = 9; cntSize is odd, so frame 21 -
     * 9 - 1 = 11 is shown. After 500 ms, cnt = 15 and cntSize = 0, so frame 15 is shown.
     */
    private void updateAnimation() {
        long now = SystemClock.uptimeMillis();
        float diff = now - mStartAnimationTime;
        long cnt = Math.round(diff / mFrameMS);
        long cntSize = cnt / mSize;
        int cntFrame = (int) (cnt % mSize);
        if (cntSize % 2 == 0) {
            mRecordView.setBackgroundResource(mArrayAnimation[cntFrame]);
        } else {
            mRecordView.setBackgroundResource(mArrayAnimation[mSize - cntFrame - 1]);
        }
    }

    /**
     * There are 3 sources to update UI it is Service and User interaction here
     * 1.service, On IntentReceive 2.User interaction, onClick and onTouch
     * 3.time, TimeKeeper update()
     */
    public void updateUI() {
        // A held press overrides every state image.
        if (mPress) {
            mRecordView.setBackgroundResource(R.drawable.records_press);
        } else {
            switch (mState) {
            case STOP_STATE:
                mTimeKeeper.stop();
                mRecordStatus.setText(" " + mResContext.getString(R.string.Record) + " ");
                mRecordView.setBackgroundResource(R.drawable.records_rest);
                // Resetting this to 0 lets the next RECORDING_STATE pass restart the timer and
                // start the animation from frame 0.
                mStartAnimationTime = 0;
                break;
            case WAIT_SERVICE_READY_STATE:
                mRecordView.setBackgroundResource(R.drawable.records_rest);
                break;
            case ASK_REMOTE_RECORD_STATE:
                mRecordView.setBackgroundResource(R.drawable.records_rest);
                break;
            case RECORDING_STATE:
                // Runs once per recording to stamp the animation start, start the timer and switch
                // the label; later passes only advance the animation and the timer.
                if (mStartAnimationTime == 0) {
                    mStartAnimationTime = SystemClock.uptimeMillis();
                    mTimeKeeper.start();
                    mRecordStatus.setText(" " + mResContext.getString(R.string.Recording) + " ");
                }
                updateAnimation();
                mTimeKeeper.update();
                break;
            case ASK_REMOTE_STOP_STATE:
                mTimeKeeper.stop();
                mRecordStatus.setText(" " + mResContext.getString(R.string.Record) + " ");
                mRecordView.setBackgroundResource(R.drawable.records_rest);
                break;
            default:
                break;
            }
        }
    }

    // ///////////////////////////////////////////////////
    // Callback Function !!!
    // ///////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // A click in any of the three pre-recording states runs the service-start flow again. A
        // click while recording, or while waiting for a stop, sends the stop command again.
        Log.d(TAG, "onClick,mState=" + mState);
        switch (mState) {
        case STOP_STATE:
        case WAIT_SERVICE_READY_STATE:
        case ASK_REMOTE_RECORD_STATE:
            startRecordService();
            break;
        case RECORDING_STATE:
        case ASK_REMOTE_STOP_STATE:
            stopRecording();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the press state is tracked here, and setTouch fires only when mPress actually
        // flips.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "onTouch ,action_down");
            if (!mPress) {
                mPress = true;
                setTouch(mPress);
            }
            break;

        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouch ,action_up");
            if (mPress) {
                mPress = false;
                setTouch(mPress);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mPress) {
                mPress = false;
                setTouch(mPress);
            }
            break;
        default:
            Log.d(TAG, "onTouch,default=" + event.getAction());
            break;
        }
        // Returning false leaves the event unconsumed, so the view still produces the click that
        // onClick handles.
        return false;
    }

}
