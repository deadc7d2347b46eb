// Stand-in for the launcher's dialog: its builder is the platform's AlertDialog.Builder.
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;

public class HtcAlertDialog {
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
