// Stand-in for the Getui push SDK: starts and stops nothing real; pushes arrive as broadcasts to the app's receiver.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private boolean pushOn;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}
}
