/*
 * Carries one deferred action as a type code, a target and one argument, and run() casts both
 * objects to the types that code expects and performs that action once. The actions include
 * delivering font, fragment strict-mode, job, provider, event, experiment and task results,
 * handling login and splash server responses, loading a VPN profile, filling a per-app list and
 * answering a socket-protection request. Target and arg must match the type, or run() throws
 * ClassCastException. Several branches write server data into static ServerConfig fields and into
 * preferences, where the screens read it later.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.LocalSocket;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.AbtExperimentInfo;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.android.material.textfield.TextInputEditText;
import com.lastvpn.client.R;
import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.PerAppActivity;
import com.rensavio.Activities.SplashScreenActivity;

import app.ui.adapters.PerAppAdapter;
import app.ui.handlers.ConfirmDialogListener;
import app.ui.handlers.DismissDialogListener;
import app.ui.handlers.LoginRequestCallback;
import app.ui.handlers.ProfileRequestCallback;
import app.ui.handlers.SecurityDialogListener;
import app.ui.handlers.SplashDialogListener;
import app.ui.handlers.SplashRequestCallback;
import vpn.monitor.VpnServiceEndpoint;

import components.Provider;
import components.ProviderSet;
import config.ExperimentManager;
import config.ExperimentStore;
import helpers.Dialogs;
import utils.PrefsHelper;
import com.google.firebase.inject.Deferred.DeferredHandler;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.VpnProfile;
import remote.ExperimentPayload;
import data.ServerConfig;
import shared.Telemetry;
import util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * All three fields are set once by the constructor; type selects the branch in run() and
     * decides how target and arg are cast.
     */
    public final int type; public final Object target; public final Object arg;

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) this.target;
                Typeface typeface = (Typeface) this.arg;
                fontCallback.onFontRetrieved(typeface);
                return;
            case 1:
                FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy) this.target;
                Violation violation = (Violation) this.arg;
                Utils.checkNotNullParameter(policy, "$policy");
                Utils.checkNotNullParameter(violation, "$violation");
                policy.getListener$fragment_release().onViolation(violation);
                return;
            case 2:
                // The violation is logged and then rethrown, so whichever thread runs this task
                // stops with that violation as an unchecked exception.
                String fragmentName = (String) this.target;
                Violation deathViolation = (Violation) this.arg;
                Utils.checkNotNullParameter(deathViolation, "$violation");
                StringBuilder sb = new StringBuilder();
                sb.append("Policy violation with PENALTY_DEATH in ");
                sb.append(fragmentName);
                Log.e("FragmentStrictMode", sb.toString(), deathViolation);
                throw deathViolation;
            case 3:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.arg;
                // Passing false tells the scheduler that this job does not need rescheduling.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 4:
                Provider provider = (Provider) this.target;
                com.google.firebase.inject.Provider value = (com.google.firebase.inject.Provider) this.arg;
                // A provider can be fulfilled only once; any value arriving after delegate has
                // left NOT_PROVIDED fails at once.
                if (provider.delegate != Provider.NOT_PROVIDED) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                // The listener is swapped out under the lock and notified outside it
                DeferredHandler listener;
                synchronized (provider) {
                    listener = provider.listener;
                    provider.listener = null;
                    provider.delegate = value;
                }
                // The handler receives the same value that was just stored as delegate.
                listener.handle(value);
                return;
            case 5:
                ProviderSet providerSet = (ProviderSet) this.target;
                com.google.firebase.inject.Provider provided = (com.google.firebase.inject.Provider) this.arg;
                Object element = provided;
                synchronized (providerSet) {
                    Set destination;
                    // While values is still null, the provider object itself is kept in providers.
                    // Once values exists, the provider is resolved with get() straight away and
                    // its result is added instead. Both paths run under the set's own lock.
                    if (providerSet.values == null) {
                        destination = providerSet.providers;
                    } else {
                        destination = providerSet.values;
                        element = provided.get();
                    }
                    destination.add(element);
                }
                return;
            case 6:
                Map.Entry entry = (Map.Entry) this.target;
                Event event = (Event) this.arg;
                ((EventHandler) entry.getKey()).handle(event);
                return;
            case 7:
                ExperimentManager experimentManager = (ExperimentManager) this.target;
                ExperimentPayload experimentPayload = (ExperimentPayload) this.arg;
                Objects.requireNonNull(experimentManager);
                try {
                    Telemetry.info("Updating active experiment: " + experimentPayload.toString());
                    // The payload's fields are copied into an AbtExperimentInfo, with the start
                    // time turned into a Date, and it is marked active in the store.
                    experimentManager.store.setActive(new AbtExperimentInfo(experimentPayload.getId(), experimentPayload.getVariantId(), experimentPayload.getName(), new Date(experimentPayload.getStartTime()), experimentPayload.getSource(), experimentPayload.getPolicy()));
                    return;
                } catch (AbtException e) {
                    StringBuilder message = new StringBuilder("Unable to set experiment as active with ABT, missing analytics?\n");
                    message.append(e.getMessage());
                    Telemetry.error(message.toString());
                    return;
                }
            case 8:
                ExperimentStore.Subscriber subscriber = (ExperimentStore.Subscriber) this.target;
                Objects.requireNonNull(subscriber);
                throw null;
            case 9:
                ExperimentStore.Listener storeListener = (ExperimentStore.Listener) this.target;
                Objects.requireNonNull(storeListener);
                throw null;
            case 10:
                ((EnhancedIntentService) this.target).handleIntent((Intent) this.arg);
                return;
            case 11:
                Callable fetcher = (Callable) this.target;
                TaskCompletionSource resultCallback = (TaskCompletionSource) this.arg;
                Objects.requireNonNull(fetcher);
                // The task source is completed with the callable's return value, or with any
                // Exception it throws, so such a failure fails the Task instead of escaping run().
                try {
                    resultCallback.setResult(fetcher.call());
                } catch (Exception e) {
                    resultCallback.setException(e);
                }
                return;
            case 12:
                LoginRequestCallback loginRequestCallback = (LoginRequestCallback) this.target;
                String loginResponse = (String) this.arg;
                Objects.requireNonNull(loginRequestCallback);
                try {
                    // The progress indicator is hidden first, so it goes away on every outcome,
                    // including a parse failure.
                    LoginActivity.hideProgress(loginRequestCallback.activity);
                    JSONObject loginJson = new JSONObject(loginResponse);
                    if (loginJson.has("User")) {
                        // User and Settings are written to the static config before the status is
                        // checked. They stay set even when the login is then refused or a later
                        // lookup throws.
                        ServerConfig.user = loginJson.getJSONObject("User");
                        ServerConfig.settings = loginJson.getJSONObject("Settings");
                        String status = ServerConfig.user.getString("Status");
                        int statusCode = -1;
                        // Each status string maps to a local code. An unknown status keeps -1, and
                        // the default branch below returns without any feedback.
                        switch (status) {
                            case "Wrong":
                                statusCode = 0;
                                break;
                            case "FirstUse":
                                statusCode = 1;
                                break;
                            case "Locked":
                                statusCode = 2;
                                break;
                            case "Expired":
                                statusCode = 3;
                                break;
                            case "OK":
                                statusCode = 4;
                                break;
                        }
                        switch (statusCode) {
                            case 0:
                                LoginActivity wrongActivity = loginRequestCallback.activity;
                                Dialogs.showMessage(wrongActivity, wrongActivity.getString(R.string.invalid_credentials));
                                return;
                            case 1:
                            case 4:
                                // FirstUse and OK both accept the login. A missing Services object
                                // throws here, and the parse-error message is shown instead of the
                                // main screen opening.
                                ServerConfig.services = loginJson.getJSONObject("Services");
                                LoginActivity loginActivity = loginRequestCallback.activity;
                                String username = loginActivity.usernameInput.getText().toString();
                                String password = loginRequestCallback.activity.passwordInput.getText().toString();
                                // The credentials come from the input fields, not from the
                                // response, and each is saved under two keys.
                                PrefsHelper.putString(loginActivity, "USERNAME", username);
                                PrefsHelper.putString(loginActivity, "PASSWORD", password);
                                PrefsHelper.putString(loginActivity, "_USERNAME", username);
                                PrefsHelper.putString(loginActivity, "_PASSWORD", password);
                                LoginActivity storingActivity = loginRequestCallback.activity;
                                try {
                                    // The whole response is saved in encoded form. If encoding
                                    // fails, the error is only printed and the login still goes
                                    // ahead.
                                    PrefsHelper.putString(storingActivity, "CONNECTION_DATA", Utils.encode(loginResponse));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LoginActivity startingActivity = loginRequestCallback.activity;
                                Objects.requireNonNull(startingActivity);
                                Intent intent = new Intent(startingActivity, MainActivity.class);
                                // MainActivity starts with NEW_TASK and CLEAR_TOP, and finish()
                                // then removes the login screen, so Back does not return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startingActivity.startActivity(intent);
                                startingActivity.finish();
                                return;
                            case 2:
                                LoginActivity lockedActivity = loginRequestCallback.activity;
                                // A locked account gets a warning whose button is handled by
                                // SecurityDialogListener with argument 0. An expired account,
                                // below, gets argument 1 on the recharge button and a plain
                                // dismiss on Cancel.
                                Dialogs.showWarning(lockedActivity, lockedActivity.getString(R.string.security_locked), loginRequestCallback.activity.getString(R.string.more_information), new SecurityDialogListener(loginRequestCallback, 0));
                                return;
                            case 3:
                                LoginActivity expiredActivity = loginRequestCallback.activity;
                                Dialogs.showDialog(expiredActivity, expiredActivity.getString(R.string.account_expired), null, loginRequestCallback.activity.getString(R.string.recharge), new SecurityDialogListener(loginRequestCallback, 1), "Cancel", DismissDialogListener.DISMISS_SIMPLE, false);
                                return;
                            default:
                                return;
                        }
                    } else {
                        // A response without User is treated like wrong credentials, and focus
                        // returns to the username field.
                        LoginActivity missingUserActivity = loginRequestCallback.activity;
                        Dialogs.showMessage(missingUserActivity, missingUserActivity.getString(R.string.invalid_credentials));
                        loginRequestCallback.activity.usernameInput.requestFocus();
                        return;
                    }
                } catch (Exception e) {
                    LoginActivity failedActivity = loginRequestCallback.activity;
                    String parseError = failedActivity.getString(R.string.unable_to_parse_server_data);
                    Dialogs.showMessage(failedActivity, parseError);
                    return;
                }
            case 13:
                ProfileRequestCallback profileRequestCallback = (ProfileRequestCallback) this.target;
                String profileText = (String) this.arg;
                MainActivity activity = profileRequestCallback.activity;
                Objects.requireNonNull(activity);
                Log.d("OpenVPN", "Profile Received");
                // getBytes() without a charset uses the platform default to turn the profile text
                // back into bytes for the parser.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(profileText.getBytes());
                InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                ConfigParser configParser = new ConfigParser();
                try {
                    configParser.parseConfig(bufferedReader);
                    VpnProfile profile = configParser.convertProfile();
                    // The parsed profile takes its credentials from the values saved at login, or
                    // an empty string if none were saved.
                    profile.mUsername = PrefsHelper.getString(activity, "USERNAME", "");
                    profile.mPassword = PrefsHelper.getString(activity, "PASSWORD", "");
                    Telemetry.startProfile(activity, activity.getResources().getString(R.string.publisher), profile);
                    return;
                } catch (Exception e) {
                    Dialogs.showMessage(activity, "Unable to parse vpn profile");
                    return;
                }
            case 14:
                PerAppActivity perAppActivity = (PerAppActivity) this.target;
                List list = (List) this.arg;
                // The adapter is built from the loaded list before the progress dialog closes, and
                // the filter listener is attached last.
                perAppActivity.appAdapter = new PerAppAdapter(perAppActivity, list);
                perAppActivity.appList.setAdapter(perAppActivity.appAdapter);
                perAppActivity.progressDialog.dismiss();
                ((TextInputEditText) perAppActivity.findViewById(R.id.txtFilter)).addTextChangedListener(new PerAppActivity.AppSearchWatcher(perAppActivity));
                return;
            case 15:
                SplashRequestCallback splashRequestCallback = (SplashRequestCallback) this.target;
                String splashResponse = (String) this.arg;
                Objects.requireNonNull(splashRequestCallback);
                try {
                    // Unlike the login branch, User and Settings are required here: if either is
                    // missing, getJSONObject throws and the retry dialog below is shown.
                    JSONObject splashJson = new JSONObject(splashResponse);
                    ServerConfig.user = splashJson.getJSONObject("User");
                    ServerConfig.settings = splashJson.getJSONObject("Settings");
                    if (ServerConfig.user.has("Status")) {
                        String accountStatus = ServerConfig.user.getString("Status");
                        int accountCode = -1;
                        // The local codes differ from those in the login branch, but the outcomes
                        // line up: FirstUse and OK continue, Locked and Wrong fall through to the
                        // login screen, Expired asks the user to recharge, and an unknown status
                        // returns without navigating.
                        switch (accountStatus) {
                            case "FirstUse":
                                accountCode = 0;
                                break;
                            case "Locked":
                                accountCode = 1;
                                break;
                            case "Wrong":
                                accountCode = 2;
                                break;
                            case "Expired":
                                accountCode = 3;
                                break;
                            case "OK":
                                accountCode = 4;
                                break;
                        }
                        switch (accountCode) {
                            case 0:
                            case 4:
                                ServerConfig.services = splashJson.getJSONObject("Services");
                                SplashScreenActivity splashScreenActivity = splashRequestCallback.activity;
                                try {
                                    // As at login, the response is cached in encoded form, and an
                                    // encoding failure is only printed.
                                    PrefsHelper.putString(splashScreenActivity, "CONNECTION_DATA", Utils.encode(splashResponse));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SplashScreenActivity.openMainActivity(splashRequestCallback.activity);
                                return;
                            case 1:
                            case 2:
                                break;
                            case 3:
                                SplashScreenActivity expiredSplash = splashRequestCallback.activity;
                                // The expired-account dialog offers the recharge action, which is
                                // handled by ConfirmDialogListener with argument 1.
                                Dialogs.showConfirm(expiredSplash, expiredSplash.getString(R.string.account_expired), null, expiredSplash.getString(R.string.recharge), new ConfirmDialogListener(expiredSplash, 1), false);
                                return;
                            default:
                                return;
                        }
                    }
                    // Missing status, wrong credentials and locked accounts go back to the login screen
                    SplashScreenActivity.openLoginActivity(splashRequestCallback.activity);
                    return;
                } catch (Exception e) {
                    SplashScreenActivity failedSplash = splashRequestCallback.activity;
                    // Parse failures offer Retry and Exit, handled by SplashDialogListener with
                    // arguments 6 and 7.
                    Dialogs.showRetry(failedSplash, failedSplash.getString(R.string.unable_to_parse_server_data), splashRequestCallback.activity.getString(R.string.retry), new SplashDialogListener(splashRequestCallback, 6), splashRequestCallback.activity.getString(R.string.exit), new SplashDialogListener(splashRequestCallback, 7));
                    return;
                }
            default:
                VpnServiceEndpoint vpnServiceEndpoint = (VpnServiceEndpoint) this.target;
                LocalSocket localSocket = (LocalSocket) this.arg;
                Objects.requireNonNull(vpnServiceEndpoint);
                try {
                    // Serves one protect request on the local socket. A single byte is read first,
                    // because ancillary file descriptors arrive only with a read; the first
                    // descriptor received is then used.
                    InputStream inputStream = localSocket.getInputStream();
                    OutputStream outputStream = localSocket.getOutputStream();
                    inputStream.read();
                    FileDescriptor[] ancillaryFileDescriptors = localSocket.getAncillaryFileDescriptors();
                    // When no descriptor is attached, nothing is written back and the streams are
                    // just closed.
                    if (!(ancillaryFileDescriptors == null || ancillaryFileDescriptors.length == 0)) {
                        // Reads the raw descriptor number through the hidden getInt$ accessor
                        Integer descriptor = (Integer) FileDescriptor.class.getDeclaredMethod("getInt$").invoke(ancillaryFileDescriptors[0]);
                        // VpnService.protect() keeps that socket's traffic out of the VPN. The
                        // local copy of the descriptor is closed afterwards, whether or not
                        // protect() succeeded.
                        boolean protect = vpnServiceEndpoint.vpnService.protect(descriptor.intValue());
                        net.android.tunneling.System.jniclose(descriptor.intValue());
                        // The reply byte is 0 on success and 1 on failure.
                        if (protect) {
                            outputStream.write(0);
                        } else {
                            outputStream.write(1);
                        }
                    }
                    inputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    // Any failure, including the reflective descriptor lookup, is logged under the
                    // endpoint's tag.
                    String tag = vpnServiceEndpoint.tag;
                    StringBuilder message = new StringBuilder("Error when protect socket");
                    message.append(e.getMessage());
                    Log.e(tag, message.toString());
                }
                try {
                    // The socket is closed on every path, and a failure while closing is ignored.
                    localSocket.close();
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }

    /**
     * The arguments arrive as target, arg, type, a different order from the fields.
     */
    public TaskRunnable(Object target, Object arg, int type) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }
}
