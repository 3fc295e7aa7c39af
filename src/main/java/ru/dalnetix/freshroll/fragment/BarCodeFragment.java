package ru.dalnetix.freshroll.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ru.dalnetix.freshroll.R;

/**
 * Штрихкод дисконтной карты: аргументы "type" (имя формата zxing, например EAN_13) и "value"
 */
public class BarCodeFragment extends Fragment {

	private static final int WIDTH = 600, HEIGHT = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bar_code, container, false);
		String type = getArguments().getString("type");
		String value = getArguments().getString("value");
		if (value == null || value.length() == 0)
			return rootView;
		((TextView) rootView.findViewById(R.id.txtBarCode)).setText(value);
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(value,
					BarcodeFormat.valueOf(type), WIDTH, HEIGHT);
			int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
			for (int y = 0; y < matrix.getHeight(); y++)
				for (int x = 0; x < matrix.getWidth(); x++)
					pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
			((ImageView) rootView.findViewById(R.id.imageBarCode)).setImageBitmap(bitmap);
		} catch (WriterException | IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		}
		return rootView;
	}
}
