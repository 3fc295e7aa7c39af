package ru.dalnetix.freshroll.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Диалог ожидания ответа сервиса; AQuery показывает и скрывает его сам
 */
public class ErProgressDialog {

	public static ProgressDialog newInstance(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Загрузка...");
		dialog.setCancelable(false);
		return dialog;
	}
}
