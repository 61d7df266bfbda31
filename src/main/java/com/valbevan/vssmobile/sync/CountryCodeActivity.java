/*
 * Country picker that loads a country dictionary, shows it sorted by first letter with a letter
 * sidebar and a search box, and on a tap fetches that country's server addresses. onCreate reads
 * the cached dictionary JSON from the "COUNTRY" preferences. If the cache is empty, it downloads
 * the dictionary on a worker thread through fetchCountryDict, which also caches it; otherwise
 * loadCachedCountries parses the cache. Both paths fill countries and then post message 0 to
 * LoadHandler, so initViews builds the list on the main thread after the data is ready. A chosen
 * country's addresses are written to AppConfig, the preferences and RemoteApi, and its calling
 * code and name are returned with result code 1; backing out returns 2.
 */
package com.valbevan.vssmobile.sync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.WaitDialog;
import com.valbevan.vssmobile.countrycode.ClearEditText;
import com.valbevan.vssmobile.countrycode.CountryAdapter;
import com.valbevan.vssmobile.countrycode.CountryComparator;
import com.valbevan.vssmobile.countrycode.CountryInfo;
import com.valbevan.vssmobile.countrycode.PinyinConverter;
import com.valbevan.vssmobile.countrycode.SideBar;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CountryCodeActivity extends BaseActivity
{
	
	private DeviceUINavigationBar navigationBar = null;//导航条
	private PinyinConverter pinyinConverter;	//汉字转拼音工具类
	private CountryAdapter countryAdapter;		//国家列表适配器
	private ClearEditText filterEdit;			//搜索框
	private CountryComparator pinyinComparator;	//实现汉字转拼音对比
	
	private ListView countryListView;		//ListView布局控件
	private TextView letterDialogText;	//字母索引框文本内容
	private SideBar sideBar;					//字母索引框
	/**
	 * Filled by the loaders and sorted in initViews. It backs the adapter and is the source list
	 * for filterCountries.
	 */
	private List<CountryInfo> countries = new ArrayList<CountryInfo>();	//存储国家信息的list
	/**
	 * Locale country of the device. The value "CN" switches names and sorting to Chinese names
	 * through pinyin; any other value uses English names.
	 */
	private String countryCode;				//国家代码
	private SharedPreferences countryPrefs;	//保存国家信息的本地文件操作类
	private SharedPreferences.Editor prefsEditor;	//保存国家信息的本地文件编辑器
	private String cachedCountryJson;	//保存本地文件内容(国家信息)
	LoadHandler loadHandler;	//页面初始化数据完成后加载界面控件
	
	public WaitDialog loadingDialog = null;

	/**
	 * The selecting flag makes taps on the list be ignored while a previous lookup thread is still
	 * running. selectedPosition is the tapped row that the thread reads.
	 */
	private boolean selecting = false;
	private int selectedPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country_code);
		
		loadingDialog = new WaitDialog(this, R.style.dialog);
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_countrycode);
		navigationBar.getBtn_left().setOnClickListener(new NavBackListener());
		
		//获取语言信息(设备希望用户提供的文化地区)
		String country = getResources().getConfiguration().locale.getCountry();
		countryCode = country;
		pinyinConverter = PinyinConverter.getInstance();
		pinyinComparator = new CountryComparator();
		loadHandler = new LoadHandler();
		
		countryPrefs = getSharedPreferences("COUNTRY", MODE_PRIVATE);//获取保存的国家信息
		cachedCountryJson = countryPrefs.getString("countryCode", "");
		// An empty string means nothing is cached. A cached "{}" counts as present but adds no
		// countries. prefsEditor is created only on this branch, and fetchCountryDict depends on
		// it.
		if (cachedCountryJson.equals(""))//本地缓存没有数据，去网络获取(url地址词典)
		{
			prefsEditor = countryPrefs.edit();
			loadingDialog.show();
			loadingDialog.showMessage(getText(R.string.deviceset_query).toString());
			// The download runs off the main thread. The UI is built later through loadHandler.
			new Thread()
			{
				public void run()
				{
					fetchCountryDict();
				};
			}.start();
		}
		else
		{
			//本地缓存有数据，直接加载
			loadCachedCountries();
			// The cache path also goes through the handler, so initViews always runs from
			// LoadHandler.
			MiscUtils.sendEmptyMessageSafe(loadHandler, 0);
		}
	}
	
	 /**
     * <p>Title: loadCachedCountries</p>
     * <p>Description: 加载本地缓存数据</p>
     */
    @SuppressLint("DefaultLocale")
	private void loadCachedCountries()
    {
        // "{}" stands for an empty dictionary, so parsing is skipped and the list stays empty.
        if (!cachedCountryJson.equals("{}"))
        {
            JSONArray countryArray = JSON.parseArray(cachedCountryJson);
            for (int i = 0; i < countryArray.size(); i++)
            {
                // Each element becomes a CountryInfo. Its sort letter is the uppercased first
                // character of the pinyin of its Chinese name under a CN locale, or of its English
                // name otherwise. A letter from A to Z is kept, so "Brazil" gives "B"; any other
                // character puts the country under "#".
                CountryInfo info = JSON.toJavaObject((JSON) countryArray.get(i), CountryInfo.class);
                
                //将汉字转为拼音
                String pinyin = countryCode.equals("CN") ? pinyinConverter.toPinyin(info.getChineseName()) : info.getEnglishName();
                
                //截取拼音首字母
                String sortString = pinyin.substring(0, 1).toUpperCase();
                //把首字母如果为字母，加入到info对象sortLetter属性中
                if (sortString.matches("[A-Z]"))
                {
                    info.setSortLetter(sortString.toUpperCase());
                }
                else
                {
                    info.setSortLetter("#");
                }
                //将info添加到countries中
                countries.add(info);
            }
            
        }
    }
    
    /**
	 * <p>Title: initViews</p>
	 * <p>Description: 初始化显示UI界面</p>
	 */
	private void initViews()
	{

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterDialogText = (TextView) findViewById(R.id.dialog);
		// The sidebar is given the centered text view so it can show the letter currently being
		// touched.
		sideBar.setTextView(letterDialogText);
		
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener()
		{
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = countryAdapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no country starts with that letter, so the list does not
				// move.
				if (position != -1) {
					countryListView.setSelection(position);
				}
			}
		});

		//设置点击监听
		countryListView = (ListView) findViewById(R.id.country_lvcountry);

		countryListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The flag is set on the main thread before the lookup thread starts, so a second
				// tap in the meantime is ignored.
				if(!selecting) {
					selecting = true;
					selectedPosition = position;
					try {
						new Thread() {
							@Override
							public void run() {
								try {
								// The tapped country's getCode2 value is sent as the nc query
								// parameter of the config lookup.
								String url = "http://ets.server.example:9053/get_conf?nc=" + ((CountryInfo) countryAdapter.getItem(selectedPosition)).getCode2();
								Map result = RemoteApi.httpGet(url);
								// Only code 200 is handled. Any other code falls through to the
								// reset of the selecting flag below.
								if (MiscUtils.toIntOrDefault(result.get("code"), 0) == 200) {
									String data = result.get("data").toString();
									if (!data.equals("{}")) {
										JSONArray countryArray = JSON.parseArray(data);
										JSONObject obj;
										for (int i = 0; i < countryArray.size(); i++) {
											obj = countryArray.getJSONObject(i);
											String webInfo = obj.get("web_info").toString();
											AppConfig.websiteUrl = "http://" + webInfo.substring(0, webInfo.lastIndexOf(":"));
											AppConfig.serverUrl = "http://" + obj.get("idm_info").toString();
											AppConfig.cmsUrl = "http://" + obj.get("reg_info").toString();
											AppConfig.cmsHost = obj.get("ets_info").toString();
											Intent intent = new Intent();
											prefsEditor = countryPrefs.edit();
											prefsEditor.putString("web_info", AppConfig.websiteUrl);
											prefsEditor.putString("reg_info", AppConfig.cmsUrl);
											prefsEditor.putString("IDMhostUrl", AppConfig.serverUrl);
											prefsEditor.putString("CMShostUrl", AppConfig.cmsHost);
											// Checks that the position still exists in the
											// adapter, for example after filtering has shortened
											// the list since the tap.
											if (countryAdapter != null && countryAdapter.getCount() > selectedPosition) {
												// The calling code is stored with a "+" in front and
												// is also returned in the "ac" extra.
												prefsEditor.putString("ac", "+" + ((CountryInfo) countryAdapter.getItem(selectedPosition)).getCallingCode());
												if (countryCode.equals("CN")) {
													prefsEditor.putString("cn_name", ((CountryInfo) countryAdapter.getItem(selectedPosition)).getChineseName());
													intent.putExtra("cn_name", ((CountryInfo) countryAdapter.getItem(selectedPosition)).getChineseName());
												} else {
													prefsEditor.putString("cn_name", ((CountryInfo) countryAdapter.getItem(selectedPosition)).getEnglishName());
													intent.putExtra("cn_name", ((CountryInfo) countryAdapter.getItem(selectedPosition)).getEnglishName());
												}
												intent.putExtra("ac", "+" + ((CountryInfo) countryAdapter.getItem(selectedPosition)).getCallingCode());
											}
											// commit writes the values synchronously, before the
											// result is set and the screen closes.
											prefsEditor.commit();
											RemoteApi.setServerUrls(AppConfig.websiteUrl, AppConfig.cmsUrl, AppConfig.cmsHost);
											// Result code 1 tells the caller a country was chosen.
											// The "cn_name" and "ac" extras are filled only when
											// the position check above passed.
											setResult(1, intent);
											selecting = false;
											CountryCodeActivity.this.finish();
										}
									}
								}
								// Reached on a non-200 code or empty data, so the user can tap
								// again.
								selecting = false;
								} catch (Exception e) {
									// Any failure in the lookup clears the flag, so the list
									// accepts taps again.
									selecting = false;
								}
							}
						}.start();
					} catch (Exception e) {
						selecting = false;
					}
				}
			}
		});

		// 根据a-z进行排序源数据
		Collections.sort(countries, this.pinyinComparator);
		// The adapter is built on the sorted countries list itself. An empty filter later hands
		// this same list back to it.
		countryAdapter = new CountryAdapter(this, countries);
		countryListView.setAdapter(countryAdapter);
		
		//根据输入框输入值的改变进行搜索过滤
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		// The list is filtered again on every change to the search text.
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterCountries(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Runs on the worker thread started in onCreate and needs prefsEditor from there. Only a 200
	 * response caches the data and posts message 0. On any other code, or on an exception,
	 * initViews does not run. The finally block closes the loading dialog in every case.
	 */
	public void fetchCountryDict() {
		try {
			Map result = RemoteApi.httpGet("http://ets.server.example:9053/get_dict");
			if(MiscUtils.toIntOrDefault(result.get("code"), 0)==200) {
				String data = result.get("data").toString();
				// The raw data is cached before parsing, even when it is "{}", so the next launch
				// takes the cache path.
				prefsEditor.putString("countryCode", data);
				prefsEditor.commit();

				if(!data.equals("{}"))
				{
					String pinyin;
					String sortString;
					JSONArray countryArray = JSON.parseArray(data);
					for(int i = 0; i<countryArray.size();i++)
					{
						CountryInfo info = JSON.toJavaObject((JSON) countryArray.get(i), CountryInfo.class);
						if(countryCode.equals("CN"))
						{
							pinyin = pinyinConverter.toPinyin(info.getChineseName());
						}else
						{
							pinyin = info.getEnglishName();
						}
						sortString = pinyin.substring(0, 1).toUpperCase();
						if(sortString.matches("[A-Z]"))
						{
							info.setSortLetter(sortString.toUpperCase());
						}else
						{
							info.setSortLetter("#");
						}
						countries.add(info);
					}
				}
				MiscUtils.sendEmptyMessageSafe(loadHandler, 0);
			}
		}catch (Exception err)
		{
			System.out.println(111);
		}
		finally
		{
			try
			{
				// Any exception from closing the dialog is swallowed, so it cannot escape the
				// worker thread.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
			catch (Exception err)
			{
			}
		}
	}
	
	/** 
     * <p>Title: filterCountries</p>  
     * <p>Description: 根据输入框中的值来过滤数据并更新ListView</p>  
     * @param filterContent 字母/字符
     */  
	private void filterCountries(String filterContent)
	{
		List<CountryInfo> filterList = new ArrayList<CountryInfo>();
		// Empty search text shows the full countries list. Otherwise the list is rebuilt from
		// matching entries.
		if (TextUtils.isEmpty(filterContent))
		{
			//没有过滤条件
			filterList = countries;
		}
		else
		{
			filterList.clear();
			for (CountryInfo info : countries)
			{
				String name = countryCode.equals("CN") ? info.getChineseName() : info.getEnglishName();
				// A country matches when its display name contains the text, or when the pinyin of
				// that name starts with it. Matching is case-sensitive; for example, "an" matches
				// "Canada" by containment.
				if (name.indexOf(filterContent.toString()) != -1 || pinyinConverter.toPinyin(name).startsWith(filterContent.toString()))
				{
					filterList.add(info);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterList, pinyinComparator);
		// Hands the sorted result to the adapter to display.
		countryAdapter.setCountries(filterList);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key sets result code 2 before the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * 释放引用，避免内存泄漏
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the references held by the activity once it is destroyed.
        countryAdapter = null;
        filterEdit = null;
        pinyinConverter = null;
        countries = null;
        loadingDialog = null;
    }
    
    private class NavBackListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The screen closes with result code 2 only when the tag reads as 1, with -1 passed as
            // the fallback value.
            if(MiscUtils.toIntOrDefault(v.getTag(), -1)==1) {
            	setResult(2);
				finish();
            }
        }
    }
	/**
	 * 表示数据已准备完成，更新页面显示
	 */
	@SuppressLint("HandlerLeak")
    class LoadHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only message 0 is acted on. It builds the list views once the data is ready.
            if (msg.what == 0)
                initViews();
        }
    }
}
