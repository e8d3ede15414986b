/*
 * Packs the login and gateway host into a Bundle for the strongSwan service. Each call gets a
 * fresh random uuid, and the profile is named after the publisher string.
 */
package vpn;

import android.content.Context;
import android.os.Bundle;

import com.lastvpn.client.R;

import java.util.UUID;

/**
 * The IKEv2 profile that MainActivity hands to the strongSwan service.
 */
public final class VpnArguments {

    public static Bundle build(Context context, String username, String password, String host) {
        Bundle profile = new Bundle();
        profile.putString("uuid", UUID.randomUUID().toString());
        profile.putString("name", context.getString(R.string.publisher));
        profile.putString("gateway", host);
        profile.putString("username", username);
        profile.putString("password", password);
        return profile;
    }
}
