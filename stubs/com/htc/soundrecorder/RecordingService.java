// Stand-in for the outside recorder app's service. There is no microphone: a recording is a new, empty
// file in external storage, named from its start time. It talks to the widget by broadcasts only.
package com.htc.soundrecorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import com.htc.rosiewidgets.quickrecord.RecorderClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.htc.rosiewidgets.quickrecord.RecordingService.*;

public class RecordingService extends Service {
	private File mFile = null;

	private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra(RecorderClient.CMD_COMMAND);
			if (RecorderClient.CMD_START.equals(command)) {
				startRecording();
			} else if (RecorderClient.CMD_STOP.equals(command)) {
				Intent stopped = new Intent(RECORDING_STOPPED);
				stopped.putExtra(NOTIFY_FILE_STRING, mFile == null ? null : mFile.getPath());
				mFile = null;
				sendBroadcast(stopped);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mCommandReceiver, new IntentFilter(RecorderClient.SERVICECMD));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(SERVICE_READY));
		return START_STICKY;
	}

	private void startRecording() {
		File root = Environment.getExternalStorageDirectory();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			sendBroadcast(new Intent(START_FAIL).putExtra(ERROR_CODE, SDCARD_NOT_MOUNTED)
					.putExtra(SAVE_ROOT_PATH, root.getPath()));
			return;
		}
		String name = new SimpleDateFormat("'Voice_'yyyyMMdd_HHmmss_SSS'.amr'", Locale.US).format(new Date());
		File file = new File(root, name);
		try {
			if (!(root.isDirectory() || root.mkdirs()) || !file.createNewFile())
				throw new IOException("cannot create " + file);
		} catch (IOException e) {
			sendBroadcast(new Intent(START_FAIL).putExtra(ERROR_CODE, ACCESS_ERROR)
					.putExtra(SAVE_ROOT_PATH, root.getPath()));
			return;
		}
		mFile = file;
		sendBroadcast(new Intent(RECORDING_STARTED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mCommandReceiver);
		sendBroadcast(new Intent(SERVICE_DESTROY));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
