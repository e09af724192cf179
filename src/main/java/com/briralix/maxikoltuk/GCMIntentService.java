package com.briralix.maxikoltuk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GCMIntentService extends GCMBaseIntentService{
	
    // NOTE: Put the (Server) Sender ID here
    private static final String SENDER_ID = "";
 
    // CONSTANT vars
    private static final String TAG = "GCMIntentService";
 
    /**
     * Built when the service is constructed, so it is tied to the main looper; posting to it moves
     * notification work off the worker thread that delivers messages.
     */
    private Handler handler = new Handler();
    
    @Override
    protected String[] getSenderIds(Context context) {
        return new String[] { SENDER_ID };
    }
    
    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	Log.i(TAG, "Device registered: regId = " + registrationId);
    	// The first two arguments must match a Unity GameObject and a method on it.
    	UnityPlayer.UnitySendMessage("ECPNManager", "RegisterAndroidDevice", registrationId);
    }
 
    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Log.i(TAG, "Device unregistered");
    	UnityPlayer.UnitySendMessage("ECPNManager", "UnregisterDevice", registrationId);
    }
 
    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "Received message");
        // getString yields null when the key is absent; Log refuses a null message, so log its text.
        String title = intent.getExtras().getString("title");
        String message = intent.getExtras().getString("message");
        Log.d(TAG, String.valueOf(title));
        Log.d(TAG, String.valueOf(message));
        generateNotification(context, title, message);
    }
 
    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(TAG, "Received deleted messages notification");
    }
 
    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Received error: " + errorId);
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.i(TAG, "Received recoverable error: " + errorId);
        // Defers to the library for whether to retry.
        return super.onRecoverableError(context, errorId);
    }
 
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, final String title, final String message) {
 
 
    	//fire it in the main thread
		handler.post(new Runnable() {
			public void run() {
				// Shadows the parameter and uses the service itself as the context.
				Context context = GCMIntentService.this;
			 	// Yields 0 if the package has no drawable named ic_launcher.
			 	int icon = GCMIntentService.this.getResources().getIdentifier("ic_launcher", "drawable", getPackageName()); 
			 	
		        long when = System.currentTimeMillis();
		        
		 
		        NotificationManager notificationManager = (NotificationManager)
		                context.getSystemService(Context.NOTIFICATION_SERVICE);
		        
		        Notification notification = new Notification(icon, message, when);
		       
		        Intent notificationIntent = new Intent(GCMIntentService.this, UnityPlayerActivity.class);
		        // set intent so it does not start a new activity
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        // Request code 0 with no extra flags means equal intents share one PendingIntent.
		        PendingIntent intent =
		                PendingIntent.getActivity(context, 0, notificationIntent, 0);
		        notification.setLatestEventInfo(context, title, message, intent);
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 
		        // Play default notification sound
		        notification.defaults |= Notification.DEFAULT_SOUND;
		 
		        // Default vibration
		        notification.defaults |= Notification.DEFAULT_VIBRATE;
		        // The fixed id 0 makes each new message replace the previous notification, so only
		        // the latest one is shown.
		        notificationManager.notify(0, notification);
		        
			}
		});
    }
 
}
