// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the application module, holding the Application that ApplicationProvider hands out.
package m7;

import android.app.Application;

public final class a_2 {

    public final Application a;

    public a_2(Application application) {
        this.a = application;
    }
}
