/*
 * Tests the wok builder reached from the third category. WokFragment lists groups, each group
 * opens a CatalogFragment whose pickers add ingredients, and the running sum, group ticks and
 * order button follow the choices. Ordering folds the chosen ingredients into one basket row
 * marked isWok "1" and linked to its ingredients, then returns to the main screen. choose goes
 * back to WokFragment with Back after each group.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnetix.freshroll.Shop.screen;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.fragment.CatalogFragment;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.fragment.WokFragment;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.CustomNumberPicker;

/** The wok builder. */
@RunWith(RobolectricTestRunner.class)
public class WokTest {

	private static String sum(MainActivity act) {
		return ((TextView) act.findViewById(R.id.sum)).getText().toString();
	}

	private static MainActivity openWok() throws Exception {
		MainActivity act = Shop.start();
		// Category row 2 is "Вок", and it opens WokFragment instead of a plain catalog.
		Shop.click(Shop.rows(act, R.id.lvCatalog), 2);
		Shop.waitFor(() -> screen(act) == WokFragment.class);
		Shop.rows(act, R.id.lvWok);
		return act;
	}

	/** Opens the group, taps "+" times on its item row, and goes back to the wok. */
	private static void choose(MainActivity act, int group, int item, int times) throws Exception {
		Shop.click(Shop.rows(act, R.id.lvWok), group);
		Shop.waitFor(() -> screen(act) == CatalogFragment.class);
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		for (int i = 0; i < times; i++)
			((CustomNumberPicker) lv.getChildAt(item).findViewById(R.id.pickerListRow)).getChildAt(2).performClick();
		act.onBackPressed();
		Shop.waitFor(() -> screen(act) == WokFragment.class);
	}

	@Test
	public void wokIsBuiltFromItsGroupsAndOrderedIntoTheBasket() throws Exception {
		MainActivity act = openWok();
		ListView groups = Shop.rows(act, R.id.lvWok);
		assertEquals(3, groups.getCount());
		assertEquals("Основа", ((TextView) groups.getChildAt(0)).getText().toString());
		// The order button stays hidden until the first group has a choice.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.order).getVisibility());

		choose(act, 0, 0, 2);
		Shop.waitFor(() -> "100 руб.".equals(sum(act)));
		// After the first group's choice its row is ticked and the second group's is not, and the
		// order button is shown.
		assertTrue(((CheckedTextView) Shop.rows(act, R.id.lvWok).getChildAt(0)).isChecked());
		assertFalse(((CheckedTextView) Shop.rows(act, R.id.lvWok).getChildAt(1)).isChecked());
		assertEquals(View.VISIBLE, act.findViewById(R.id.order).getVisibility());
		choose(act, 1, 0, 2);
		// The second group's two taps bring the running sum to 280.
		Shop.waitFor(() -> "280 руб.".equals(sum(act)));

		act.findViewById(R.id.order).performClick();
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
		// The combined row carries the name "Вок", a consist of the ingredient names, a weight of
		// 400 and a price of 280.
		CatalogItem wok = DbAdapterPrepare.getBacketItem(act.db.findItemBacket(3, "0"));
		assertEquals("1", wok.getIswok());
		assertEquals("Вок", wok.getName());
		assertEquals(" Лапша удон Курица", wok.getConsist());
		assertEquals("400", wok.getWeight());
		assertEquals("280", wok.getPrice());
		// Both ingredients are linked to the wok row by its id, and no loose isWok "1" rows are
		// left.
		assertEquals(2, DbAdapterPrepare.getBacket(act.db.findFromBacketWok(wok.getId())).size());
		assertEquals(0, DbAdapterPrepare.getBacket(act.db.findAllFromBacket("1")).size());
		assertTrue(act.isBacketFull);

		// The basket counts the wok at its full 280.
		shadowOf(act).clickMenuItem(R.id.action_backet);
		Shop.waitFor(() -> act.findViewById(R.id.sum_without) != null
				&& "280".equals(((TextView) act.findViewById(R.id.sum_without)).getText().toString()));
	}

	@Test
	public void laterGroupsWaitForTheFirstAndClearEmptiesTheWok() throws Exception {
		MainActivity act = openWok();
		Shop.click(Shop.rows(act, R.id.lvWok), 1);
		// Tapping a later group before the first one shows a toast naming the missing group and
		// stays on WokFragment.
		assertEquals("Необходимо выбрать Основа", ShadowToast.getTextOfLatestToast());
		assertEquals(WokFragment.class, screen(act));

		choose(act, 0, 1, 1);
		Shop.waitFor(() -> "80 руб.".equals(sum(act)));
		// The clear button removes the chosen ingredient rows and hides the order button again.
		act.findViewById(R.id.imageClearBacket).performClick();
		assertEquals(0, DbAdapterPrepare.getBacket(act.db.findAllFromBacket("1")).size());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.order).getVisibility());
	}
}
