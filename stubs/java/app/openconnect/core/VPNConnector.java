// Stand-in for openconnect's service connector: binds to OpenVpnService, holds it in
// `service` while bound and hands it to onUpdate on binding and on each change of state.
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class VPNConnector {

    public OpenVpnService service;

    private final Context context;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OpenVpnService.LocalBinder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                service.addConnector(VPNConnector.this);
                onUpdate(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** The stand-in asks the user nothing, so whether the owner can show dialogs does not matter. */
    public VPNConnector(Context context, boolean isActivity) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void unbind() {
        if (service != null) {
            service.removeConnector(this);
            service = null;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
            // never bound
        }
    }

    /** The stand-in opens no dialog (no password or certificate prompts), so none is open to close. */
    public void stopActiveDialog() {
    }
}
