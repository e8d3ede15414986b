/*
 * Runs one deferred callback, chosen by kind, on whatever thread executes it: kind 0 reports a
 * font load failure with the stored reason code, and any other kind turns a login result code into
 * a message on the login screen.
 */
package app.tasks;

import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.LoginCallback;

import java.util.Objects;

import androidx.core.content.res.ResourcesCompat;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;


    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(this.value);
                return;

            default:
                LoginCallback loginCallback = (LoginCallback) this.target;
                int code = this.value;
                Objects.requireNonNull(loginCallback);
                // Only 411 and -1 produce a message; any other code does nothing.
                if (code == 411) {
                    LoginActivity loginActivity = loginCallback.parent.activity;
                    LoginActivity.showMessage(loginActivity, "You've already got your free account.");
                } else if (code == -1) {
                    LoginActivity failedActivity = loginCallback.parent.activity;
                    LoginActivity.showMessage(failedActivity, "Something went wrong. Please try again later.");
                }
                return;
        }
    }

    /**
     * The arguments arrive as target, value, kind, a different order from the fields.
     */
    public ResultRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
