package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnetix.freshroll.fragment.CategoryFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenListsTheShopCategories() throws Exception {
		MainActivity act = Shop.start();
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		assertEquals(CategoryFragment.class,
				act.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Роллы", ((TextView) lv.getChildAt(0).findViewById(R.id.titleListRow)).getText().toString());
	}
}
