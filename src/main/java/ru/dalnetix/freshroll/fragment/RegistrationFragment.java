/*
 * Lets the user either sign in with phone and password or register with a name and birthday as
 * well; a switch toggles between the two forms. Each button sends its request through AQuery with
 * a callback prepared by ServiceBean. When the response contains a token, the callback stores the
 * profile in mAct.db and calls onRegistrationToMain; otherwise it shows the server's "desc" text
 * in a toast. Phone numbers are stripped of mask characters the same way before they are sent and
 * before they are stored. The host must implement OnRegistrationListener, which onAttach sets and
 * onDetach clears.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.common.MaskedWatcher;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.ProfileItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

public class RegistrationFragment extends Fragment {

	private AQuery aq;
	private View mRootView;
	private MainActivity mAct;

	private OnRegistrationListener mListener;
	private ServiceSettings mServiceSetting = new ServiceSettings();

	private ServiceBean mServiceBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_registration, container,
				false);
		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		aq = new AQuery(mAct.getApplicationContext());
		mServiceBean = new ServiceBean();

		((EditText) mRootView.findViewById(R.id.birthday))
				.addTextChangedListener(new MaskedWatcher("##.##.####"));

		((EditText) mRootView.findViewById(R.id.phone))
				.addTextChangedListener(new MaskedWatcher("(###)###-##-##"));

		// Starts in sign-in mode, with the registration-only fields and button hidden and the
		// enter button shown; INVISIBLE keeps their space in the layout, so the form does not
		// shift when toggled.
		mRootView.findViewById(R.id.name).setVisibility(View.INVISIBLE);
		mRootView.findViewById(R.id.birthday).setVisibility(View.INVISIBLE);
		mRootView.findViewById(R.id.btnRegistration).setVisibility(
				View.INVISIBLE);
		mRootView.findViewById(R.id.btnEnter).setVisibility(View.VISIBLE);

		((Switch) mRootView.findViewById(R.id.switch1))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked means registration mode. The two branches mirror each other and
						// must match the starting state set above.
						if (isChecked) {
							mRootView.findViewById(R.id.name).setVisibility(
									View.VISIBLE);
							mRootView.findViewById(R.id.birthday)
									.setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.btnRegistration)
									.setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.btnEnter)
									.setVisibility(View.INVISIBLE);
						} else {
							mRootView.findViewById(R.id.name).setVisibility(
									View.INVISIBLE);
							mRootView.findViewById(R.id.birthday)
									.setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.btnRegistration)
									.setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.btnEnter)
									.setVisibility(View.VISIBLE);
						}

					}
				});

		mRootView.findViewById(R.id.btnEnter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Sign-in callback: it runs when the login response arrives, after the
						// click handler has returned.
						AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {

								if (json != null) {

									try {
										if (json.has("token")) {

											// An already stored profile is updated rather than a
											// second one created; when none is stored, a new one
											// is created.
											ProfileItem profileItem = DbAdapterPrepare
													.getProfile(mAct.db
															.findProfile());

											// The phone field is read again when the response
											// arrives, so an edit made while the request was
											// pending is what gets stored.
											String phone = ((EditText) mRootView
													.findViewById(R.id.phone))
													.getText().toString();

											if (profileItem == null) {
												profileItem = new ProfileItem();
												// Removes the parentheses, dashes and any "+7"
												// prefix, so "(912)345-67-89" becomes "9123456789".
												profileItem.setUsername(phone
														.replace("(", "")
														.replace(")", "")
														.replace("-", "")
														.replace("+7", ""));
												profileItem
														.setPassword(((EditText) mRootView
																.findViewById(R.id.password))
																.getText()
																.toString());
												profileItem.setToken(json
														.getString("token"));

												mAct.db.createProfile(profileItem);

											} else {
												profileItem.setUsername(phone
														.replace("(", "")
														.replace(")", "")
														.replace("-", "")
														.replace("+7", ""));
												profileItem
														.setPassword(((EditText) mRootView
																.findViewById(R.id.password))
																.getText()
																.toString());
												profileItem.setToken(json
														.getString("token"));

												mAct.db.updateProfile(profileItem);

											}

											mListener.onRegistrationToMain();
										} else {
											// Without a token, the server's "desc" text is shown;
											// if "desc" is also absent, getString throws and only
											// the stack trace is printed.
											Toast.makeText(
													mAct.getApplicationContext(),
													json.getString("desc"),
													Toast.LENGTH_LONG).show();

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									mServiceBean.showServiceError(mAct, status);
								}
							}
						};

						mServiceBean.prepareCallBackService(cb);

						// Uses the same stripping as the callback, so the login sent and the
						// username stored have the same form.
						String phone = ((EditText) mRootView
								.findViewById(R.id.phone)).getText().toString();

						aq.ajax(mServiceSetting.login(
								phone.replace("(", "").replace(")", "")
										.replace("-", "").replace("+7", ""),
								((EditText) mRootView
										.findViewById(R.id.password))
										.getText().toString()),
								JSONObject.class, cb);

					}
				});

		mRootView.findViewById(R.id.btnRegistration).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {

								// Logs the request path and, when a response exists, the names of
								// its keys.
								Log.e("1", Uri.parse(url).getPath());

								if (json != null) {

									Log.e("1", Uri.parse(url).getPath() + json.names());

									try {

										if (json.has("token")) {

											// Registration always creates a new profile, unlike
											// sign-in, which updates an existing one.
											ProfileItem profileItem = new ProfileItem();
											profileItem
													.setUsername(((EditText) mRootView
															.findViewById(R.id.phone))
															.getText()
															.toString()
															.replace("(", "")
															.replace(")", "")
															.replace("-", "")
															.replace("+7", ""));
											profileItem
													.setPassword(((EditText) mRootView
															.findViewById(R.id.password))
															.getText()
															.toString());
											// The birthday is stored in the ##.##.#### form the
											// mask produces, and the name is stored as typed.
											profileItem
													.setBirthday(((EditText) mRootView
															.findViewById(R.id.birthday))
															.getText()
															.toString());
											profileItem
													.setFirstname(((EditText) mRootView
															.findViewById(R.id.name))
															.getText()
															.toString());
											profileItem.setToken(json
													.getString("token"));

											mAct.db.createProfile(profileItem);
											mListener.onRegistrationToMain();
										} else {
											Toast.makeText(
													mAct.getApplicationContext(),
													json.getString("desc"),
													Toast.LENGTH_LONG).show();

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									mServiceBean.showServiceError(mAct, status);
								}

							}
						};

						mServiceBean.prepareCallBackService(cb);
						// Builds the registration request from the stripped phone, the password,
						// the name and the birthday, in that order.
						aq.ajax(
								mServiceSetting
										.registration(
												((EditText) mRootView
														.findViewById(R.id.phone))
														.getText()
														.toString()
														.replace("(", "")
														.replace(")", "")
														.replace("-", "")
														.replace("+7", ""),
												((EditText) mRootView
														.findViewById(R.id.password))
														.getText().toString(),
												((EditText) mRootView
														.findViewById(R.id.name))
														.getText().toString(),
												((EditText) mRootView
														.findViewById(R.id.birthday))
														.getText().toString()),
								JSONObject.class, cb);

					}
				});

		return mRootView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnRegistrationListener, or attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnRegistrationListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRegistrationListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no reference to the detached activity is kept.
		mListener = null;
	}

	public interface OnRegistrationListener {
		public void onRegistrationToMain();
	}

}
