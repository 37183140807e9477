// Stand-in for the Baidu Location SDK: the location client. It hands on to Android's LocationManager and
// delivers the latest fix to its listeners on the main thread every scan span while started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location last;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			last = location;
		}
	};

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (last != null) {
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		last = null;
		listen(LocationManager.GPS_PROVIDER);
		if (option.mode == LocationClientOption.LocationMode.Hight_Accuracy) {
			listen(LocationManager.NETWORK_PROVIDER);
		}
		handler.post(deliver);
	}

	// 先取最近一次的位置，再订阅更新；没有权限或没有该定位源时不定位
	private void listen(String provider) {
		try {
			if (last == null) {
				last = manager.getLastKnownLocation(provider);
			}
			manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
		manager.removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}
}
