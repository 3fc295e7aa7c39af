package ru.dalnetix.freshroll.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.CustomNumberPicker;

/**
 * Строки каталога: название, вес, цена, картинка и выбор количества. Количество пишется в
 * корзину isWok ("1" - временный вок); если задан itemLimit, сумма количеств в этой корзине не
 * больше него; 0 удаляет строку.
 */
public class CatalogAdapter extends ArrayAdapter<CatalogItem> {

	protected MainActivity mAct;
	private int mResId;
	private String mIsWok, mItemLimit;

	public CatalogAdapter(Activity activity, int resId, ArrayList<CatalogItem> items,
			String isWok, String itemLimit) {
		super(activity, resId, items);
		mAct = (MainActivity) activity;
		mResId = resId;
		mIsWok = isWok;
		mItemLimit = itemLimit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: mAct.getLayoutInflater().inflate(mResId, parent, false);
		final CatalogItem item = getItem(position);
		((TextView) row.findViewById(R.id.titleListRow)).setText(item.getName());
		((TextView) row.findViewById(R.id.weightListRow)).setText(item.getWeight() + " г");
		((TextView) row.findViewById(R.id.priceListRow)).setText(item.getPrice() + " " + item.getCurrency());
		new AQuery(row).id(R.id.imageListRow).image(item.getImage());

		CustomNumberPicker picker = (CustomNumberPicker) row.findViewById(R.id.pickerListRow);
		CatalogItem inBacket = findInBacket(item);
		int count = inBacket == null ? 0 : Integer.parseInt(inBacket.getCount());
		if (mItemLimit != null)
			picker.setMAXIMUM(Integer.parseInt(mItemLimit) - countInBacket() + count);
		picker.setValue(count);
		picker.setCustomEventListener(new CustomNumberPicker.OnCustomEventListener() {
			@Override
			public void onEvent(View view, Integer value) {
				onCountChanged(item, value);
			}
		});
		return row;
	}

	private CatalogItem findInBacket(CatalogItem item) {
		return DbAdapterPrepare.getBacketItem(
				mAct.db.findItemBacket(Integer.parseInt(item.getCatalogId()), mIsWok));
	}

	private int countInBacket() {
		int sum = 0;
		for (CatalogItem inBacket : DbAdapterPrepare.getBacket(mAct.db.findAllFromBacket(mIsWok)))
			sum += Integer.parseInt(inBacket.getCount());
		return sum;
	}

	protected void onCountChanged(CatalogItem item, int value) {
		CatalogItem inBacket = findInBacket(item);
		if (value == 0) {
			mAct.db.deleteBacketCatalogItem(item, mIsWok);
		} else if (inBacket != null) {
			inBacket.setCount(String.valueOf(value));
			mAct.db.updateBacketCatalogItem(inBacket, mIsWok);
		} else {
			item.setCount(String.valueOf(value));
			mAct.db.createBacketItem(item, mIsWok);
		}
		Utils.refreshMenuBacket(mAct);
		if (mItemLimit != null)
			notifyDataSetChanged();
	}
}
