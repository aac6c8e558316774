/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase Cloud Messaging is not served here): only
 * the members that ezek.fcm.EzekFirebaseMessagingService calls. The token is a random id made
 * once on the device and kept while the app runs.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken() {
		return token;
	}
}
