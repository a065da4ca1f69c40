// Stand-in for the Baidu Map SDK's OverlayOptions: base of the overlays BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
