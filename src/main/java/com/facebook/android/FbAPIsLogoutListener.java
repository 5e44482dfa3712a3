/*
 * Logs the start and end of a Facebook logout under the "PA_SNS" tag and does nothing else.
 */
package com.facebook.android;

import com.priterio.pa.PALog;

public class FbAPIsLogoutListener implements SessionEvents.LogoutListener{
	
	public void onLogoutBegin() {
		PALog.d("PA_SNS", "onLogoutBegin");
	}

	public void onLogoutFinish(){
		PALog.d("PA_SNS", "onLogoutFinish");
	}
	

}
