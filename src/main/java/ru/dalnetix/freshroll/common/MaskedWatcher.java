package ru.dalnetix.freshroll.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Раскладывает введённые цифры по местам '#' маски, например "(###)###-##-##"
 */
public class MaskedWatcher implements TextWatcher {

	private final String mMask;
	private boolean mEditing;

	public MaskedWatcher(String mask) {
		mMask = mask;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mEditing)
			return;
		String digits = s.toString().replaceAll("[^0-9]", "");
		StringBuilder masked = new StringBuilder();
		int i = 0;
		for (char m : mMask.toCharArray()) {
			if (i >= digits.length())
				break;
			masked.append(m == '#' ? digits.charAt(i++) : m);
		}
		if (!masked.toString().equals(s.toString())) {
			mEditing = true;
			s.replace(0, s.length(), masked);
			mEditing = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
