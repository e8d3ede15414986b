/*
 * Stores a service pick through PrefsHelper for the given context, then passes the same string on
 * to the wrapped listener.
 */
package callbacks;

import android.app.Dialog;
import android.content.Context;

import listeners.ServiceSelectionListener;
import utils.PrefsHelper;

/**
 * The service sheet's listener: saves the picked service, closes the sheet and tells the handler.
 */
public final class ServiceDialogCallback implements ServiceSelectionListener {
    public final Context context;
    public final ServiceSelectionListener handler;
    public final Dialog dialog;
    public final int mode;

    public ServiceDialogCallback(Context context, ServiceSelectionListener handler, Dialog dialog, int mode) {
        this.context = context;
        this.handler = handler;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onServiceSelected(String service) {
        // The order is save, dismiss, then notify, so the handler runs after the dialog is gone
        // and receives the exact string that was saved.
        PrefsHelper.setSelectedService(context, service);
        dialog.dismiss();
        handler.onServiceSelected(service);
    }
}
