package ru.dalnetix.freshroll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dalnetix.freshroll.R;

/**
 * Строки категорий: название и картинка
 */
public class CategoryAdapter extends ArrayAdapter<HashMap<String, String>> {

	private int mResId;

	public CategoryAdapter(Context context, int resId, ArrayList<HashMap<String, String>> items) {
		super(context, resId, items);
		mResId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResId, parent, false);
		HashMap<String, String> item = getItem(position);
		((TextView) row.findViewById(R.id.titleListRow)).setText(item.get("name"));
		new AQuery(row).id(R.id.imageListRow).image(item.get("image"));
		return row;
	}
}
