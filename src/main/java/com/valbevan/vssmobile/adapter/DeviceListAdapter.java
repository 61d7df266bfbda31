/*
 * Lists devices one per row and reuses recycled rows through a ViewHolder kept in the view tag, so
 * child views are looked up only when a row is first inflated. Each render sets the icon from port
 * and address, the title from the firmware field and a prefixed subtitle by device type. It also
 * resets the check image to unchecked.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceEntry> devices = null;

	public DeviceListAdapter(Context context, List<DeviceEntry> deviceList) {
		this.context = context;
		devices = deviceList;
	}

	public int getCount() {
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		DeviceEntry de = devices.get(position);

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are cached in a new holder; otherwise the holder is read back from the tag.
		if (null == convertView) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_home_deviceslist_cell, null);
			holder = new ViewHolder();

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.home_devslist_cell_img);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.home_devslist_cell_txtlabel);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.home_devslist_cell_detaillabel);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.home_devslist_check_box);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (de.getDevicePort().equals("1")) {

			// An address that does not parse counts as 0, so it shows the equipment2 icons.
			if (MiscUtils.parseIntOrDefault(de.getDeviceAddress(), 0) == 1) {
				holder.iconView.setImageResource(R.drawable.equipment1);
			} else {
				holder.iconView.setImageResource(R.drawable.equipment2);
			}
		} else {

			if (MiscUtils.parseIntOrDefault(de.getDeviceAddress(), 0) == 1) {
				holder.iconView.setImageResource(R.drawable.equipment1_unline);
			} else {
				holder.iconView.setImageResource(R.drawable.equipment2_unline);
			}
		}

		holder.titleView.setText(de.getDeviceFirmware());

		switch (de.getDeviceType()) {

		case 0:
			holder.subtitleView.setText("IP:" + de.getDeviceMac());
			break;
		case 1:
			holder.subtitleView.setText("ID:" + de.getUuid());
			break;
		case 2:
			holder.subtitleView.setText("ID:" + de.getDomain());
			break;
		case 3:
			holder.subtitleView.setText(R.string.unknown_error);
			break;

		// Types outside 0 to 3 leave the subtitle untouched, so a reused row keeps its earlier
		// text.
		default:
			break;

		}

		// Every row is drawn unchecked; this adapter never shows a selected state.
		holder.checkView.setImageResource(R.drawable.home_channel_unchecked);

		return convertView;
	}

	class ViewHolder {

		public ImageView iconView;
		public TextView titleView;
		public TextView subtitleView;
		public ImageView checkView;
	}

}
