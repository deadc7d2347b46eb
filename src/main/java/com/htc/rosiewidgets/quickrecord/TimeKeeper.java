package com.htc.rosiewidgets.quickrecord;

import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The Class TimeKeeper.
 */
public class TimeKeeper {
	
	/** The m client. */
	private RecorderClient mClient = null;
	
	/** The m record time. */
	private TextView mRecordTime = null;
	
	/** The m start time. */
	private Calendar mStartTime = null;
	
	/** The m max record time text size. */
	private float mMaxRecordTimeTextSize = 0.0f;
	
	/** The m max record time width. */
	private float mMaxRecordTimeWidth = 0.0f;
	
	/** The m is shrink text size. */
	private boolean mIsShrinkTextSize = false;  

	/** The Constant ONE_HOUR_SEC. */
	private static final int ONE_HOUR_SEC 		= 60 *60;
	
	/** The Constant TAG. */
	private static final String TAG = "QuickRecord";
	
	/**
	 * Instantiates a new time keeper.
	 *
	 * @param client the client
	 * @param record the record
	 */
	public TimeKeeper(RecorderClient client, TextView record)
	{
		mClient					= client;
		mRecordTime 			= record;
		// Read once here: the layout width in pixels is the limit the hour-long time string must
		// fit within, and the starting text size is kept for start() to restore.
		mMaxRecordTimeWidth 	= mRecordTime.getLayoutParams().width;  
		mMaxRecordTimeTextSize 	= mRecordTime.getTextSize();
		
		mIsShrinkTextSize = false;  	
	}
	
	/**
	 * Clear.
	 */
	public void clear()
	{
		mClient					= null;
		mRecordTime 			= null;
		mStartTime 				= null;
	}
	
	/**
	 * Update.
	 */
	public void update()
	{		
		// Only the recording state refreshes the text; any other state leaves the last shown time
		// untouched.
		switch (mClient.getState()) {
			case RecorderClient.RECORDING_STATE:
				Calendar curCal = Calendar.getInstance();
				// Whole seconds since start(); start() must have run first or mStartTime is null.
				// Example: 3725 s shows as "01:02:05".
				long elapseSecTotal = (curCal.getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000;
				
				StringBuilder timeBuffer = new StringBuilder();
				
				long elapseSec 	= elapseSecTotal%60;
				// Minutes within the current hour: 3725 % 3600 = 125, 125 / 60 = 2.
				int elapseMin 	= (int) (elapseSecTotal%ONE_HOUR_SEC)/60;
				
				// The hour field appears only from one hour on, so the string grows from MM:SS to
				// HH:MM:SS.
				if(elapseSecTotal>=ONE_HOUR_SEC)
				{
					int elapseHour = (int) (elapseSecTotal)/ONE_HOUR_SEC;
					String elapseHourString = (elapseHour>=10)? Integer.toString(elapseHour): 
											("0"+Integer.toString(elapseHour));
					
					timeBuffer.append(elapseHourString).append(":");
				}
				
				String elapseMinString = (elapseMin>=10)? Integer.toString(elapseMin):
					("0" + Integer.toString(elapseMin));
				timeBuffer.append(elapseMinString).append(":");
				
				String elapseSecString = (elapseSec>=10) ? Integer.toString((int)elapseSec):
											("0" + Integer.toString((int)elapseSec));
				timeBuffer.append(elapseSecString);
				
				String recordTime = timeBuffer.toString();
				// The wider HH:MM:SS string is fitted once, when it first appears; the flag stops
				// the size search from repeating on every tick until start() clears it.
				if(elapseSecTotal >= ONE_HOUR_SEC && !mIsShrinkTextSize)
				{
					onAdjustTextSize(recordTime, mMaxRecordTimeWidth, mMaxRecordTimeTextSize);						
					mIsShrinkTextSize = true;
				}				
				mRecordTime.setText(recordTime);
				break;
			default:
				break;		
		}		
	}
	
	/**
	 * On adjust text size.
	 *
	 * @param recorderTimeString the recorder time string
	 * @param maxWidth the max width
	 * @param defaultTextSize the default text size
	 */
	private void onAdjustTextSize(String recorderTimeString, float maxWidth, float defaultTextSize)
	{
		boolean bContinueAdjust = true;
		Log.d(TAG, "onAdjustTextSize");
		// Steps the size down by 1 from the starting size until the measured string is strictly
		// narrower than maxWidth.
		while(bContinueAdjust)
		{
			mRecordTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);		
			TextPaint paint = mRecordTime.getPaint();
			float width = TextSizeAdjuster.getLength(recorderTimeString, paint);
			if(width < maxWidth)
			{
				bContinueAdjust = false;
			}
			else
			{
				defaultTextSize -= 1;
			}		
		}
	}
	
	/**
	 * Start.
	 */
	public void start()
	{	
		mRecordTime.setVisibility(View.VISIBLE);
		mStartTime = Calendar.getInstance();
		
		// Restores the starting size so a shrink from an earlier hour-long recording does not
		// carry over.
		mRecordTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxRecordTimeTextSize);
		mIsShrinkTextSize = false;  	
	}
	
	/**
	 * Stop.
	 */
	public void stop()
	{
		mStartTime = null;	
		mRecordTime.setVisibility(View.INVISIBLE);
	}	
}
