// Stand-in for the Baidu Location SDK: the geofence client (only constructed by the app).
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
