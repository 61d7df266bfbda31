/*
 * Shows alarm events in a pull-to-refresh list, built from DynamoDB pages fetched per device and
 * mixed with events kept locally through EventDao. Each query takes one of four fetch paths,
 * chosen by device name and date: all devices or one device, each with or without a time range.
 * Background threads turn DynamoDB items into AlarmInfo objects in addAlarmItems and collect them
 * in pendingAlarms. mergeResults then groups them by device sn, and updateAlarmList removes
 * duplicates, sorts newest first and passes one page to uiHandler. Scrolling to the bottom calls
 * loadMore, which continues each device's query from its last evaluated key; worker threads and
 * the UI thread share the lists, and all widget changes go through uiHandler message codes 0 to 7.
 */
package com.valbevan.vssmobile.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.common.PullToRefreshListView;
import com.valbevan.vssmobile.database.EventDao;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.j.ShareData;
import com.valbevan.vssmobile.j.SharePopup;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Today's date, captured in initData and used as the DatePickerDialog's starting date; month
     * is zero-based, as Calendar returns it.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Local event store: queryEvents fills latestAlarms with stored events, and addAlarmItems
     * calls saveEvent for alarms whose level is 100 or more.
     */
    private EventDao alarmStore;

    /**
     * Footer row added below the list; it holds the "load more"/"all loaded" text and the progress
     * bar toggled by uiHandler cases 4, 5 and 6.
     */
    private LinearLayout footerLayout;
    private LinearLayout noAlarmLayout;
    private TextView loadMoreText;
    private ProgressBar progressBar;

    /**
     * Set true by reload and set false at the end of a mergeResults call that had alarms to merge.
     */
    private boolean loading;

    /**
     * refreshTimer posts uiHandler message 0 twenty seconds after reload, which ends the refresh
     * indicator whether or not the queries have finished.
     */
    private Timer refreshTimer;
    /**
     * loadTimer posts timeoutHandler message TIME_OUT ten seconds after loadMore, which clears
     * loadingMore so another load can start.
     */
    private Timer loadTimer;
    private final int TIME_OUT = 0;

    private PullToRefreshListView listView;
    private EventListAdapter alarmAdapter;
    /**
     * Backing list shared with alarmAdapter; it only grows in uiHandler case 7 on the UI thread,
     * and query and reload empty it.
     */
    private ArrayList<AlarmInfo> alarmList;

    private RelativeLayout middleLayout;
    private DeviceUINavigationBar navigationBar;

    private static SharePopup mediaPopup;

    private ImageView conditionQueryButton;
    private TextView deviceNameText;
    private TextView alarmTimeText;
    private TextView beginTimeText;
    private TextView endTimeText;
    private RelativeLayout deviceIdLayout;
    private View conditionView;

    /**
     * Full display height in pixels, read by calcPageSize to estimate how much room the list has.
     */
    private int screenHeight;

    /**
     * Device targeted by the current query: a uuid for one device, "" for all devices with no
     * date, or the event_query_all string for all devices within a time range; dispatchResults
     * treats the last two alike.
     */
    private String queryDeviceUuid = "";
    /**
     * Time range passed to DynamoDB after DateUtils.convertTimeZone; an empty beginTimeQuery makes
     * the paging methods use the unfiltered query.
     */
    private String beginTimeQuery = "";
    private String endTimeQuery = "";

    /**
     * Number of alarms shown per load, set in initData to twice the rows that fit on screen, or 0
     * when no row height could be measured.
     */
    private int pageSize = 0;

    /**
     * Device snapshot taken in initData; its order sets the order of groups in the first
     * mergeResults pass and of names in deviceNames.
     */
    private List<DeviceEntry> devices = new ArrayList<>();

    // Query
    private ArrayList<QueryResult> queryResults = new ArrayList<>();
    /**
     * Each element is an ArrayList of AlarmInfo sharing one device sn (held in getAlarmType).
     * queryResults holds the latest DynamoDB page per device, and loadMore continues each page
     * from its LastEvaluatedKey.
     */
    private ArrayList deviceResultGroups = new ArrayList();

    /**
     * Display names taken from getDeviceFirmware, in device order; in the device picker the header
     * row shifts every position by one.
     */
    private List<String> deviceNames = new ArrayList<>();
    private String selectedDeviceName = "";
    private String selectedAlarmTime = "";
    /**
     * Receives the sn of each non-empty page that came back with fewer items than were requested.
     */
    private List<String> deviceSnList = new ArrayList<>();

    /**
     * Every alarm walked by appendAlarms, whether shown or skipped, and read by containsAlarm.
     */
    private ArrayList<AlarmInfo> shownAlarms = new ArrayList<>();
    /**
     * Parsed alarms waiting for mergeResults; updateAlarmList empties it after each pass.
     */
    private ArrayList<AlarmInfo> pendingAlarms;
    /**
     * Every alarm parsed since the last query or reload.
     */
    private ArrayList<AlarmInfo> fetchedAlarms = new ArrayList<>();
    /**
     * Events read from the local store by alarmStore.queryEvents; updateAlarmList lists them
     * before the DynamoDB alarms.
     */
    private ArrayList<AlarmInfo> latestAlarms = new ArrayList<>();

    private int itemHeight = 0;
    /**
     * Guards against starting a second loadMore; cleared by the paging workers or by the
     * ten-second timeout.
     */
    private boolean loadingMore = false;
    /**
     * True while the list is scrolling, exposed through getIsScroll.
     */
    private boolean scrolling = false;

    /**
     * Starting values for the time pickers; the end time defaults to 23:59 so the range covers a
     * whole day.
     */
    private int beginHour = 0;
    private int beginMinute = 0;
    private int endHour = 23;
    private int endMinute = 59;

    /**
     * Last chosen times as "HH:mm:ss"; showConditionPopup reads the hour from characters 0-2 and
     * the minute from 3-5, so "08:30:00" gives hour 8 and minute 30.
     */
    private String beginTimeValue = "";
    private String endTimeValue = "";

    /**
     * Most recently created activity, returned by getInstance; it stays set after the activity
     * finishes.
     */
    private static EventActivity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // screenHeight must be set before initData, because calcPageSize reads it; initViews must
        // run before initData, which uses the list, the footer text and the layouts measured by
        // calcPageSize.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_event);
        context = this;
        instance = this;
        alarmStore = EventDao.getInstance(context);

        // Layout size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        initViews();
        initData();

        reload();
    }

    public static EventActivity getInstance() {
        return instance;
    }

    /**
     * Clears all results and local state, starts a new query, and arms the twenty-second refresh
     * timeout.
     */
    private void reload() {

        noAlarmLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        if (alarmList.size() > 0) {
            alarmList.clear();
        }

        loading = true;
        alarmList.clear();
        queryResults.clear();
        deviceResultGroups.clear();
        fetchedAlarms.clear();
        shownAlarms.clear();

        // Reads local events synchronously on the UI thread into latestAlarms.
        alarmStore.queryEvents("","","", "","", latestAlarms);
        query();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Goes through MiscUtils.sendEmptyMessageSafe because the timer thread, not the UI
                // thread, sends this message.
                MiscUtils.sendEmptyMessageSafe(uiHandler, 0);
            }
        }, 20000);
    }

    /**
     * Seeds the date picker, creates the lists the adapter and workers share, loads device names
     * and sizes the page; it needs initViews to have run first.
     */
    private void initData() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        pendingAlarms = new ArrayList<>();
        alarmList = new ArrayList<>();

        loadMoreText.setText(this.getResources().getString(R.string.p2refresh_footer_nodata));

        // Get size of screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The adapter keeps the alarmList reference, so uiHandler's addAll followed by
        // notifyDataSetChanged is enough to show new rows; messages sent to popupHandler open the
        // share popup.
        alarmAdapter = new EventListAdapter(context, alarmList, dm.widthPixels, popupHandler);
        listView.setAdapter(alarmAdapter);

        // Device list
        devices = DeviceManager.getInstance().getDevices2();
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            DeviceEntry device = (DeviceEntry)iterator.next();
            deviceNames.add(device.getDeviceFirmware());
        }

        // Example: a screen of 1920 px with a 150 px navigation bar, a 120 px middle layout and
        // 200 px rows gives 1650 / 200 = 8 rows, so pageSize is 16.
        pageSize = calcPageSize() * 2;
    }

    private void initViews() {

        // The footer is inflated on its own and added with addFooterView, so it scrolls at the end
        // of the list and is hidden until a load starts.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_load_more, null);
        footerLayout = (LinearLayout)layoutView.findViewById(R.id.event_listview_footer);
        loadMoreText = (TextView)layoutView.findViewById(R.id.load_more);
        progressBar = (ProgressBar)layoutView.findViewById(R.id.pull_to_refresh_progress);
        footerLayout.setVisibility(View.GONE);

        listView = (PullToRefreshListView)findViewById(R.id.event_list_view);
        listView.addFooterView(layoutView);

        middleLayout = (RelativeLayout)findViewById(R.id.event_middle);

        conditionQueryButton = (ImageView)findViewById(R.id.event_condition_query);
        conditionQueryButton.setOnClickListener(this);

        navigationBar = (DeviceUINavigationBar)findViewById(R.id.navigation_event_center);
        navigationBar.getBtn_left().setOnClickListener(new NavClickListener());
        navigationBar.getBtn_right().setOnClickListener(new NavClickListener());

        noAlarmLayout = (LinearLayout)findViewById(R.id.no_alarm_info);
        noAlarmLayout.setVisibility(View.GONE);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reruns query with the filter currently shown, discarding all pages
                // already loaded.
                query();
            }
        });

        listView.setOnLoadListenner(new PullToRefreshListView.OnLoadListener() {
            @Override
            public void onScrollStateChange(int state, boolean isFull) {

                // Records the state for getIsScroll and closes any swiped-open row whenever
                // scrolling starts or stops.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
                alarmAdapter.closeOpenedItem();

                // Load more, full screen scroll
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == state && !loadingMore) {
                    if (alarmList.size() > 0 && isFull) {
                        listView.setSelection(listView.getBottom());
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Public, so other threads can ask for the empty view; message 6 also ends the refresh and
     * hides the footer.
     */
    public void showNoAlarm() {
        uiHandler.sendEmptyMessage(6);
    }

    /**
     * Fetches the next page for each device, or rebuilds the page when there is nothing to
     * continue from. loadingMore is set here and cleared by the worker, or by the ten-second timer
     * if the worker is slow.
     */
    private void loadMore() {

        loadingMore = true;
        noAlarmLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The local events are reloaded on a separate thread; updateAlarmList later reads whatever
        // latestAlarms holds at that moment.
        latestAlarms.clear();
        new Thread() {
            @Override
            public void run() {
                alarmStore.queryEvents("","","", "","", latestAlarms);
            }
        }.start();

        if (queryResults != null && queryResults.size() > 0) {
            // A copy is passed because the workers remove and add entries in queryResults while
            // they iterate the pages.
            dispatchResults((ArrayList<QueryResult>)queryResults.clone());
        } else {
            new Thread() {
                @Override
                public void run() {
                    // With no DynamoDB pages, this only re-pages alarms already grouped and the
                    // local events.
                    updateAlarmList(pageSize);
                    loadingMore = false;
                }
            }.start();
            uiHandler.sendEmptyMessage(2);
        }

        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MiscUtils.sendEmptyMessageSafe(timeoutHandler, 0);
            }
        }, 10000);
    }

    /**
     * Sends one first-page request (20 items) per device through a cached pool. The outer thread
     * polls isTerminated until every task has finished, then calls mergeResults once, so the
     * grouping sees every device's alarms together.
     */
    private void queryAllDevices() {
        try {
            new Thread() {
                public void run() {
                    ExecutorService executor = Executors.newCachedThreadPool();
                    for (int i = 0; i < devices.size(); i++) {
                        final int index = i;
                        executor.submit(new Runnable() { // submit的参数可以为Runnable也可以为Callable
                            @Override
                            public void run() {
                                // A null start key asks for the first page of this device's
                                // alarms.
                                QueryResult result = DynamoDBManager.getListByDevice(null, devices.get(index).getUuid(), null, 20);

                                if (result != null && result.getCount() > 0) {
                                    synchronized (queryResults) { queryResults.add(result); }
                                    addAlarmItems(result.getItems(), 20);
                                }
                            }
                        });
                    }

                    executor.shutdown();
                    while (true) {
                        if (executor.isTerminated()) {
                            break;
                        }
                    }

                    mergeResults();
                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one 20-item page for a single device within the time range. mergeResults runs even
     * when nothing comes back, so updateAlarmList can still show local events or the empty view.
     */
    private void queryDeviceWithTime(final String deviceUuid, final String beginTime, final String endTime) {
        new Thread() {
            @Override
            public void run() {
                QueryResult result = DynamoDBManager.getListWithTimeByDevice(deviceUuid, beginTime, endTime,null, 20);

                if (result != null && result.getCount() > 0) {
                    queryResults.add(result);
                    addAlarmItems(result.getItems(), 20);
                }
                mergeResults();
            }
        }.start();
    }

    /**
     * Does the same as queryAllDevices but passes the time range to each device's request; a null
     * deviceList starts no thread and no merge.
     */
    private void queryDevicesWithTime(final List<DeviceEntry> deviceList, final String beginTime, final String endTime) {
        if (deviceList != null) {
            new Thread() {
                public void run() {

                    ExecutorService executor = Executors.newCachedThreadPool();
                    for (int i = 0; i < deviceList.size(); i++) {
                        final int index = i;
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                QueryResult result = DynamoDBManager.getListWithTimeByDevice(deviceList.get(index).getUuid(), beginTime, endTime,null, 20);
                                if (result != null && result.getCount() > 0) {
                                    synchronized (queryResults) { queryResults.add(result); }
                                    addAlarmItems(result.getItems(), 20);
                                }
                            }
                        });

                    }
                    executor.shutdown();
                    while (true) {
                        if (executor.isTerminated()) {
                            break;
                        }
                    }
                    mergeResults();
                }
            }.start();
        }
    }

    /**
     * Converts DynamoDB items into AlarmInfo and appends them to pendingAlarms and fetchedAlarms.
     * The whole body locks the activity, because parallel device tasks call this at the same time.
     * resultsSize is the page size that was requested: a non-empty page shorter than it, for
     * example 7 items when 20 were asked for, adds its first item's sn to deviceSnList.
     */
    private void addAlarmItems(List<Map<String, AttributeValue>> results, int resultsSize) {

        synchronized (this) {
            String sn = "";
            if (results.size() > 0 && results.size() != resultsSize) {
                sn = MiscUtils.getStringAttribute("devicesn", results.get(0));
                deviceSnList.add(sn);
            }
            // The setters do not match the attribute names: devicesn goes to alarmType, alarmtime
            // to alarmSource, expiretime to alarmTime, alarmtype to channelName, and channel to
            // extraInfo. The rest of the class relies on getAlarmType being the sn and
            // getAlarmSource being the time used for sorting.
            for (Map<String, AttributeValue> item : results) {
                AlarmInfo alarmEntry = new AlarmInfo();

                // value of attribute: status
                String status = MiscUtils.getNumberAttribute("status", item);
                alarmEntry.setStatus(status);

                // value of attribute: media key
                String ak = MiscUtils.getStringAttribute("mediakey", item);
                alarmEntry.setAlarmId(ak);

                // value of attribute: device sn
                String ad = MiscUtils.getStringAttribute("devicesn", item);
                alarmEntry.setAlarmType(ad);

                // value of attribute: expire time
                String ts = MiscUtils.getStringAttribute("expiretime", item);
                alarmEntry.setAlarmTime(ts);

                // value of attribute: alarm time
                String st = MiscUtils.getStringAttribute("alarmtime", item);
                alarmEntry.setAlarmSource(st);

                // value of attribute: alarm type
                String aluat = MiscUtils.getNumberAttribute("alarmtype", item);
                alarmEntry.setChannelName(aluat);

                // value of attribute: alarm level
                String aluaf = MiscUtils.getNumberAttribute("alarmlevel", item);
                alarmEntry.setAlarmLevel(aluaf);

                // value of attribute: media item number
                String mediaNum = MiscUtils.getNumberAttribute("medianum", item);
                alarmEntry.setAlarmDetail(mediaNum);

                // value of attribute: channel
                String adaf = MiscUtils.getNumberAttribute("channel", item);
                alarmEntry.setExtraInfo(adaf);

                // value of attribute: media ext
                String alarmExt = MiscUtils.getStringAttribute("mediaext", item);
                alarmEntry.setHandleTime(alarmExt);

                // value of attribute: alarm data
                String handler = MiscUtils.getStringAttribute("alarmdata", item);
                alarmEntry.setHandler(handler);

                // Every alarm parsed here gets code 0.
                alarmEntry.setAlarmCode(0);

                // Find the device name by device uuid
                DeviceEntry device = DeviceManager.getInstance().findDeviceByName(alarmEntry.getAlarmType());
                if (device != null) {
                    alarmEntry.setDeviceName(device.getDeviceFirmware());
                } else {
                    alarmEntry.setDeviceName("");
                }

                // temporary solution: if meet alarm id that equals "", use sn + channel + alarmType + time as the key
                if (alarmEntry.getAlarmId().equals("")) {
                    alarmEntry.setAlarmId(alarmEntry.getAlarmType() + "_" +
                            MiscUtils.parseIntOrDefault(alarmEntry.getExtraInfo(), 0) + "_" + alarmEntry.getChannelName() + "_" + alarmEntry.getAlarmSource());
                }

                // Levels of 100 or more are written to the local store here; appendAlarms later
                // shows them with 100 subtracted.
                int rank = MiscUtils.parseIntOrDefault(alarmEntry.getAlarmLevel(), 0);
                if (rank >= 100) {
                    alarmStore.saveEvent(alarmEntry);
                }

                pendingAlarms.add(alarmEntry);
                fetchedAlarms.add(alarmEntry);
            }
        }
    }

    /**
     * Sorts pendingAlarms into deviceResultGroups. The first call builds one group per device
     * uuid, in device order, and skips devices without alarms. Later calls append each alarm to
     * the existing group with the same sn, or start a new group when its device has none left.
     */
    private void mergeResults() {
        try {
            // Just for no alarm message
            if (pendingAlarms.size() == 0) {
                updateAlarmList(pageSize);
                return;
            }

            if (deviceResultGroups.size() == 0) {
                // Group by device sn
                for (int i = 0; i < devices.size(); i++) {
                    String sn = devices.get(i).getUuid();
                    ArrayList deviceGroup = new ArrayList();
                    // Matching is on getAlarmType, which holds the device sn, against the device
                    // uuid; alarms whose sn matches no device uuid are left out of this first
                    // pass.
                    for (int j = 0; j < pendingAlarms.size(); j++) {
                        AlarmInfo ea = pendingAlarms.get(j);
                        if (sn.equals(ea.getAlarmType())) {
                            deviceGroup.add(ea);
                        }
                    }

                    if (deviceGroup.size() > 0) {
                        deviceResultGroups.add(deviceGroup);
                    }
                }

            } else {
                // pendingAlarms is copied and emptied first, so the merge loop works on a fixed
                // batch.
                ArrayList<AlarmInfo> newList = (ArrayList<AlarmInfo>) (pendingAlarms.clone());
                pendingAlarms.clear();

                // Merge new list to device list
                for (int i = 0; i < newList.size(); i++) {
                    AlarmInfo ea = newList.get(i);
                    String sn = ea.getAlarmType();

                    // Update alarm list of device
                    boolean grouped = false;
                    // The search does not stop at the first match, so an alarm is added to every
                    // group that starts with its sn.
                    for (int j = 0; j < deviceResultGroups.size(); j++) {
                        ArrayList dr = (ArrayList) deviceResultGroups.get(j);
                        if (dr.size() > 0 && sn.equals(((AlarmInfo) dr.get(0)).getAlarmType())) {
                            dr.add(ea);
                            grouped = true;
                        }
                    }
                    if (!grouped) {
                        ArrayList deviceGroup = new ArrayList();
                        deviceGroup.add(ea);
                        deviceResultGroups.add(deviceGroup);
                    }
                }
            }

            // This is the step that turns the grouped alarms into visible rows.
            updateAlarmList(pageSize);

            loading = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For all devices (queryDeviceUuid "" or the event_query_all string), mergeAllDevices starts
     * its own worker thread. For a single device, the work is moved off the caller's thread here.
     */
    private void dispatchResults(final ArrayList<QueryResult> results) {

        try {
            //GET all devices
            if (queryDeviceUuid.equals(getString(R.string.event_query_all)) || queryDeviceUuid.equals("")) {

                // Get all resutls
                mergeAllDevices(results);

            } else {
                // Get results of the device
                new Thread() {
                    public void run() {
                        refreshDeviceResults(results);
                    }
                }.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts one pool task per device; each task scans all pages for its own sn. The outer thread
     * waits for every task before merging once and clearing loadingMore.
     */
    private void mergeAllDevices(final ArrayList<QueryResult> results) {
        new Thread() {
            public void run() {

                ExecutorService executor = Executors.newCachedThreadPool();
                for (int i = 0; i < devices.size(); i++) {
                    final String duuidfNew = devices.get(i).getUuid();
                    executor.submit(new Runnable() { // submit的参数可以为Runnable也可以为Callable
                        @Override
                        public void run() {
                            // Refresh result set for itself only
                            refreshResultsForDevice(results, duuidfNew);
                        }
                    });
                }

                executor.shutdown();
                while (true) {
                    if (executor.isTerminated()) {
                        break;
                    }
                }

                mergeResults();
                loadingMore = false;
            }
        }.start();
    }

    /**
     * Continues paging only for queryDeviceUuid, then merges and clears loadingMore.
     */
    private void refreshDeviceResults(ArrayList<QueryResult> results) {

        String sn;
        QueryResult result;

        for (int i = 0; i < results.size(); i++) {
            List<Map<String, AttributeValue>> package_i = results.get(i).getItems();
            if (package_i == null || package_i.size() <= 0) {
                continue;
            }

            sn = MiscUtils.getStringAttribute("devicesn", package_i.get(0));
            if (!sn.equals(queryDeviceUuid)) {
                continue;
            }

            // When remainingCount is still 20 and the device has a group, that group already holds
            // 20 or more alarms not yet shown, so no new page is requested.
            int diff = remainingCount(sn);
            if (diff == 20 && hasGroup(sn)) {
                continue;
            }

            result = results.get(i);
            Map<String, AttributeValue> lastKeyEvaluated = result.getLastEvaluatedKey();
            // A missing or empty LastEvaluatedKey means DynamoDB has no further page for this
            // device.
            if (lastKeyEvaluated == null || lastKeyEvaluated.size() <= 0) {
                continue;
            }

            QueryResult r = null;
            if (beginTimeQuery.equals("")) {
                // diff is used as the page size, so the request only asks for enough items to top
                // the device back up toward 20.
                r = DynamoDBManager.getListByDevice(lastKeyEvaluated, sn, null, diff);
            } else {
                r = DynamoDBManager.getListWithTimeByDevice(sn, beginTimeQuery, endTimeQuery, lastKeyEvaluated, diff);
            }

            // Add new items do the set
            if (r != null && r.getCount() > 0) {
                // Remove the old result package
                queryResults.remove(result);

                // Add the new result package
                queryResults.add(r);

                addAlarmItems(r.getItems(), diff);
            }
        }

        mergeResults();

        loadingMore = false;
    }

    /**
     * Per-device version of refreshDeviceResults, run in parallel by mergeAllDevices. It swaps
     * pages while holding the queryResults lock and leaves the merge to its caller.
     */
    private void refreshResultsForDevice(ArrayList<QueryResult> results, String deviceUuid) {

        String sn;
        int diff;

        QueryResult result;
        for (int i = 0; i < results.size(); i++) {
            List<Map<String, AttributeValue>> package_i = results.get(i).getItems();
            if (package_i == null || package_i.size() <= 0) {
                continue;
            }
            sn = MiscUtils.getStringAttribute("devicesn", package_i.get(0));
            if (!sn.equals(deviceUuid)) {
                continue;
            }
            // The outer pages are scanned again by every device's task, and only the page whose
            // first item carries this sn is continued.
            sn = deviceUuid;
            diff = remainingCount(sn);
            if (diff == 20 && hasGroup(sn)) {
                continue;
            }
            result = results.get(i);
            Map<String, AttributeValue> lastKeyEvaluated = result.getLastEvaluatedKey();
            if (lastKeyEvaluated == null || lastKeyEvaluated.size() <= 0) {
                continue;
            }
            // Query items from current package of the device
            QueryResult r = null;
            if (beginTimeQuery.equals("")) {
                r = DynamoDBManager.getListByDevice(lastKeyEvaluated, deviceUuid, null, diff);
            } else {
                r = DynamoDBManager.getListWithTimeByDevice(deviceUuid, beginTimeQuery, endTimeQuery, lastKeyEvaluated, diff);
            }

            // Add new items do the set
            if (r != null && r.getCount() > 0) {
                synchronized (queryResults) {
                    // Remove the old result package
                    queryResults.remove(result);

                    // Add the new result package
                    queryResults.add(r);
                }

                addAlarmItems(r.getItems(), diff);
            }
        }
    }

    /**
     * Sorts newest first by getAlarmSource, after converting it from GMT to local time and parsing
     * it as "yyyy-MM-dd HH:mm:ss". A time that fails to parse makes the pair compare equal (0), so
     * such alarms keep no fixed place.
     */
    public void sortByTimeDesc(ArrayList<AlarmInfo> list) {

        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                int one = compareAlarms((AlarmInfo) a, (AlarmInfo) b);
                return one;
            }

            public int compareAlarms(AlarmInfo a, AlarmInfo b) {
                try {

                    String aAlarmTime = a.getAlarmSource();
                    String bAlarmTime = b.getAlarmSource();

                    // Local time
                    aAlarmTime = DateUtils.gmtToLocal(aAlarmTime);
                    bAlarmTime = DateUtils.gmtToLocal(bAlarmTime);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dtOne = sdf.parse(aAlarmTime);
                    Date dtTwo = sdf.parse(bAlarmTime);
                    if (dtOne.getTime() > dtTwo.getTime()) {
                        return -1;
                    } else if (dtOne.getTime() < dtTwo.getTime()) {
                        return 1;
                    } else {
                        return 0;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return 0;
            }
        });
    }

    /**
     * Starts a fresh search. It takes the filter from the condition dialog's text views if the
     * dialog was ever opened, otherwise it reuses the previous selections, empties every result
     * list, then chooses a fetch path.
     */
    private void query() {

        if (deviceNameText != null && alarmTimeText!= null) {
            selectedDeviceName = deviceNameText.getText().toString();
            selectedAlarmTime = alarmTimeText.getText().toString();
        }

        listView.setRefreshing();

        queryResults.clear();
        deviceResultGroups.clear();
        fetchedAlarms.clear();
        shownAlarms.clear();
        latestAlarms.clear();
        alarmList.clear();

        // Message 2 redraws the adapter now that alarmList is empty.
        uiHandler.sendEmptyMessage(2);

        // Local events are reloaded synchronously so that updateAlarmList can place them ahead of
        // the DynamoDB alarms.
        alarmStore.queryEvents("","","", "","", latestAlarms);

        noAlarmLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        loadMoreText.setVisibility(View.GONE);
        loadMoreText.setText(this.getResources().getString(R.string.p2refresh_footer_nodata));
        footerLayout.setVisibility(View.GONE);

        // The time range is recomputed only when a concrete date is chosen; with "all" the
        // previous values of beginTimeQuery and endTimeQuery are kept.
        if (beginTimeText != null && endTimeText != null && !selectedAlarmTime.equals(getString(R.string.event_query_all))) {
            beginTimeQuery = DateUtils.convertTimeZone(selectedAlarmTime + " " + beginTimeText.getText(), true);
            endTimeQuery = DateUtils.convertTimeZone(selectedAlarmTime + " " + endTimeText.getText(), true);
        }

        String uuid = "";

        // Query with device id
        if (!selectedDeviceName.equals(getString(R.string.event_query_all)) && !selectedDeviceName.equals("")) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDeviceFirmware().equals(selectedDeviceName)) {
                    uuid = devices.get(i).getUuid();
                    break;
                }
            }

            // Device chosen and no date: unfiltered first page for that device. Device chosen and
            // a date: time-range page for that device.
            if (selectedAlarmTime.equals(getString(R.string.event_query_all))) {
                queryDeviceUuid = uuid;
                queryDeviceAll(uuid);
            } else {
                queryDeviceUuid = uuid;
                queryDeviceWithTime(uuid, beginTimeQuery, endTimeQuery);
            }
        } else {
            // No device and no date: first page for every device. No device and a date: time-range
            // page for every device.
            if (selectedAlarmTime.equals(getString(R.string.event_query_all)) || selectedAlarmTime.equals("")) {
                queryDeviceUuid = "";
                queryAllDevices();
            } else {
                // Query with time parameters
                queryDeviceUuid = getString(R.string.event_query_all);
                queryDevicesWithTime(devices, beginTimeQuery, endTimeQuery);
            }
        }
    }

    /**
     * Fetches the first 20 alarms of one device with no time range, then merges, even when nothing
     * is returned.
     */
    private void queryDeviceAll(final String deviceUuid) {
        new Thread() {
            @Override
            public void run() {
                QueryResult result = DynamoDBManager.getListByDevice(null, deviceUuid, null, 20);
                if (result != null && result.getCount() > 0) {
                    queryResults.add(result);
                    addAlarmItems(result.getItems(), 20);
                }
                mergeResults();
            }
        }.start();
    }

    /**
     * Starts at 20 and subtracts the size of each group of this sn that is smaller than what
     * remains. A group of 8 leaves 12; a group of 25 leaves 20, because it is not smaller.
     */
    private int remainingCount(String deviceSn) {

        int remain = 20;

        try {
            for (int i = 0; i < deviceResultGroups.size(); i++) {
                ArrayList infos = (ArrayList) deviceResultGroups.get(i);
                if (infos.size() <= 0 || !deviceSn.equals(((AlarmInfo) infos.get(0)).getAlarmType())) {
                    continue;
                }
                if (infos.size() < remain) {
                    remain -= infos.size();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return remain;
    }

    /**
     * True when a non-empty group starts with this sn; groups lose their shown alarms in
     * appendAlarms, so this reflects alarms that are fetched but not yet shown.
     */
    private boolean hasGroup(String deviceSn) {
        for (int i = 0; i < deviceResultGroups.size(); i++) {
            ArrayList infos = (ArrayList) deviceResultGroups.get(i);
            if (infos.size() > 0 && deviceSn.equals(((AlarmInfo) infos.get(0)).getAlarmType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds one page. It removes duplicate alarm ids across all groups (the first one in group
     * order wins), sorts newest first, lists local events first, then fills the rest of listSize
     * with DynamoDB alarms.
     */
    private void updateAlarmList(int listSize) {

        try {
            // Remove duplicated items
            ArrayList<AlarmInfo> tmpInfos = new ArrayList<AlarmInfo>();
            for (int i = 0; i < deviceResultGroups.size(); i++) {
                ArrayList deviceGroup = (ArrayList) deviceResultGroups.get(i);
                for (int j = 0; j < deviceGroup.size(); j++) {
                    boolean found = false;
                    AlarmInfo eai = (AlarmInfo) deviceGroup.get(j);
                    Iterator iterator = tmpInfos.iterator();
                    while (iterator.hasNext()) {
                        AlarmInfo ai = (AlarmInfo) iterator.next();
                        if (eai.getAlarmId().equals(ai.getAlarmId())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        tmpInfos.add(eai);
                    }
                }
            }

            // Sort by alarm time
            sortByTimeDesc(tmpInfos);

            // Both lists are copied so that sorting and appending do not change the shared lists
            // that worker threads are still using.
            ArrayList<AlarmInfo> alarmInfoClone = (ArrayList<AlarmInfo>)tmpInfos.clone();
            ArrayList<AlarmInfo> aiList = (ArrayList<AlarmInfo>)latestAlarms.clone();

            sortByTimeDesc(aiList);

            if (aiList.size() > 0) {
                // Example: listSize 16 and 3 local events give moreSize 13 DynamoDB alarms; with
                // 16 or more local events nothing from DynamoDB is added in this pass.
                int moreSize = listSize - aiList.size();
                // Only local events with an index below listSize are considered, and an event
                // whose id is already in alarmList is skipped.
                for (int i = aiList.size() - 1; i >= 0; i--) {
                    if (i < listSize) {
                        boolean contained = false;
                        for (int j = 0; j < alarmList.size(); j++) {
                            if (alarmList.get(j).getAlarmId().equals(aiList.get(i).getAlarmId())) {
                                contained = true;
                            }
                        }
                        if (!contained) {
                            final int tmp = i;
                            new Thread() {
                                @Override
                                public void run() {
                                    // Local events go straight to the adapter through addEvent
                                    // rather than through message 7.
                                    alarmAdapter.addEvent(aiList.get(tmp));
                                }
                            }.start();
                        }
                    }
                }

                // Add items if list size is not enough
                if (moreSize > 0) {
                    appendAlarms(alarmInfoClone, moreSize, aiList);
                }
            } else {
                int moreSize = listSize - aiList.size();
                appendAlarms(alarmInfoClone, moreSize, aiList);
            }
            pendingAlarms.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves up to listSize sorted alarms into a batch for the UI. Each alarm walked is recorded in
     * shownAlarms. An alarm whose id is also a local event raises the limit by one; if its level
     * is 100 or more, it is skipped and raises the limit once more, so the local copy takes its
     * place.
     */
    private void appendAlarms(ArrayList<AlarmInfo> infos, int listSize, ArrayList<AlarmInfo> aiList) {

        String deviceId;
        ArrayList<AlarmInfo> appended = new ArrayList<AlarmInfo>();
        boolean added = false;
        for (int i = 0; i < infos.size(); i++) {
            if (i >= listSize) {
                break;
            }
            AlarmInfo info = infos.get(i);
            added = false;
            deviceId = info.getAlarmType();
            shownAlarms.add(info);
            int alarmLevel = MiscUtils.parseIntOrDefault(info.getAlarmLevel(), 0);

            // When delete alarms just received
            if (aiList.size() > 0) {
                for (int j = 0; j < aiList.size(); j++) {
                    if (aiList.get(j).getAlarmId().equals(infos.get(i).getAlarmId())) {
                        added = true;
                        listSize++;
                    }
                }
            }

            if (alarmLevel >= 100 && added) {
                listSize++;
                continue;
            }

            // The level is stored back with 100 subtracted, so "103" is shown as "3".
            if (alarmLevel >= 100) {
                alarmLevel -= 100;
                info.setAlarmLevel("" + alarmLevel);
            }

            appended.add(info);
            // Removing appended alarms from their group keeps them from being shown again and
            // lowers what remainingCount and hasGroup see.
            for (int j = 0; j < deviceResultGroups.size(); j++) {
                ArrayList infoList = (ArrayList) deviceResultGroups.get(j);
                if (infoList.size() > 0 && deviceId.equals(((AlarmInfo) infoList.get(0)).getAlarmType())) {
                    infoList.remove(info);
                }
            }
        }

        // Message 7 appends the batch on the UI thread; message 5 then shows the footer progress
        // bar.
        Message msg = new Message();
        msg.what = 7;
        msg.obj = appended;
        uiHandler.sendMessage(msg);

        uiHandler.sendEmptyMessage(5);

        // Nothing appended and no rows or local events at all posts the empty view (6). Nothing
        // appended otherwise, or fewer than the possibly raised listSize, posts "all loaded" (4).
        if (appended.size() == 0) {
            if (alarmList.size() == 0 && aiList.size() == 0) {
                uiHandler.sendEmptyMessage(6);
            } else {
                uiHandler.sendEmptyMessage(4);
            }
        } else if (appended.size() < listSize) {
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Opens the filter dialog above the query button and rebinds the four filter rows and their
     * text views each time, so query reads the latest values; earlier choices are put back, and an
     * empty choice shows as "all".
     */
    private void showConditionPopup(View v) {

        try {
            conditionQueryButton.setImageResource(R.drawable.event_query_fold);

            ImageView conditionBtn = (ImageView) v.findViewById(R.id.event_condition_query);

            // Condition view
            conditionView = View.inflate(this, R.layout.event_condition_query, null);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();

            int heightMargin = DisplayUtils.dpToPx(context, 40.0);

            final AlertDialog dlg = new AlertDialog.Builder(context, R.style.event_query_dialog).create();
            if (!this.isFinishing()) {
                dlg.show();
            }
            Window window = dlg.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // With BOTTOM gravity, y lifts the dialog from the bottom edge by 40 dp plus the
            // button's height.
            params.y = heightMargin + conditionBtn.getHeight();

            // The dialog takes 90% of the display width, with no dimming behind it.
            params.width = (int) (width * 0.9);
            window.setAttributes(params);
            window.setDimAmount(0);
            window.setContentView(conditionView);

            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    conditionQueryButton.setImageResource(R.drawable.event_query_unfold);
                }
            });

            dlg.setCanceledOnTouchOutside(true);

            deviceIdLayout = (RelativeLayout) conditionView.findViewById(R.id.event_device_id);
            RelativeLayout alarmTimeLayout = (RelativeLayout) conditionView.findViewById(R.id.event_alarm_time);
            RelativeLayout beginTimeLayout = (RelativeLayout) conditionView.findViewById(R.id.event_begin_time);
            RelativeLayout endTimeLayout = (RelativeLayout) conditionView.findViewById(R.id.event_end_time);

            deviceIdLayout.setOnClickListener(new ConditionClickListener());
            alarmTimeLayout.setOnClickListener(new ConditionClickListener());
            beginTimeLayout.setOnClickListener(new ConditionClickListener());
            endTimeLayout.setOnClickListener(new ConditionClickListener());

            deviceNameText = (TextView) conditionView.findViewById(R.id.event_dev_name);
            if (selectedDeviceName.equals("")) {
                deviceNameText.setText(getString(R.string.event_query_all));
            } else {
                deviceNameText.setText(selectedDeviceName);
            }

            alarmTimeText = (TextView) conditionView.findViewById(R.id.alarm_time);
            if (selectedAlarmTime.equals("")) {
                alarmTimeText.setText(getString(R.string.event_query_all));
            } else {
                alarmTimeText.setText(selectedAlarmTime);
            }
            endTimeText = (TextView) conditionView.findViewById(R.id.end_time);
            beginTimeText = (TextView) conditionView.findViewById(R.id.begin_time);

            // The saved time also becomes the picker's starting hour and minute the next time the
            // picker opens.
            if (!beginTimeValue.equals("")) {
                beginHour = MiscUtils.parseIntOrDefault(beginTimeValue.substring(0, 2), 0);
                beginMinute = MiscUtils.parseIntOrDefault(beginTimeValue.substring(3, 5), 0);
                beginTimeText.setText(beginTimeValue);
            }
            if (!endTimeValue.equals("")) {
                endHour = MiscUtils.parseIntOrDefault(endTimeValue.substring(0, 2), 0);
                endMinute = MiscUtils.parseIntOrDefault(endTimeValue.substring(3, 5), 0);
                endTimeText.setText(endTimeValue);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_condition_query:
                showConditionPopup(v);
                break;
        }
    }

    /**
     * Created with the no-argument Handler while the activity is being built, so messages run on
     * the main thread; workers post here instead of touching views. Codes: 0 refresh timeout, 1
     * refresh done, 2 redraw, 3 end text, 4 all loaded, 5 progress, 6 no alarms, 7 append batch.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: //TEMP_UI_MSG_REFRESH_TIMEOUT
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    // The progress bar is hidden only when nothing arrived, and the empty view is
                    // shown in that case.
                    if (alarmList.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                    alarmAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    if (alarmList.size() == 0) {
                        noAlarmLayout.setVisibility(View.VISIBLE);
                    } else {
                        noAlarmLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1: //TEMP_UI_MSG_REFRESH_MESSAGE
                    listView.onRefreshComplete();
                    loadMoreText.setVisibility(View.GONE);
                    alarmAdapter.notifyDataSetChanged();
                    break;
                case 2: //TEMP_UI_MSG_LOAD_MORE_CONTENTS
                    alarmAdapter.notifyDataSetChanged();
                    break;
                case 3: //TEMP_UI_MSG_REFRESH_MESSAGE_END
                    loadMoreText.setText(getString(R.string.p2refresh_end_click_load_more));
                    break;
                case 4: //TEMP_UI_MSG_REFRESH_MESSAGE_ALL
                    progressBar.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadMoreText.setText(getString(R.string.p2refresh_footer_load_all));
                    break;
                case 5: //TEMP_UI_MSG_REFRESH_PROGRESS
                    footerLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 6: //TEMP_UI_MSG_NO_ALARM
                    noAlarmLayout.setVisibility(View.VISIBLE);
                    listView.onRefreshComplete();
                    footerLayout.setVisibility(View.GONE);
                    break;
                case 7: //TEMP_UI_MSG_ADD_ALARMS
                    // The only place alarmList grows, so the list and notifyDataSetChanged always
                    // change together on the UI thread.
                    ArrayList<AlarmInfo> list = (ArrayList<AlarmInfo>) (msg.obj);
                    alarmList.addAll(list);
                    alarmAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    if (alarmList.size() == 0) {
                        noAlarmLayout.setVisibility(View.VISIBLE);
                    } else {
                        noAlarmLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * TIME_OUT cancels the load timer and releases loadingMore even if workers are still running;
     * message 1 starts loadMore.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    if (loadTimer != null) {
                        loadTimer.cancel();
                        loadTimer = null;
                    }
                    loadingMore = false;
                    break;

                case 1:
                    loadMore();
                    break;
            }
        }
    };

    /**
     * Builds ShareData from the message's "path", "url" and "text" extras, with shareMode 1; the
     * url is set only when non-empty. It shows the popup at 0,0 over the first child of the
     * content view, replacing the static mediaPopup each time.
     */
    Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = msg.getData().getString("path");
            String url = msg.getData().getString("url");
            String text = msg.getData().getString("text");

            ShareData data = new ShareData();
            data.imagePath = path;
            if (url != null && !url.equals("")) {
                data.imageUrl = url;
            }
            data.shareMode = 1;
            data.text = text;

            mediaPopup = new SharePopup(context);
            mediaPopup.setShareData(data);
            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
            View parent = vg.getChildAt(0);
            mediaPopup.showAt(parent, 0, 0);
        }
    };

    /**
     * Returns how many item_list rows fit between the navigation bar and the middle layout, using
     * their layout-param heights; measure(0, 0) measures the row with no size limits.
     */
    private int calcPageSize() {
        int navLayoutHeight = navigationBar.getLayoutParams().height;
        int middleLayoutHeight = middleLayout.getLayoutParams().height;
        int lvHeight = screenHeight - (navLayoutHeight + middleLayoutHeight);

        View view = LayoutInflater.from(context).inflate(R.layout.item_list, null);
        view.measure(0, 0);
        itemHeight = view.getMeasuredHeight();
        if (itemHeight > 0) {
            // Integer division drops any partial row, and a row height of 0 returns 0 instead of
            // dividing by zero.
            return (int) (lvHeight / itemHeight);
        }

        return 0;
    }

    /**
     * Handles taps on the rows of the filter dialog; choosing a device, a date or a valid time
     * immediately runs query.
     */
    private class ConditionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Read before the switch because the begin and end time pickers refuse to open while
            // the date is "all".
            final String curAlarmTime = alarmTimeText.getText().toString();

            switch (v.getId()) {

                case R.id.event_condition_query:
                    String conditionDeviceName = deviceNameText.getText().toString();
                    String conditionUuid = "";
                    for (int i = 0; i < devices.size(); i++) {
                        // Unlike query, this loop keeps the last device whose name matches, not
                        // the first.
                        if (devices.get(i).getDeviceFirmware().equals(conditionDeviceName)) {
                            conditionUuid = devices.get(i).getUuid();
                        }
                    }
                    beginTimeQuery = DateUtils.convertTimeZone(alarmTimeText.getText() + " " + beginTimeText.getText(), true);
                    endTimeQuery = DateUtils.convertTimeZone(alarmTimeText.getText() + " " + endTimeText.getText(), true);
                    queryDeviceUuid = conditionUuid;
                    queryDeviceWithTime(conditionUuid, beginTimeQuery, endTimeQuery);
                    break;

                case R.id.event_device_id:

                    try {
                        // The picker opens only when there are device names. It is as wide as the
                        // device row, and with more than four names its height is capped to the
                        // dialog height minus 25 dp and the row height.
                        if (deviceNames.size() > 0) {
                            final View contentView = getLayoutInflater().inflate(R.layout.event_device_list, null);
                            final ListView deviceNameListView = (ListView) contentView.findViewById(R.id.event_device_list);
                            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, R.layout.item_devicesn, R.id.tv_item_devicesn, deviceNames);
                            int maxHeight = conditionView.getHeight() - DisplayUtils.dpToPx(context, 25.0) - deviceIdLayout.getHeight();
                            deviceNameListView.setAdapter(listAdapter);
                            final PopupWindow popupWindow = new PopupWindow(contentView, deviceIdLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            if (deviceNames.size() > 4) {
                                popupWindow.setHeight(maxHeight);
                            }
                            popupWindow.setFocusable(true);
                            popupWindow.setOutsideTouchable(true);

                            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Returning false lets every touch reach the popup normally.
                                    return false;
                                }
                            });

                            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_corner));
                            popupWindow.showAsDropDown(v, 0, 10);

                            //add all item
                            final View vDevName = View.inflate(EventActivity.this, R.layout.item_devicesn, null);
                            final TextView allItem = (TextView) vDevName.findViewById(R.id.tv_item_devicesn);
                            allItem.setText(getString(R.string.event_query_all));
                            allItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deviceNameText.setText(allItem.getText());

                                    listView.setRefreshing();
                                    query();

                                    popupWindow.dismiss();
                                }
                            });
                            deviceNameListView.addHeaderView(vDevName);

                            deviceNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Example: position 1 is the first device name,
                                    // deviceNames.get(0).
                                    String newDeviceName = deviceNames.get(position - 1);
                                    deviceNameText.setText(newDeviceName);
                                    query();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case R.id.event_alarm_time:
                    final View confirmView = getLayoutInflater().inflate(R.layout.event_query_alarmtime, null);
                    final PopupWindow alarmTimePopup = new PopupWindow(confirmView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    TextView allTime = (TextView) confirmView.findViewById(R.id.all_time);
                    allTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // "All" clears the time range and resets the shown times to the full
                            // day before querying.
                            alarmTimeText.setText(allTime.getText());

                            beginTimeQuery = "";
                            endTimeQuery = "";
                            beginTimeText.setText("00:00:00");
                            endTimeText.setText("23:59:59");

                            query();

                            alarmTimePopup.dismiss();
                        }
                    });

                    final TextView checkTime = (TextView) confirmView.findViewById(R.id.check_time);
                    checkTime.setText(getString(R.string.query_dialog_ymd));
                    checkTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int years, int monthOfYear,
                                                      int dayOfMonth) {
                                    // DatePicker months are zero-based; both parts are
                                    // zero-padded, so month index 2 and day 5 give "-03-05".
                                    monthOfYear += 1;
                                    String monthVal = "" + monthOfYear;
                                    if (monthOfYear < 10) {
                                        monthVal = "0" + monthVal;
                                    }
                                    String dayStr = "" + dayOfMonth;
                                    if (dayOfMonth < 10) {
                                        dayStr = "0" + dayStr;
                                    }
                                    String date = years + "-" + monthVal + "-" + dayStr;
                                    alarmTimeText.setText(date);
                                    checkTime.setText(date);

                                    query();
                                    alarmTimePopup.dismiss();
                                }
                            }, year, month, day);

                            if (!datePickerDialog.isShowing() && !EventActivity.this.isFinishing()) {
                                datePickerDialog.show();
                            }
                        }
                    });
                    // The date popup takes the device row's width, replacing the MATCH_PARENT
                    // width given to the constructor.
                    alarmTimePopup.setWidth(deviceIdLayout.getWidth());
                    alarmTimePopup.setFocusable(true);
                    alarmTimePopup.setOutsideTouchable(true);
                    alarmTimePopup.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    alarmTimePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.white));
                    alarmTimePopup.showAsDropDown(v, 0, 10);
                    break;

                case R.id.event_begin_time:

                    // Begin times get seconds "00", so 9:05 becomes "09:05:00". The value is
                    // accepted only if DateUtils.isTimeInOrder allows it before the current end
                    // time; it is then also copied to AppConfig.startTime and the query reruns.
                    if (curAlarmTime.equals(getString(R.string.event_query_all))) {
                        return;
                    }
                    TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String hour = "" + hourOfDay;
                            if (hourOfDay < 10) {
                                hour = "0" + hour;
                            }
                            String min = "" + minute;
                            if (minute < 10) {
                                min = "0" + min;
                            }

                            String ss = "00";
                            String time = hour + ":" + min + ":" + ss;
                            if (DateUtils.isTimeInOrder(time, endTimeText.getText().toString())) {
                                beginHour = hourOfDay;
                                beginMinute = minute;
                                beginTimeText.setText(time);
                                beginTimeValue = time;
                                AppConfig.startTime = time;

                                beginTimeQuery = DateUtils.convertTimeZone(alarmTimeText.getText().toString() + " " + time, true);
                                query();

                            } else {
                                ToastUtils.showToastResource(R.string.start_before_end);
                            }
                        }
                    }, beginHour, beginMinute, true);
                    tpd.show();
                    break;

                case R.id.event_end_time:

                    // End times get seconds "59", so the chosen minute is included. endHour and
                    // endMinute are updated even when the order check fails and the time is
                    // rejected.
                    if (curAlarmTime.equals(getString(R.string.event_query_all))) {
                        return;
                    }
                    TimePickerDialog tp = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String hour = "" + hourOfDay;
                            if (hourOfDay < 10) {
                                hour = "0" + hour;
                            }
                            String min = "" + minute;
                            if (minute < 10) {
                                min = "0" + min;
                            }
                            endHour = hourOfDay;
                            endMinute = minute;

                            String start = beginTimeText.getText().toString();
                            String ss = "59";
                            String time = hour + ":" + min + ":" + ss;
                            if (DateUtils.isTimeInOrder(start, time)) {
                                endTimeValue = time;
                                endTimeText.setText(time);
                                endTimeQuery = DateUtils.convertTimeZone(alarmTimeText.getText().toString() + " " + time, true);
                                query();
                            } else {
                                ToastUtils.showToastResource(R.string.end_after_start);
                            }
                        }
                    }, endHour, endMinute, true);
                    tp.show();
                    break;
            }
        }
    }

    /**
     * The navigation buttons carry their action in their tag, which defaults to 1: 1 closes the
     * screen and 2 opens EventSettingActivity.
     */
    private class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            int navId = MiscUtils.toIntOrDefault(arg0.getTag(), 1);
            switch (navId) {
                case 1:
                    finish();
                    break;
                case 2:
                    Intent intent = new Intent(context, EventSettingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Compares alarm ids with every alarm appendAlarms has walked, including those it skipped;
     * before any page is built, it returns false.
     */
    public boolean containsAlarm(String alarmKey) {
        if (shownAlarms.size() <= 0) {
            return false;
        }

        for (AlarmInfo alarmInfo : shownAlarms) {
            if (alarmInfo.getAlarmId().equals(alarmKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflects the most recent scroll state reported to the list's load listener.
     */
    public boolean getIsScroll() {
        return scrolling;
    }

    @Override
    protected void onResume() {
        // The adapter can be null only if onResume runs before initData has created it.
        if (alarmAdapter != null) {
            alarmAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
