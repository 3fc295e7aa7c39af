/*
 * Loads categories from the service when the view is created and reports taps to the host
 * activity. onCreateView inflates the layout, checks the token and starts an AQuery request that
 * shows a progress dialog. The callback picks a grid or a list from ServiceSettings.categoryType
 * and fills it with a CategoryAdapter built from ServiceBean.getCategory. A tap calls onSegueWok
 * or onSegueCatalog on the listener set in onAttach, so the host must implement
 * OnFragmentCategoryListener.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.CategoryAdapter;
import ru.dalnetix.freshroll.common.ErProgressDialog;
import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

public class CategoryFragment extends Fragment {
	private MainActivity mAct;
	private JSONObject mJson;
	private AQuery aq;
	private View mRootView;
	private ProgressDialog mProgressDialog;
	private OnFragmentCategoryListener mListener;
	private ServiceSettings mServiceSetting = new ServiceSettings();
	private ServiceBean mServiceBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_category, container,
				false);
		// Casting to MainActivity means the host must be that activity, not just any
		// OnFragmentCategoryListener.
		mAct = (MainActivity) getActivity();
		mProgressDialog = ErProgressDialog.newInstance(mAct);
		Utils.checkToken(mAct);

		// AQuery is bound to the application context rather than to the root view, so the callback
		// finds its views through mRootView.
		aq = new AQuery(mAct.getApplicationContext());
		mServiceBean = new ServiceBean();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				if (json != null) {
					try {

						AbsListView lv;
						int resId;
						// Only the exact string "grid" selects the GridView and the grid row
						// layout; any other value falls back to the ListView with list rows.
						String mType = ServiceSettings.categoryType; // list or grid
						if (mType.equals("grid")) {
							lv = (GridView) mRootView
									.findViewById(R.id.gwCatalog);
							resId = R.layout.row_grid_category;
						} else {
							lv = (ListView) mRootView
									.findViewById(R.id.lvCatalog);
							resId = R.layout.row_list_category;
						}
						mJson = json;
						lv.setAdapter(new CategoryAdapter(mAct
								.getApplicationContext(), resId, mServiceBean
								.getCategory(mJson)));
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								@SuppressWarnings("unchecked")
								HashMap<String, String> item = (HashMap<String, String>) parent
										.getAdapter().getItem(position);
								// A category whose "isWok" is "1" opens the wok screen with its
								// id, name and image; any other value opens the catalog for that
								// id, with "0" as the isWok argument.
								if (item.get("isWok").equals("1"))
									mListener.onSegueWok( item.get("id"), item.get("name"), item.get("image"));
								else
									mListener.onSegueCatalog(item.get("id"), "0");
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null body means the request failed, so ServiceBean reports the error from
					// the status and no list is filled.
					mServiceBean.showServiceError(mAct, status);
				}
			}
		};
		mServiceBean.prepareCallBackService(cb);
		aq.progress(mProgressDialog).ajax(mServiceSetting
				.getCategories(), JSONObject.class, cb);
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title is set in onStart rather than in onCreateView, so it is applied again each
		// time the fragment starts.
		mAct.getSupportActionBar().setTitle(R.string.app_name);
	}

	public interface OnFragmentCategoryListener {
		public void onSegueCatalog( String idCategory, String isWok);
		public void onSegueWok( String idCategory,String name, String image);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach time, with a message
			// naming it, instead of at the first tap.
			mListener = (OnFragmentCategoryListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentCategoryListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
