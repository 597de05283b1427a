/*
 * Handler that refreshes the registered skin consumer on MSG_REFRESH and ends the IME's process on
 * MSG_EXIT; SkinResources.scheduleExit queues the refresh first and the exit one second later.
 */
package com.oblaren.gbime.alph.skin;

import android.os.Handler;
import android.os.Message;

import com.oblaren.gbime.alph.GBIme;

final class ExitHandler extends Handler
{
	static final int MSG_EXIT   = 50;
	static final int MSG_REFRESH = 51;

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_REFRESH:
			if(SkinResources.inputMethod != null) {
				SkinResources.inputMethod.refresh();
			}
			break;
		case MSG_EXIT:
			android.os.Process.killProcess(GBIme.getProcessId());
			break;
		default:
			break;
		}
	}
}
