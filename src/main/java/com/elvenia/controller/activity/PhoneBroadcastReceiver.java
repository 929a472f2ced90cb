/*
 * Pauses or resumes playback around phone calls by starting ControlPlayService with a control
 * extra. An outgoing call sends pause. Any other broadcast reads the current call state, sending
 * pause for ringing and play for idle.
 */
package com.elvenia.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				Intent.ACTION_NEW_OUTGOING_CALL)) {
			
			Intent i = new Intent(context, ControlPlayService.class);
			i.putExtra("control", "pause");
			context.startService(i);
		} else {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			Intent i = new Intent(context, ControlPlayService.class);
			int state = tManager.getCallState();
			
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				i.putExtra("control", "pause");
				break;		
			case TelephonyManager.CALL_STATE_IDLE:
				i.putExtra("control", "play");
				break;
			// For the off-hook state no control extra is set, and the service is still started
			// with the bare intent.
			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;
			}
			context.startService(i);
		}
	}
}
