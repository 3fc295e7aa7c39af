/*
 * Checkout screen that collects a delivery address, a time and a change amount, then posts the
 * order with the basket contents. onCreateView starts two requests. One returns the break hours
 * and shows a warning when the current time falls inside them. The other returns the saved
 * addresses and switches between a pick list and manual fields. Text watchers on the manual fields
 * rebuild the shippingAddress text, and a tap on a saved address overwrites it. setOrder checks
 * that the address is not empty, sends the token, form values and both baskets, and on success
 * clears the baskets and calls onSegueOrderToFinish on the host's listener.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.SimpleOneAdapter;
import ru.dalnetix.freshroll.common.MaskedWatcher;
import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.ProfileItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

/**
 * A simple {@link Fragment} subclass. Activities that create an instance of
 * this fragment must implement the {@link OnFragmentOrderListener} interface to
 * handle interaction events.
 * 
 */
public class OrderFragment extends Fragment {
	/**
	 * Argument key read in onCreate; when true, setOrder adds include_bonus to the order request.
	 */
	private static final String ARG_PARAM_INCLUDE_BONUS = "includeBonus";

	private boolean mParamIncludeBonus;

	private OnFragmentOrderListener mListener;
	private View mRootView;
	private MainActivity mAct;
	private AQuery aq;
	private ServiceSettings mServiceSetting = new ServiceSettings();
	/**
	 * Loaded from the local database in onCreateView; its token is used for both the address
	 * request and the order, so it must be set before any order button can be pressed.
	 */
	private ProfileItem profileItem;
	private ServiceBean mServiceBean;

	public OrderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mParamIncludeBonus stays false, so no bonus flag is sent.
		if (getArguments() != null) {
			mParamIncludeBonus = getArguments().getBoolean(ARG_PARAM_INCLUDE_BONUS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRootView = inflater
				.inflate(R.layout.fragment_order, container, false);
		aq = new AQuery(getActivity(), mRootView);

		mAct = (MainActivity) getActivity();
		aq = new AQuery(mAct.getApplicationContext());

		((EditText) mRootView.findViewById(R.id.delivery_time))
				.addTextChangedListener(new MaskedWatcher("##:##"));

		mServiceBean = new ServiceBean();
		AjaxCallback<JSONObject> cbBreak = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Logs the break request URL and the raw response.
				Log.e("cbBreak", url + json );
				if (json != null) {
					try {
						
						// A true "fulltime" means no break at all, so the time check is skipped.
						if (!json.getBoolean("fulltime"))
						try {
							// Now and both bounds are parsed with the same HH:mm pattern, so all
							// three land on the same reference day and compare by time of day
							// only.
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							Date now = sdf.parse(new SimpleDateFormat("HH:mm")
									.format(new java.util.Date()));
							Date breakStart = sdf.parse(json
									.getString("breakTimeStart"));
							Date breakEnd = sdf.parse(json
									.getString("breakTimeEnd"));

							// The lenient parser turns "24:00" into 00:00 of the next reference
							// day, so every parsed time of day is earlier than mdnt.
							Date mdnt = sdf.parse("24:00");
							Date mdnt1 = sdf.parse("00:01");

							// The test covers a break that crosses midnight: now is inside if it
							// is at or after the start and before midnight, or from 00:01 up to
							// the end. With a break from 23:00 to 10:00, 23:30 passes the first
							// half, 09:00 passes the second, and 12:00 passes neither.
							if (now.compareTo(breakStart) >= 0
									&& now.compareTo(mdnt) == -1
									|| now.compareTo(breakEnd) == -1
									&& now.compareTo(mdnt1) >= 0) {
								Utils.prepareDialog(
										mAct,
										"Доставка не работает с "
												+ json.getString("breakTimeStart")
												+ " по "
												+ json.getString("breakTimeEnd"))
										.show();
							}

						} catch (ParseException e) {
							// Badly formed break times skip the warning; only the stack trace is
							// printed.
							e.printStackTrace();
						}
					} catch (JSONException e) {
						// A response without "fulltime" or the break fields also ends here, with
						// no warning shown.
						e.printStackTrace();
					}
				} else {
					// A null body means the break request failed; ServiceBean reports the error
					// from the status.
					mServiceBean.showServiceError(mAct, status);
				}
			}
		};
		mServiceBean.prepareCallBackService(cbBreak);
		aq.ajax(mServiceSetting.getBreak(), JSONObject.class, cbBreak);

