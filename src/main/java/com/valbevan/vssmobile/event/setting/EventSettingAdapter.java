/*
 * Supplies the rows of an event-settings list, one per EventDevice, each showing the device name
 * and an on/off switch image. getView reuses row views through a ViewHolder, picks coloured or
 * gray images and enables or disables the switch according to edit mode, and stores the row
 * position in the switch's tag. The adapter is also the click listener for every switch: it reads
 * that tag back, flips the matching device's state between 0 and 1 and swaps the image in place.
 * When no host string is set, a click only shows a network-error toast.
 */
package com.valbevan.vssmobile.event.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.device.EventDevice;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.ArrayList;

public class EventSettingAdapter extends BaseAdapter implements View.OnClickListener{
    private ArrayList<EventDevice> devices = new ArrayList<>();
    private Context m_context;
    private boolean editMode;
    private String host;

    /**
     * The list reference is stored as given, so state flips made in onClick are seen by whoever
     * else holds the same list.
     */
    public EventSettingAdapter(Context context, ArrayList<EventDevice> deviceList, String userHost) {
        devices = deviceList;
        m_context = context;
        host = userHost;
    }

    /**
     * Only rows bound after this call change; visible rows keep their look until the list is
     * refreshed, for example with notifyDataSetChanged.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            itemView = View.inflate(m_context, R.layout.layout_event_setting_item, null);
            mHolder.nameView = itemView.findViewById(R.id.event_setting_item_name);
            mHolder.switchView = itemView.findViewById(R.id.event_setting_item_switch);
            // A single listener serves every row; the row a click belongs to comes from the
            // position tag set at each bind below.
            mHolder.switchView.setOnClickListener(this);
            itemView.setTag(mHolder);
        } else {
            itemView = view;
            mHolder = (ViewHolder) itemView.getTag();
        }

        EventDevice device = devices.get(i);
        mHolder.nameView.setText(device.getDeviceName());
        int state = device.getState();
        // State 0 maps to an "on" image and any other value to an "off" image; edit mode picks the
        // coloured pair and an enabled switch, otherwise the gray pair and a disabled one.
        if (editMode) {
            if (state == 0) {
                mHolder.switchView.setImageResource(R.drawable.switch_on);
            } else {
                mHolder.switchView.setImageResource(R.drawable.switch_off);
            }
            mHolder.nameView.setTextColor(m_context.getResources().getColor(R.color.set_text_color));
            mHolder.switchView.setEnabled(true);
        } else {
            if (state == 0) {
                mHolder.switchView.setImageResource(R.drawable.switch_on_gray);
            } else {
                mHolder.switchView.setImageResource(R.drawable.switch_off_gray);
            }
            mHolder.nameView.setTextColor(m_context.getResources().getColor(R.color.dark_stroke));
            mHolder.switchView.setEnabled(false);
        }
        // This is set on every bind because a recycled view can move to another position; onClick
        // casts this Integer back to index the list.
        mHolder.switchView.setTag(i);
        return itemView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.event_setting_item_switch:
                // With a null or empty host the click is refused and the device state stays
                // unchanged.
                if (host == null || host.equals("")) {
                    ToastUtils.showToastResource(R.string.network_error);
                    return;
                }

                ImageView switchView = (ImageView)view;
                int position = (int)view.getTag();
                // Flips state 0 to 1 (off image), and any other value to 0 (on image). The image
                // is updated directly on the clicked view without redrawing the list.
                if (devices.get(position).getState() == 0) {
                    switchView.setImageResource(R.drawable.switch_off);
                    devices.get(position).setState(1);
                } else {
                    switchView.setImageResource(R.drawable.switch_on);
                    devices.get(position).setState(0);
                }
                break;
        }
    }

    public class ViewHolder{
        TextView nameView;
        ImageView switchView;
    }
}
