/*
 * Reports two device identifiers: the MAC the Wi-Fi service gives for the current connection, and
 * an IPv4 address found by walking every network interface.
 */
package entity;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class GetMacAddress {

    public static String getMacFromWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    // The first IPv4 address of this device that is not loopback.
    public static String getIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Used when no interface has a non-loopback IPv4 address or when listing the interfaces
        // fails. Otherwise the first match, in the order the system lists interfaces, wins.
        return "127.0.0.1";
    }
}
