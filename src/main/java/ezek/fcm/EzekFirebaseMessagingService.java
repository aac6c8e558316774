package ezek.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import ezek.bean.PublicVars;

/**
 * The push service. getFCMToken() gets this device's push token and keeps it in PublicVars,
 * where the case list request reads it.
 */
public class EzekFirebaseMessagingService extends FirebaseMessagingService {

	public static String getFCMToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		PublicVars.getInstance().setFcmToken(token);
		return token;
	}
}
