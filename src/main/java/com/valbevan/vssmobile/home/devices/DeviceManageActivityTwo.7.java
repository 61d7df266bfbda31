package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceManageActivityTwo extends BaseActivity
{
	private Logic logic;
	public static Context m_context;

	private int deviceType = 0;

	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false;

	private ChannelFavoriteAdapter channelAdapter;
	private ChannelExpandableAdapter historyAdapter;
	private List<DeviceEntry> devices = new ArrayList<>();
	private List<SearchParam> selectedChannels = new ArrayList<>();
	private List<FavorNameInfo> favoriteFolders = new ArrayList<>();
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<>();
	List<String> deletedFavorites = new ArrayList<>();
	/**
	 * LinkedHashMap keeps ticked channel keys in the order they were ticked.
	 */
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<>();
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<>();
	/**
	 * Keyed by "<device>_<channel>_<folder>"; LinkedHashMap keeps selection order.
	 */
	HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
	List<String> sceneIds = new ArrayList<>();

	/**
	 * 收起
	 */
	private class CollapseTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// An expanded menu swallows the touch so the touch only collapses it; otherwise the
			// touch passes on.
			if (actionsMenu != null) {
				boolean flag = actionsMenu.isExpanded();
				if (flag) {
					actionsMenu.collapse();
					LogHelper.i("jhk_20170216", "收起 " + flag);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * 设备设置
	 */
	private class DeviceSettingClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			LogHelper.i("jhk_20170221","设备设置按钮被点击");
			// The tag holds the device key; -1 marks a row with no device and opens nothing.
			int devId = (Integer) v.getTag();
			if(devId != -1)
			{
				OperationLogger.report(OperationType.DEVICE_SETTING);

				Intent intent = new Intent();
				Bundle deviceID = new Bundle();
				deviceID.putInt("deviceKey", devId);
				intent.putExtras(deviceID);
				// 跳转到设备设置界面
				intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 收藏按钮点击监听器
	 */
	private class FavoriteToggleListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String uuid = (String) v.getTag();
			// 1 when the folder was just added to sceneIds, 0 when it was removed; it decides
			// whether each channel key is put back or only dropped.
			int flag = 0;
			if (sceneIds != null)
			{
				if (!sceneIds.contains(uuid))
				{
					sceneIds.add(uuid);
					flag = 1;
				} else
				{
					sceneIds.remove(uuid);
					flag = 0;
				}
			}
			List<HistoryInfo> infoList = folderChannelData.get(uuid);
			if (infoList != null)
			{
				DeviceEntry deviceEntry = null;

				for (int j = 0; j < infoList.size(); j++)
				{
					HistoryInfo info = infoList.get(j);
					SearchParam sp = new SearchParam();
					String dvid = info.getUuid();
					String serial = "" + info.getDeviceId();
					// Type 0 finds devices by uuid name, type 1 by serial; rows with an empty uuid
					// are skipped in type 0.
					if (deviceType == 0)
					{
						if (dvid.equals(""))
						{
							continue;
						}
						deviceEntry = DeviceManager.getInstance().findDeviceByName(dvid);
						sp.setDevice(deviceEntry);
						// 处理通道号
						sp.setChannelNo(info.getChannelNum());
					} else if (deviceType == 1)
					{
						if (serial == null)
						{
							continue;
						}
						deviceEntry = DeviceManager.getInstance().findDeviceBySerial(serial);
						sp.setDevice(deviceEntry);
						// 处理通道号
						sp.setChannelNo(info.getChannelNum());
					}

					if (deviceEntry != null)
					{
						if (info.getChannelNum() != 0)
						{
							String flagStr = "";
							if (deviceType == 0)
							{
								// Key is "<device>_<channel>_<folder>", for example device "A",
								// channel 3, folder "F" gives "A_3_F"; channel 0 is never keyed.
								flagStr = deviceEntry.getUuid() + "_" + info.getChannelNum() + "_" + uuid;
							} else
							{
								flagStr = deviceEntry.getDeviceId() + "_" + info.getChannelNum() + "_" + uuid;
							}
							// Removing and then re-putting moves the key to the end of the
							// LinkedHashMap, so a re-added channel goes after the channels already
							// selected.
							if (favoriteSelection.containsKey(flagStr))
							{
								favoriteSelection.remove(flagStr);
								if (flag == 1)
								{
									favoriteSelection.put(flagStr, sp);
								}
							} else
							{
								if (flag == 1)
								{
									favoriteSelection.put(flagStr, sp);
								}
							}

						}

					}

				}

			}
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按钮点击监听器
	 */
	private class ButtonClickListener implements View.OnClickListener
	{
		int groupPosition;
		String folderName = "";
		private EditText nameEdit;
		private AlertDialog dialog;
		private InputMethodManager inputManager;

		public ButtonClickListener(int groupPosition, String folderName)
		{
			this.groupPosition = groupPosition;
			this.folderName = folderName;
		}


		@Override
		public void onClick(View v)
		{
			try
			{
				dialog = new AlertDialog.Builder(DeviceManageActivityTwo.this).create();
				if (!DeviceManageActivityTwo.this.isFinishing())
				{
					dialog.show();
				}
				// The content view is set after show(); the window content is replaced with the
				// rename layout.
				dialog.getWindow().setContentView(R.layout.rename);
				// AlertDialog sets this flag when it has no focusable view, which keeps the soft
				// keyboard from showing for the EditText; clearing it lets the keyboard appear.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				dialog.setCanceledOnTouchOutside(false);
				nameEdit = (EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et);
				nameEdit.setText(folderName);
				nameEdit.requestFocus();
				inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				dialog.getWindow().findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});
				dialog.getWindow().findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String edit = nameEdit.getText().toString();
						try
						{
							// Each validation failure returns before dismiss(), so the dialog
							// stays open for the user to correct the name.
							if (edit.isEmpty())
							{
								ToastUtils.showToastResource(R.string.alertMsg31);
								return;
							} else
							{
								if (folderName.equals(edit))
								{
									ToastUtils.showToastResource(R.string.alertMsg32);
									return;
								} else
								{
									boolean isExist = false;
									if (favoriteFolders != null)
									{
										for (FavorNameInfo favorNameInfo : favoriteFolders)
										{
											if (favorNameInfo.getFavorname2().equals(edit) && !folderName.equals(edit))
											{
												isExist = true;
												break;
											}
										}
										if (isExist)
										{
											ToastUtils.showToastResource(R.string.alertMsg32);
											return;
										} else
										{
											FavorChaDBManager manager = FavorChaDBManager.getInstance(m_context
													, m_context.getString(R.string.home_favdev_default));
											// Renames by list position, so groupPosition must
											// still match the folder's row when the button is
											// pressed.
											manager.renameFavor(deviceType, groupPosition, edit);
											loadFavoriteFolders();
											channelAdapter.notifyDataSetChanged();

											// Only type 0 folders are written back with
											// uploadDatabase().
											if (deviceType == 0)
											{
												AppConfig.autoLogin = true;
												LogHelper.i("jhk_20161130","通道收藏夹数据库上传-删除操作");
												// 回写服务器
												uploadDatabase();
											}
										}
									}

								}
							}

						} catch (Exception e)
						{
							e.printStackTrace();
						}
						inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class EditClickListener implements View.OnClickListener
	{
		int groupPosition;
		String folderName = "";

		public EditClickListener(int groupPosition, String folderName)
		{
			this.groupPosition = groupPosition;
			this.folderName = folderName;
		}


		@Override
		public void onClick(View v)
		{
			// Ticking a folder adds all its channel keys with the folder as value; unticking
			// removes them.
			if (deletedFavorites != null)
			{
				if (deletedFavorites.contains(folderName))
				{
					deletedFavorites.remove(folderName);
					List<SearchParam> searchParams = channelsByFavorite.get(folderName);
					if (searchParams != null)
					{
						for (int i = 0; i < searchParams.size(); i++)
						{
							// Keys must match the "<folder>_<firmware>_<channel>" form built in
							// DeleteClickListener, for example folder "Home", firmware "X",
							// channel 2 gives "Home_X_2".
							if (channelKeyMap.containsKey(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
									+ "_" + searchParams.get(i).getChannelNo()))
							{
								channelKeyMap.remove(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
										+ "_" + searchParams.get(i).getChannelNo());
							}
						}
					}

				} else
				{
					deletedFavorites.add(folderName);
					List<SearchParam> searchParams = channelsByFavorite.get(folderName);
					if (searchParams != null)
					{
						for (int i = 0; i < searchParams.size(); i++)
						{
							if (!channelKeyMap.containsKey(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
									+ "_" + searchParams.get(i).getChannelNo()))
							{
								channelKeyMap.put(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
										+ "_" + searchParams.get(i).getChannelNo(), folderName);
							}
						}
					}
				}
			}

			LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹 个数 = " + deletedFavorites.size());
			LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹下的通道 个数 = " + channelKeyMap.size());

			channelAdapter.notifyDataSetChanged();

		}
	}

	private class ChannelPlayListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			SearchParam sp = (SearchParam) v.getTag();
			List<SearchParam> devs = new ArrayList<>();
			selectedChannels = buildHistoryRecords();
			if (selectedChannels != null && selectedChannels.size() > 0)
			{
				devs.addAll(selectedChannels);
			}

			// 判断设备是否在线

			if (sp != null)
			{
				DeviceEntry deviceEntry = sp.getDevice();
				LOGIC_DEVICE_STATE device_state = logic.getDeviceState(deviceEntry.getDid());
				// Clicks on an offline device are consumed and ignored.
				if (!device_state.online)
				{
					return true;
				} else
				{
					boolean isExist = false;
					for (SearchParam param : devs)
					{
						// Duplicates are matched on device id and channel, so a clicked channel
						// already in the history is not added twice.
						if (param.getDevice().getDid() == sp.getDevice().getDid() && param.getChannelNo() == sp.getChannelNo())
						{
							isExist = true;
							break;
						}
					}
					if (!isExist)
					{
						devs.add(sp);
					}
					Intent intent = new Intent();
					if (sourceActivity.equals("MainActivity"))
					{
						intent.setClass(DeviceManageActivityTwo.m_context, RealPlayerActivity.class);
						if (devs.size() > 0)
						{
							intent.putExtra("RealPlayer_devices", (Serializable) devs);
							// History is saved from a copy on a background thread, so the write
							// does not share the list handed to the intent.
							final List<SearchParam> deviceList = new ArrayList<>();
							deviceList.addAll(devs);
							LogHelper.i("jhk_20161214", "设备管理跳转到实时预览 " + sourceActivity);
							new Thread()
							{
								@Override
								public void run()
								{
									super.run();
									saveHistoryRecords(deviceList);
								}
							}.start();
							DeviceManageActivityTwo.this.startActivity(intent);

						}
					} else if (sourceActivity.equals("RealPlayerActivity"))
					{
						intent.setClass(DeviceManageActivityTwo.m_context, RealPlayerActivity.class);
						intent.putExtra("fromMainActivity", fromMainActivity);
						if (devs.size() > 0)
						{
							intent.putExtra("RealPlayer_devices", (Serializable) devs);
							LogHelper.i("jhk_20161214", "通道选择跳转到实时预览 " + sourceActivity);
							final List<SearchParam> deviceList = new ArrayList<>();
							deviceList.addAll(devs);
							new Thread()
							{
								@Override
								public void run()
								{
									super.run();
									saveHistoryRecords(deviceList);
								}
							}.start();
							// Result code 3 tells the calling player to load RealPlayer_devices;
							// BackPlayerActivity instead gets RESULT_OK (-1) with AddChannelList.
							DeviceManageActivityTwo.this.setResult(3, intent);
							DeviceManageActivityTwo.this.finish();
						}

					} else if (sourceActivity.equals("BackPlayerActivity"))
					{
						if (devs.size() > 0)
						{
							intent.putExtra("AddChannelList", (Serializable) devs);
						}
						LogHelper.i("jhk_20170221", "远程回放 点击 通道 =====直接跳转");
						DeviceManageActivityTwo.this.setResult(-1, intent);
						DeviceManageActivityTwo.this.finish();
					}
					return true;
				}
			} else
			{
				return true;
			}
		}
	}

	private class DeleteClickListener implements View.OnClickListener
	{
		DeviceEntry device;
		int channelIndex;
		String folderName;

		public DeleteClickListener(String folderName, DeviceEntry device, int channelIndex)
		{
			this.device = device;
			this.folderName = folderName;
			this.channelIndex = channelIndex;

		}


		@Override
		public void onClick(View v)
		{
			if (channelKeyMap != null)
			{
				if (channelKeyMap.containsKey(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex))
				{
					channelKeyMap.remove(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex);
				} else
				{
					channelKeyMap.put(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex, folderName);
				}
				List<SearchParam> searchParams = channelsByFavorite.get(folderName);
				// Stays true for an empty or unknown folder, so the folder mark is left unchanged.
				boolean isChecked = true;
				if (searchParams != null)
				{
					for (int i = 0; i < searchParams.size(); i++)
					{
						String key = folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware() + "_" + searchParams.get(i).getChannelNo();
						if (!channelKeyMap.containsKey(key))
						{
							isChecked = false;
							break;

						}
					}
				}

				// This only clears the folder mark when some channel is unticked; ticking every
				// channel does not add the folder here.
				if (!isChecked)
				{
					if (deletedFavorites.contains(folderName))
					{
						deletedFavorites.remove(folderName);
					}
				}

				LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹 个数 = " + deletedFavorites.size());
				LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹下的通道 个数 = " + channelKeyMap.size());
			}

			channelAdapter.notifyDataSetChanged();

		}

	}

	// 设备管理组点击事件
	private class GroupClickListener implements ExpandableListView.OnGroupClickListener
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			// The state is read before the list applies its own toggle (this listener returns
			// false), so "not expanded" here means the group is about to open and its position is
			// recorded.
			boolean groupExpanded = parent.isGroupExpanded(groupPosition);
			LogHelper.i("jhk_20170405", "设备管理中的设备被点击了 groupExpanded = " + groupExpanded + "||i = " + groupPosition + "|| " + id);
			// Expanded groups are kept in the static AppConfig.selectedChannels only for the two
			// player callers.
			if (sourceActivity.equals("RealPlayerActivity") || sourceActivity.equals("BackPlayerActivity"))
			{
				if (!groupExpanded)
				{
					if (!AppConfig.selectedChannels.contains(groupPosition))
					{
						AppConfig.selectedChannels.add(groupPosition);
					}
				} else
				{
					if (AppConfig.selectedChannels.contains(groupPosition))
					{
						int index = AppConfig.selectedChannels.indexOf(groupPosition);
						// The index is looked up first because remove(int) removes by position;
						// passing groupPosition directly would drop whatever entry sits at that
						// position rather than the matching value.
						AppConfig.selectedChannels.remove(index);
					}
				}
			}
			LogHelper.i("jhk_20170405", "保存展开的设备 =" + AppConfig.selectedChannels);

			// The remote caller gets result 5 only for an online device that supports
			// multiPreview; otherwise a toast is shown and the group toggles as usual.
			if (sourceActivity.equals("RemotePlayerActivity"))
			{
				List<SearchParam> devs = new ArrayList<>();
				SearchParam sp = new SearchParam();
				sp.setDevice((DeviceEntry) v.getTag());
				devs.add(sp);
				Intent intent = new Intent();
				if (devs.size() > 0)
				{
					intent.putExtra("RemotePlayerActivity", (Serializable) devs);
				} else if (devs.size() <= 0)
				{
					LogHelper.i("jhk_20170105", "没有选择遥控器");
					return false;
				}

				LOGIC_DEVICE_STATE deviceState = new LOGIC_DEVICE_STATE();
				deviceState = logic.getDeviceState(sp.getDevice().getDid());
				if (!deviceState.online)
				{
					ToastUtils.showToastResource(R.string.alertMsg72);
					return false;
				} else if (deviceState.online && !deviceState.multiPreview)
				{
					ToastUtils.showToastResource(R.string.playerview_detailtext_devNoRemote);
					return false;
				} else
				{
					DeviceManageActivityTwo.this.setResult(5, intent);
					DeviceManageActivityTwo.this.finish();
					LogHelper.i("jhk_20170216", "那个页面跳转" + sourceActivity + "||" + groupPosition + "||" + id + "||uuid= " + devices.get(groupPosition).getUuid());
				}
			}
			return false;
		}
	}

	// 设备管理设备点击事件
	private class ChildClickListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			SearchParam sp = (SearchParam) v.getTag();
			List<SearchParam> devs = new ArrayList<>();
			// Only a channel whose device is online is passed on; missing tags, missing devices
			// and offline devices all end in the home_select_chn toast.
			if (sp != null)
			{
				DeviceEntry device = sp.getDevice();
				if (device != null)
				{
					int did = device.getDid();
					LOGIC_DEVICE_STATE device_state = logic.getDeviceState(did);
					if (device_state != null && device_state.online)
					{
						devs.add(sp);
					}
				}
			}
			Intent intent = new Intent();
			if (devs.size() > 0)
			{

				if (sourceActivity.equals("RealPlayerActivity"))
				{
					intent.setClass(DeviceManageActivityTwo.this, RealPlayerActivity.class);
					intent.putExtra("fromMainActivity", fromMainActivity);
					intent.putExtra("RealPlayer_devices", (Serializable) devs);
					final List<SearchParam> deviceList = new ArrayList<>();
					deviceList.addAll(devs);
					new Thread()
					{
						@Override
						public void run()
						{
							super.run();
							saveHistoryRecords(deviceList);
						}
					}.start();
					DeviceManageActivityTwo.this.setResult(3, intent);
				} else if (sourceActivity.equals("BackPlayerActivity"))
				{
					intent.putExtra("AddChannelList", (Serializable) devs);
					DeviceManageActivityTwo.this.setResult(-1, intent);
				}

				// Callers other than the two players finish with no result set.
				DeviceManageActivityTwo.this.finish();

			} else
			{
				ToastUtils.showToastResource(R.string.home_select_chn);
			}
			return true;
		}
	}

}
