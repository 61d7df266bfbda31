/*
 * Drives a two-level device list in which each group is a DeviceEntry and its children are that
 * device's channels, numbered from 1. Group rows and child rows both check the shared
 * selectedChannels list to mark what is already chosen. Devices are matched by uuid when
 * displayMode is 0 and by device id otherwise. Child rows also load a stored thumbnail for their
 * device and channel when that file exists. Every row is inflated anew on each call instead of
 * reusing convertView.
 */
package com.valbevan.vssmobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.File;
import java.util.List;

public class DeviceExpandableAdapter extends BaseExpandableListAdapter {

	private List<DeviceEntry> groups;
	private Context m_context;
	// 0: match devices by uuid, otherwise by device id
	private int displayMode;

	/**
	 * Channels already chosen; read on every group and child render but never changed here.
	 */
	private List<SearchParam> selectedChannels;

	public DeviceExpandableAdapter(List<DeviceEntry> groups, Context context,
			List<SearchParam> channels, int mode) {
		this.groups = groups;
		this.m_context = context;
		this.selectedChannels = channels;
		displayMode = mode;
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * The channel count is the device address parsed as an integer, so "4" gives four channel rows
	 * and a value that does not parse gives none.
	 */
	public int getChildrenCount(int groupPosition) {
		return MiscUtils.parseIntOrDefault(groups.get(groupPosition)
				.getDeviceAddress(), 0);
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Children carry no separate object: a child is just its 0-based index.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DeviceEntry entry = groups.get(groupPosition);
		convertView = LayoutInflater.from(m_context).inflate(
				R.layout.devicelist_parent_item, null);

		// Set when any selected channel belongs to this device, whatever its channel number.
		boolean choosed = false;

		for (int i = 0; i < selectedChannels.size(); i++) {
			SearchParam sp = selectedChannels.get(i);
			if (displayMode == 0) {
				if (sp.getDevice().getUuid().equals(entry.getUuid())) {
					choosed = true;
				}
			} else {
				if (sp.getDevice().getDeviceId()
						.equals(entry.getDeviceId())) {
					choosed = true;
				}
			}
		}

		ImageView tempImg = (ImageView) convertView
				.findViewById(R.id.iv_devicelist_parent_item);

		// Port "1" picks the regular icons, using the _p variant when the device has a selected
		// channel; other ports use the _unline icons, which ignore selection.
		if (entry.getDevicePort().equals("1")) {
			if (MiscUtils.parseIntOrDefault(entry.getDeviceAddress(), 0) == 1) {
				if (choosed) {
					tempImg.setImageResource(R.drawable.equipment1_p);
				} else {
					tempImg.setImageResource(R.drawable.equipment1);
				}
			} else {
				if (choosed) {
					tempImg.setImageResource(R.drawable.equipment2_p);
				} else {
					tempImg.setImageResource(R.drawable.equipment2);
				}
			}
		} else {
			// Here an address that does not parse defaults to 1 and shows equipment1_unline, while
			// in the branch above it defaults to 0 and shows equipment2.
			if (MiscUtils.parseIntOrDefault(entry.getDeviceAddress(), 1) == 1) {
				tempImg.setImageResource(R.drawable.equipment1_unline);
			} else {
				tempImg.setImageResource(R.drawable.equipment2_unline);
			}
		}

		TextView deviceName = (TextView) convertView
				.findViewById(R.id.devicename_devicelist_parent_item);
		TextView deviceSN = (TextView) convertView
				.findViewById(R.id.devicesn_devicelist_parent_item);

		deviceName.setText(entry.getDeviceFirmware());

		// The subtitle source depends on type: 0 shows the MAC, 1 the uuid and 2 the domain; any
		// other type leaves the layout's text.
		if (entry.getDeviceType() == 0) {
			deviceSN.setText(entry.getDeviceMac());
		} else if (entry.getDeviceType() == 1) {
			deviceSN.setText(entry.getUuid());
		} else if (entry.getDeviceType() == 2) {
			deviceSN.setText(entry.getDomain());
		}

		return convertView;
	}

	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Describes this row's own device and 1-based channel, so it can be compared field by
		// field with the selected entries.
		SearchParam sp = new SearchParam();
		sp.setDevice(groups.get(groupPosition));
		sp.setChannelNo(childPosition + 1);

		convertView = LayoutInflater.from(m_context).inflate(
				R.layout.layout_home_deviceslist_channels_cell, null);
		TextView txt_channel = (TextView) convertView
				.findViewById(R.id.home_devslist_channel_cell_txtlabel);

		txt_channel.setText(m_context.getString(R.string.home_chn) + " "
				+ (childPosition + 1));

		String thumbPath = "";
		Bitmap bitMap;

		// Thumbnails are keyed by uuid in mode 0 and by numeric device id in mode 1, where an id
		// that does not parse becomes -1.
		if (displayMode == 0 && sp.getDevice() != null) {
			thumbPath = ThumbnailStore.getThumbnailPathByName(sp.getDevice()
					.getUuid(), sp.getChannelNo());
		} else if (displayMode == 1 && sp.getDevice() != null) {
			thumbPath = ThumbnailStore.getThumbnailPath(MiscUtils
					.parseIntOrDefault(sp.getDevice().getDeviceId(), -1), sp
					.getChannelNo());
		}

		File thumbFile = new File(thumbPath);

		if (thumbFile.exists()) {
			// The context is cast to Activity here, so a context that is not an Activity fails as
			// soon as a thumbnail file exists.
			bitMap = BitmapUtils.loadBitmap(thumbPath, (Activity) m_context);
			ImageView thumbImg = (ImageView) convertView
					.findViewById(R.id.home_devslist_channel_cell_img);
			thumbImg.setImageBitmap(bitMap);
		}

		boolean choosed = false;

		for (int i = 0; i < selectedChannels.size(); i++) {
			SearchParam tagSP = selectedChannels.get(i);

			// A channel counts as chosen only when both the device key and the channel number
			// match an entry.
			if (displayMode == 0) {
				if (tagSP != null && tagSP.getDevice() != null
						&& sp.getDevice() != null
						&& tagSP.getDevice().getUuid()
								.equals(sp.getDevice().getUuid())
						&& sp.getChannelNo() == tagSP.getChannelNo()) {
					choosed = true;
				}
			} else {
				if (tagSP != null && tagSP.getDevice() != null
						&& sp.getDevice() != null
						&& tagSP.getDevice().getDeviceId()
								.equals(sp.getDevice().getDeviceId())
						&& sp.getChannelNo() == tagSP.getChannelNo()) {
					choosed = true;
				}
			}
		}

		// Chosen channels show the checked icon and have both the row and the check view disabled;
		// the rest show the unchecked icon.
		if (choosed) {
			ImageView checkView = (ImageView) convertView
					.findViewById(R.id.home_devslist_channel_cell_select_img);
			checkView.setImageResource(R.drawable.home_channel_checked);
			convertView.setEnabled(false);
			checkView.setEnabled(false);
		} else {
			ImageView checkView = (ImageView) convertView
					.findViewById(R.id.home_devslist_channel_cell_select_img);
			checkView.setImageResource(R.drawable.home_channel_unchecked);
		}

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
