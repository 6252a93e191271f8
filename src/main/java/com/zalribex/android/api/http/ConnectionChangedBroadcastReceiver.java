/*
 * Whenever this receiver gets a broadcast, it passes the receiving context to BetterHttp and then
 * calls BetterHttp.updateProxySettings.
 */
package com.zalribex.android.api.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangedBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent i) 
	{	    
	    BetterHttp.setContext(context);
        BetterHttp.updateProxySettings();	    
	}
}
