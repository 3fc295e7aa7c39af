/*
 * Shows the category row layout and sets its title label to the Roboto Slab font, which it loads
 * from the app's assets.
 */
package ru.dalnetix.freshroll.service;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import ru.dalnetix.freshroll.R;

public class AndroidExternalFontsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.row_list_category);
		//Path to the Font
		String fontpath = "fonts/robotoslab_regular.ttf";
	      // text view label
		TextView titleListRow = (TextView) findViewById(R.id.titleListRow);
  		// Loading Font Face
        Typeface tf = Typeface.createFromAsset(getAssets(),  fontpath);
         // Applying font
        titleListRow.setTypeface(tf);
	}
}
