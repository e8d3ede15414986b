/*
 * Watches VPN networks and, when one is lost, starts the blackhole service as a kill switch, but
 * only if the stored setting is on and VPN permission is already granted. startWatcher registers
 * one shared callback with the system and stopWatcher removes that same instance, so the two calls
 * must be paired. The setting is read again on every loss, so changes apply without
 * re-registering.
 */
package vpn.monitor

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.rensavio.MyVPNApplication
import com.rensavio.Services.BlackholeService

object ConnectivityMonitor {
    /**
     * Kept as a single instance because unregistering only matches the exact object that was
     * registered.
     */
    val vpnCallback = VpnNetworkCallback()

    class VpnNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.d("Connectivity Monitor", "VPN Available " + network.toString())
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Log.d("Connectivity Monitor", "VPN LOST " + network.toString())

            val context = MyVPNApplication.getContext()
            val prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE)
            // A missing key counts as disabled, as the settings page shows it.
            val shouldEnable = prefs.getBoolean("SHOULD_ENABLE_KS", false)

            // Kill switch: bring the blackhole service up when the VPN drops and permission is already granted
            if (shouldEnable && VpnService.prepare(context) == null) {
                val command = BlackholeService.Command.start
                val intent = Intent(context, BlackholeService::class.java)
                intent.putExtra("Command", command)

                // From API 26, starting a service from the background needs the foreground
                // variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent)
                } else {
                    context.startService(intent)
                }
            }
        }
    }

    fun startWatcher() {
        Log.d(this::class.java.toString(), "Starting Watcher")
        val context = MyVPNApplication.getContext()
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Default requests include NOT_VPN, which would exclude every VPN network, so it is
        // removed before asking for VPN transport.
        val request = NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).addTransportType(NetworkCapabilities.TRANSPORT_VPN).build()
        cm.registerNetworkCallback(
            request,
            vpnCallback
        )
    }

    fun stopWatcher() {
        try {
            val context = MyVPNApplication.getContext()
            val cm: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // This throws if the callback is not registered, for example when stop comes before
            // start or runs twice, and the catch swallows that.
            cm.unregisterNetworkCallback(vpnCallback)
        } catch (ignore: Exception) {
        }
    }
}
