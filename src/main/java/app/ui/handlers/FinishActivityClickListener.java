/*
 * Click listener that acts on a target object chosen by mode. Modes 0 to 2 finish the per-app,
 * country or service screen. Mode 3 opens the "ShopUrl" link from a profile fragment and closes
 * nothing. Any other mode dismisses a MaterialDialog.
 */
package app.ui.handlers;

import android.view.View;

import com.rensavio.Activities.PerAppActivity;
import com.rensavio.Activities.SelectCountryActivity;
import com.rensavio.Activities.SelectServiceActivity;

import app.ui.ProfileFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import helpers.AuthClient;

public final class FinishActivityClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; it selects both the branch taken and the cast applied to target.
     */
    public final int mode;

    /**
     * The type must match the mode: 0 PerAppActivity, 1 SelectCountryActivity, 2
     * SelectServiceActivity, 3 ProfileFragment, and any other value MaterialDialog. A mismatch throws at the
     * cast.
     */
    public final Object target;

    @Override  
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                PerAppActivity target = (PerAppActivity) this.target;

                target.finish();
                break;
            }

            case 1: {
                SelectCountryActivity target = (SelectCountryActivity) this.target;

                target.finish();
                break;
            }

            case 2: {
                SelectServiceActivity target = (SelectServiceActivity) this.target;

                target.finish();
                break;
            }

            case 3: {
                ProfileFragment target = (ProfileFragment) this.target;

                String tag = "ShopUrl";

                // requireContext() throws IllegalStateException when the fragment is not attached,
                // so this click must arrive while the fragment has a host.
                AuthClient.openUrl(target.requireContext(), tag);
                break;
            }

            default: {
                MaterialDialog dialog = (MaterialDialog) this.target;

                dialog.dismiss();
                break;
            }
        }
    }

    public FinishActivityClickListener(Object target, int i) {
        this.mode = i;
        this.target = target;
    }
}
