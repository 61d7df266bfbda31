/*
 * Binds a list of CountryInfo rows to an Android list view. Each row shows the name in Chinese or
 * English according to the device locale, and the calling code. A letter header appears above the
 * first row of each sort-letter group. getView asks getSectionForPosition for a row's section and
 * then getPositionForSection for that section's first row, so headers only mark group starts when
 * the list is already sorted by sort letter. setCountries swaps the backing list, and getSections
 * offers no section labels.
 */
package com.valbevan.vssmobile.countrycode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {

    private List<CountryInfo> list = new ArrayList<CountryInfo>();

    private Context mContext;

    public CountryAdapter(Context mContext, List<CountryInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference rather than its contents, and notifyDataSetChanged makes the
     * view rebuild its rows from the new list.
     */
    public void setCountries(List<CountryInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View reV = convertView;
        ViewHolder holder = null;
        if (list != null) {
            final CountryInfo mContent = list.get(position);
            // A row is inflated only when no view is recycled; its three TextViews are cached in a
            // ViewHolder tag so later reuse skips findViewById.
            if (reV == null) {
                holder = new ViewHolder();
                reV = LayoutInflater.from(mContext).inflate(R.layout.country_item, null);
                holder.tvTitle = (TextView) reV.findViewById(R.id.country_name);
                holder.catalogView = (TextView) reV.findViewById(R.id.catalog);
                holder.callingCodeView = (TextView) reV.findViewById(R.id.country_ac);
                reV.setTag(holder);
            } else {
                holder = (ViewHolder) reV.getTag();
            }
            // Show the letter header only on the first row of each section
            final int section = getSectionForPosition(position);
            // Example: with sort letters A, A, B, row 1 has section 65, whose first row is 0, so
            // its header is hidden; row 2 has section 66, first found at 2, so it shows B. Both
            // branches set visibility because a recycled row keeps its previous state.
            if (position == getPositionForSection(section)) {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(mContent.getSortLetter());
            } else {
                holder.catalogView.setVisibility(View.GONE);
            }

            if(mContext.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                holder.tvTitle.setText(this.list.get(position).getChineseName());
            } else {
                holder.tvTitle.setText(this.list.get(position).getEnglishName());
            }
            holder.callingCodeView.setText("+" + this.list.get(position).getCallingCode());
        }
        return reV;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the sort letter's first character, so "A" gives 65; the
        // sort letter must not be empty.
        return list.get(position).getSortLetter().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetter().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ViewHolder {
        TextView catalogView;
        TextView tvTitle;
        TextView callingCodeView;
    }
}
