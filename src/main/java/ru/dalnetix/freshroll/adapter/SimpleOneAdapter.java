package ru.dalnetix.freshroll.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Список из одной строки "name" (адреса доставки)
 */
public class SimpleOneAdapter extends ArrayAdapter<HashMap<String, String>> {

	public SimpleOneAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).get("name"));
		return row;
	}
}
