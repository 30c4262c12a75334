// Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry): what
// LocationClient reports each position to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
