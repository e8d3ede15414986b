/*
 * Forwards a row tap to the service adapter's listener with the name at the row's bound position.
 * Taps are ignored while no listener is set.
 */
package app.ui.adapters;

import android.view.View;

public final class ServiceClickListener implements View.OnClickListener {
	public final ServiceAdapter adapter;
	public final int position;

	public ServiceClickListener(ServiceAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onServiceSelected(adapter.services.get(position));
		}
	}
}
