/*
 * Shows one catalogue item fetched from the service and lets the customer add it to the local
 * basket. onCreate reads the arguments: the item id, the basket kind passed to every database
 * call, and an optional limit. onCreateView requests the item info, fills the texts and image from
 * the reply, keeps the JSON, and only then attaches the add button's handler. Adding either raises
 * the count of an existing basket row or creates a row from the kept JSON, marks the host basket
 * as full, and returns to the catalogue through the listener.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

/**
 * Фрагмент отображения полной информации о товаре
 * 
 * @see Fragment
 */
public class CatalogDetailsFragment extends Fragment {

	/** Идентификатор товара */
	private static final String ARG_PARAM = "id";
	/** Флаг принадлежности к роллам или ВОК */
	private static final String ARG_PARAM_WOK = "isWok";
	/** Лимит товара */
	private static final String ARG_PARAM_LIMIT_ITEM = "itemLimit";

	/**
	 * Создание интерфейса взаимодействия с Activity для возврата, после добавления товара в корзину
	 */
	public interface OnFragmentCatalogDetailsListener {
		void onSegueDetailsToCatalog();
	}

	/** Для слушания событий Activity */
	private OnFragmentCatalogDetailsListener mListener;

	/** Для получения ссылки на Activity */
	private MainActivity mAct;

	/** AQueryFramework */
	private AQuery aq;
	/** Устанавливаются в {@link #onCreate(Bundle)} */
	private String mParamId, mParamWok, mItemLimit;
	/** Корневой View */
	private View mRootView;
	/** JSON Полученных данных */
	private JSONObject mJson;

	/** Сервис получения данных */
	private ServiceBean mServiceBean;
	/** Настройка адресов сервиса */
	private ServiceSettings mServiceSetting = new ServiceSettings();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments all three fields stay null; a null mItemLimit means no limit applies.
		if (getArguments() != null) {
			mParamId = getArguments().getString(ARG_PARAM);
			mParamWok = getArguments().getString(ARG_PARAM_WOK);
			mItemLimit = getArguments().getString(ARG_PARAM_LIMIT_ITEM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_catalog_details, container, false);
		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		aq = new AQuery(mAct.getApplicationContext());
		
		ArrayList<CatalogItem> mListBacket = DbAdapterPrepare.getBacket(mAct.db.findAllFromBacket(mParamWok));
		// The limit's value is never compared: any non-null limit together with at least one
		// basket row of this kind hides the add button.
		if(mListBacket.size() > 0 && mItemLimit != null){
			mRootView.findViewById(R.id.btnAddOne).setVisibility(View.INVISIBLE);
		}
		
		mServiceBean = new ServiceBean();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						Log.e("1", url + json);
						mJson = json;
						// A reply without "name" carries a "desc" message, which is shown as a
						// toast; the getString("name") call that follows then throws, so the catch
						// skips the rest and the add button gets no handler.
						if(!json.has("name")){
							Toast.makeText(mAct.getApplicationContext(), json.getString("desc"), Toast.LENGTH_LONG).show();
						}
						((TextView) mRootView.findViewById(R.id.txtName))
								.setText(json.getString("name"));
						((TextView) mRootView.findViewById(R.id.txtContent))
								.setText(json.getString("consist"));
						((TextView) mRootView.findViewById(R.id.txtWeight))
								.setText(json.getString("weight"));
						((TextView) mRootView.findViewById(R.id.txtPrice))
								.setText(json.getString("price"));
						aq.id(mRootView.findViewById(R.id.imageView)).image(
								json.getString("image"));
						// The handler is attached only after a successful reply, because new
						// basket rows are built from mJson.
						mRootView.findViewById(R.id.btnAddOne)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CatalogItem mCatItem = DbAdapterPrepare
												.getBacketItem(mAct.db
														.findItemBacket(Integer
																.parseInt(mParamId),
																mParamWok));
										// An existing row just has its count raised by one, e.g.
										// "2" becomes "3".
										if (mCatItem != null) {
											mCatItem.setCount(String
													.valueOf(Integer
															.valueOf(mCatItem
																	.getCount()) + 1));
											mAct.db.updateBacketCatalogItem(
													mCatItem, mParamWok);
										} else {
											// A new row copies the fields from the item reply and
											// starts with a count of "1".
											try {
												CatalogItem item = new CatalogItem();
												item.setCatalogId(mParamId);
												item.setConsist(mJson.getString("consist"));
												item.setCount("1");
												item.setCurrency(mJson.getString("currency"));
												item.setImage(mJson.getString("image"));
												item.setName(mJson.getString("name"));
												item.setPrice(mJson.getString("price"));
												item.setWeight(mJson.getString("weight"));
												mAct.db.createBacketItem(item,
														mParamWok);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// The flag is set before invalidateOptionsMenu so the
										// rebuilt menu can show that the basket is not empty.
										mAct.isBacketFull = true;
										mAct.invalidateOptionsMenu();
										mListener.onSegueDetailsToCatalog();
									}
								});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					mServiceBean.showServiceError(mAct, status);
			}
		};
		mServiceBean.prepareCallBackService(cb);
		// Runs before the reply arrives, so the add button does nothing until the callback has
		// attached its handler.
		aq.ajax(mServiceSetting.getCatalogItemInfo(mParamId),
				JSONObject.class, cb);

		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentCatalogDetailsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentCatalogDetailsListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
