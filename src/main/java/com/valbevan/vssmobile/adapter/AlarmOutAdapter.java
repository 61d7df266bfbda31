/*
 * Backs a list of a device's alarm outputs, one row per output, each with three buttons for modes
 * 0, 1 and 2. The constructor reads the device's AlarmOut configuration through Logic and keeps
 * its params object. getView binds the rows and tags each button with its row position. onClick
 * maps the pressed button to a mode, and setChannelMode edits the kept params, sends the whole
 * table back, and restyles the row only when the device call returns 0.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmOutAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context m_context;
	private int deviceId;
	/**
	 * Rows built by loadChannels, each a map with "name" (the table's Name, used to match the row
	 * when sending), "channel" (the display label) and "mode" (an Integer from 0 to 2).
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
	/**
	 * The params object last read from the device. setChannelMode edits it in place and sends it
	 * whole, so if loading failed it stays null and clicks do nothing.
	 */
	private JSONObject alarmOutParams;
	
	/**
	 * Cached row views, stored as the row's tag so a recycled row skips findViewById; onClick
	 * reads it back to restyle the clicked row.
	 */
	private class ViewHolder {
		TextView channelView;
		LinearLayout automaticLayout;
		LinearLayout manualLayout;
		LinearLayout closeLayout;
		TextView automaticText;
		TextView manualText;
		TextView closeText;
	}
	
	public AlarmOutAdapter(Context context, int deviceId) {
		this.m_context = context;
		this.deviceId = deviceId;
		// loadChannels reads m_context for the label text, so the context must be assigned before
		// this call.
		this.items = loadChannels(deviceId);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.m_context).inflate(R.layout.alarmout_item, null);
			holder.channelView = (TextView)convertView.findViewById(R.id.channel);
			holder.automaticLayout = (LinearLayout)convertView.findViewById(R.id.automatic);
			holder.manualLayout = (LinearLayout)convertView.findViewById(R.id.manual);
			holder.closeLayout = (LinearLayout)convertView.findViewById(R.id.close);
			
			// Listeners are attached only when a row is inflated; a later bind only moves the
			// position tags, so a recycled row's buttons address the new item.
			holder.automaticLayout.setOnClickListener(this);
			holder.manualLayout.setOnClickListener(this);
			holder.closeLayout.setOnClickListener(this);
			
			holder.automaticText = (TextView)convertView.findViewById(R.id.automatic_text);
			holder.manualText = (TextView)convertView.findViewById(R.id.manual_text);
			holder.closeText = (TextView)convertView.findViewById(R.id.close_text);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Object> item = items.get(position);
		String channel = (String)item.get("channel");
		int type = (Integer)item.get("mode");
		
		applyModeStyle(type, holder);
		
		holder.channelView.setText(channel);
		
		// onClick finds the item through these tags, so they must be refreshed on every bind
		// because rows are reused.
		holder.automaticLayout.setTag(position);
		holder.manualLayout.setTag(position);
		holder.closeLayout.setTag(position);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// the holder is kept on the row view, two levels above the clicked button
		ViewParent p = v.getParent().getParent();
		ViewHolder holder = (ViewHolder)((View)p).getTag();
		
		// Set in getView, so it names the item this row currently shows.
		int position = (Integer)v.getTag();
		HashMap<String, Object> item = items.get(position);
		// The table Name, not the display label, is passed on, because setChannelMode matches
		// table rows by Name.
		String name = (String)item.get("name");
		switch (v.getId()) {
		case R.id.automatic:
			setChannelMode(name, 0, holder, item);
			break;
		case R.id.manual:
			setChannelMode(name, 1, holder, item);
			break;
		case R.id.close:
			setChannelMode(name, 2, holder, item);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights exactly one of the three labels: the chosen mode gets the check drawable and
	 * white text, and the other two get the plain drawable and set_text_color. For example, mode 1
	 * highlights only the manual label. Any other value leaves the labels as they are.
	 */
	private void applyModeStyle(int type, ViewHolder holder) {
		switch (type) {
		case 0:
			// 自动
			holder.automaticText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item_check));
			holder.automaticText.setTextColor(m_context.getResources().getColor(R.color.white));
			
			holder.manualText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.manualText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			
			holder.closeText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.closeText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			break;
		case 1:
			// 手动
			holder.automaticText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.automaticText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			
			holder.manualText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item_check));
			holder.manualText.setTextColor(m_context.getResources().getColor(R.color.white));
			
			holder.closeText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.closeText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			break;
		case 2:
			// 关闭
			holder.automaticText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.automaticText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			
			holder.manualText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item));
			holder.manualText.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
			
			holder.closeText.setBackground(m_context.getResources().getDrawable(R.drawable.shape_corner_alarmout_item_check));
			holder.closeText.setTextColor(m_context.getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the mode as a string into the first table row whose Name equals channel (mode 1
	 * becomes "1"), wraps the params as {"params": ...} and sends the whole table with
	 * setDevConfig. The item map and the styling change only if that call returns 0; on any other
	 * result or an exception, the row keeps its old look.
	 */
	private void setChannelMode(String channel, int type, ViewHolder holder, HashMap<String, Object> item) {
		try {
			if (alarmOutParams != null) {
				alarmOutParams.put("name","AlarmOut");
				JSONArray array = alarmOutParams.getJSONArray("table");
				if((array != null) && (array.length() > 0)) {
					// If no row matches, the table is still sent unchanged.
					for(int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String name = obj.getString("Name");
						if (name.equals(channel)) {
							obj.put("Mode", ""+type);
							break;
						}
					}
				}
				alarmOutParams.put("name","AlarmOut");

				JSONObject sendJsonObj = new JSONObject();
				sendJsonObj.put("params", alarmOutParams);
				
				String param = sendJsonObj.toString();
				if (Logic.instance().setDevConfig(deviceId, param) == 0) {
					item.put("mode", type);
					applyModeStyle(type, holder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills alarmOutParams as a side effect and returns one map per table row. A null or empty
	 * config string gives an empty list, and an exception stops parsing but keeps the rows already
	 * added.
	 */
	private ArrayList<HashMap<String, Object>> loadChannels(int deviceId) {
		
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String,Object>>();
		
		try {
			
			String jsonStr = Logic.instance().getDevConfig(deviceId, "AlarmOut", -1);
			
			if((jsonStr != null) && !jsonStr.equals("")) {
				JSONObject obj = new JSONObject(jsonStr);
				alarmOutParams = obj.getJSONObject("params");
				if (alarmOutParams != null) {
					
					JSONArray array = alarmOutParams.getJSONArray("table");
					if((array != null) && (array.length() > 0)) {
						for(int i = 0; i < array.length(); i++) {
							JSONObject obj2 = array.getJSONObject(i);
							String name = obj2.getString("Name"); 				// 通道名称
							String word = m_context.getString(R.string.realplayer_alarmout_channel);
							// Labels are numbered from 1 by table index; for example, index 2
							// gives the resource word followed by " 3:".
							String channel = word+" "+(i+1)+":"; 				// 通道号
							int type = obj2.getInt("Mode") ; 					// 工作模式 0自动 1手动 2关闭
							
							HashMap<String, Object> item = new HashMap<String, Object>();
							
							item.put("name", name);
							item.put("channel", channel);
							item.put("mode", type);
							
							result.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Empties the rows and refreshes the list; alarmOutParams is kept.
	 */
	public void clear() {
		this.items.clear();
		this.notifyDataSetChanged();
	}
}
