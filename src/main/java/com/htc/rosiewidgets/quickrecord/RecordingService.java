/*
 * Holds the names and codes shared with the external recording app. These are the viewer component
 * and action, the status broadcast actions and extra keys RecorderClient listens for, the
 * start-fail codes in the ERROR_CODE extra, and the client-side error codes passed to the
 * listener.
 */
package com.htc.rosiewidgets.quickrecord;

public class RecordingService {

    // RecordingService
    public static final String SERVICE_PACKAGE = "com.htc.soundrecorder";
    /**
     * This is the viewer the notification opens, not the service RecorderClient starts.
     */
    public static final String SERVICE_CLASS = "com.htc.soundrecorder.SoundRecorder";
    public static final String RECODER_VIEWER_INTENT = "com.htc.soundrecorder.RECORDER_VIEWER";
    public static final String RECORD_FILE_PATH = "com.htc.soundrecorder.mediapath";

    public static final String RECORDING_STOPPED = "com.htc.soundrecorder.recordingstopped";
    /**
     * Extra keys read from status broadcasts, such as the saved path on RECORDING_STOPPED and the
     * failure code on START_FAIL.
     */
    public static final String NOTIFY_FILE_STRING = "sample_file_path";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_OCCURED = "com.htc.soundrecorder.erroroccured";
    public static final String SDCARD_EJECT_UNMOUNTED = "com.htc.soundrecorder.sdcardejectunmount";
    public static final String CLEAR_FILE_NOTIFY = "com.htc.soundrecorder.clearfilenotify";
    public static final String RECORDING_STARTED = "com.htc.soundrecorder.recordingstarted";
    public static final String RECORDING_STATUE = "com.htc.soundrecorder.recordingsatus";
    public static final String START_FAIL = "com.htc.soundrecorder.startfail";
    public static final String SERVICE_READY = "com.htc.soundrecorder.serviceready";
    public static final String SERVICE_DESTROY = "com.htc.soundrecorder.servicedestroy";

    public static final String SAVE_ROOT_PATH = "com.htc.soundrecorder.root_path";

    /**
     * Values of the ERROR_CODE extra; START_SUCCESS (0) is also sent with the stop command.
     */
    public static final int START_SUCCESS = 0;
    public static final int SDCARD_FULL = 1;
    public static final int SDCARD_NOT_MOUNTED = 2;
    public static final int ACCESS_ERROR = 3;
    public static final int UNSUPPORTED_FORMAT = 4;
    public static final int START_FAIL_UNKNOW = 5;
    public static final int FAIL_TO_SAVE_FILE = 6;
    public static final int ERROR_MEDIADB_NEW_RECORD = 7;
    public static final int START_FAIL_DOING_STOP = 8;
    public static final int MEDIA_BUSY = 9;
    public static final int MEDIA_UNMOUNT = 10;
    public static final int MEDIA_REMOVED = 11;

    /**
     * These codes sit in the 7000 range, so onError can tell them apart from the 0 to 11
     * start-fail codes it may also receive.
     */
    public static final int ERROR_ERROR_OCCURED = 7001;
    public static final int ERROR_SDCARD_EJECT_UNMOUNED = 7002;
    public static final int ERROR_SDCARD_BUSY = 7003;
    public static final int ERROR_PHONE_STORAGE_BUSY = 7004;
    public static final int ERROR_SDCARD_ACCESS = 7005;
    public static final int ERROR_PHONE_STORAGE_ACCESS = 7006;

}
