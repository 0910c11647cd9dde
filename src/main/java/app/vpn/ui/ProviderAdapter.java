/*
 * Adapter that pairs each provider name from a string list with a logo, using the same tag-stored
 * view-holder recycling as the plan adapter.
 */
package app.vpn.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2ray.kun.R;

import java.util.ArrayList;

public final class ProviderAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public ArrayList<String> items;

	public ProviderAdapter(Context context, ArrayList<String> stringArrayList) {
		inflater = LayoutInflater.from(context);
		items = stringArrayList;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.spinitem, parent, false);
			holder.nameView = view.findViewById(R.id.name);
			holder.logoView = view.findViewById(R.id.logo);
		} else {
			// This branch relies on the tag set at the bottom of each getView call on this view.
			holder = (ViewHolder) view.getTag();
		}

		// Three exact names, "Ais", "True" and "Dtac", map to their own logos; matching is
		// case-sensitive, so "ais" or any unknown name gets stats_box.
		int logo = (!getItem(position).equals("Ais") ?
					(!getItem(position).equals("True") ?
					(!getItem(position).equals("Dtac") ?
					R.drawable.stats_box : R.drawable.dtac) : R.drawable.truemove) : R.drawable.ais);

		holder.nameView.setText(items.get(position));
		holder.logoView.setImageResource(logo);
		view.setTag(holder);

		return view;
	}

	public final class ViewHolder {
		public TextView nameView;
		public ImageView logoView;
	}
}
