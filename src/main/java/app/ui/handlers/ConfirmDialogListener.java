package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SplashScreenActivity;

import helpers.AuthClient;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {  

    /**
     * 0 selects the proxy link; every other value selects the shop-then-login path.
     */
    public final int mode;

    /**
     * The casts in onClick throw ClassCastException unless this activity's type matches the mode.
     */
    public final androidx.appcompat.app.AppCompatActivity target;

    @Override  
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://socks?server=127.0.0.1&port=8001"));              
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Telegram app not installed, fall back to the web link
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/socks?server=127.0.0.1&port=8001"));
                    activity.startActivity(intent2);
                }
                break;
            }

            default: {
                SplashScreenActivity target = (SplashScreenActivity) this.target;

                AuthClient.openUrl(target, "ShopUrl");
                dialogInterface.dismiss();

                Intent intentToLogin = new Intent(target, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so
                // LoginActivity is left as the only one and Back cannot return to the splash
                // screen.
                intentToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                target.startActivity(intentToLogin);
                target.finish();
                break;
            }
        }
    }

    public ConfirmDialogListener(androidx.appcompat.app.AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }
}
