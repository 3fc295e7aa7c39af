/*
 * Starts ShopStub and MainActivity through Shop and prints the action bar title and the titles of
 * the main screen's rows, asserting nothing.
 */
package ru.dalnetix.freshroll;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the shop stand-in and MainActivity under Robolectric; prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity act = Shop.start();
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		System.out.println("Заголовок: " + act.getSupportActionBar().getTitle());
		// Only rows that layout created as child views are printed.
		for (int i = 0; i < lv.getChildCount(); i++)
			System.out.println("  " + ((TextView) lv.getChildAt(i).findViewById(R.id.titleListRow)).getText());
	}
}
