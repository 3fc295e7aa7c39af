/*
 * Shows a static about screen. The layout is inflated once, and each time the fragment starts, the
 * host's action bar title is set to the about title. The host activity must implement the empty
 * listener interface, which is checked on attach, and it is cast to MainActivity when the view is
 * built.
 */
package ru.dalnetix.freshroll.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.R;

/**
 * Фрагмент о программе
 *
 * @see Fragment
 */
public class AboutFragment extends Fragment {

	/**
	 * Интерфейс взаимодействия с Activity
	 */
	public interface OnFragmentAboutListener {}

	/**
	 * Прослушиваеь событий Activity
	 */
	private OnFragmentAboutListener mListener;
	/** Для получения ссылки на активность */
	private MainActivity mAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that onStart can reach the action bar; onStart runs after onCreateView, so the
		// field is already set by then.
		mAct = (MainActivity) getActivity();
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onStart(){
		super.onStart();
		mAct.getSupportActionBar().setTitle(R.string.titleAbout);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentAboutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentAboutListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

}
