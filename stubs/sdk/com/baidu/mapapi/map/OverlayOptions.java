// Stand-in for the Baidu Map SDK: base of what can be added to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
