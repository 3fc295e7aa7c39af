/*
 * Checks MainActivity's startup. It covers the category list from ShopStub, the basket icon chosen
 * by whether the database holds basket rows, and whether the stored token is kept or cleared
 * depending on whether the stub still knows it. Basket rows and profiles are written through
 * DbHelper before Shop.start, so the activity reads them while starting.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dalnetix.freshroll.db.DbHelper;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.ProfileItem;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenListsTheShopCategoriesWithAnEmptyBasket() throws Exception {
		MainActivity act = Shop.start();
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		assertEquals(CategoryFragment.class, Shop.screen(act));
		// Three categories, the first "Роллы" and the third "Вок".
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Роллы", ((TextView) lv.getChildAt(0).findViewById(R.id.titleListRow)).getText().toString());
		assertEquals("Вок", ((TextView) lv.getChildAt(2).findViewById(R.id.titleListRow)).getText().toString());
		assertFalse(act.isBacketFull);
		// With no basket rows, the menu shows the empty icon cart_in.
		assertEquals(R.drawable.cart_in, shadowOf(Shop.menu(act).findItem(R.id.action_backet).getIcon()).getCreatedFromResId());
	}

	@Test
	public void basketIconIsFullWhenTheDatabaseHoldsRows() throws Exception {
		CatalogItem item = new CatalogItem();
		item.setCatalogId("101");
		item.setCount("1");
		// A row written before start makes the activity begin with isBacketFull set and the
		// cart_in2 icon.
		new DbHelper(RuntimeEnvironment.getApplication()).createBacketItem(item, "0");
		MainActivity act = Shop.start();
		assertTrue(act.isBacketFull);
		assertEquals(R.drawable.cart_in2, shadowOf(Shop.menu(act).findItem(R.id.action_backet).getIcon()).getCreatedFromResId());
	}

	@Test
	public void storedTokenIsKeptWhileTheShopKnowsIt() throws Exception {
		String token = Shop.signIn();
		// Counted before start so that waitForCall waits for the user check this start makes, not
		// an earlier one.
		int before = Shop.calls("user");
		MainActivity act = Shop.start();
		Shop.waitForCall("user", before);
		assertEquals(token, act.db.findToken());
	}

	@Test
	public void storedTokenIsClearedWhenTheShopNoLongerKnowsIt() throws Exception {
		ProfileItem profile = new ProfileItem();
		// The stub never issued this token, and the app removes it from the database once the stub
		// rejects it.
		profile.setToken("forgotten");
		new DbHelper(RuntimeEnvironment.getApplication()).createProfile(profile);
		MainActivity act = Shop.start();
		Shop.waitFor(() -> act.db.findToken() == null);
		assertNull(act.db.findToken());
	}
}
