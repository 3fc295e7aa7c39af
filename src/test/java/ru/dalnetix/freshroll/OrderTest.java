/*
 * Tests checkout from the basket. It covers address entry and the saved-address list, the
 * delivery-break warning, posting the order to ShopStub, and the move to registration when no
 * known user is stored. Each test sets the stub's break time, signs in through Shop when it needs
 * a user, then calls checkout, which adds one basket row before starting MainActivity. After an
 * order, the tests query the stub's API directly to confirm what it recorded.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnetix.freshroll.Shop.screen;
import static ru.dalnetix.freshroll.Shop.text;
import static ru.dalnetix.freshroll.Shop.type;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dalnetix.freshroll.db.DbHelper;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.fragment.OrderFinishFragment;
import ru.dalnetix.freshroll.fragment.OrderFragment;
import ru.dalnetix.freshroll.fragment.RegistrationFragment;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.ProfileItem;

/** Checkout and the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private static void deliveryBreak(boolean fulltime, String start, String end) throws Exception {
		// Shop.call runs first so that startStub has created Shop.stub before breakTime is
		// assigned to it; the reply to break is ignored.
		Shop.call("break");
		Shop.stub.breakTime = new JSONObject().put("fulltime", fulltime)
				.put("breakTimeStart", start).put("breakTimeEnd", end);
	}

	/** Puts the item in the basket, opens the basket and presses its order button. */
	private static MainActivity checkout(String catalogId, Class<?> expected) throws Exception {
		CatalogItem item = new CatalogItem();
		item.setCatalogId(catalogId);
		item.setCount("1");
		// Written before Shop.start so the activity finds the row when it loads the basket.
		new DbHelper(RuntimeEnvironment.getApplication()).createBacketItem(item, "0");
		MainActivity act = Shop.start();
		// Drawer row 3 opens the basket; its order button then leads to the expected screen.
		act.onNavigationDrawerItemSelected(3);
		Shop.waitFor(() -> act.findViewById(R.id.sum_without) != null && text(act, R.id.sum_without).length() > 0);
		act.findViewById(R.id.order).performClick();
		Shop.waitFor(() -> screen(act) == expected);
		return act;
	}

	@Test
	public void orderIsPostedTheBasketsEmptiedAndTheFinishLeadsToMain() throws Exception {
		deliveryBreak(true, "23:00", "10:00");
		String token = Shop.signIn();
		MainActivity act = checkout("101", OrderFragment.class);
		// A user with no earlier orders gets no switch; the manual address form and btnOrder are
		// shown instead.
		Shop.waitFor(() -> act.findViewById(R.id.switch1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layManualAddress).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnOrder).getVisibility());
		type(act, R.id.city, "Томск");
		type(act, R.id.street, "Ленина");
		type(act, R.id.house, "5");
		type(act, R.id.pod, "2");
		type(act, R.id.flat, "10");
		// The five fields are joined into shippingAddress in the form shown.
		assertEquals("г. Томск, ул. Ленина, д.5, под./эт. 2, кв. 10", text(act, R.id.shippingAddress));
		type(act, R.id.delivery_time, "1930");
		// Four typed digits are shown as HH:MM.
		assertEquals("19:30", text(act, R.id.delivery_time));
		act.findViewById(R.id.btnOrder).performClick();
		Shop.waitFor(() -> screen(act) == OrderFinishFragment.class);
		// A successful order empties the basket and clears isBacketFull.
		assertEquals(0, act.db.findCountFromBacket());
		assertFalse(act.isBacketFull);

		JSONObject order = Shop.call("orderhistory?token=" + token).getJSONArray("orders").getJSONObject(0);
		// The stub recorded the order at 350, credited 17 points (5 % of 350 rounded down) and
		// saved the address.
		assertEquals(350, order.getInt("money"));
		assertEquals(17, Shop.call("user?token=" + token).getJSONObject("user").getInt("bonus"));
		assertEquals("г. Томск, ул. Ленина, д.5, под./эт. 2, кв. 10", Shop.call("shipping_address?token=" + token)
				.getJSONArray("address").getJSONObject(0).getString("description"));

		act.findViewById(R.id.btnFinish).performClick();
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
	}

	@Test
	public void savedAddressesAreOfferedAndTheBreakIsWarnedOf() throws Exception {
		// With fulltime false, a break from 00:00 to 23:59 brings a warning dialog naming those
		// hours.
		deliveryBreak(false, "00:00", "23:59");
		String token = Shop.signIn();
		// An earlier order shipped to "Home" gives the user one saved address to offer.
		Shop.call("order?token=" + token + "&items=%5B%7B%22id%22%3A101%2C%22count%22%3A1%7D%5D&shipping_addres=Home");
		MainActivity act = checkout("102", OrderFragment.class);
		Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Доставка не работает с 00:00 по 23:59",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ListView addresses = Shop.rows(act, R.id.lvAddress);
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnOrder2).getVisibility());
		// Tapping a saved address copies it into shippingAddress.
		Shop.click(addresses, 0);
		assertEquals("Home", text(act, R.id.shippingAddress));
	}

	@Test
	public void emptyAddressIsRefusedAndTheShopsRefusalKeepsTheBasket() throws Exception {
		deliveryBreak(true, "23:00", "10:00");
		Shop.signIn();
		MainActivity act = checkout("999", OrderFragment.class);
		Shop.waitFor(() -> act.findViewById(R.id.switch1).getVisibility() == View.GONE);
		// The order call count is taken here, so the later check of orders + 1 proves the
		// empty-address click sent nothing.
		int orders = Shop.calls("order");
		act.findViewById(R.id.btnOrder).performClick();
		assertEquals("Необходимо указать адрес доставки",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the refusal the order button stays enabled so the user can try again.
		assertTrue(act.findViewById(R.id.btnOrder).isEnabled());

		type(act, R.id.city, "Томск");
		// A city alone passes the local check. The stub then refuses unknown item 999 with
		// "Корзина пуста", and the basket and order screen stay as they were.
		act.findViewById(R.id.btnOrder).performClick();
		Shop.waitFor(() -> "Корзина пуста".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(orders + 1, Shop.calls("order"));
		assertEquals(1, act.db.findCountFromBacket());
		assertEquals(OrderFragment.class, screen(act));
	}

	@Test
	public void checkoutWithoutAKnownUserOpensRegistration() throws Exception {
		// With no stored profile, checkout leads to registration.
		checkout("101", RegistrationFragment.class);
		ProfileItem profile = new ProfileItem();
		profile.setToken("unknown");
		// A token the stub never issued also leads to registration. The basket row added by
		// checkout is still in the database, so the second activity's basket has a sum.
		new DbHelper(RuntimeEnvironment.getApplication()).createProfile(profile);
		MainActivity act = Shop.start();
		act.onNavigationDrawerItemSelected(3);
		Shop.waitFor(() -> text(act, R.id.sum_without).length() > 0);
		act.findViewById(R.id.order).performClick();
		Shop.waitFor(() -> screen(act) == RegistrationFragment.class);
	}
}
