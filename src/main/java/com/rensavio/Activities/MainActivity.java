/*
 * Runs the main screen of a multi-protocol VPN client. It swaps three pages in one container,
 * starts a connection for the protocol a server JSON object names, and turns status reports from
 * several VPN and proxy services into connected or disconnected updates. connectProfile records
 * the start time, stops the blackhole service, hands off to a per-protocol starter that sets the
 * view model to loading and starts a service, then arms a 60-second timeout. onResume binds the
 * services and registers listeners, and onPause undoes this, so status callbacks reach the
 * activity only while it is resumed. The stored LAST_SERVICE value decides which service's
 * disconnect reports are acted on, and disconnectAll asks every service to stop whichever one was
 * used.
 */
package com.rensavio.Activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.openconnect.VpnProfile;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.MyVPNApplication;
import com.rensavio.Services.BlackholeService;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import de.blinkt.openvpn.core.ConnectionStatus;
import connection.VpnController;

import data.ServerConfig;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import app.ui.handlers.ConfirmDialogListener;
import app.ui.handlers.DismissButtonListener;
import app.ui.handlers.DismissDialogListener;
import app.ui.handlers.ExternalLinkClickListener;
import app.ui.handlers.MainNavigationListener;
import app.ui.handlers.MainTimeoutRunnable;
import app.ui.handlers.OpenUrlDialogListener;
import app.ui.handlers.ProfileRequestCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.Request;

import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

import app.ui.HomeFragment;
import app.ui.KillSwitchFragment;
import app.ui.ProfileFragment;

import helpers.AuthClient;
import helpers.Dialogs;
import utils.PrefsHelper;

import viewmodel.MainViewModel;

import vpn.monitor.ConnectivityMonitor;
import vpn.monitor.EventCallback;
import vpn.monitor.ServiceEventListener;
import vpn.VpnArguments;

public class MainActivity extends AppCompatActivity implements ServiceEventListener, EventCallback {
	/**
	 * Registered as a field initializer because AndroidX requires result launchers to be
	 * registered before the activity is started. Results go to a MainNavigationListener, the same
	 * handler class that onCreate attaches to the bottom navigation.
	 */
	public ActivityResultLauncher activityResultLauncher = registerForActivityResult(
			new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
			new MainNavigationListener(this)
	);

	/**
	 * Each service reference below is filled in by its ServiceConnection once a bind from onResume
	 * completes, and is set back to null on disconnect, so any of them may be null at any moment.
	 */
	private VpnStateService strongSwanService;
	private de.blinkt.openvpn.core.IOpenVPNServiceInternal openVpnBinder;
	private ProxyVPNService proxyService;
	private DigitalResistanceService digitalResistanceService;
	/**
	 * Created anew in every onResume and released in onPause and onDestroy. onPause dereferences
	 * it without a null check and relies on onResume having run first.
	 */
	private VPNConnector vpnConnector;
	public MainViewModel viewModel;

	public int selectedNavItem = R.id.nav_vpn;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it posts to the
	 * main thread's looper. It carries both the connect timeout and the startup posts made in
	 * onCreate.
	 */
	public Handler handler = new Handler();
	/**
	 * Posted with a 60000 ms delay by connectProfile and removed by onPause and disconnectAll.
	 */
	public Runnable timeoutRunnable = new MainTimeoutRunnable(MainActivity.this, 1);

	/**
	 * Starts at 0, so the first back press always fails the two-second window and shows the toast.
	 */
	private long lastBackPressTime;

