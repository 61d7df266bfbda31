/*
 * Searches the local network for devices and lets the user pick one, returning its address and
 * port to the calling activity. onCreate registers this activity as Logic's search listener,
 * starts the search and schedules a one-shot check after five seconds that shows a toast if
 * nothing was found. Each result arrives in onSearchDevice, goes to the handler as an "ip;port"
 * string and is appended to foundDevices, which DeviceAdapter displays. Tapping a row finishes
 * with RESULT_OK and the extras devIP and devPort. onDestroy unregisters the listener.
 */
package com.valbevan.vssmobile.home.devices.adddevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicSearchListener;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IpSearchActivity extends Activity implements View.OnClickListener, LogicSearchListener
{
	private Context context;

	private DeviceUINavigationBar navBar;
	private ListView listView;

	/**
	 * Static, so both outlive any one instance. onCreate replaces foundDevices with an empty list,
	 * so every opening starts with no results.
	 */
	private static DeviceAdapter deviceAdapter;
	private static List<String> foundDevices; // 搜索到的设备历史缓存

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ip_search);

		// Registered before searchDevice is called, so results reported during the search reach
		// this activity.
		Logic.instance().setSearchListener(this);

		context = this;
		foundDevices = new ArrayList<String>();

		initViews();

		Logic.instance().searchDevice(); // 开始直接搜索设备

		// 开启定时器
		Timer timer = new Timer();
		final TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's background thread, so it only posts message 1 and leaves the
				// toast to the handler on the main thread.
				if (foundDevices.size() == 0)
				{
					MiscUtils.sendEmptyMessageSafe(handler, 1);
				}
			}
		};
		timer.schedule(timerTask, 5000); // 延时5s执行
	}

	private void initViews()
	{
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_ipsearch);
		navBar.getBtn_left().setOnClickListener(this);

		listView = (ListView) findViewById(R.id.home_adddevice_ip_search_list);
		deviceAdapter = new DeviceAdapter(context, listView);

		listView.setAdapter(deviceAdapter);
	}

	@Override
	public void onClick(View v)
	{
		// Only the navigation bar's left button uses this listener. Finishing without setResult
		// gives the caller RESULT_CANCELED.
		finish(); // 返回
	}

	@Override
	protected void onDestroy()
	{
		// Clears the listener so Logic no longer calls back into this destroyed activity.
		Logic.instance().setSearchListener(null);
		super.onDestroy();
	}

	/**
	 * Each result is stored once as "ip;port". Repeats of the same pair are ignored. The result
	 * is posted through the handler, which stores it and refreshes the list on the main thread.
	 */
	@Override
	public void onSearchDevice(String ip, int port)
	{

		LogHelper.i("dev_20180206", "ip = " + ip);

		// The ';' separator must match the split in DeviceAdapter.getView.
		String device = new String(ip) + ";" + port;		
		// foundDevices is changed only in the handler, so this callback just posts the string to
		// it.
		MiscUtils.sendMessageSafe(handler, handler.obtainMessage(0, device));
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 stores a new result and refreshes the list, and message 1 shows the "no
			// device found" toast. Both run on the main thread.
			switch (msg.what)
			{
				case 0: // 更新ui
					if (!foundDevices.contains(msg.obj))
					{
						foundDevices.add((String) msg.obj); // cache,附加port ex:192.168.1.2;3015
						deviceAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					ToastUtils.showToastResource(R.string.alertMsg78);
					break;
			}
		}
	};

	/**
	 * Holds a row's two labels in the row's tag. A recycled row then skips findViewById, and the
	 * click listener can read the ip and port back from the tapped row.
	 */
	class ViewHolder
	{
		TextView portText;
		TextView ipText;
	}

	private class DeviceAdapter extends BaseAdapter
	{
		private Context context;
		private ListView listView;

		/**
		 * One listener serves every row and reads the values shown in the tapped row's labels, not
		 * a list position. The port therefore comes back as the displayed text.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewHolder holder = (ViewHolder) v.getTag();
				String ip = (String) holder.ipText.getText();
				String port = (String) holder.portText.getText();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devIP", ip);
				bundle.putString("devPort", port);
				intent.putExtras(bundle);
				IpSearchActivity.this.setResult(Activity.RESULT_OK, intent);
				IpSearchActivity.this.finish();
			}
		};

		/**
		 * The listView argument is stored but not used by the adapter's shown methods.
		 */
		public DeviceAdapter(Context context, ListView listView)
		{
			this.context = context;
			this.listView = listView;
		}

		@Override
		public int getCount()
		{
			return foundDevices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return foundDevices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String data = (String) getItem(position);

			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ip_search, null);
				holder = new ViewHolder();

				holder.portText = (TextView) convertView.findViewById(R.id.item_ip_search_port);
				holder.ipText = (TextView) convertView.findViewById(R.id.item_ip_search_ip);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Blank entries leave the row's labels as they were. An entry "x;y" fills ip x and
			// port y. An entry without ';' sets only the ip, so a recycled row keeps its old port
			// text.
			if (holder != null && data.trim().length() > 0)
			{
				String array[] = data.split(";");
				if (array.length >= 1)
				{
					holder.ipText.setText(array[0]);
				}
				if(array.length >= 2)
					holder.portText.setText(array[1]);
			}

			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}
	}
}
