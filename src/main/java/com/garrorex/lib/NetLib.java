package com.garrorex.lib;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetLib {

    public String getIPAddress(boolean useIPv4) {
        try {


            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        // An IPv4 address is returned only when useIPv4 is true.
                        // An IPv6 address is returned only when useIPv4 is false.
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else if (!isIPv4) {
                            // The "%" scope suffix is stripped from IPv6 addresses.
                            int delim = sAddr.indexOf('%'); // drop ip6 scope suffix
                            if (delim >= 0)
                                sAddr = sAddr.substring(0, delim);
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "0.0.0.0";
    }
}
