/*
 * Runs a Service that hands bound clients a Messenger and forwards database request codes to
 * SQLQueries. onCreate stores the instance in svc, and IncomingHandler puts it into the
 * MiscClasses.ResultInvoker carried in each Message's obj before dispatch. Codes not listed fall
 * back to Handler's default handling. START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.elbero.version5.Adata;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public class DatabaseActivity extends Service
{
	private static DatabaseActivity svc;
	/**
	 * Static, so every binding shares one handler, created when the class loads.
	 */
	private static Messenger mMessenger = new Messenger(new IncomingHandler());

    public DatabaseActivity(){

    }
    @Override
    public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

	@Override
	public void onCreate() {
		svc = this;

		FNSV5Log.i(FNSV5Log.Tags.INFO,"FNSDatabase service started");
	}


	public static class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			SQLQueries sql = new SQLQueries();
			// The cast runs before the switch, so even unlisted codes need a ResultInvoker in obj.
			MiscClasses.ResultInvoker sm = (MiscClasses.ResultInvoker) msg.obj;
			sm.svc = svc;

			switch (msg.what) {
                case SQLQueries.MSG_GET_GLOBALS:
                case SQLQueries.MSG_SET_GLOBALS:
                case SQLQueries.MSG_CLEAR_GLOBALS:
                case SQLQueries.MSG_GET_SETTINGS:
                case SQLQueries.MSG_SET_SETTINGS:
                case SQLQueries.MSG_SAVE_UUID:
                    // These codes are passed to SQLQueries as a copy, because the original
                    // Message is recycled once handleMessage returns.
                    Message pMessage = new Message();
                    pMessage.copyFrom(msg);
                    sql.execute(msg.what, pMessage);
                    break;
                default:
                    super.handleMessage(msg);
            }
		}
	}
}
