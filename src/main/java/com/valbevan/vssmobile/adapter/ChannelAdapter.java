/*
 * Shows one row per channel state, labelling each channel with a 1-based number and showing an
 * open-video or close-video string depending on its state value. The state array passed in is used
 * directly, so the row count and row contents follow its length and values.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private int[] channelStates;

	public ChannelAdapter(Context context, int[] channelStates) {
		this.context = context;
		this.channelStates = channelStates;
	}

	public int getCount() {
		return channelStates.length;
	}

	public Object getItem(int position) {
		return channelStates[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_channelvideo, null);
		TextView channel = (TextView) convertView
				.findViewById(R.id.channel_item_channelvideo);
		TextView openOrClose = (TextView) convertView
				.findViewById(R.id.open_close_item_channelvideo);
		// Channel numbers are 1-based: position 0 shows the home_chn string followed by 1.
		channel.setText(context.getResources().getString(R.string.home_chn)
				+ (position + 1));
		// Only a state of exactly 1 counts as open; 0 or any other value shows the close-video
		// text.
		if (channelStates[position] == 1) {
			openOrClose.setText(context.getResources().getString(
					R.string.alarmPush_alarm_openVideo));
		} else {
			openOrClose.setText(context.getResources().getString(
					R.string.alarmPush_alarm_closeVideo));
		}
		return convertView;
	}
}
