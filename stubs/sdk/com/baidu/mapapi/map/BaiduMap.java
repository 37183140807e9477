// Stand-in for the Baidu Map SDK: the map controller. It keeps markers, info window, location data and map status.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration configuration;
	private LatLng target;
	private float zoom;
	private OnMarkerClickListener markerClickListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.configuration = configuration;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions mo = (MarkerOptions) options;
		Marker marker = new Marker(this, mo.position, mo.icon);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	// 以下供读回地图状态
	public List<Marker> getMarkers() {
		return markers;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}
}
