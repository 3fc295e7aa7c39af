/*
 * Drives MainActivity under Robolectric against the ShopStub server started by Shop. It checks
 * browsing the catalog, adding items to the basket from the details screen and from the row count
 * pickers, and the basket's totals and bonus-point button. Helpers write basket rows straight
 * through DbHelper before the activity starts, open the basket through its menu item, and read
 * rows back with act.db and DbAdapterPrepare. Every wait goes through Shop.waitFor, so the main
 * looper applies the server's replies before the assertions run.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnetix.freshroll.Shop.screen;
import static ru.dalnetix.freshroll.Shop.text;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.db.DbHelper;
import ru.dalnetix.freshroll.fragment.CatalogDetailsFragment;
import ru.dalnetix.freshroll.fragment.CatalogFragment;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.CustomNumberPicker;

/** Catalog, adding to the basket, the basket with bonus points. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBacketTest {

	/**
	 * Finds the basket row by catalog id and its isWok flag. The tests read a null result as the
	 * row being gone, because a count brought to zero deletes the row rather than storing 0.
	 */
	private static CatalogItem row(MainActivity act, String catalogId, String isWok) {
		return DbAdapterPrepare.getBacketItem(act.db.findItemBacket(Integer.parseInt(catalogId), isWok));
	}

	/** Taps "+" (1) or "-" (-1) on the count picker of a list row. */
	private static void tap(ListView lv, int position, int step) {
		// The list must already be laid out by Shop.rows, or getChildAt returns null for the row.
		CustomNumberPicker picker = (CustomNumberPicker) lv.getChildAt(position).findViewById(R.id.pickerListRow);
		// Child 2 of the picker is the plus button and child 0 the minus button.
		picker.getChildAt(step > 0 ? 2 : 0).performClick();
	}

	private static void putInBacket(String catalogId, int count) {
		CatalogItem item = new CatalogItem();
		item.setCatalogId(catalogId);
		item.setCount(String.valueOf(count));
		// Writes with isWok "0" straight to the database, so it must run before openBacket or
		// Shop.start for the activity to load the row.
		new DbHelper(RuntimeEnvironment.getApplication()).createBacketItem(item, "0");
	}

	private static MainActivity openBacket() throws Exception {
		MainActivity act = Shop.start();
		shadowOf(act).clickMenuItem(R.id.action_backet);
		// The totals are filled in only after the basket fragment gets the price reply, so the
		// wait needs both the view and non-empty text.
		Shop.waitFor(() -> act.findViewById(R.id.sum_without) != null && text(act, R.id.sum_without).length() > 0);
		return act;
	}

	/** A signed-in user who earned 110 points with an order of 2200, and the item in the basket. */
	private static MainActivity openBacketWithPoints(String catalogId) throws Exception {
		String token = Shop.signIn();
		// Two of item 201 make the 2200 order, which the stub credits as 110 points. The items are
		// URL-encoded JSON, and dataWok is an encoded empty array.
		String items = URLEncoder.encode("[{\"id\":201,\"count\":2}]", StandardCharsets.UTF_8.name());
		Shop.call("order?token=" + token + "&items=" + items + "&dataWok=%5B%5D&shipping_addres=here");
		putInBacket(catalogId, 1);
		MainActivity act = openBacket();
		// The discount field shows the user's points only once the server has answered.
		Shop.waitFor(() -> "110".equals(text(act, R.id.discount)));
		return act;
	}

	@Test
	public void categoryOpensItsItemsAndAnItemItsDetails() throws Exception {
		MainActivity act = Shop.start();
		Shop.click(Shop.rows(act, R.id.lvCatalog), 0);
		Shop.waitFor(() -> screen(act) == CatalogFragment.class);
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		// The first category holds three items; the first is checked here in the list row and
		// again on its details screen.
		assertEquals(3, lv.getCount());
		View first = lv.getChildAt(0);
		assertEquals("Филадельфия", ((TextView) first.findViewById(R.id.titleListRow)).getText().toString());
		assertEquals("250 г", ((TextView) first.findViewById(R.id.weightListRow)).getText().toString());
		assertEquals("350 руб.", ((TextView) first.findViewById(R.id.priceListRow)).getText().toString());
		// The row image loads asynchronously, so the test waits for a drawable instead of
		// asserting at once.
		Shop.waitFor(() -> ((ImageView) first.findViewById(R.id.imageListRow)).getDrawable() != null);

		Shop.click(lv, 0);
		Shop.waitFor(() -> screen(act) == CatalogDetailsFragment.class && text(act, R.id.txtName).length() > 0);
		assertEquals("Филадельфия", text(act, R.id.txtName));
		assertEquals("лосось, сыр, рис, нори", text(act, R.id.txtContent));
		assertEquals("250", text(act, R.id.txtWeight));
		assertEquals("350", text(act, R.id.txtPrice));
	}

	@Test
	public void unknownItemShowsTheShopsRefusal() throws Exception {
		MainActivity act = Shop.start();
		// Id 999 is unknown to the stub, and the refusal reaches the user only as a toast.
		act.onSegueCatalogToDetails("999", "0");
		Shop.waitFor(() -> "Товар не найден".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailsAddOneNewRowThenRaiseItsCount() throws Exception {
		MainActivity act = Shop.start();
		// Two passes through the same item: the first creates the basket row with count 1, the
		// second raises it to 2 instead of adding a second row, which findCountFromBacket confirms
		// as 1.
		for (int time = 1; time <= 2; time++) {
			act.onSegueCatalog("1", "0");
			Shop.click(Shop.rows(act, R.id.lvCatalog), 1);
			Shop.waitFor(() -> screen(act) == CatalogDetailsFragment.class && text(act, R.id.txtName).length() > 0);
			((Button) act.findViewById(R.id.btnAddOne)).performClick();
			Shop.waitFor(() -> screen(act) == CatalogFragment.class);
			assertEquals(String.valueOf(time), row(act, "102", "0").getCount());
		}
		assertEquals(1, act.db.findCountFromBacket());
		assertTrue(act.isBacketFull);
		// Once the basket holds a row, the basket menu icon switches to cart_in2.
		assertEquals(R.drawable.cart_in2, shadowOf(Shop.menu(act).findItem(R.id.action_backet).getIcon()).getCreatedFromResId());
	}

	@Test
	public void catalogPickerSetsTheCountAndRemovesTheRowAtZero() throws Exception {
		MainActivity act = Shop.start();
		act.onSegueCatalog("1", "0");
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		// Row 2 is item 103. Two plus taps store count 2, and two minus taps bring it to 0, which
		// deletes the row and clears isBacketFull.
		tap(lv, 2, 1);
		tap(lv, 2, 1);
		assertEquals("2", row(act, "103", "0").getCount());
		assertTrue(act.isBacketFull);
		tap(lv, 2, -1);
		tap(lv, 2, -1);
		assertNull(row(act, "103", "0"));
		assertFalse(act.isBacketFull);

		// A long press that ends in a cancel (the list scrolls) stops repeating.
		View plus = ((CustomNumberPicker) lv.getChildAt(2).findViewById(R.id.pickerListRow)).getChildAt(2);
		// Idling the looper for a second gives any queued repeat its chance to run; the row
		// staying absent shows the cancel stopped the repeats.
		plus.performLongClick();
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(row(act, "103", "0"));
	}

	@Test
	public void catalogPickerIsCappedByItemLimit() throws Exception {
		MainActivity act = Shop.start();
		act.onSegueWokCatalog("4", "1", "1");
		ListView lv = Shop.rows(act, R.id.lvCatalog);
		// The second plus tap is refused, so the count stays 1. The row is stored under isWok "1",
		// with no "0" row.
		tap(lv, 0, 1);
		tap(lv, 0, 1);
		assertEquals("1", row(act, "301", "1").getCount());
		assertNull(row(act, "301", "0"));

		// The cap covers the whole group: 302 cannot be added while 301 takes the place, and can
		// be once 301 is removed. Shop.rows is called again each time so the list is laid out
		// afresh.
		tap(Shop.rows(act, R.id.lvCatalog), 1, 1);
		assertNull(row(act, "302", "1"));
		tap(Shop.rows(act, R.id.lvCatalog), 0, -1);
		tap(Shop.rows(act, R.id.lvCatalog), 1, 1);
		assertNull(row(act, "301", "1"));
		assertEquals("1", row(act, "302", "1").getCount());
	}

	@Test
	public void basketTotalsFollowCountChangesRemovalAndDelete() throws Exception {
		// One 101 at 350 plus two of 103 give 590, so 103 costs 120. Bonus 29 and the 17 seen
		// elsewhere both fit 5 % rounded down (590 gives 29.5, so 29). Discount is 0 because no
		// user is signed in.
		putInBacket("101", 1);
		putInBacket("103", 2);
		MainActivity act = openBacket();
		assertEquals("590", text(act, R.id.sum_without));
		assertEquals("590", text(act, R.id.sum_with));
		assertEquals("29", text(act, R.id.bonus));
		assertEquals("0", text(act, R.id.discount));

		ListView lv = Shop.rows(act, R.id.lvCatalog);
		// Row 1 is item 103. Count 3 makes 350 + 360 = 710.
		tap(lv, 1, 1);
		assertEquals("3", row(act, "103", "0").getCount());
		Shop.waitFor(() -> "710".equals(text(act, R.id.sum_without)));

		// Minus on 101 at count 1 removes its row, leaving 360 and one adapter row.
		tap(lv, 0, -1);
		Shop.waitFor(() -> "360".equals(text(act, R.id.sum_without)));
		assertEquals(1, lv.getAdapter().getCount());
		assertNull(row(act, "101", "0"));

		// The delete menu item empties the basket, returns to the category screen and clears both
		// basket flags.
		shadowOf(act).clickMenuItem(R.id.action_delete);
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
		assertEquals(0, act.db.findCountFromBacket());
		assertFalse(act.isBacketFull);
		assertFalse(act.isBacketLayout);
	}

	@Test
	public void bonusButtonAppliesOwnPointsAndRemovesThem() throws Exception {
		MainActivity act = openBacketWithPoints("101");
		Button bonus = (Button) act.findViewById(R.id.btnIncludeBonus);

		// Applying the 110 points gives 350 − 110 = 240 and earns no new bonus. The button then
		// shows bonus_btn_include on the button_backet_clear background.
		bonus.performClick();
		assertEquals("240", text(act, R.id.sum_with));
		assertEquals("0", text(act, R.id.bonus));
		assertEquals(act.getString(R.string.bonus_btn_include), bonus.getText().toString());
		assertEquals(R.drawable.button_backet_clear, shadowOf(bonus.getBackground()).getCreatedFromResId());

		// The second click takes the points off again: 350, and 17 points, 5 % of 350 rounded
		// down. The button shows bonus_btn_safe.
		bonus.performClick();
		assertEquals("350", text(act, R.id.sum_with));
		assertEquals("17", text(act, R.id.bonus));
		assertEquals(act.getString(R.string.bonus_btn_safe), bonus.getText().toString());
		// The stored token must not appear in any log line.
		Shop.assertNotLogged(act.db.findToken());
	}

	@Test
	public void bonusButtonRefusesPointsNotLessThanTheSumAndDoesNothingWithoutPoints() throws Exception {
		// Item 321 totals 30, and 110 points are not less than that. So the click only shows an
		// alert, the sum stays 30 and the checkbox stays unticked.
		MainActivity act = openBacketWithPoints("321");
		act.findViewById(R.id.btnIncludeBonus).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("30", text(act, R.id.sum_with));
		assertFalse(((CheckBox) act.findViewById(R.id.includeBonus)).isChecked());

		// With the profile deleted, a fresh activity runs as a guest with no points, and the click
		// changes nothing.
		act.db.deleteProfile();
		MainActivity guest = openBacket();
		guest.findViewById(R.id.btnIncludeBonus).performClick();
		assertEquals("30", text(guest, R.id.sum_with));
		assertFalse(((CheckBox) guest.findViewById(R.id.includeBonus)).isChecked());

		// Before the price reply the button does nothing.
		guest.onNavigationDrawerItemSelected(3);
		guest.getSupportFragmentManager().executePendingTransactions();
		guest.findViewById(R.id.btnIncludeBonus).performClick();
		assertFalse(((CheckBox) guest.findViewById(R.id.includeBonus)).isChecked());
	}
}
