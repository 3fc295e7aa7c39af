package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalnetix.freshroll.R;

/**
 * Экран после оформления заказа; кнопка возвращает на главную
 */
public class OrderFinishFragment extends Fragment {

	public interface OnOrderFinishListener {
		public void onSegueFinishToMain();
	}

	private OnOrderFinishListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_finish, container, false);
		rootView.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSegueFinishToMain();
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnOrderFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOrderFinishListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
