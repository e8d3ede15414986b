/*
 * Handles clicks on HomeFragment controls, with the index fixed at construction choosing the
 * action. 0 opens a non-cancelable message dialog filled from ServerConfig.settings. 1 opens a
 * bottom-sheet MaterialDialog listing every key of ServerConfig.services; a pick there reaches an
 * ActivityResultHandler with index 2. 2 and 3 both launch SelectCountryActivity through the
 * fragment's requestLauncher. Any other index toggles the VPN: it connects when the status is 0
 * and disconnects otherwise.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.view.View;
import android.view.Window;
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

public final class MainClickListener implements android.view.View.OnClickListener {

    public final HomeFragment owner;

    public final int index;

    public MainClickListener(HomeFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment fragment;
        switch (index) {
            case 0:
                fragment = owner;
                Dialog dialog = new Dialog(fragment.getContext());
                // Android requires window features to be requested before setContentView, or it
                // throws, so this call must stay first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back presses and outside touches cannot close this dialog, so closing depends on
                // the listeners attached to its views below.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.news_alert);
                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                dialog.findViewById(R.id.imgClose).setOnClickListener(new DismissButtonListener(dialog, 1));
                // optString gives "" for a missing key. The <br> tags in the server text are
                // turned into newlines because the TextView shows plain text.
                txtTitle.setText(ServerConfig.settings.optString("MessageTitle").replace("<br>", "\n"));
                txtMessage.setText(ServerConfig.settings.optString("MessageBody").replace("<br>", "\n"));
                dialog.findViewById(R.id.txtCancel).setOnClickListener(new DismissButtonListener(dialog, 2));
                View btnWebsite = dialog.findViewById(R.id.btnWebsite);
                // optString returns a JSON null as the text "null", so that counts as no URL along
                // with "". Hiding the parent hides the whole button row.
                if (ServerConfig.settings.optString("MessageUrl").equals("") || ServerConfig.settings.optString("MessageUrl").equals("null")) {
                    ((View) btnWebsite.getParent()).setVisibility(View.GONE);
                }
                // The listener is attached even when the row is hidden; a view set to GONE
                // receives no clicks.
                btnWebsite.setOnClickListener(new ExternalLinkClickListener(fragment, dialog, 2));
                dialog.show();
                // A transparent window background lets only the layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                return;
            case 1:
                fragment = owner;
                // requireActivity() throws IllegalStateException when the fragment is detached,
                // unlike the getActivity() check in the default branch.
                ComponentActivity activity = fragment.requireActivity();
                // Handed to ServiceDialogCallback below. Index 2 sends any Activity result into
                // the default branch of onActivityResult.
                ActivityResultHandler activityResultHandler = new ActivityResultHandler(fragment, 2);
                MaterialDialog materialDialog = new MaterialDialog(activity, new BottomSheet(LayoutMode.WRAP_CONTENT));
                DialogCustomViewExtKt.customView(materialDialog, R.layout.content_select_service, null, false, false, false, false);
                View customView = DialogCustomViewExtKt.getCustomView(materialDialog);
                // Without an inflated custom view the sheet has nothing to fill, so this fails at
                // once instead of at findViewById.
                if (customView == null) {
                    throw new IllegalStateException("You have not setup this dialog as a customView dialog.");
                }
                RecyclerView recyclerView = customView.findViewById(R.id.rc_services);
                ImageView imageView = customView.findViewById(R.id.btnBack);
                // Every key of ServerConfig.services goes into the list. An empty object yields an
                // empty list and an empty sheet.
                Iterator<String> keys = ServerConfig.services.keys();
                ArrayList arrayList = new ArrayList();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A null key throws NullPointerException here with this message.
                    Intrinsics.checkNotNullExpressionValue(key, "iterator.next()");
                    arrayList.add(key);
                }
                ServiceAdapter serviceAdapter = new ServiceAdapter(arrayList);
                recyclerView.setAdapter(serviceAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                imageView.setOnClickListener(new FinishActivityClickListener(materialDialog, 4));
                // The adapter's listener field links a row choice to ServiceDialogCallback, which
                // holds the activity, the handler above and this dialog.
                serviceAdapter.listener = new ServiceDialogCallback(activity, activityResultHandler, materialDialog, 8);
                // Binds the dialog to the activity's lifecycle.
                LifecycleExtKt.lifecycleOwner(materialDialog, activity);
                // 32 dp: at a density of 2.0 this becomes a 64 px corner radius.
                materialDialog.cornerRadius(32.0f, null);
                // Unlike the message dialog in case 0, this sheet closes on a back press or an
                // outside touch.
                materialDialog.setCanceledOnTouchOutside(true);
                materialDialog.setCancelable(true);
                materialDialog.show();
                return;
            // Cases 2 and 3 do the same thing. Both start SelectCountryActivity through
            // requestLauncher, so its result goes to whatever callback that launcher was
            // registered with.
            case 2:
                fragment = owner;
                fragment.requestLauncher.launch(new Intent(fragment.requireActivity(), SelectCountryActivity.class));
                return;
            case 3:
                fragment = owner;
                fragment.requestLauncher.launch(new Intent(fragment.requireActivity(), SelectCountryActivity.class));
                return;
            default:
                fragment = owner;
                // getActivity() is null once the fragment is detached, and then this click does
                // nothing. A host that is not a MainActivity fails the cast.
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                if (mainActivity != null) {
                    MainViewModel mainViewModel = fragment.viewModel;
                    if (mainViewModel != null) {
                        // intValue() runs on getValue(), so the status must hold a value. A status
                        // of 0 leads to connecting, and any other value calls disconnectAll().
                        if (mainViewModel.connectionStatus.getValue().intValue() == 0) {
                            // VpnService.prepare returns null when this app already holds VPN
                            // consent, so the connection starts at once. Otherwise it returns the
                            // system consent Intent, which permissionLauncher shows to the user.
                            Intent prepare = VpnService.prepare(fragment.requireContext());
                            if (prepare == null) {
                                mainActivity.connectProfile(PrefsHelper.getSelectedService(fragment.getContext()), fragment.selectedServer);
                            } else {
                                fragment.permissionLauncher.launch(prepare);
                            }
                        } else {
                            mainActivity.disconnectAll();
                        }
                    }
                }
        }
    }
}
