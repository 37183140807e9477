// Stand-in for the Baidu Map SDK: a marker image, kept as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public void recycle() {
	}
}