		profileItem = DbAdapterPrepare.getProfile(mAct.db.findProfile());
		// btnOrder is the button shown with the manual address form, and btnOrder2 is the one
		// shown with the saved address list; both run the same setOrder.
		mRootView.findViewById(R.id.btnOrder)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOrder((Button) v);
					}
				});
		mRootView.findViewById(R.id.btnOrder2)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOrder((Button) v);
			}
		});
		((Switch) mRootView.findViewById(R.id.switch1))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means manual entry: it shows the form and btnOrder and hides the
						// saved list and btnOrder2. Unchecked brings the list and btnOrder2 back
						// but leaves btnOrder as it was.
						if (isChecked) {
							mRootView.findViewById(R.id.layManualAddress).setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.lvAddress).setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.btnOrder2).setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.btnOrder).setVisibility(View.VISIBLE);

						} else {
							mRootView.findViewById(R.id.layManualAddress).setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.lvAddress).setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.btnOrder2).setVisibility(View.VISIBLE);
						}

					}
				});

		// ***getAddress
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				if (json != null) {
					try {

						ArrayList<HashMap<String, String>> address = mServiceBean
								.getAddress(json);
						// At least one saved address puts the screen in list mode, with the manual
						// form hidden.
						if (address.size() > 0) {
							mRootView.findViewById(R.id.layManualAddress).setVisibility(View.INVISIBLE);
							mRootView.findViewById(R.id.lvAddress).setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.btnOrder2).setVisibility(View.VISIBLE);
							((ListView) mRootView.findViewById(R.id.lvAddress))
									.setAdapter(new SimpleOneAdapter(mAct
											.getApplicationContext(), address));
							((ListView) mRootView.findViewById(R.id.lvAddress))
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Choosing a saved address replaces the whole
											// shippingAddress text with that entry's "name".
											@SuppressWarnings("unchecked")
											HashMap<String, String> item = (HashMap<String, String>) parent
													.getAdapter().getItem(
															position);
											((TextView) mRootView.findViewById(R.id.shippingAddress))
													.setText(item.get("name"));
										}
									});
						} else {
							// With no saved addresses the list and btnOrder2 are removed, and the
							// switch is forced on and then hidden, so only manual entry remains.
							// If the switch was off, setChecked also runs its listener, which
							// makes btnOrder visible.
							mRootView.findViewById(R.id.lvAddress).setVisibility(View.GONE);
							mRootView.findViewById(R.id.layManualAddress).setVisibility(View.VISIBLE);
							mRootView.findViewById(R.id.lvAddress).setVisibility(View.GONE);
							mRootView.findViewById(R.id.btnOrder2).setVisibility(View.GONE);
							((Switch) mRootView.findViewById(R.id.switch1)).setChecked(true);
							mRootView.findViewById(R.id.switch1).setVisibility(View.GONE);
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

		// ***getAddressFinish
		aq.ajax(mServiceSetting.getShippingAddress(profileItem.getToken()),
				JSONObject.class, cb);
		((EditText) mRootView.findViewById(R.id.city))
				.addTextChangedListener(new TextWatcher() {
					// Fires only once the city has more than two characters, and it replaces the
					// whole address, so typing a city such as "Москва" gives "г. Москва ",
					// dropping any street or house already shown.
					public void afterTextChanged(Editable s) {
						if (s.length() > 2)
							((TextView) mRootView.findViewById(R.id.shippingAddress)).setText("г. " + s+" ");
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});

		((EditText) mRootView.findViewById(R.id.street))
				.addTextChangedListener(new TextWatcher() {
					// Rebuilds the address from the street and an optional city prefix. For
					// example, "Ленина" with the city "Москва" gives "г. Москва, ул. Ленина".
					// Clearing the street leaves the previous text in place.
					public void afterTextChanged(Editable s) {
						TextView city = ((TextView) mRootView.findViewById(R.id.city));
						if (s.length() > 0) {
							String stringAddress = "ул. " + s;
							if (city.getText().length() > 0) {
								stringAddress = "г. " + city.getText() + ", "
										+ stringAddress;
							}
							((TextView) mRootView.findViewById(R.id.shippingAddress)).setText(stringAddress);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
		((EditText) mRootView.findViewById(R.id.house))
				.addTextChangedListener(new TextWatcher() {
					// Adds the house only when a street is present, so a house typed first does
					// not change the address until the street is filled and the house is edited
					// again.
					public void afterTextChanged(Editable s) {
						TextView city = ((TextView) mRootView.findViewById(R.id.city));
						TextView street = ((TextView) mRootView
								.findViewById(R.id.street));
						if (s.length() > 0 && street.getText().length() > 0) {
							String stringAddress = "ул. " + street.getText()
									+ ", д." + s;
							if (city.getText().length() > 0) {
								stringAddress = "г. " + city.getText() + ", "
										+ stringAddress;
							}
							((TextView) mRootView.findViewById(R.id.shippingAddress)).setText(stringAddress);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
		((EditText) mRootView.findViewById(R.id.pod))
				.addTextChangedListener(new TextWatcher() {
					// The entrance or floor part is added only when both the house and the street
					// are present; otherwise the earlier address text is kept.
					public void afterTextChanged(Editable s) {
						TextView city = ((TextView) mRootView.findViewById(R.id.city));
						TextView street = ((TextView) mRootView
								.findViewById(R.id.street));
						TextView house = ((TextView) mRootView
								.findViewById(R.id.house));
						if (s.length() > 0 && house.getText().length() > 0
								&& street.getText().length() > 0) {
							String stringAddress = "ул. " + street.getText()
									+ ", д." + house.getText() + ", под./эт. "
									+ s;
							if (city.getText().length() > 0) {
								stringAddress = "г. " + city.getText() + ", "
										+ stringAddress;
							}
							((TextView) mRootView.findViewById(R.id.shippingAddress)).setText(stringAddress);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
		((EditText) mRootView.findViewById(R.id.flat))
				.addTextChangedListener(new TextWatcher() {
					// The flat is added only when the entrance, house and street are all filled.
					// For example, this gives "г. Москва, ул. Ленина, д.5, под./эт. 2, кв. 10".
					public void afterTextChanged(Editable s) {
						TextView city = ((TextView) mRootView.findViewById(R.id.city));
						TextView street = ((TextView) mRootView
								.findViewById(R.id.street));
						TextView house = ((TextView) mRootView
								.findViewById(R.id.house));
						TextView pod = ((TextView) mRootView.findViewById(R.id.pod));
						if (s.length() > 0 && pod.getText().length() > 0
								&& house.getText().length() > 0
								&& street.getText().length() > 0) {
							String stringAddress = "ул. " + street.getText()
									+ ", д." + house.getText() + ", под./эт. "
									+ pod.getText() + ", кв. " + s;
							if (city.getText().length() > 0) {
								stringAddress = "г. " + city.getText() + ", "
										+ stringAddress;
							}
							((TextView) mRootView.findViewById(R.id.shippingAddress)).setText(stringAddress);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
		return mRootView;
	}

	/**
	 * Disables the pressed button so a second tap cannot send a duplicate order; every path below
	 * enables it again.
	 */
	private void setOrder(final Button button) {
		button.setEnabled(false);
		// Only emptiness is checked, so any text, even from the city watcher alone, is accepted as
		// an address.
		if (((TextView) mRootView.findViewById(R.id.shippingAddress)).getText()
				.length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
			builder.setMessage("Необходимо указать адрес доставки").setTitle(
					"Внимание");
			builder.setPositiveButton(R.string.okok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			// Enabled again right away, because no request was sent.
			button.setEnabled(true);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			// include_bonus is sent only when true; a false flag is omitted rather than sent as
			// false.
			if (mParamIncludeBonus)
				params.put("include_bonus", mParamIncludeBonus);
			params.put("token", profileItem.getToken());
			// The change amount and the delivery time are sent as typed, with no parsing or
			// checking here.
			params.put("back_from_money",
					((EditText) mRootView.findViewById(R.id.cash)).getText()
							.toString());
			params.put(
					"shipping_addres",
					((TextView) mRootView.findViewById(R.id.shippingAddress))
							.getText().toString());
			params.put("shipping_time",
					((EditText) mRootView.findViewById(R.id.delivery_time)).getText()
							.toString());
			// Regular items come from the basket stored under "0", and wok items come from the
			// separate wok basket. Both are serialized through DbAdapterPrepare before sending.
			params.put("items",
					DbAdapterPrepare.getBacketForService(
							mAct.db.findAllFromBacket("0")).toString());
			params.put(
					"dataWok",
					DbAdapterPrepare.getBacketWokForService(mAct,
							mAct.db.findAllFromBacketIsWok()).toString());

			aq.ajax(mServiceSetting.getOrderUrl(), params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {

							if (json != null) {
								try {
									// An "id" in the response marks an accepted order. Only then
									// are both baskets cleared, the basket menu refreshed and the
									// finish screen opened. Any other response shows its "desc"
									// text and keeps the basket.
									if (json.has("id")) {
										mAct.db.clearBacket("0");
										mAct.db.clearBacketWok();
										Utils.refreshMenuBacket(mAct);
										mListener.onSegueOrderToFinish();
									} else
										Toast.makeText(
												mAct.getApplicationContext(),
												json.getString("desc"),
												Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								mServiceBean.showServiceError(mAct, status);
							}
							// Runs after success, after a rejected order, after a JSON error and
							// after a failed request alike, so the button never stays disabled
							// once a response arrives.
							button.setEnabled(true);
						}
					});

		}
	}
  
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity.
	 */
	public interface OnFragmentOrderListener {
		public void onSegueOrderToFinish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnFragmentOrderListener, or attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnFragmentOrderListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentOrderListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener on detach keeps the fragment from holding the old activity.
		mListener = null;
	}

}
