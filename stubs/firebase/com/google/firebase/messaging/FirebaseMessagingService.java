/*
 * Stand-in for Firebase's FirebaseMessagingService (Firebase Cloud Messaging is not served here):
 * a plain Service that no client binds to.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
