/*
 * Dialog button listener that opens url with an ACTION_VIEW intent started from the activity. When
 * finishAfter is true, it also dismisses the dialog and finishes the activity after the start
 * call.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensavio.Activities.MainActivity;

public final class OpenUrlDialogListener implements DialogInterface.OnClickListener {

    public final Boolean finishAfter;

    public final MainActivity activity;

    public final String url;

    public OpenUrlDialogListener(MainActivity activity, String urlString, Boolean finishAfter) {
        this.activity = activity;
        this.url = urlString;
        this.finishAfter = finishAfter;
    }

    @Override  
    public void onClick(DialogInterface dialogInterface, int i) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        
        activity.startActivity(intent);

        // finishAfter is unboxed here, so it must not be null.
        if (finishAfter) {
            dialogInterface.dismiss();
            activity.finish();
        }
    }
}
