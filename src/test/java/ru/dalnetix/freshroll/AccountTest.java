package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.dalnetix.freshroll.Shop.screen;
import static ru.dalnetix.freshroll.Shop.text;
import static ru.dalnetix.freshroll.Shop.type;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.fragment.BarCodeFragment;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.fragment.HistoryFragment;
import ru.dalnetix.freshroll.fragment.ProfileFragment;
import ru.dalnetix.freshroll.fragment.RegistrationFragment;
import ru.dalnetix.freshroll.model.ProfileItem;

/** Sign in and registration, past orders, the cabinet. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static MainActivity open(int section, Class<?> expected) throws Exception {
		MainActivity act = Shop.start();
		act.onNavigationDrawerItemSelected(section);
		Shop.waitFor(() -> screen(act) == expected);
		return act;
	}

	@Test
	public void registrationStoresTheTokenAndSignInWorksWithTheMaskedPhone() throws Exception {
		open(4, RegistrationFragment.class);
		MainActivity act = open(2, RegistrationFragment.class);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btnRegistration).getVisibility());
		((Switch) act.findViewById(R.id.switch1)).setChecked(true);
		assertEquals(View.VISIBLE, act.findViewById(R.id.name).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnRegistration).getVisibility());
		type(act, R.id.phone, "8005550101");
		type(act, R.id.password, "zq&w #9");
		type(act, R.id.name, "Пётр Петров");
		type(act, R.id.birthday, "15031985");
		assertEquals("(800)555-01-01", text(act, R.id.phone));
		assertEquals("15.03.1985", text(act, R.id.birthday));
		act.findViewById(R.id.btnRegistration).performClick();
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
		ProfileItem profile = DbAdapterPrepare.getProfile(act.db.findProfile());
		assertEquals("8005550101", profile.getUsername());
		assertEquals("Пётр Петров", Shop.call("user?token=" + profile.getToken()).getJSONObject("user").getString("firstname"));
		Shop.assertNotLogged(profile.getToken(), "zq");

		act.db.deleteProfile();
		act.onNavigationDrawerItemSelected(2);
		Shop.waitFor(() -> screen(act) == RegistrationFragment.class);
		type(act, R.id.phone, "8005550101");
		type(act, R.id.password, "zq&w #9");
		act.findViewById(R.id.btnEnter).performClick();
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
		assertEquals("15.03.1985", Shop.call("user?token=" + act.db.findToken()).getJSONObject("user").getString("birthday"));
	}

	@Test
	public void refusalsAreShownAndNothingIsStored() throws Exception {
		Shop.call("reg?username=8005550202&password=right&firstname=A&birthday=01.01.2000");
		MainActivity act = open(4, RegistrationFragment.class);
		type(act, R.id.phone, "800555020299");
		assertEquals("(800)555-02-02", text(act, R.id.phone));
		type(act, R.id.password, "wrong");
		act.findViewById(R.id.btnEnter).performClick();
		Shop.waitFor(() -> "Неверный телефон или пароль".equals(ShadowToast.getTextOfLatestToast()));

		((Switch) act.findViewById(R.id.switch1)).setChecked(true);
		act.findViewById(R.id.btnRegistration).performClick();
		Shop.waitFor(() -> "Этот телефон уже зарегистрирован".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(DbAdapterPrepare.getProfile(act.db.findProfile()));
		assertEquals(RegistrationFragment.class, screen(act));
	}

	@Test
	public void historyListsTheUsersOrders() throws Exception {
		String token = Shop.signIn();
		String items = URLEncoder.encode("[{\"id\":102,\"count\":2}]", StandardCharsets.UTF_8.name());
		int id = Shop.call("order?token=" + token + "&items=" + items + "&shipping_addres=here").getInt("id");
		MainActivity act = open(2, HistoryFragment.class);
		ListView lv = Shop.rows(act, R.id.lvHistory);
		assertEquals(1, lv.getCount());
		assertEquals("Заказ № " + id, ((TextView) lv.getChildAt(0).findViewById(R.id.numberListRow)).getText().toString());
		assertEquals("Сумма: 580", ((TextView) lv.getChildAt(0).findViewById(R.id.moneyListRow)).getText().toString());
		assertEquals("Статус: 1", ((TextView) lv.getChildAt(0).findViewById(R.id.statusListRow)).getText().toString());
		assertTrue(((TextView) lv.getChildAt(0).findViewById(R.id.dateListRow)).getText().length() > 0);
		Shop.assertNotLogged(token);
	}

	@Test
	public void historyWithARefusedTokenReturnsToTheCategories() throws Exception {
		MainActivity act = Shop.start();
		ProfileItem profile = new ProfileItem();
		profile.setToken("unknown");
		act.db.createProfile(profile);
		act.onNavigationDrawerItemSelected(2);
		Shop.waitFor(() -> "Пользователь не найден".equals(ShadowToast.getTextOfLatestToast()));
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
	}

	@Test
	public void cabinetShowsTheUserItsBarcodeAndExits() throws Exception {
		String token = Shop.signIn();
		String code = Shop.call("user?token=" + token).getJSONObject("user").getString("codevalue");
		MainActivity act = open(4, ProfileFragment.class);
		Shop.waitFor(() -> text(act, R.id.txtFirstname).length() > 0);
		assertEquals("Ivan", text(act, R.id.txtFirstname));
		assertEquals("01.02.1990", text(act, R.id.txtBirthday));
		assertEquals(act.db.findToken(), token);
		assertEquals(DbAdapterPrepare.getProfile(act.db.findProfile()).getUsername(), text(act, R.id.txtPhone));
		assertEquals("0", text(act, R.id.txtDiscount));
		assertEquals(act.getString(R.string.profile_bonus_label), text(act, R.id.profile_discount_label));
		Cursor row = act.db.findProfile();
		row.moveToFirst();
		assertEquals(code, row.getString(row.getColumnIndex("codevalue")));
		assertEquals("0", row.getString(row.getColumnIndex("bonus")));
		Shop.assertNotLogged(token);

		act.findViewById(R.id.barCode).performClick();
		Shop.waitFor(() -> screen(act) == BarCodeFragment.class);
		assertEquals(code, text(act, R.id.txtBarCode));
		assertNotNull(((ImageView) act.findViewById(R.id.imageBarCode)).getDrawable());
		act.onBackPressed();
		Shop.waitFor(() -> screen(act) == ProfileFragment.class);

		act.findViewById(R.id.exit).performClick();
		Shop.waitFor(() -> screen(act) == RegistrationFragment.class);
		assertNull(DbAdapterPrepare.getProfile(act.db.findProfile()));
	}

	@Test
	public void barcodeScreenCopesWithNoCode() throws Exception {
		MainActivity act = Shop.start();
		act.onProfileToBarCode(null, null);
		Shop.waitFor(() -> screen(act) == BarCodeFragment.class);
		assertNull(((ImageView) act.findViewById(R.id.imageBarCode)).getDrawable());
	}
}
