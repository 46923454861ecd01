/*
 * Turns incoming GCM push messages into app events or system notifications. The JSON "payload"
 * extra is parsed into a GcmObject and the "alert" extra is attached to it. The notification type
 * then picks the route: a new-flings message is posted on the EventBus when a subscriber exists.
 * Every other message, and a new-flings message with no subscriber, shows a notification, possibly
 * after a dopeboard refresh or a reaction event.
 */
package com.elrovex.fling.network.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.DopeboardUpdateEvent;
import com.elrovex.fling.app.events.FlingsNewEvent;
import com.elrovex.fling.app.events.NewReactionEvent;
import com.elrovex.fling.data.models.GcmObject;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.helpers.NotificationHelper;

import de.greenrobot.event.EventBus;

public class FlingGcmListenerService extends GcmListenerService {
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		
		FlingLogger.i(data.getString("payload", "{}"));
		// A missing payload falls back to "{}", so Gson builds an empty GcmObject instead of
		// failing on absent JSON.
		GcmObject gcmObject = new Gson().fromJson(data.getString("payload", "{}"), GcmObject.class);
		
		gcmObject.setAlert(data.getString("alert"));
		
		if (NotificationHelper.getPushNotificationType(gcmObject).equals(NotificationHelper.TYPE_NEW_FLINGS) && EventBus.getDefault().hasSubscriberForEvent(FlingsNewEvent.class)) {
			EventBus.getDefault().post(new FlingsNewEvent(gcmObject));
		} else {
			
			if ((NotificationHelper.getPushNotificationType(gcmObject).equals(NotificationHelper.TYPE_NEW_FOLLOWER) ||
					NotificationHelper.getPushNotificationType(gcmObject).equals(NotificationHelper.TYPE_REFLING)) &&
					EventBus.getDefault().hasSubscriberForEvent(DopeboardUpdateEvent.class)) {
				
				// The dopeboard is refreshed only for follower or refling pushes, and only when
				// something is subscribed to DopeboardUpdateEvent.
				UserManager.getCurrentUserDopeboard();
			}
			
			if (NotificationHelper.getPushNotificationType(gcmObject).equals(NotificationHelper.TYPE_NEW_REACTION)) {
				EventBus.getDefault().post(new NewReactionEvent());
			}
			
			NotificationHelper.with(FlingApp.getContext()).notify(gcmObject);
		}
		
		
	}
	
}
