/*
 * Lists service names as radio rows. Each row gets an icon picked from a fixed set of names, and
 * the row matching selectedService is highlighted. selectedService is read from preferences once,
 * when the adapter is built. A row tap goes through ServiceClickListener to the optional listener
 * with the tapped name; the adapter itself does not change the selection.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lastvpn.client.R;
import com.rensavio.MyVPNApplication;

import java.util.List;
import java.util.Locale;

import listeners.ServiceSelectionListener;
import utils.PrefsHelper;

public final class ServiceAdapter extends RecyclerView.Adapter {
	public ServiceSelectionListener listener;

	public String selectedService = PrefsHelper.getSelectedService(MyVPNApplication.getContext());

	public List<String> services;

	public ServiceAdapter(List<String> items) {
		this.services = items;
	}

	@Override
	public int getItemCount() {
		return services.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder2, final int i) {
		final ServiceViewHolder viewHolder = (ServiceViewHolder) viewHolder2;
		final String serviceName = services.get(i);

		// Default icon for any name not matched below.
		int serviceIconId = R.drawable.ic_crown;

		viewHolder.name.setText(serviceName);
		viewHolder.itemView.setOnClickListener(new ServiceClickListener(this, i));

		// Matching ignores case and uses the root locale, so folding does not depend on the device
		// language; "OpenVPN" and "openvpn" get the same icon.
		switch (serviceName.toLowerCase(Locale.ROOT)) {
			case "telegramproxy":
				serviceIconId = R.drawable.nav_telegram;
				break;
			case "ikev2":
				serviceIconId = R.drawable.ikev2;
				break;
			case "openvpn":
				serviceIconId = R.drawable.ic_openvpn;
				break;
			case "cisco":
				serviceIconId = R.drawable.ic_cisco;
				break;
			case "lastvpn":
				serviceIconId = R.drawable.ic_crown;
				break;
			case "shadowsocksr":
				serviceIconId = R.drawable.ssrr;
				break;
			case "stunnel":
				serviceIconId = R.drawable.ic_stunnel;
				break;
		}

		final int finalServiceIconId = serviceIconId;

		// This comparison is case-sensitive, unlike the icon match, so "OpenVPN" and "openvpn" are
		// different selections.
		viewHolder.radio.setChecked(serviceName.equals(selectedService));

		if (serviceName.equals(selectedService)) {
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#eaeaea"));
		}
		else {
			viewHolder.itemView.setBackgroundColor(MyVPNApplication.getContext().getResources().getColor(R.color.colorWhite));
		}

		viewHolder.icon.setImageResource(finalServiceIconId);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ServiceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_view_holder,
                viewGroup, false));
	}

	public final class ServiceViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public ImageView icon;
		public RadioButton radio;

		public ServiceViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.txtServiceName);
			icon = itemView.findViewById(R.id.imgServiceIcon);
			radio = itemView.findViewById(R.id.rdService);
		}
	}
}
