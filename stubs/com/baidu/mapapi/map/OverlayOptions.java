// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): what
// BaiduMap.addOverlay keeps, a marker or a text label.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
