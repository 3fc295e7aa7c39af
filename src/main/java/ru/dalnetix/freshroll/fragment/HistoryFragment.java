/*
 * Fetches the order history for the locally stored token and shows it in a list. onCreateView
 * builds the request URL from mAct.db.findToken() and sends it through AQuery. If the response
 * contains "orders", its callback fills the list through HistoryAdapter and
 * ServiceBean.getHistory. Otherwise it shows the "desc" text and asks the host to go back to the
 * categories. The host must implement OnHistoryListener, which onAttach casts and onDetach clears.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.HistoryAdapter;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

public class HistoryFragment extends Fragment {

	private MainActivity mAct;
	private View mRootView;
	private ServiceSettings mServiceSetting = new ServiceSettings();
	private OnHistoryListener mListener;
	private AQuery aq;
	private ServiceBean mServiceBean;

	public HistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_history, container,
				false);

		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		aq = new AQuery(mAct.getApplicationContext());
		mServiceBean = new ServiceBean();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				if (json != null) {
					// Logs the request path together with the raw response.
					Log.e("1", Uri.parse(url).getPath() + json );
					try {
						// Whether "orders" is present decides success; any other response is
						// treated as an error whose message is in "desc".
						if (json.has("orders")) {

							ListView lv = (ListView) mRootView
									.findViewById(R.id.lvHistory);
							lv.setAdapter(new HistoryAdapter(mAct,
									R.layout.row_list_history, mServiceBean
											.getHistory(json)));

						} else {
							// If "desc" is missing, getString throws, the catch below prints the
							// trace, and neither the toast nor the navigation happens.
							Toast.makeText(mAct.getApplicationContext(),
									(json.getString("desc")),
									Toast.LENGTH_LONG).show();
							// With no history to show, the listener sends the user back to the
							// category screen.
							mListener.onSegueHistoryToCategory();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null body means the request failed; ServiceBean reports it from the
					// status.
					mServiceBean.showServiceError(mAct, status);
				}

			}
		};
		mServiceBean.prepareCallBackService(cb);
		aq.ajax(mServiceSetting.getHistory(mAct.db.findToken()),
				JSONObject.class, cb);
		return mRootView;

	}

	public interface OnHistoryListener {

		public void onSegueHistoryToRegistration();

		public void onSegueHistoryToCategory();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnHistoryListener, or attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnHistoryListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHistoryListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

}
