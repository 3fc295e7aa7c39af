/*
 * Displays the basket: rows come from the local database, a price request to the service fills in
 * the totals, and the bonus button moves the customer's personal points into or out of the
 * displayed sum. The includeBonus checkbox records whether points are applied; the button handler
 * and the price callback both read it, and its value is passed on when moving to the order step.
 * The order button looks up the stored profile and asks the service for user info, sending the
 * host to registration when there is no profile or the reply lacks "user". The host's
 * isBacketLayout flag is true while this screen is shown and false on pause or on leaving for the
 * next step.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.BacketAdapter;
import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.model.ProfileItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

/**
 * Фрагмент системы заказа
 *
 * @see Fragment
 */
public class BacketFragment extends Fragment {

	/**
	 * Создание интерфейса взаимодействия с Активити системы заказов
	 */
	public interface OnFragmentBacketListener {
		void onSegueBacketToRegistration();
		void onSegueBacketToMain();
		void onSegueBacketToOrder(boolean includeBonus);
	}
	/**
	 * Прослушиваеь событий Activity
	 */
	private OnFragmentBacketListener mListener;

	/** Для получения ссылки на активность */
	private MainActivity mAct;

	/** Сервис получения данных */
	private ServiceBean mServiceBean;
	/** Настройка адресов сервиса */
	private ServiceSettings mServiceSetting = new ServiceSettings();

	/** AQueryFramework */
	private AQuery aq;

	/** Список в корзине */
	private ListView mLvCatalog;
	
	/**
	 * The checkbox is the record of whether personal points are subtracted from the total: the
	 * button toggles it, setDiscount reads it, and the order step receives it.
	 */
	private CheckBox mCheckIncludeBonus;
	private Button mButtonIncludeBonus;
	
	/**
	 * Both hold integer text from the price response. They stay null until the setDiscount
	 * callback has run, and the bonus button does nothing until then.
	 */
	private String mBonusOrderValue;
	private String mBonusPersonalValue;
	
	/** Итого */
	private TextView mSum;
	/** Личные баллы (скидка) */
	private TextView mSumWithDiscount;
	private TextView mBonusOrder;
	
