package ru.dalnetix.freshroll.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dalnetix.freshroll.MainActivity;

/**
 * Группы ингредиентов вока; уже выбранные группы отмечены
 */
public class WokAdapter extends ArrayAdapter<HashMap<String, String>> {

	private MainActivity mAct;

	public WokAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
		super(activity, android.R.layout.simple_list_item_checked, items);
		mAct = (MainActivity) activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		HashMap<String, String> item = getItem(position);
		row.setText(item.get("name"));
		row.setChecked(mAct.db.checkItemWok(item.get("id")));
		return row;
	}
}
