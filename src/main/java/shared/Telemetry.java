package shared;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.blinkt.openvpn.core.OpenVPNService;

import de.blinkt.openvpn.VpnProfile;

public final class Telemetry {
    private static final String TAG = "Telemetry";

    /**
     * The D65 white point in XYZ.
     */
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    /**
     * XYZ to the CAT16 cone responses.
     */
    public static final float[][] matrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    /**
     * The relative luminance Y of L* = 50: 100 * ((50 + 16) / 116)^3.
     */
    public static float getLuminance() {
        double fy = (50.0 + 16.0) / 116.0;
        return (float) (100.0 * fy * fy * fy);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Starts the OpenVPN back end with the parsed profile under the given name.
     */
    public static void startProfile(Context context, String name, VpnProfile profile) {
        profile.name = name;
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE, profile);
        context.startService(intent);
    }
}
