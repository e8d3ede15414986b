/*
 * Application subclass that does process-wide setup on start: it keeps the application context for
 * static access through getContext, records the device's Android ID on AuthClient, installs a
 * default font through ViewPump, loads the native libraries, initialises the profile manager and
 * utilities, and applies the saved language. Both setLocale overloads set the JVM default locale
 * and update the given context's resource configuration; the one-argument form reads the language
 * from the preference key APP_LANG and falls back to en.
 */
package com.rensavio;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import app.openconnect.core.ProfileManager;

import com.lastvpn.client.R;

import utils.AppUtils;

import tasks.Single;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.security.Security;
import java.util.Locale;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import helpers.AuthClient;
import utils.PrefsHelper;

import crypto.CryptoConstants;

import io.github.inflationx.viewpump.ViewPump;

public class MyVPNApplication extends Application {
    private static Context mContext;
    private final AppUtils appUtils = new AppUtils();

    static {
        // Registers the strongSwan local certificate key store provider with the security
        // framework when the class is first loaded, before any instance's onCreate runs.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    public static void setLocale(Context context) {
        Locale locale = new Locale(PrefsHelper.getString(context, "APP_LANG", "en"));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Held statically, so getContext returns null until onCreate has run.
        mContext = getApplicationContext();

        // Reading the static field loads and initializes its class
        Single single = AuthClient.single;
        AuthClient.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Poppins_Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(builder.build());
        System.loadLibrary("openconnect");
        System.loadLibrary("stoken");
        ProfileManager.init(getApplicationContext());
        System.loadLibrary("androidbridge");
        this.appUtils.init();
        // Reading the static field loads and initializes its class
        byte[] keyBytes = CryptoConstants.keyBytes;
        // Same effect as setLocale(this): the saved APP_LANG value, or en, becomes the default
        // locale and updates this context's resources.
        setLocale(this, PrefsHelper.getString(this, "APP_LANG", "en"));
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
