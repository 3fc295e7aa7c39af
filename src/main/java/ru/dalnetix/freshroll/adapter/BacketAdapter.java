package ru.dalnetix.freshroll.adapter;

import android.app.Activity;

import java.util.ArrayList;

import ru.dalnetix.freshroll.model.CatalogItem;

/**
 * Строки корзины (backet). Изменение количества сообщает экрану корзины о пересчёте, строка с
 * количеством 0 убирается из списка.
 */
public class BacketAdapter extends CatalogAdapter {

	public interface OnCustomEventListener {
		void onReloadBacket();

		void onChangeBacket();
	}

	private OnCustomEventListener mListener;

	public BacketAdapter(Activity activity, int resId, ArrayList<CatalogItem> items) {
		super(activity, resId, items, "0", null);
	}

	public void setCustomEventListener(OnCustomEventListener eventListener) {
		mListener = eventListener;
	}

	@Override
	protected void onCountChanged(CatalogItem item, int value) {
		super.onCountChanged(item, value);
		if (value == 0) {
			remove(item);
			mListener.onReloadBacket();
		}
		mListener.onChangeBacket();
	}
}
