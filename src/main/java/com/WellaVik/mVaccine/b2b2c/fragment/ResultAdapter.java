/*
 * Backs a ListView with detections held as two-element String arrays: index 0 is the package and
 * index 1 the threat name. A parallel checked array of the same length holds the tick state of
 * each row. getView binds recycled rows through ItemViewHolder and writes box changes back into
 * that array. checkAllItems sets every flag at once, and checkedPackages reads the flags to list
 * the packages picked for removal.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.cu.onbank.R;

// Rows of the detections (package and threat name), each with a box to pick it for removal.
final class ResultAdapter extends BaseAdapter {
    final List<String[]> items;
    /**
     * Sized once from items in the constructor, so items must keep its size while the adapter is
     * in use for positions to line up.
     */
    final boolean[] checked;

    ResultAdapter(List<String[]> items) {
        this.items = items;
        this.checked = new boolean[items.size()];
    }

    void checkAllItems(boolean check) {
        java.util.Arrays.fill(checked, check);
        notifyDataSetChanged();
    }

    /**
     * Walks both lists by position: with rows 0 and 2 ticked out of three, it returns the packages
     * of rows 0 and 2 in list order, and an empty list when none are ticked.
     */
    List<String> checkedPackages() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                list.add(items.get(i)[0]);
            }
        }
        return list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccine_result_item, parent, false);
            holder = new ItemViewHolder(this);
            holder.titleView = convertView.findViewById(R.id.vaccine_item_title);
            holder.subtitleView = convertView.findViewById(R.id.vaccine_item_subtitle);
            holder.checkBox = convertView.findViewById(R.id.vaccine_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position)[0]);
        holder.subtitleView.setText(items.get(position)[1]);
        // The listener is detached before setChecked because a recycled row's old listener still
        // points at its previous position and would copy this row's state into that row's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked[position]);
        holder.checkBox.setOnCheckedChangeListener((b, isChecked) -> checked[position] = isChecked);
        return convertView;
    }
}