	/** Корневой View */
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_basket, container, false);
		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		mAct.isBacketLayout = true;
		aq = new AQuery(mAct.getApplicationContext());
		
		mServiceBean = new ServiceBean();
		
		mCheckIncludeBonus = (CheckBox) mRootView.findViewById(R.id.includeBonus);
		mSum = (TextView) mRootView.findViewById(R.id.sum_with);
		mSumWithDiscount = (TextView) mRootView.findViewById(R.id.discount);
		mButtonIncludeBonus = (Button) mRootView.findViewById(R.id.btnIncludeBonus);
		mBonusOrder = (TextView) mRootView.findViewById(R.id.bonus);
		
		// With bonusType "bonus" the discount label is renamed to show points; any other type
		// hides the bonus labels and removes the button, and setDiscount then shows a discount
		// percent instead.
		if(ServiceSettings.bonusType.equals("bonus")){
			TextView bonusLabel = (TextView) mRootView.findViewById(R.id.discount_label);
			bonusLabel.setText(getResources().getString(R.string.bonus_label));
		} else {
			mRootView.findViewById(R.id.bonus_add_label).setVisibility(View.INVISIBLE);
			mRootView.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
			mRootView.findViewById(R.id.btnIncludeBonus).setVisibility(View.GONE);
		}
		
		mRootView.findViewById(R.id.btnIncludeBonus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the price response has arrived there are no points to apply.
				if(mBonusPersonalValue == null){
					return;
				}
				// Parses the displayed total, so that text must be plain integer digits, as
				// written by setDiscount or by this handler.
				int mSumInt = Integer.valueOf(mSum.getText().toString());
				int mBonusInt = Integer.valueOf(mBonusPersonalValue);
				
				// Applying points is refused when they would cover the whole sum, e.g. 500 points
				// against a total of 400 shows the dialog; removing points that are already
				// applied passes this test because the box is checked.
				if(Integer.valueOf(mBonusPersonalValue) >= mSumInt && !mCheckIncludeBonus.isChecked()){
					Utils.prepareDialog(mAct, "Сумма заказа должна быть больше ваших баллов").show();
				} else {
					// With zero points there is nothing to move, so the state is left as it is.
					if(Integer.valueOf(mBonusPersonalValue) == 0){
						return;
					} else {
						// Removing the points: the bonus earned by the order is shown again and
						// the points are added back, e.g. 900 shown with 300 points becomes 1200.
						if(mCheckIncludeBonus.isChecked()){
							mBonusOrder.setText(mBonusOrderValue);
							mSumWithDiscount.setText(mBonusPersonalValue);
							// mBonusOrder never gets the strike-through flag, so copying its flags
							// clears the strike from the points text.
							mSumWithDiscount.setPaintFlags(mBonusOrder.getPaintFlags());
							mSum.setText(String.valueOf(mSumInt + mBonusInt));
							mCheckIncludeBonus.setChecked(false);
							mButtonIncludeBonus.setBackground(getResources().getDrawable(R.drawable.button_backet_disable));
							mButtonIncludeBonus.setText(getResources().getString(R.string.bonus_btn_safe));
						} else {
							// Applying the points: the order earns no bonus, the points text is
							// struck through and the points are subtracted, e.g. 1200 - 300 = 900.
							mBonusOrder.setText("0");
							mSumWithDiscount.setPaintFlags(mBonusOrder.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							mSum.setText(String.valueOf(mSumInt - mBonusInt));
							mCheckIncludeBonus.setChecked(true);
							mButtonIncludeBonus.setBackground(getResources().getDrawable(R.drawable.button_backet_clear));
							mButtonIncludeBonus.setText(getResources().getString(R.string.bonus_btn_include));
						}
					}
				}
			}
		});
		
		mRootView.findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No stored profile skips the server check and goes straight to registration.
				ProfileItem profile = DbAdapterPrepare.getProfile(mAct.db.findProfile());
				if (profile != null) {
					AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
						public void callback(String url, JSONObject json, AjaxStatus status) {
							if (json != null) {
								mAct.isBacketLayout = false;
								// A reply without a "user" key is handled the same as having no
								// profile; otherwise the checkbox state decides whether the order
								// step uses the points.
								if(!json.has("user")){
									mListener.onSegueBacketToRegistration();
								} else {	
									mListener.onSegueBacketToOrder(mCheckIncludeBonus.isChecked());
								}
							} else 
								mServiceBean.showServiceError(mAct, status);
						}
					};
					mServiceBean.prepareCallBackService(cb);
					aq.ajax(mServiceSetting.getUserInfo(profile.getToken()),
							JSONObject.class, cb);

				} else {
					mListener.onSegueBacketToRegistration();
				}
			}
		});

		mLvCatalog = (ListView) mRootView.findViewById(R.id.lvCatalog);
		mLvCatalog.setAdapter(new BacketAdapter(mAct,
				R.layout.row_list_catalog, DbAdapterPrepare
						.getBacket(mAct.db.findAllFromBacket("0"))));
		Utils.setListViewHeightBasedOnChildren(mLvCatalog);
		
		((BacketAdapter) mLvCatalog.getAdapter()).setCustomEventListener(new BacketAdapter.OnCustomEventListener() {

			// Sizes the list to the full height of its rows plus dividers so that it shows every
			// row without scrolling itself, e.g. three 100 px rows with a 2 px divider give 300 +
			// 2*2 = 304 px.
			@Override
			public void onReloadBacket() {
		        BacketAdapter listAdapter = (BacketAdapter) mLvCatalog.getAdapter();
		        int totalHeight = 0;
		        for (int i = 0; i < listAdapter.getCount(); i++) {
		            View listItem = listAdapter.getView(i, null, mLvCatalog);
		            listItem.measure(0, 0);
		            totalHeight += listItem.getMeasuredHeight();
		        }
		        mLvCatalog.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        		totalHeight + (mLvCatalog.getDividerHeight() * (listAdapter.getCount() - 1))));
		    }

			// Totals come only from the price response, so every basket change triggers a new
			// request.
			@Override
			public void onChangeBacket() {
				setDiscount();		
			}
		});
			
		setDiscount();

		return mRootView;
	}

	/**
	 * Marks the host as showing the basket, refreshes its menu, then sends the basket description
	 * and an optional token to the price service; the callback writes the totals when the reply
	 * arrives.
	 */
	private void setDiscount(){
		mAct.isBacketLayout = true;
		mAct.invalidateOptionsMenu();

		ProfileItem profile = DbAdapterPrepare.getProfile(mAct.db.findProfile());

		// Stays null when no profile is stored, and the request is sent without a token.
		String mToken = null;
		
		String backetIdBacket = DbAdapterPrepare.getBacketForServiceWithWok(mAct, mAct.db.findAllFromBacket("0")).toString();
		if (profile != null) {
			mToken = profile.getToken();
		}
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("url",Uri.parse(url).getPath() + json);
				if (json != null) {
					try {
						
						// dissum is the base of the displayed total; in bonus mode it is reduced
						// by the personal points when the box is checked, e.g. dissum 1000 with
						// 200 points shows 800.
						Long mSumForTheAccount = Long.valueOf(json.getString("dissum"));
						if(ServiceSettings.bonusType.equals("bonus")){
							mBonusOrderValue = json.getString("bonus");
							mBonusPersonalValue = json.getString("bonus_personal");
							
							mSumWithDiscount.setText(mBonusPersonalValue);
							mBonusOrder.setText(mBonusOrderValue);
							Long mBonusPersonalLong = Long.valueOf(mBonusPersonalValue);
							// Keeps applied points in effect after the basket changes, so a
							// reprice does not silently drop them.
							if (mCheckIncludeBonus.isChecked()) {
								mBonusOrder.setText("0");
								mSumForTheAccount = mSumForTheAccount - mBonusPersonalLong;
							} else {
								mSumWithDiscount.setText(mBonusPersonalValue);
								mBonusOrder.setText(mBonusOrderValue);
								mButtonIncludeBonus.setBackground(getResources().getDrawable(R.drawable.button_backet_disable));
								mButtonIncludeBonus.setText(getResources().getString(R.string.bonus_btn_safe));
							}	
						} else {
							((TextView) mRootView.findViewById(R.id.discount)).setText(json.getString("discount") + "%");
						}
						
						((TextView) mRootView.findViewById(R.id.sum_without)).setText(json.getString("sum"));
						((TextView) mRootView.findViewById(R.id.sum_with)).setText(String.valueOf(mSumForTheAccount));
					} catch (JSONException e) {
						// A reply missing an expected key is only logged, and the fields keep
						// their previous text.
						e.printStackTrace();
					}
				} else
					mServiceBean.showServiceError(mAct, status);
			}
		};
		mServiceBean.prepareCallBackService(cb);
		aq.ajax(mServiceSetting.getPriceBacket(backetIdBacket, mToken),
				JSONObject.class, cb);
	}

	@Override
	public void onResume() {
		// The flag is set before super.onResume runs.
		mAct.isBacketLayout = true;
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared so that the host no longer treats the basket as the current screen.
		mAct.isBacketLayout = false;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentBacketListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentBacketListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