	private final ServiceConnection openVpnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Kept only so that disconnectAll can call stopVPN on the OpenVPN service.
			openVpnBinder = (de.blinkt.openvpn.core.IOpenVPNServiceInternal) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			openVpnBinder = null;
		}
	};

	private final ServiceConnection proxyConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			proxyService = ((ProxyVPNService.LocalBinder) service).getService();
			// Registering the activity routes ProxyVPNService reports into handleProxyEvent until
			// onPause or a disconnect unregisters it.
			proxyService.registerCallback(MainActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			proxyService.unregisterCallback();
			proxyService = null;
		}
	};

	private final ServiceConnection digitalResistanceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DigitalResistanceService.LocalBinder binder = (DigitalResistanceService.LocalBinder) service;
			digitalResistanceService = binder.getService();
			// Once bound, the activity at once reports the service's current state through
			// handleTelegramEvent. A proxy that is already running therefore shows as connected
			// after a resume, without waiting for a new event.
			digitalResistanceService.setEventCallback(MainActivity.this);
			String event;
			if (digitalResistanceService.getRunning()) {
				String.valueOf(digitalResistanceService.getLocalPort());
				event = "EVENT_SUCCESS";
			} else {
				event = "EVENT_NOTCONNECTED";
			}
			handleTelegramEvent(event);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			digitalResistanceService.setEventCallback(null);
			digitalResistanceService = null;
		}
	};

	private VpnStatus.StateListener openVpnStateListener = new VpnStatus.StateListener() {
		@Override
		public void updateState(String state, String message, int resId, final ConnectionStatus level) {
			// Reports are ignored unless OpenVPN was the last protocol used, so an OpenVPN state
			// change cannot flip the UI while another protocol is active. Every level is still
			// logged below.
			if (getLastService().equalsIgnoreCase("openvpn")) {
				if (level == ConnectionStatus.LEVEL_CONNECTED) {
					onConnected();
				} else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
					onDisconnected();
				} else if (level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
					// nothing to do while the server is replying
				}
			}
			Log.d("OPENVPN", level.name());
		}

		@Override
		public void setConnectedVPN(String uuid) {}
	};

	private VpnStateService.VpnStateListener strongSwanStateListener = new VpnStateService.VpnStateListener() {
		@Override
		public void stateChanged() {
			Log.d("Strongswan", String.format("%s:%s", strongSwanService.getState().toString(), strongSwanService.getErrorState().toString()));
			Log.d("Strongswan", strongSwanService.getProfile().getUUID().toString());
			// Only CONNECTED with NO_ERROR counts as success, and this check does not look at
			// LAST_SERVICE. DISABLED triggers a full disconnectAll, which ends in onDisconnected,
			// but only when IKEv2 was the last protocol.
			if (strongSwanService.getState() == VpnStateService.State.CONNECTED &&
					strongSwanService.getErrorState().equals(VpnStateService.ErrorState.NO_ERROR)) {
				onConnected();
			} else if (strongSwanService.getState() == VpnStateService.State.CONNECTING) {
				// nothing to do while connecting
			} else if (strongSwanService.getState() == VpnStateService.State.DISABLED
					&& getLastService().equalsIgnoreCase("ikev2")) {
				disconnectAll();
			}
		}
	};

	private final ServiceConnection strongSwanConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			strongSwanService = ((VpnStateService.LocalBinder) service).getService();
			// A tunnel that was already up before the bind is reported at once, because the
			// listener registered next only hears later changes.
			if (strongSwanService != null) {
				if (strongSwanService.getState().equals(VpnStateService.State.CONNECTED)) {
					onConnected();
				}
				strongSwanService.registerListener(strongSwanStateListener);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			strongSwanService = null;
		}
	};

	// page: 1 = profile, 2 = main, 3 = settings
	public void showFragment(int page) {
		String fragmentTag = "";
		Fragment fragment = null;

		switch (page) {
			case 1:
				fragmentTag = "profile";
				fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag) == null
						? new ProfileFragment()
						: getSupportFragmentManager().findFragmentByTag(fragmentTag);
				break;

			case 2:
				fragmentTag = "main";
				fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag) == null
						? new HomeFragment()
						: getSupportFragmentManager().findFragmentByTag(fragmentTag);
				break;

			case 3:
				fragmentTag = "settings";
				fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag) == null
						? new KillSwitchFragment()
						: getSupportFragmentManager().findFragmentByTag(fragmentTag);
				break;
		}

		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragmentContainerView, fragment, fragmentTag)
					.commit();
		}
	}

	public void connectProfile(String pro, JSONObject obj) {
		// Locale.ROOT keeps the stored timestamp in ASCII digits whatever the UI locale is.
		PrefsHelper.putString(this, "CONNECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
		// Stops the blackhole service and its connectivity watcher before any new tunnel is
		// started.
		stopBlackhole();

		try {
			// Matching is case-insensitive, so "OpenVPN" and "openvpn" take the same branch. An
			// unrecognised protocol starts nothing but still arms the timeout below. The OpenVPN
			// branch only fetches the profile asynchronously, and ProfileRequestCallback carries
			// on from there.
			switch (pro.toLowerCase()) {
				case "openvpn":
					String url = obj.getString("ProfileUrl");
					startLoading();
					Request request = new Request.Builder().url(url).build();
					AuthClient.getClient().newCall(request).enqueue(new ProfileRequestCallback(this));
					break;
				case "ikev2":
					connectIkev2(obj.getString("Address"));
					break;
				case "cisco":
					String profilename = obj.getString("Address");
					startLoading();
					VpnProfile profile = ProfileManager.create(profilename);
					Intent service = new Intent(MainActivity.this, OpenVpnService.class);
					service.putExtra("app.openconnect.UUID", profile.getUUID().toString());
					startService(service);
					break;
				case "shadowsocksr":
					connectShadowsocksR(obj);
					break;
				case "lastvpn":
					connectShadowsocks(obj);
					break;
				case "telegramproxy":
					connectDigitalResistance(obj);
					break;
				case "stunnel":
					connectStunnel(obj.getString("Address"), obj.getInt("Port"));
					break;
			}

			// Armed after every branch has returned. It is cleared only by onPause or
			// disconnectAll, so a successful connect leaves it pending.
			handler.postDelayed(timeoutRunnable, 60000);
		} catch (Exception e) {
			onDisconnected();
			Dialogs.showMessage(MainActivity.this, "Internal Error !");
		}
	}

	/**
	 * Reads the stored USERNAME and PASSWORD, which default to empty strings. It needs
	 * strongSwanService to be bound already; if it is not, the thrown exception sends control to
	 * the catch, which reports the connection as disconnected.
	 */
	private void connectIkev2(final String host) {
		startLoading();

		try {
			Bundle profile = VpnArguments.build(
					MainActivity.this,
					PrefsHelper.getString(MainActivity.this, "USERNAME", ""),
					PrefsHelper.getString(MainActivity.this, "PASSWORD", ""),
					host
			);

			if (strongSwanService != null) {
				strongSwanService.connect(profile, true);
				startLoading();
			} else {
				throw new Exception("Unknown Service");
			}
		} catch (Exception e) {
			onDisconnected();
		}
	}

	/**
	 * Everything is passed to ProxyVPNService as intent extras, and the outcome comes back
	 * asynchronously through handleProxyEvent. A missing key stops the intent from being sent and
	 * leaves the loading state set.
	 */
	private void connectShadowsocks(JSONObject obj) {
		startLoading();

		try {
			Intent service = new Intent(MainActivity.this, ProxyVPNService.class);
			service.putExtra("EVENT_KEY", "CONNECT");
			service.putExtra("MODE_KEY", "CONNECT_SHADOWSOCKS");
			service.putExtra("REMOTE_SERVER", obj.getString("Address"));
			service.putExtra("REMOTE_PORT", obj.getInt("Port"));
			service.putExtra("REMOTE_ENCRYPTION", obj.getString("Encryption"));
			service.putExtra("REMOTE_PASSWORD", obj.getString("Password"));
			startService(service);
		} catch (Exception e) {}
	}

	/**
	 * Same as connectShadowsocks, plus the Protocol and Obfs keys. Both parameter extras are
	 * always sent as empty strings.
	 */
	private void connectShadowsocksR(JSONObject obj) {
		startLoading();

		try {
			Intent service = new Intent(MainActivity.this, ProxyVPNService.class);
			service.putExtra("EVENT_KEY", "CONNECT");
			service.putExtra("MODE_KEY", "CONNECT_SHADOWSOCKSR");
			service.putExtra("REMOTE_SERVER", obj.getString("Address"));
			service.putExtra("REMOTE_PORT", obj.getInt("Port"));
			service.putExtra("REMOTE_ENCRYPTION", obj.getString("Encryption"));
			service.putExtra("REMOTE_PASSWORD", obj.getString("Password"));
			service.putExtra("REMOTE_PROTOCOL", obj.getString("Protocol"));
			service.putExtra("REMOTE_OBFS", obj.getString("Obfs"));
			service.putExtra("REMOTE_OBFS_PARAM", "");
			service.putExtra("REMOTE_PROTOCOL_PARAM", "");
			startService(service);
		} catch (Exception e) {}
	}

	/**
	 * The stored login is sent as LOCAL_USERNAME and LOCAL_PASSWORD instead of any credentials
	 * from the server object.
	 */
	private void connectStunnel(final String remoteServer, final int remotePort) {
		startLoading();

		Intent service = new Intent(MainActivity.this, ProxyVPNService.class);
		service.putExtra("EVENT_KEY", "CONNECT");
		service.putExtra("MODE_KEY", "CONNECT_STUNNEL");
		service.putExtra("REMOTE_SERVER", remoteServer);
		service.putExtra("REMOTE_PORT", remotePort);
		service.putExtra("LOCAL_USERNAME", PrefsHelper.getString(this, "USERNAME", ""));
		service.putExtra("LOCAL_PASSWORD", PrefsHelper.getString(this, "PASSWORD", ""));
		startLoading();
		startService(service);
	}

	/**
	 * Sends the same extras as the ShadowsocksR starter, but to DigitalResistanceService, so
	 * results arrive through handleTelegramEvent instead of handleProxyEvent.
	 */
	private void connectDigitalResistance(JSONObject obj) {
		startLoading();

		try {
			Intent service = new Intent(this, DigitalResistanceService.class);
			service.putExtra("EVENT_KEY", "CONNECT");
			service.putExtra("MODE_KEY", "CONNECT_SHADOWSOCKSR");
			service.putExtra("REMOTE_SERVER", obj.getString("Address"));
			service.putExtra("REMOTE_PORT", obj.getInt("Port"));
			service.putExtra("REMOTE_ENCRYPTION", obj.getString("Encryption"));
			service.putExtra("REMOTE_PASSWORD", obj.getString("Password"));
			service.putExtra("REMOTE_PROTOCOL", obj.getString("Protocol"));
			service.putExtra("REMOTE_OBFS", obj.getString("Obfs"));
			service.putExtra("REMOTE_OBFS_PARAM", "");
			service.putExtra("REMOTE_PROTOCOL_PARAM", "");
			startService(service);
		} catch (Exception e) {}
	}

	/**
	 * Takes a public View argument with a void return, the signature Android needs for a layout
	 * onClick handler. Ids not listed in the switch are ignored.
	 */
	public void OnMenuClicked(View v) {
		switch (v.getId()) {
			case R.id.nav_website:
				// The argument is a key name handed to AuthClient.openUrl, not a URL.
				AuthClient.openUrl(this, "WebsiteUrl");
				break;
			case R.id.nav_support:
				AuthClient.openUrl(this, "SupportUrl");
				break;
			case R.id.btnChargeAccount:
				AuthClient.openUrl(this, "ShopUrl");
				break;
			case R.id.nav_perapp:
				startActivity(new Intent(MainActivity.this, PerAppActivity.class));
				break;
			case R.id.nav_share_app:
				Dialog shareAlert = new Dialog(this);
				shareAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				shareAlert.setCancelable(false);
				shareAlert.setContentView(R.layout.share_alert);
				shareAlert.findViewById(R.id.txtCancel).setOnClickListener(
						new DismissButtonListener(shareAlert, 0)
				);
				shareAlert.findViewById(R.id.btnPlayStore).setOnClickListener(
						new ExternalLinkClickListener(MainActivity.this, shareAlert, 0)
				);
				shareAlert.findViewById(R.id.btnDirectLink).setOnClickListener(
						new ExternalLinkClickListener(MainActivity.this, shareAlert, 1)
				);
				shareAlert.show();
				// A transparent window background lets only the layout's own background show.
				shareAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				break;
			case R.id.nav_telegram_channel:
				AuthClient.openUrl(this, "TelegramChannel");
				break;
			case R.id.nav_logout:
				// Logout tears down every tunnel first, then clears the stored login and
				// LAST_SERVICE, so getLastService goes back to its default.
				disconnectAll();
				PrefsHelper.putString(MainActivity.this, "USERNAME", null);
				PrefsHelper.putString(MainActivity.this, "PASSWORD", null);
				PrefsHelper.putString(MainActivity.this, "LAST_SERVICE", null);
				Intent loginIntent = new Intent(MainActivity.this, SplashScreenActivity.class);
				// Clearing the task means back navigation cannot return to this screen after
				// logout.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
				MainActivity.this.finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView, so the layout is inflated after it is in
		// place.
		MyVPNApplication.setLocale(MainActivity.this);
		setContentView(R.layout.activity_main);
		// Obtained before the session check because the connection starters call startLoading,
		// which uses it.
		viewModel = new ViewModelProvider(this).get(MainViewModel.class);

		// Everything below reads ServerConfig.settings, so without session data the activity must
		// return before any of it runs.
		if (ServerConfig.settings == null || ServerConfig.user == null || ServerConfig.services == null) {
			Intent loginIntent = new Intent(MainActivity.this, SplashScreenActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			MainActivity.this.finish();
			return;
		}

		BottomNavigationView navigationView = MainActivity.this.findViewById(R.id.bottomNavigationView);
		navigationView.setOnNavigationItemSelectedListener(new MainNavigationListener(MainActivity.this));

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// An offline device only gets a toast; the activity still goes on to load.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (!isConnected) {
			Toast.makeText(MainActivity.this, getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
		}

		// AppVersion must parse as an integer. For example, "113" shows the update dialog, while
		// "112" or a non-numeric value does not (the latter throws and is ignored).
		// Boolean.valueOf is true only for "true" in any case, and the dialog receives the
		// negation of forceUpdate as its last argument.
		try {
			String version = ServerConfig.settings.getString("AppVersion");
			String newUrl = ServerConfig.settings.getString("AppUrl");
			Boolean forceUpdate = Boolean.valueOf(ServerConfig.settings.getString("ForceUpdate"));
			int vcode = Integer.parseInt(version);
			// 112 is the version code of this build
			if (vcode > 112) {
				Dialogs.showUpdateDialog(
						MainActivity.this,
						getString(R.string.update_message),
						"New Update Available",
						getString(R.string.update_button),
						new OpenUrlDialogListener(MainActivity.this, newUrl, forceUpdate),
						!forceUpdate
				);
			}
		} catch (Exception e) {}

		// A server MessageVersion higher than the stored MESSAGE_VERSION, which defaults to 0,
		// opens the widget once and then stores the new value. For example, with 3 from the server
		// and 2 stored, it fires and saves 3, so a later launch that still sees 3 does nothing.
		try {
			String messageVersion = ServerConfig.settings.getString("MessageVersion");
			int mv = Integer.parseInt(messageVersion);
			SharedPreferences prefs = MainActivity.this.getSharedPreferences("PREF", Context.MODE_PRIVATE);
			int storedMv = prefs.getInt("MESSAGE_VERSION", 0);

			if (mv > storedMv) {
				// btnWidget belongs to the home page, whose view exists only once onStart has run the
				// showFragment(2) below, so both steps are posted to run after the launch.
				handler.post(() -> findViewById(R.id.btnWidget).callOnClick());
				handler.post(() -> ((ImageView) findViewById(R.id.btnWidget)).setColorFilter(getResources().getColor(R.color.colorPrimary)));
				// apply() writes the preference asynchronously, which is enough here because the
				// value is only read again on a later launch.
				SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit();
				editor.putInt("MESSAGE_VERSION", mv);
				editor.apply();
			}
		} catch (Exception e) {}

		// The home page is the starting page each time the activity is created.
		showFragment(2);

		try {
			// Only asks for the exemption when the app is not yet exempt. Failures are ignored so
			// that startup is never blocked.
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(this.getPackageName())) {
				requestBatteryExemption();
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume. unbindService throws IllegalArgumentException for a connection that is
		// not bound, so each unbind sits in its own try and one failure does not stop the rest.
		super.onPause();
		try {
			if (proxyService != null) {
				proxyService.unregisterCallback();
			}
			unbindService(proxyConnection);
		} catch (Exception e) {}
		// Removing the pending timeout here stops it firing while the activity is paused.
		handler.removeCallbacks(timeoutRunnable);
		try {
			if (digitalResistanceService != null) {
				digitalResistanceService.setEventCallback(null);
			}
			unbindService(digitalResistanceConnection);
		} catch (Exception e) {}
		OpenVpnService vpnService = vpnConnector.service;
		if (vpnService != null) {
			Log.d("Cisco", vpnService.getConnectionStateName());
		}
		vpnConnector.stopActiveDialog();
		vpnConnector.unbind();
		try {
			unbindService(openVpnConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			VpnStatus.removeStateListener(openVpnStateListener);
		} catch (Exception e) {}
		// The listener is removed once the bind has completed; the bind made in onResume is undone either way.
		if (strongSwanService != null) {
			strongSwanService.unregisterListener(strongSwanStateListener);
		}
		try {
			unbindService(strongSwanConnection);
		} catch (Exception e) {}
	}

	/**
	 * When already exempt, it opens the general optimization settings list. Otherwise it asks
	 * directly for this package using a package: URI. onCreate calls it only in the second case,
	 * and a missing PowerManager or settings screen ends it without any action.
	 */
	private void requestBatteryExemption() {
		try {
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			if (pm == null) {
				return;
			}

			if (pm.isIgnoringBatteryOptimizations(packageName)) {
				intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			} else {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
			}

			startActivity(intent);
		} catch (Exception e) {}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The ViewPump wrapper (Calligraphy fonts) must be in place before any view is inflated.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
	}

	@Override
	public void onBackPressed() {
		// For example, a press at 10000 ms records 10000. A second press at 11500 ms passes the
		// check, since 12000 is greater than 11500, and exits. A press at 12500 ms would show the
		// toast again instead.
		if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), "Press back again to exit application.", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Service callbacks may arrive on other threads, so the state update is posted to the UI
	 * thread. runOnUiThread runs it at once when already on that thread.
	 */
	public void onDisconnected() {
		runOnUiThread(new MainTimeoutRunnable(MainActivity.this, 2));
	}

	private void onConnected() {
		runOnUiThread(new MainTimeoutRunnable(MainActivity.this, 0));
	}

	/**
	 * Every connection starter calls this before starting its service. Some call it twice, which
	 * only sets the same value again.
	 */
	private void startLoading() {
		viewModel.setState(1);
	}

	private void stopBlackhole() {
		ConnectivityMonitor.INSTANCE.stopWatcher();
		Intent i = new Intent(MainActivity.this, BlackholeService.class);
		i.putExtra(
				"Command",
				BlackholeService.Command.stop
		);
		// The stop command is delivered through startService, so it reaches BlackholeService
		// whether or not the service is already running.
		MainActivity.this.startService(i);
	}

	/**
	 * Each stop has its own try, so a null or unbound service cannot prevent the others from being
	 * stopped. The method always ends in onDisconnected, whichever protocol was active.
	 */
	public void disconnectAll() {
		stopBlackhole();
		handler.removeCallbacks(timeoutRunnable);
		try {
			proxyService.killProcesses();
			proxyService.stopSelf();
		} catch (Exception e) {}
		try {
			digitalResistanceService.stopProxy();
			digitalResistanceService.stopSelf();
			stopService(new Intent(MainActivity.this, DigitalResistanceService.class));
		} catch (Exception e) {}
		try {
			strongSwanService.disconnect();
		} catch (Exception e) {}
		try {
			vpnConnector.service.stopVPN();
			vpnConnector.service.stopSelf();
		} catch (Exception e) {}
		try {
			if (openVpnBinder != null) {
				openVpnBinder.stopVPN(false);
			}
		} catch (Exception e) {}
		try {
			VpnController.clearState(this);
			Intent service = new Intent(this, OpenVPNService.class);
			service.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
			stopService(service);
		} catch (Exception e) {}
		onDisconnected();
	}

	@Override
	protected void onDestroy() {
		// All four unbinds share one try, so once one throws, the unbinds after it are skipped.
		super.onDestroy();
		try {
			unbindService(strongSwanConnection);
			unbindService(proxyConnection);
			unbindService(digitalResistanceConnection);
			unbindService(openVpnConnection);
		} catch(Exception e) {}
		vpnConnector = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE creates each service if needed, so the callbacks and references above
		// can be filled in even before any connection is requested.
		bindService(new Intent(MainActivity.this, ProxyVPNService.class), proxyConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(MainActivity.this, DigitalResistanceService.class), digitalResistanceConnection, Context.BIND_AUTO_CREATE);
		vpnConnector = new VPNConnector(MainActivity.this, true) {
			@Override
			public void onUpdate(OpenVpnService service) {
				int connectionState = service.getConnectionState();
				Log.e("Cisco", service.getConnectionStateName());
				if (getLastService().equalsIgnoreCase("cisco")) {
					if (connectionState == OpenVpnService.CONNECTED) {
						onConnected();
					} else if (connectionState == OpenVpnService.CONNECTING) {
						// nothing to do while connecting
					} else if (connectionState == OpenVpnService.DISCONNECTED) {
						runOnUiThread(() -> onDisconnected());
					}
				}
			}
		};
		VpnStatus.addStateListener(openVpnStateListener);
		Intent intentOpen = new Intent(this, OpenVPNService.class);
		intentOpen.setAction("de.blinkt.openvpn.START_SERVICE");
		bindService(intentOpen, openVpnConnection, Context.BIND_AUTO_CREATE);
		bindService(
				new Intent(MainActivity.this, VpnStateService.class),
				strongSwanConnection,
				Context.BIND_AUTO_CREATE
		);
	}

	@Override
	public void handleProxyEvent(String state) {
		// EVENT_SUCCESS counts as connected whatever the last protocol was. EVENT_ERROR only shows
		// a message and leaves the current state unchanged. EVENT_NOTCONNECTED is honoured only
		// for the two shadowsocks-based protocols.
		if (state.equals("EVENT_SUCCESS")) {
			onConnected();
		} else if (state.equals("EVENT_ERROR")) {
			Dialogs.showMessage(MainActivity.this, "Unable to establish VPN connection");
		} else if (state.equals("EVENT_NOTCONNECTED")) {
			if (getLastService().equalsIgnoreCase("lastvpn")
					|| getLastService().equalsIgnoreCase("shadowsocksr")) {
				onDisconnected();
			}
		}
	}

	@Override
	public void handleTelegramEvent(String state) {
		// On success the dialog offers to set a SOCKS5 proxy whose address and port are fixed in
		// the text. The confirm button is handled by ConfirmDialogListener with code 0.
		if (state.equals("EVENT_SUCCESS")) {
			onConnected();
			Dialogs.showActionDialog(
					MainActivity.this,
					"Socks 5 Listening On : 127.0.0.1 Port 8001",
					"Telegram Proxy",
					"Set Proxy",
					new ConfirmDialogListener(MainActivity.this, 0),
					"Close",
					DismissDialogListener.DISMISS_MAIN,
					true
			);
		} else if (state.equals("EVENT_ERROR")) {
			Dialogs.showMessage(MainActivity.this, "Unable to establish VPN connection");
		} else if (state.equals("EVENT_NOTCONNECTED")) {
			if (getLastService().equalsIgnoreCase("telegramproxy")) {
				onDisconnected();
			}
		}
	}

	private String getLastService() {
		// Always returns lowercase. With nothing stored, the default "Cisco" becomes "cisco", so
		// in that case only Cisco status reports are acted on.
		return PrefsHelper.getString(this, "LAST_SERVICE", "Cisco").toLowerCase();
	}
}
