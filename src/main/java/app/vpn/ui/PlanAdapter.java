/*
 * List adapter that shows each plan name from a string list beside an icon, recycling row views
 * through a holder stored in the view's tag.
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

public final class PlanAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public ArrayList<String> items;

	public PlanAdapter(Context context, ArrayList<String> stringArrayList) {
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

		// A fresh row is inflated and its two child views looked up once; recycled rows reuse the
		// holder that setTag stored on an earlier call.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.spinitem, parent, false);
			holder.nameView = view.findViewById(R.id.name);
			holder.logoView = view.findViewById(R.id.logo);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Exact, case-sensitive match: "Free" and "VIP" get their own drawables, while "free" or
		// any other name falls through to stats_box.
		int logo = (!getItem(position).equals("Free") ?
					(!getItem(position).equals("VIP") ?
					R.drawable.stats_box : R.drawable.vip) : R.drawable.free);

		holder.nameView.setText(items.get(position));
		holder.logoView.setImageResource(logo);
		// Storing the holder here is what lets the recycled-view branch above read it back.
		view.setTag(holder);

		return view;
	}

	public final class ViewHolder {
		public TextView nameView;
		public ImageView logoView;
	}
}
