/*
 * The connectivity manager the monitor reads, and the connection types of a network as the app's
 * screens name them.
 */
package netutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.ArrayList;

public final class NetworkUtils {
    public final ConnectivityManager manager;

    public NetworkUtils(Context context) {
        this.manager = context.getSystemService(ConnectivityManager.class);
    }

    /** "wifi", "mobile", "ethernet", "vpn", "bluetooth" for each transport; "none" without a network. */
    public static ArrayList capabilityList(NetworkCapabilities capabilities) {
        ArrayList<String> types = new ArrayList<>();
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) types.add("wifi");
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) types.add("mobile");
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) types.add("ethernet");
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) types.add("vpn");
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) types.add("bluetooth");
        }
        if (types.isEmpty()) types.add("none");
        return types;
    }
}
