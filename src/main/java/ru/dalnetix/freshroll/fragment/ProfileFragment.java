/*
 * Shows the signed-in user's profile. On view creation it loads the stored ProfileItem from
 * mAct.db, and if that item carries a token it asks the server for user info, then writes the
 * returned fields back to the database and fills the text views. profileItem is the shared state:
 * the getUserInfo callback changes it, and the barcode click reads its code type and value. The
 * barcode and exit buttons hand control to the host activity through OnProfileListener, which
 * onAttach requires the activity to implement and onDetach clears.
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.ProfileItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

public class ProfileFragment extends Fragment {

	private AQuery aq;
	private View mRootView;
	private MainActivity mAct;

	private OnProfileListener mListener;

	private ServiceSettings mServiceSetting = new ServiceSettings();

	private ServiceBean mServiceBean;

	private ProfileItem profileItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_profile, container,
				false);
		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		aq = new AQuery(mAct.getApplicationContext());
		mServiceBean = new ServiceBean();

		// DbAdapterPrepare turns the stored profile into a ProfileItem, which is null when nothing
		// is stored; the guard below depends on that.
		profileItem = DbAdapterPrepare.getProfile(mAct.db.findProfile());

		// Without a stored token no request is sent, so the text views keep whatever the layout
		// gives them.
		if (profileItem != null && profileItem.getToken() != null)
			getUserInfo();

		mRootView.findViewById(R.id.barCode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the code type and value that profileItem holds when the button is
						// clicked, so server values appear here only after getUserInfo's callback
						// has run.
						mListener.onProfileToBarCode(
								profileItem.getCodetype(),
								profileItem.getCodevalue());

					}
				});

		mRootView.findViewById(R.id.exit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The stored profile is deleted before the activity is told to exit, so
						// the next load of this fragment finds no token and sends no request.
						mAct.db.deleteProfile();
						mListener.onProfileToExit();

					}
				});

		((TextView) mRootView.findViewById(R.id.phoneServiceNumber))
				.setText("+7(000)1234567");

		return mRootView;

	}

	/**
	 * Sends the user-info request for the stored token asynchronously; the callback, not this
	 * method, updates profileItem, the database and the views.
	 */
	private void getUserInfo() {

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {

					JSONObject userJSONObject;

					Log.e("tuk", Uri.parse(url).getPath() + json);

					try {

						// A response without a "user" object sends the activity back to the main
						// screen instead of showing data.
						if (json.has("user")) {

							userJSONObject = json.getJSONObject("user");

							// getString throws JSONException on any missing field, which skips the
							// database update and the view filling below, though the setters that
							// already ran have changed profileItem.
							profileItem.setFirstname(userJSONObject
									.getString("firstname"));
							profileItem.setBirthday(userJSONObject
									.getString("birthday"));
							profileItem.setUsername(userJSONObject
									.getString("username"));
							profileItem.setDiscount(userJSONObject
									.getString("discount"));
							profileItem.setBonus(userJSONObject
									.getString("bonus"));
							profileItem.setCodetype(userJSONObject
									.getString("codetype"));
							profileItem.setCodevalue(userJSONObject
									.getString("codevalue"));

							// Saves the refreshed fields so later reads of the stored profile see
							// them.
							mAct.db.updateProfile(profileItem);

							((TextView) mRootView.findViewById(R.id.txtFirstname))
									.setText(profileItem.getFirstname());
							((TextView) mRootView.findViewById(R.id.txtBirthday))
									.setText(profileItem.getBirthday());
							((TextView) mRootView.findViewById(R.id.txtPhone))
									.setText(profileItem.getUsername());
							
							// In bonus mode the label switches to the bonus string and the bonus
							// value is shown as is; otherwise the discount gets a percent sign, so
							// "5" is shown as "5%".
							if (ServiceSettings.bonusType.equals("bonus")) {

								((TextView) mRootView.findViewById(R.id.profile_discount_label))
										.setText(getResources()
												.getString(
														R.string.profile_bonus_label));

								((TextView) mRootView.findViewById(R.id.txtDiscount))
										.setText(profileItem.getBonus());

							} else {
								((TextView) mRootView.findViewById(R.id.txtDiscount))
										.setText(profileItem.getDiscount() + "%");
							}
						} else {
							mListener.onProfileToMain();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A null json means no usable response arrived; ServiceBean reports it using
					// the AjaxStatus.
					mServiceBean.showServiceError(mAct, status);
				}
			}
		};

		// The callback is first passed through ServiceBean, then used for the request whose URL
		// ServiceSettings builds from the token.
		mServiceBean.prepareCallBackService(cb);
		aq.ajax(mServiceSetting.getUserInfo(profileItem.getToken()),
				JSONObject.class, cb);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnProfileListener; a failed cast is rethrown with a
			// message that names the activity.
			mListener = (OnProfileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnProfileListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to an activity it has left.
		mListener = null;
	}

	/**
	 * Navigation the host activity provides: exit, showing the barcode for a code type and value,
	 * and returning to the main screen.
	 */
	public interface OnProfileListener {
		public void onProfileToExit();

		public void onProfileToBarCode(String type, String value);

		public void onProfileToMain();
	}

}
