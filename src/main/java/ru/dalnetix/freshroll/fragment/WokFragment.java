/*
 * Puts together a combined wok order from a category list. newInstance stores the catalog id, name
 * and image in the arguments, onCreate reads them back, and onCreateView loads that catalog's
 * categories into lvWok. The current selection is the set of backet rows read with flag "1":
 * clicking a list row asks the host to open that category, and after each list load setDiscount
 * shows the server-priced total of the selection. The order button prices the selection, saves one
 * combined CatalogItem with flag "0", passes its id to insertWokInner, calls clearBacketTemp and
 * returns to main. The host activity must implement OnWokListener.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.WokAdapter;
import ru.dalnetix.freshroll.common.ErProgressDialog;
import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

public class WokFragment extends Fragment {

	private AQuery aq;
	private View mRootView;
	private MainActivity mAct;

	private ServiceSettings mServiceSetting = new ServiceSettings();
	private ServiceBean mServiceBean;
	private ProgressDialog mProgressDialog;

	private OnWokListener mListener;

	private JSONObject mJson;

	/**
	 * Argument keys shared by newInstance and onCreate; both must use the same strings.
	 */
	private static final String ARG_PARAM_CATALOG_ID = "catalogId";
	private static final String ARG_PARAM_CATALOG_NAME = "catalogName";
	private static final String ARG_PARAM_CATALOG_IMAGE = "catalogImage";

	private String mParamCatalogId;
	private String mParamCatalogName;
	private String mParamCatalogImage;

	/**
	 * The framework needs an empty public constructor to recreate the fragment; its parameters
	 * travel in the arguments bundle instead.
	 */
	public WokFragment() {
	}

	public static WokFragment newInstance(String catalogId, String catalogName,
			String catalogImage) {
		WokFragment fragment = new WokFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_CATALOG_ID, catalogId);
		args.putString(ARG_PARAM_CATALOG_NAME, catalogName);
		args.putString(ARG_PARAM_CATALOG_IMAGE, catalogImage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments survive recreation, so the fields are restored from them on every
		// onCreate.
		if (getArguments() != null) {
			mParamCatalogId = getArguments().getString(ARG_PARAM_CATALOG_ID);
			mParamCatalogName = getArguments()
					.getString(ARG_PARAM_CATALOG_NAME);
			mParamCatalogImage = getArguments().getString(
					ARG_PARAM_CATALOG_IMAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_wok, container, false);

		mAct = (MainActivity) getActivity();

		// This progress dialog is attached only to the category request in fillListView.
		mProgressDialog = ErProgressDialog.newInstance(mAct);

		aq = new AQuery(mAct.getApplicationContext());
		mServiceBean = new ServiceBean();

		mRootView.findViewById(R.id.imageClearBacket).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clears the flag "1" rows and reloads, which hides the order button and
						// reprices the now-empty selection.
						mAct.db.clearBacket("1");

						fillListView();
					}
				});

		fillListView();

		mRootView.findViewById(R.id.order).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The combined item takes the catalog's id, name and image, a count of "1"
						// and the wok flag "1"; its price, currency, consist and weight are set
						// later in the callback.
						final CatalogItem item = new CatalogItem();

						item.setCatalogId(mParamCatalogId);
						item.setName(mParamCatalogName);
						item.setImage(mParamCatalogImage);
						item.setCount("1");
						item.setIswok("1");

						// The selection is captured at click time, and the callback builds weight
						// and consist from this list, not from a later read.
						final ArrayList<CatalogItem> mListBacket = DbAdapterPrepare
								.getBacket(mAct.db.findAllFromBacket("1"));

						AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {

								if (json != null) {
									try {

										item.setPrice(json.getString("sum"));
										item.setCurrency(json
												.getString("currency"));

										int summ = 0;
										String consist = "";

										// Weight is the sum of count times weight per row: counts
										// 2 and 1 with weights 150 and 200 give 500. Consist joins
										// the names, each with a leading space. Integer.valueOf
										// needs count and weight to be numeric strings.
										for (CatalogItem m : mListBacket) {
											summ += (Integer.valueOf(m
													.getCount()) * Integer
													.valueOf(m.getWeight()));

											consist += " " + m.getName();
										}

										item.setConsist(consist);
										item.setWeight(String.valueOf(summ));

										// The item is saved with flag "0" and then read back by
										// catalog id and that flag to get its database id, so the
										// read depends on this insert having run first.
										mAct.db.createBacketItem(item, "0");

										CatalogItem mCatalogItem = DbAdapterPrepare
												.getBacketItem(mAct.db
														.findItemBacket(Integer
																.parseInt(mParamCatalogId),
																"0"));

										mAct.db.insertWokInner(mCatalogItem
												.getId());
										// insertWokInner gets the new item's id before
										// clearBacketTemp runs; after that the menu backet is
										// refreshed and the host returns to main.
										mAct.db.clearBacketTemp();

										Utils.refreshMenuBacket(mAct);

										mListener.segueWokToMain();

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									mServiceBean.showServiceError(mAct, status);
								}
							}
						};

						mServiceBean.prepareCallBackService(cb);
						// The price request is built from the same flag "1" rows, with null as the
						// second argument.
						aq.ajax(mServiceSetting
								.getPriceBacket(DbAdapterPrepare
										.getBacketForService(
												mAct.db.findAllFromBacket("1"))
										.toString(), null), JSONObject.class, cb);

						// Runs right after the request is queued and before its callback, so the
						// list reloads against the selection as it stands at that moment.
						fillListView();

					}
				});

		return mRootView;

	}

	/**
	 * Shows or hides the order button depending on whether any flag "1" rows exist. It then loads
	 * the categories for mParamCatalogId under the progress dialog and, when they arrive, fills
	 * the list and updates the total.
	 */
	private void fillListView() {

		ArrayList<CatalogItem> mListBacket = DbAdapterPrepare
				.getBacket(mAct.db.findAllFromBacket("1"));

		// An empty selection hides the order button; INVISIBLE keeps its space in the layout.
		if (mListBacket.size() == 0)
			mRootView.findViewById(R.id.order).setVisibility(View.INVISIBLE);
		else
			mRootView.findViewById(R.id.order).setVisibility(View.VISIBLE);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {

						ListView lv = (ListView) mRootView
								.findViewById(R.id.lvWok);

						// Keeps the latest category response; ServiceBean.getCategory turns it
						// into the adapter's rows.
						mJson = json;

						lv.setAdapter(new WokAdapter(mAct, mServiceBean
								.getCategory(mJson)));

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								HashMap<String, String> item;

								item = (HashMap<String, String>) parent
										.getAdapter().getItem(position);

								// The selection is read again on each click, so rows added in
								// opened categories count.
								final ArrayList<CatalogItem> mListBacket = DbAdapterPrepare
										.getBacket(mAct.db
												.findAllFromBacket("1"));

								// other items need the first one chosen beforehand
								if (position != 0 && mListBacket.size() == 0) {
									// The message names the first row's "name", telling the user
									// which item to choose before the others.
									Toast.makeText(
											getActivity(),
											"Необходимо выбрать "
													+ ((HashMap<String, String>) parent
															.getAdapter()
															.getItem(0))
															.get("name"),
											Toast.LENGTH_SHORT).show();
								} else {
									// The first row is opened with a third argument "1"; the other
									// rows use the two-argument form.
									if (position == 0)
										mListener.onSegueWokCatalog(
												item.get("id"), "1", "1");
									else
										mListener.onSegueWokCatalog(
												item.get("id"), "1");

								}
							}
						});

						// The total is refreshed, through a separate request, only after a
						// successful category load.
						setDiscount();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mServiceBean.showServiceError(mAct, status);
				}
			}
		};

		mServiceBean.prepareCallBackService(cb);
		aq.progress(mProgressDialog).ajax(
				mServiceSetting.getCategories(mParamCatalogId),
				JSONObject.class, cb);
	}

	/**
	 * Prices the current flag "1" selection and shows the result in sum as the server's sum, a
	 * space, then its currency.
	 */
	private void setDiscount() {

		String jsonListBcket;

		jsonListBcket = DbAdapterPrepare.getBacketForService(
				mAct.db.findAllFromBacket("1")).toString();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {

						((TextView) mRootView.findViewById(R.id.sum))
								.setText(json.getString("sum") + " "
										+ json.getString("currency"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mServiceBean.showServiceError(mAct, status);
				}

			}
		};

		mServiceBean.prepareCallBackService(cb);
		aq.ajax(mServiceSetting.getPriceBacket(jsonListBcket, null),
				JSONObject.class, cb);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnWokListener, or attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnWokListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnWokListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no reference to the detached activity is kept.
		mListener = null;
	}

	/**
	 * Host navigation: open a category, with or without a third argument, or return to main after
	 * an order.
	 */
	public interface OnWokListener {

		public void onSegueWokCatalog(String id, String isWok);

		public void onSegueWokCatalog(String id, String isWok, String itemLimit);

		public void segueWokToMain();
	}

}
