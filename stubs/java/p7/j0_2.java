// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: a cache store, one file of the application's files folder by name.
package p7;

import android.app.Application;

import java.io.File;

public final class j0_2 {

    public final File file;

    public j0_2(Application application, String fileName) {
        this.file = new File(application.getFilesDir(), fileName);
    }
}
