/*
 * Shifts every position by one against the wrapped ArrayAdapter. Position 0 is a placeholder
 * inflated from nothingSelectedLayout, and position n maps to wrapped item n-1. Observers
 * registered here are also registered on the wrapped adapter, so its data changes reach the
 * spinner. setNothingSelectionText names the TextView inside the placeholder layout and the text
 * it shows.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps an ArrayAdapter and puts a placeholder row (nothing selected) at position 0, so the real
 * items start at position 1. The placeholder is not offered in the drop-down.
 */
public class NothingSelectedArraySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    protected ArrayAdapter<String> adapter;
    protected int nothingSelectedLayout;
    protected Context context;
    protected int nothingSelectedTextViewId;
    protected String nothingSelectedText;

    public NothingSelectedArraySpinnerAdapter(ArrayAdapter<String> adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.context = context;
    }

    public ArrayAdapter<String> getAdapter() {
        return adapter;
    }

    public void setNothingSelectionText(int textViewId, String text) {
        nothingSelectedTextViewId = textViewId;
        nothingSelectedText = text;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > 0) {
            // convertView is not passed on because it may be the placeholder layout. The wrapped
            // adapter therefore builds a fresh view. For example, position 3 shows wrapped item 2.
            return adapter.getView(position - 1, null, parent);
        }
        View view = LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
        TextView tv = view.findViewById(nothingSelectedTextViewId);
        // If the id is missing from the layout, or was never set, the placeholder keeps the
        // layout's own text.
        if (tv != null) {
            tv.setText(nothingSelectedText);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // An empty View keeps the placeholder out of sight in the drop-down, and isEnabled keeps
        // it from being picked there.
        return position == 0 ? new View(context) : adapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public int getCount() {
        // The count is one more than the wrapped count, so an empty ArrayAdapter still gives the
        // placeholder row on its own.
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // null marks the placeholder, so a caller can detect that nothing is selected.
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        adapter.unregisterDataSetObserver(observer);
    }
}
