package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.LayoutMode;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;
import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SelectCountryActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import data.ServerConfig;
import utils.PrefsHelper;
import app.ui.adapters.ServiceAdapter;
import callbacks.ServiceDialogCallback;
import app.ui.handlers.DismissButtonListener;
import app.ui.handlers.ExternalLinkClickListener;
import app.ui.handlers.FinishActivityClickListener;
import viewmodel.MainViewModel;

/**
 * One listener class serves several buttons. Index 0 shows the news alert and 1 opens the service
 * picker. Indexes 2 and 3 open country selection. Any other index connects or disconnects.
 */
public final class MainClickListener implements android.view.View.OnClickListener {

    public final HomeFragment owner;

    public final int index;

    public MainClickListener(HomeFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment context;
        switch (index) {
            case 0:
                context = owner;
                Dialog dialog = new Dialog(context.getContext());
                // 1 is Window.FEATURE_NO_TITLE.
                dialog.requestWindowFeature(1);
                // Back press cannot close this dialog, so it closes only through the buttons wired
                // below.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.news_alert);
                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                dialog.findViewById(R.id.imgClose).setOnClickListener(new DismissButtonListener(dialog, 1));
                // optString gives "" for a missing key, so the title shows empty. Each "<br>" from
                // the config becomes a line break.
                txtTitle.setText(ServerConfig.settings.optString("MessageTitle").replace("<br>", "\n"));
                txtMessage.setText(ServerConfig.settings.optString("MessageBody").replace("<br>", "\n"));
                dialog.findViewById(R.id.txtCancel).setOnClickListener(new DismissButtonListener(dialog, 2));
                View viewById3 = (FrameLayout) dialog.findViewById(R.id.btnWebsite);
                // optString returns a JSON null as the text "null", so that counts as no URL along
                // with "". 8 is View.GONE and hides the whole button row.
                if (ServerConfig.settings.optString("MessageUrl").equals("") || ServerConfig.settings.optString("MessageUrl").equals("null")) {
                    ((View) viewById3.getParent()).setVisibility(8);
                }
                viewById3.setOnClickListener(new ExternalLinkClickListener(context, dialog, 2));
                dialog.show();
                // ColorDrawable(0) is fully transparent, so only the layout's own background
                // shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                return;
            case 1:
                context = owner;
                int defaultMode = HomeFragment.DEFAULT_MODE;
                ComponentActivity activity = context.requireActivity();
                ActivityResultHandler activityResultHandler = new ActivityResultHandler(context, 2);
                MaterialDialog materialDialog = new MaterialDialog(activity, new BottomSheet(LayoutMode.WRAP_CONTENT));
                Integer customViewRes = R.layout.content_select_service;
                if (customViewRes == null) {
                    throw new IllegalArgumentException("customView: You must specify a resource ID or literal value");
                }
                DialogCustomViewExtKt.customView(materialDialog, customViewRes, null, false, false, false, false);
                View customView = DialogCustomViewExtKt.getCustomView(materialDialog);
                if (customView == null) {
                    throw new IllegalStateException("You have not setup this dialog as a customView dialog."
                            .toString());
                }
                RecyclerView recyclerView = (RecyclerView) customView.findViewById(R.id.rc_services);
                ImageView imageView = (ImageView) customView.findViewById(R.id.btnBack);
                // Service keys keep the JSON object's iteration order. An empty config gives an
                // empty list.
                Iterator<String> keys = ServerConfig.services.keys();
                ArrayList arrayList = new ArrayList();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Intrinsics.checkNotNullExpressionValue(key, "iterator.next()");
                    arrayList.add(key);
                }
                ServiceAdapter serviceAdapter = new ServiceAdapter(arrayList);
                recyclerView.setAdapter(serviceAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                imageView.setOnClickListener(new FinishActivityClickListener(materialDialog, 4));
                serviceAdapter.listener = new ServiceDialogCallback(activity, activityResultHandler, materialDialog, 8);
                // Ties the dialog to the activity lifecycle so it does not outlive the activity.
                LifecycleExtKt.lifecycleOwner(materialDialog, activity);
                Float num = 32.0f;
                if (num == null) {
                    throw new IllegalArgumentException("cornerRadius: You must specify a resource ID or literal value");
                }
                Resources resources = materialDialog.getWindowContext().getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "windowContext.resources");
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                // Unit 1 is COMPLEX_UNIT_DIP. At a density of 2.0, 32 dp becomes a 64 px corner
                // radius.
                materialDialog.cornerRadius(num, null);
                // Unlike the news alert, a back press or an outside tap closes this dialog.
                materialDialog.setCanceledOnTouchOutside(true);
                materialDialog.setCancelable(true);
                materialDialog.show();
                return;
            case 2:
                context = owner;
                // Indexes 2 and 3 behave the same. The result comes back through requestLauncher.
                context.requestLauncher.launch(new Intent(context.requireActivity(), SelectCountryActivity.class));
                return;
            case 3:
                context = owner;
                context.requestLauncher.launch(new Intent(context.requireActivity(), SelectCountryActivity.class));
                return;
            default:
                context = owner;
                int mode = HomeFragment.DEFAULT_MODE;
                MainActivity mainActivity = (MainActivity) context.getActivity();
                // Does nothing if the fragment has no activity or the view model is not set.
                if (mainActivity != null) {
                    MainViewModel mainViewModel = context.viewModel;
                    if (mainViewModel != null) {
                        // Only state 0 starts a connection. Every other state disconnects.
                        if (mainViewModel.connectionStatus.getValue().intValue() == 0) {
                            Intent prepare = VpnService.prepare(context.requireContext());
                            // VpnService.prepare returns null once VPN consent is granted.
                            // Otherwise the returned intent asks the user, and the answer arrives
                            // through permissionLauncher.
                            if (prepare == null) {
                                MainActivity mainActivity2 = (MainActivity) context.getActivity();
                                mainActivity2.connectProfile(PrefsHelper.getSelectedService(context.getContext()), context.selectedServer);
                            } else {
                                context.permissionLauncher.launch(prepare);
                            }
                        } else {
                            mainActivity.disconnectAll();
                        }
                    }
                }
        }
    }
}
