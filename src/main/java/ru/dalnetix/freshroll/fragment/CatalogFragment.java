/*
 * Lists one catalogue level, sets or items, fetched from the service by id, with a progress dialog
 * shown while it loads. The reply is turned into CatalogItem rows by ServiceBean.getCatalog and
 * shown through CatalogAdapter, which also receives the basket kind and the limit. Tapping a row
 * passes its catalogue id, the basket kind and, when present, the limit to the host, which opens
 * the details screen.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.adapter.CatalogAdapter;
import ru.dalnetix.freshroll.common.ErProgressDialog;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.service.ServiceBean;
import ru.dalnetix.freshroll.service.ServiceSettings;

/**
 * Фрагмент списка комплектов или товаров
 * @see Fragment
 *
 */
public class CatalogFragment extends Fragment {

	/** Идентификатор (комплект/товар) */
	private static final String ARG_PARAM = "id";
	/** Флаг принадлежности к роллам или ВОК */
	private static final String ARG_PARAM_WOK = "isWok";
	/** Лимит товара */
	private static final String ARG_PARAM_LIMIT_ITEM = "itemLimit";
	
	/** Создание интерфейса взаимодействия с Activity */
	public interface OnFragmentCatalogListener {
		void onSegueCatalogToDetails(String id, String isWok);
		/**
		 * The three-argument form is used only when this fragment was given a limit.
		 */
		void onSegueCatalogToDetails(String id, String isWok, String itemLimit);
	}
	/** Прослушиваеь событий Activity */
	private OnFragmentCatalogListener mListener;

	/** Для получения ссылки на Activity */
	private MainActivity mAct;
	
	/** Сервис получения данных */
	private ServiceBean mServiceBean;
	/** Настройка адресов сервиса */
	private ServiceSettings mServiceSetting = new ServiceSettings();

	/** AQueryFramework */
	private AQuery aq;
	/** Устанавливаются в {@link #onCreate(Bundle)} */
	private String mParamId, mParamWok, mItemLimit;
	/** Корневой View */
	private View mRootView;
	/** ProgressDialog */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments all three fields stay null, and the request is made with a null id.
		if (getArguments() != null) {
			mParamId = getArguments().getString(ARG_PARAM);			
			mParamWok = getArguments().getString(ARG_PARAM_WOK);
			mItemLimit = getArguments().getString(ARG_PARAM_LIMIT_ITEM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_catalog, container, false);
		aq = new AQuery(getActivity(), mRootView);
		mAct = (MainActivity) getActivity();
		// A new dialog is made for each view and handed to aq.progress so that it shows during
		// this request.
		mProgressDialog = ErProgressDialog.newInstance(mAct);
		aq = new AQuery(mAct.getApplicationContext());
		
		mServiceBean = new ServiceBean();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.e("2",url + json);
					try {
						ListView lv = (ListView) mRootView.findViewById(R.id.lvCatalog);
						// The adapter and click listener are set only when data arrives, so the
						// list stays empty until then or after an error.
						lv.setAdapter(new CatalogAdapter(mAct, R.layout.row_list_catalog,
								mServiceBean.getCatalog(json, mParamId), mParamWok, mItemLimit));
						lv.setOnItemClickListener(new ListView.OnItemClickListener(){
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								CatalogItem mCatalogItem = (CatalogItem) parent.getAdapter().getItem(position);
								// The limit is forwarded only when one was given, by choosing
								// between the two listener overloads.
								if(mItemLimit != null){
									mListener.onSegueCatalogToDetails(String.valueOf(mCatalogItem.getCatalogId()), mParamWok, mItemLimit);
								} else {
									mListener.onSegueCatalogToDetails(String.valueOf(mCatalogItem.getCatalogId()), mParamWok);
								}
							}});
					} catch (JSONException e) {
						// A malformed reply is only logged, and the list stays empty.
						e.printStackTrace();
					}
				} else 
					mServiceBean.showServiceError(mAct, status);
			}
		};
		mServiceBean.prepareCallBackService(cb);
		// The id selects which catalogue level the service returns; the same id is passed to
		// getCatalog when the reply is parsed.
		aq.progress(mProgressDialog).ajax(mServiceSetting.getCatalog(mParamId), JSONObject.class,cb);
		
		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentCatalogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentCatalogListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
