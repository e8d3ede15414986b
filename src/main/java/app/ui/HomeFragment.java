/*
 * Drives the main connection screen. onCreateView inflates the layout, keeps the widgets in fields
 * and wires click listeners. It then calls refreshSelection, which checks the saved service,
 * country and server ID against ServerConfig.services and fills the labels and icons.
 * onViewCreated fetches the activity-scoped MainViewModel and observes its connectionStatus for
 * the life of the view. ConnectionTimer redraws the elapsed time since the CONNECTION_TIME
 * preference and reposts itself on handler. The two result launchers are registered at
 * construction, and rootView must be set by onCreateView before refreshSelection or onViewCreated
 * reads it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import callbacks.ViewLiveDataObserver;

import com.rensavio.MyVPNApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import data.ServerConfig;
import utils.PrefsHelper;
import helpers.ServiceIconHelper;
import viewmodel.MainViewModel;

public class HomeFragment extends Fragment {
    public static final int DEFAULT_MODE;
    /**
     * Runs ConnectionTimer; each run queues its next run through this same handler.
     */
    public Handler handler;
    public final ActivityResultLauncher permissionLauncher;
    /**
     * A single instance is created in the constructor, so the same Runnable is reposted on every
     * tick.
     */
    public ConnectionTimer connectionTimer;
    public TextView connectionTimerText;
    public CardView connectButton;
    public TextView changeServiceText;
    public MainViewModel viewModel;
    public TextView statusText;
    /**
     * Server JSON object picked by the last refreshSelection call; it stays null until
     * onCreateView has run that method.
     */
    public JSONObject selectedServer;
    public ImageView locationButton;
    /**
     * Inflated layout, set in onCreateView. refreshSelection and onViewCreated find views through
     * it, so both need onCreateView to have run first.
     */
    public View rootView;

    public final ActivityResultLauncher requestLauncher;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Formats the time since the stored connection start as hours, minutes and seconds. The start
     * is read from prefs on every tick rather than cached, so a new CONNECTION_TIME value shows on
     * the next run.
     */
    public class ConnectionTimer implements Runnable {

        @Override
        public final void run() {
            TextView textView = HomeFragment.this.connectionTimerText;
            StringBuilder b = new StringBuilder("Connection Time : ");
            Context context = MyVPNApplication.getContext();
            Date date = new Date();
            // When no start is stored, the current time is formatted and parsed back, which drops
            // its milliseconds. The start then lies under about a second behind now, so the
            // display usually reads 00:00:00.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            String dateNow = dateFormat.format(date);
            // "0" marks that no start time is stored; any other value must follow the yyyy-MM-dd
            // HH:mm:ss pattern to parse.
            String strConnectionStartTime = PrefsHelper.getString(context, "CONNECTION_TIME", "0");
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date startTime = new Date();
            // If parsing fails, startTime keeps the Date created just above, so the elapsed time is only
            // a few milliseconds and shows 00:00:00.
            try {
                startTime = (strConnectionStartTime.equals("0")) ? simpleDateFormat.parse(dateNow) : simpleDateFormat.parse(strConnectionStartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long difference = new Date().getTime() - startTime.getTime();

            // Minutes and seconds subtract the whole hours and whole minutes already counted.
            // Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3,725 - 3,720 = 5
            // seconds, shown as 01:02:05. Hours are not capped at 24, so a two-day session reads
            // 48 or more.
            textView.setText(b.append(String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(difference), TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)), TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference)))).toString());

            // Each run queues exactly one successor 100 ms later, so the text refreshes about ten
            // times a second for as long as the callback stays queued.
            HomeFragment.this.handler.postDelayed(this, 100);
        }


    }

    /**
     * registerForActivityResult must be called before the fragment is created, so both launchers
     * are registered here as final fields. They use the same contract and differ only in the
     * integer given to ActivityResultHandler.
     */
    public HomeFragment() {
        this.handler = new Handler();
        this.requestLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        this.permissionLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        this.connectionTimer = new ConnectionTimer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Needs onViewCreated to have set viewModel and connectionStatus to hold a non-null value,
        // or the unboxing throws.
        this.viewModel.connectionStatus.getValue().intValue();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The ViewModel is scoped to the activity, so this MainViewModel instance is shared with
        // the activity and its other fragments.
        MainViewModel mainViewModel = new ViewModelProvider(this.requireActivity()).get(MainViewModel.class);
        this.viewModel = mainViewModel;
        // The flag image is passed to the observer together with this fragment, for use when
        // connectionStatus changes.
        ImageView imageView = this.rootView.findViewById(com.lastvpn.client.R.id.imgCountryFlag);
        LiveData liveData = this.viewModel.connectionStatus;
        // The observer is bound to the view's lifecycle owner. Without a view, getViewLifecycleOwner
        // throws with the message quoted below.
        LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
        if (lifecycleOwner == null)
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        liveData.observe(lifecycleOwner, new ViewLiveDataObserver(this, imageView, 18));
    }

    /**
     * Checks the stored service, country and server ID against ServerConfig.services. At each
     * level, a missing entry falls back to the first one, and the corrected choice is written back
     * to prefs before the views are filled. servers must hold at least one service, and the chosen
     * country must map to a non-empty array of objects. Otherwise a later step throws.
     */
    public final void refreshSelection() {

        TextView txtSelectedService = this.rootView.findViewById(com.lastvpn.client.R.id.txtSelectedService);
        TextView txtSelectedServer = this.rootView.findViewById(com.lastvpn.client.R.id.txtSelectedServer);
        TextView txtSelectedCountry = this.rootView.findViewById(com.lastvpn.client.R.id.txtSelectedCountry);
        TextView txtUserCreditRemain = this.rootView.findViewById(com.lastvpn.client.R.id.txtUserCreditRemain);
        try {
            // days_left is a format string that takes the remaining day count as text.
            txtUserCreditRemain.setText(String.format(this.getString(com.lastvpn.client.R.string.days_left), String.valueOf(ServerConfig.getRemainingDays())));
        } catch (ParseException e) {

            // INVISIBLE rather than GONE keeps the container's space in the layout, so nearby
            // views do not shift when getRemainingDays throws ParseException.
            this.rootView.findViewById(com.lastvpn.client.R.id.creditContainer).setVisibility(View.INVISIBLE);
        }

        ImageView imgCountry = this.rootView.findViewById(com.lastvpn.client.R.id.imgCountryFlag);
        ImageView imgService = this.rootView.findViewById(com.lastvpn.client.R.id.imgServiceIcon);

        // CHECK SERVICE EXISTENCE
        String selectedService = PrefsHelper.getSelectedService(this.getContext());
        boolean serviceExists = false;
        try {
            JSONObject serversConfig = ServerConfig.services;
            Iterator<String> services = serversConfig.keys();
            // A stored service matches only if its key exists and its object is non-empty; an
            // empty service object counts as missing.
            while (services.hasNext() && !serviceExists) {
                String service = services.next();
                if (selectedService.equals(service)) {
                    // getJSONObject throws if the value is not an object. The catch below then
                    // ends the search with serviceExists false, and a null stored service fails
                    // the same way at equals.
                    JSONObject configService = serversConfig.getJSONObject(service);
                    if (configService.length() > 0) {
                        serviceExists = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (!serviceExists) {
            // Falls back to the first key in the services object's iteration order; this throws
            // NoSuchElementException when there are no services.
            selectedService = (String) ServerConfig.services.keys().next();
            PrefsHelper.setSelectedService(this.getContext(), selectedService);
        }

        // CHECK COUNTRY EXISTENCE
        String selectedCountry = PrefsHelper.getSelectedCountry(this.getContext());
        boolean countryExists = false;
        try {
            // Unlike the service check, a country only needs to exist as a key; its array is not
            // checked here. A null result from optJSONObject makes keys() throw, and the catch
            // leaves countryExists false.
            JSONObject serversConfig = ServerConfig.services.optJSONObject(selectedService);

            Iterator<String> countries = serversConfig.keys();
            while (countries.hasNext() && !countryExists) {
                String country = countries.next();
                if (selectedCountry.equals(country)) {
                    countryExists = true;
                }
            }
        } catch (Exception ignored) {
        }
        if (!countryExists)
            selectedCountry = (String) ServerConfig.services.optJSONObject(selectedService).keys().next();
        // Written on every call, even when unchanged, so LAST_COUNTRY holds the country about to
        // be shown.
        PrefsHelper.putString(this.getContext(), "LAST_COUNTRY", selectedCountry);


        // Read straight from the PREF file; -1 when nothing is stored, which then matches only a
        // server whose _id is -1.
        int selectedServerId = getContext().getSharedPreferences("PREF", Context.MODE_PRIVATE).getInt("LAST_COUNTRY_ID", -1);

        boolean serverExists = false;

        JSONArray tempServers = ServerConfig.services.optJSONObject(selectedService).optJSONArray(selectedCountry);

        // Linear scan of the country's servers. Example: a stored ID 7 against servers with _id 3
        // and 5 finds no match, so 3 is saved below.
        for (int i = 0; i < tempServers.length(); i++) {

            if (tempServers.optJSONObject(i).optInt("_id") == selectedServerId) {
                serverExists = true;
                break;
            }
        }

        // A stale ID is replaced by the country's first server; for an empty array
        // optJSONObject(0) is null and this chain throws.
        if (!serverExists)
            selectedServerId = ServerConfig.services.optJSONObject(selectedService).optJSONArray(selectedCountry).optJSONObject(0).optInt("_id");

        SharedPreferences.Editor uEditor = getContext().getSharedPreferences("PREF", Context.MODE_PRIVATE).edit();
        uEditor.putInt("LAST_COUNTRY_ID", selectedServerId);
        // apply() writes to disk asynchronously, but the new value is visible to later reads from
        // the same preferences at once.
        uEditor.apply();


        // Second pass fetches the object for the now-checked ID; if _id values repeat, the first
        // match wins.
        JSONArray countriesObj = ServerConfig.services.optJSONObject(selectedService).optJSONArray(selectedCountry);
        JSONObject server = null;
        for (int i = 0; i < countriesObj.length(); i++) {
            if (countriesObj.optJSONObject(i).optInt("_id") == selectedServerId) {
                server = countriesObj.optJSONObject(i);
                break;
            }
        }
        // With no match, the first server of the service's first country is used, not of
        // selectedCountry.
        if (server == null) {
            String firstCountry = (String) ServerConfig.services.optJSONObject(selectedService).keys().next();
            server = ServerConfig.services.optJSONObject(selectedService).optJSONArray(firstCountry).optJSONObject(0);
        }

        selectedServer = server;

        txtSelectedService.setText(selectedService);
        // optString gives an empty label when ServerName is absent.
        txtSelectedServer.setText(selectedServer.optString("ServerName"));
        txtSelectedCountry.setText(ServiceIconHelper.getCountryName(this.getContext(), selectedCountry));
        imgCountry.setImageDrawable(ServiceIconHelper.getCountryFlag(this.getContext(), selectedCountry));

        // Lowercasing with Locale.ROOT makes the match case-insensitive whatever the device
        // locale. Any name not listed gets the generic crown icon.
        switch (selectedService.toLowerCase(Locale.ROOT)) {
            case "openvpn":
                imgService.setImageResource(com.lastvpn.client.R.drawable.ic_openvpn);
                break;
            case "stunnel":
                imgService.setImageResource(com.lastvpn.client.R.drawable.ic_stunnel);
                break;
            case "shadowsocksr":
                imgService.setImageResource(com.lastvpn.client.R.drawable.ssrr);
                break;
            case "cisco":
                imgService.setImageResource(com.lastvpn.client.R.drawable.ic_cisco);
                break;
            case "telegramproxy":
                imgService.setImageResource(com.lastvpn.client.R.drawable.nav_telegram);
                break;
            case "ikev2":
                imgService.setImageResource(com.lastvpn.client.R.drawable.ikev2);
                break;
            default:
                imgService.setImageResource(com.lastvpn.client.R.drawable.ic_crown);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View mView = inflater.inflate(com.lastvpn.client.R.layout.content_main, container, false);

        // rootView is assigned first because refreshSelection, called below, reads the widgets
        // through it.
        this.rootView = mView;
        this.connectButton = (CardView) mView.findViewById(com.lastvpn.client.R.id.btnConnect);
        this.locationButton = (ImageView) mView.findViewById(com.lastvpn.client.R.id.btnLocation);
        this.statusText = (TextView) mView.findViewById(com.lastvpn.client.R.id.txtStatus);
        this.connectionTimerText = (TextView) mView.findViewById(com.lastvpn.client.R.id.txtConnectionTimer);

        // One MainClickListener class serves all five controls; the integer passed with the
        // fragment is what tells the instances apart.
        this.rootView.findViewById(com.lastvpn.client.R.id.btnWidget).setOnClickListener(new MainClickListener(this, 0));

        this.changeServiceText = (TextView) this.rootView.findViewById(com.lastvpn.client.R.id.txtChangeService);
        this.changeServiceText.setOnClickListener(new MainClickListener(this, 1));

        this.locationButton.setOnClickListener(new MainClickListener(this, 2));

        this.rootView.findViewById(com.lastvpn.client.R.id.imgCountryFlag).setOnClickListener(new MainClickListener(this, 3));

        this.connectButton.setOnClickListener(new MainClickListener(this, 4));

        // Fills the selection views before the view is returned; findViewById already works on the
        // inflated tree before it is attached.
        refreshSelection();


        return mView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

}
