package app.ui.handlers;

import android.app.Dialog;
import android.view.View;

import com.rensavio.Activities.MainActivity;

import app.ui.HomeFragment;

import helpers.AuthClient;
import helpers.ServiceIconHelper;

/**
 * Button listener for link dialogs, whose mode fixes both the link name and the type expected in
 * target. Modes 0 and 1 cast target to MainActivity and pass "PlayStoreUrl" or "AppUrl", together
 * with the dialog, to ServiceIconHelper.openLink. Any other mode casts target to HomeFragment,
 * opens "MessageUrl" through AuthClient and then dismisses the dialog itself.
 */
public final class ExternalLinkClickListener implements View.OnClickListener {

    public final int mode;

    public final Object target;

    public final Dialog dialog;

    @Override  
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;


                ServiceIconHelper.openLink(activity, "PlayStoreUrl", dialog);
                break;
            }

            case 1: {
                MainActivity activity = (MainActivity) target;


                ServiceIconHelper.openLink(activity, "AppUrl", dialog);
                break;
            }

            default: {
                HomeFragment target = (HomeFragment) this.target;


                AuthClient.openUrl(target.getContext(), "MessageUrl");
                dialog.dismiss();
                break;
            }
        }
    }

    public ExternalLinkClickListener(Object target, Dialog dialog, int i) {
        this.mode = i;
        this.target = target;
        this.dialog = dialog;
    }
}
