/*
 * Shows a fixed twelve-row settings screen for the one device passed in through the launching
 * Intent's "SettingDeviceInfo" extra. onCreate reads that entry, connects both navigation bar
 * buttons to NavClickListener and gives the list a SectionAdapter. SectionAdapter builds each row
 * from its position: section headers sit at rows 0, 4 and 6, and the other rows hold spinners.
 * ChannelAdapter numbers channels from 1 up to a count read from the device entry, StreamAdapter
 * offers main or sub stream, and AudioAdapter offers on or off and also serves the push and alarm
 * rows.
 */
package com.valbevan.vssmobile.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.UINavigationBar;

public class DeviceSettingActivity extends BaseActivity {
    private UINavigationBar navigationBar = null;
    private ListView settingListView = null;
    /**
     * Set once in onCreate; ChannelAdapter reads it only when a spinner asks for its count, so it
     * must be assigned before the list is first laid out.
     */
    private DeviceEntry deviceInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devicesetting);

        // The launching Intent has to carry this extra: getExtras() returns null for an Intent
        // with no extras, and the cast expects a DeviceEntry.
        deviceInfo = (DeviceEntry) getIntent().getExtras().get("SettingDeviceInfo");

        navigationBar = (UINavigationBar) findViewById(R.id.navigation_devicesetting);
        settingListView = (ListView) findViewById(R.id.home_setting_listview);
        // Both buttons get the same kind of listener, which chooses its action from the button's
        // tag rather than its id, so the tags set on these buttons decide what each one does.
        navigationBar.getBtn_left().setOnClickListener(new NavClickListener());
        navigationBar.getBtn_right().setOnClickListener(new NavClickListener());

        settingListView.setAdapter(new SectionAdapter());
    }

    private class NavClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The tag is converted with 0 passed as the fallback; only tag 1 has an action
            // (closing the screen), while 0 and any other value are ignored.
            int tag = MiscUtils.toIntOrDefault(v.getTag(), 0);
            switch (tag)
            {
                case 0:
                    break;
                case 1:
                    DeviceSettingActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Supplies the twelve settings rows, choosing each row's layout and spinner adapter from its
     * position alone, with no backing data list.
     */
    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed to match cases 0 through 11 in getView; a new row needs both a larger count
            // and a new case.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data objects, so the item and id are constants and all content comes
            // from getView.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is kept only in the default branch. Every listed position inflates a new
            // view because the rows use different layouts and the adapter declares a single view
            // type, so a recycled row could have the wrong layout.
            View view = convertView;
            switch (position)
            {
                case 0:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
                    TextView title1 = (TextView) view.findViewById(R.id.deviceset_section_text);
                    title1.setText(R.string.deviceset_section1);
                    break;
                case 1:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_channel_cell, null);
                    Spinner spinner1 = (Spinner) view.findViewById(R.id.deviceset_channels_spinner);
                    spinner1.setAdapter(new ChannelAdapter());
                    // This is the only spinner with a selection listener; the channel spinner in
                    // row 7 has none.
                    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Inside this listener, view and position mean the chosen spinner cell
                            // and its index, not the list row; the cell comes from ChannelAdapter,
                            // so it holds spinner_cell_text with the 1-based channel label.
                            TextView text = (TextView) view.findViewById(R.id.spinner_cell_text);
                            String value = text.getText().toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                    });
                    break;
                case 2:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_stream_cell, null);
                    Spinner spinner2 = (Spinner) view.findViewById(R.id.deviceset_stream_spinner);
                    spinner2.setAdapter(new StreamAdapter());
                    break;
                case 3:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_audio_cell, null);
                    Spinner spinner3 = (Spinner) view.findViewById(R.id.deviceset_audio_spinner);
                    spinner3.setAdapter(new AudioAdapter());
                    break;
                case 4:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
                    TextView title2 = (TextView) view.findViewById(R.id.deviceset_section_text);
                    title2.setText(R.string.deviceset_section2);
                    break;
                case 5:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_push_cell, null);
                    Spinner spinner5 = (Spinner) view.findViewById(R.id.deviceset_push_spinner);
                    // The push row reuses the on/off choices of AudioAdapter.
                    spinner5.setAdapter(new AudioAdapter());
                    break;
                case 6:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
                    TextView title3 = (TextView) view.findViewById(R.id.deviceset_section_text);
                    title3.setText(R.string.deviceset_section3);
                    break;
                case 7:
                    // Row 7 reuses the channel layout with its own ChannelAdapter, so it lists the
                    // same channel numbers as row 1.
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_channel_cell, null);
                    Spinner spinner7 = (Spinner) view.findViewById(R.id.deviceset_channels_spinner);
                    spinner7.setAdapter(new ChannelAdapter());
                    break;
                case 8:
                    // Rows 8 to 11 share the alarm layout and differ only in the title string;
                    // each gets its own on/off AudioAdapter.
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
                    TextView title8 = (TextView) view.findViewById(R.id.deviceset_alarm_text);
                    title8.setText(R.string.deviceset_alarm1);
                    Spinner spinner8 = (Spinner) view.findViewById(R.id.deviceset_alarm_spinner);
                    spinner8.setAdapter(new AudioAdapter());
                    break;
                case 9:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
                    TextView title9 = (TextView) view.findViewById(R.id.deviceset_alarm_text);
                    title9.setText(R.string.deviceset_alarm2);
                    Spinner spinner9 = (Spinner) view.findViewById(R.id.deviceset_alarm_spinner);
                    spinner9.setAdapter(new AudioAdapter());
                    break;
                case 10:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
                    TextView title10 = (TextView) view.findViewById(R.id.deviceset_alarm_text);
                    title10.setText(R.string.deviceset_alarm3);
                    Spinner spinner10 = (Spinner) view.findViewById(R.id.deviceset_alarm_spinner);
                    spinner10.setAdapter(new AudioAdapter());
                    break;
                case 11:
                    view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
                    TextView title11 = (TextView) view.findViewById(R.id.deviceset_alarm_text);
                    title11.setText(R.string.deviceset_alarm4);
                    Spinner spinner11 = (Spinner) view.findViewById(R.id.deviceset_alarm_spinner);
                    spinner11.setAdapter(new AudioAdapter());
                    break;
                // Unreachable while getCount returns 12; the view passed in is returned unchanged.
                default:
                    break;
            }

            return view;
        }
    }

    /**
     * Lists channel numbers for the device given to the activity.
     */
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is the device entry's address field converted to an int, with 0 passed as
            // the fallback; for example "4" gives four entries labelled 1 to 4, and a fallback of
            // 0 leaves the spinner empty.
            int count = MiscUtils.toIntOrDefault(deviceInfo.getDeviceAddress(), 0);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored.
            View view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
            if (view != null) {
                TextView text = (TextView) view.findViewById(R.id.spinner_cell_text);
                // Adding 1 makes labels 1-based, so position 0 shows "1". Appending "" turns the
                // int into a String, so the CharSequence overload of setText is used instead of
                // the int overload, which would look the number up as a resource id.
                text.setText(position + 1 + "");
            }

            return view;
        }
    }

    /**
     * Two fixed choices, where the index stands for the stream: 0 is main stream and 1 is sub
     * stream.
     */
    private class StreamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
            if (view != null) {
                TextView text = (TextView) view.findViewById(R.id.spinner_cell_text);
                switch (position) {
                    case 0:
                        text.setText(R.string.deviceset_mainstream);
                        break;
                    case 1:
                        text.setText(R.string.deviceset_substream);
                        break;
                }
            }

            return view;
        }
    }

    /**
     * Two fixed choices used for audio, push and all four alarm rows; index 0 means on and index 1
     * means off.
     */
    private class AudioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
            if (view != null) {
                TextView text = (TextView) view.findViewById(R.id.spinner_cell_text);
                switch (position) {
                    case 0:
                        text.setText(R.string.deviceset_on);
                        break;
                    case 1:
                        text.setText(R.string.deviceset_off);
                        break;
                }
            }

            return view;
        }
    }
}
