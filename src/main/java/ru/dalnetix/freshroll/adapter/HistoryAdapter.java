package ru.dalnetix.freshroll.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.model.OrderItem;

/**
 * Строки истории заказов: номер, дата, сумма, статус
 */
public class HistoryAdapter extends ArrayAdapter<OrderItem> {

	private int mResId;

	public HistoryAdapter(Activity activity, int resId, ArrayList<OrderItem> items) {
		super(activity, resId, items);
		mResId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: ((Activity) getContext()).getLayoutInflater().inflate(mResId, parent, false);
		OrderItem item = getItem(position);
		((TextView) row.findViewById(R.id.numberListRow)).setText("Заказ № " + item.getId());
		((TextView) row.findViewById(R.id.dateListRow)).setText(item.getDate());
		((TextView) row.findViewById(R.id.moneyListRow)).setText("Сумма: " + item.getMoney());
		((TextView) row.findViewById(R.id.statusListRow)).setText("Статус: " + item.getStatus());
		return row;
	}
}
