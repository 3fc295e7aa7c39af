/*
 * Checks navigation in MainActivity. Drawer rows swap the fragment in the container and set the
 * action bar title, and the options menu follows the screen shown. The call menu item asks through
 * a dialog before starting a call, and Back pops screens. A separate test checks that
 * AndroidExternalFontsActivity applies its asset font. choose opens the drawer, clicks a row, then
 * steps the closing animation, so every choice starts from a closed drawer.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnetix.freshroll.Shop.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalnetix.freshroll.fragment.AboutFragment;
import ru.dalnetix.freshroll.fragment.BacketFragment;
import ru.dalnetix.freshroll.fragment.CatalogDetailsFragment;
import ru.dalnetix.freshroll.fragment.CatalogFragment;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.fragment.RegistrationFragment;
import ru.dalnetix.freshroll.service.AndroidExternalFontsActivity;

/** Drawer, About, support call, Back, font sample. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private static void choose(MainActivity act, int row, Class<?> expected) throws Exception {
		DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);
		// Opening without animation makes the drawer count as open at once, so the next assertion
		// holds without looping.
		drawer.openDrawer(GravityCompat.START, false);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// The navigation drawer fragment's root view is the ListView of rows.
		ListView list = (ListView) act.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		Shop.click(list, row);
		Shop.waitFor(() -> screen(act) == expected);
		// Robolectric draws no frames: step the drawer's closing animation as drawing would.
		for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		// A drawer still open here means the loop ran out before the animation ended.
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	private static String title(MainActivity act) {
		return act.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void drawerRowsOpenTheSectionsAndTheTitleFollows() throws Exception {
		MainActivity act = Shop.start();
		// Rows 2 and 4 both open RegistrationFragment while no user is signed in, but under
		// different titles.
		choose(act, 2, RegistrationFragment.class);
		assertEquals("Мои заказы", title(act));
		choose(act, 4, RegistrationFragment.class);
		assertEquals("Личный кабинет", title(act));
		// The basket screen shows the delete item and hides the call and basket items; the main
		// screen reverses all three.
		choose(act, 3, BacketFragment.class);
		assertEquals("Корзина", title(act));
		Menu menu = Shop.menu(act);
		assertNotNull(menu.findItem(R.id.action_delete));
		assertNull(menu.findItem(R.id.action_call));
		assertNull(menu.findItem(R.id.action_backet));

		choose(act, 5, AboutFragment.class);
		assertEquals("О программе", title(act));
		// The About screen's root view is a TextView holding about_text.
		assertEquals(act.getString(R.string.about_text),
				((TextView) act.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getText().toString());
		choose(act, 1, CategoryFragment.class);
		assertEquals("Главная", title(act));
		menu = Shop.menu(act);
		assertNull(menu.findItem(R.id.action_delete));
		assertNotNull(menu.findItem(R.id.action_call));
		assertNotNull(menu.findItem(R.id.action_backet));
	}

	@Test
	public void callAsksThenCallsTheSupportNumber() throws Exception {
		MainActivity act = Shop.start();
		shadowOf(act).clickMenuItem(R.id.action_call);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling starts no activity. idle lets the dialog's click handling finish before the
		// check.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(act).getNextStartedActivity());

		shadowOf(act).clickMenuItem(R.id.action_call);
		// Confirming starts an ACTION_CALL intent with a tel URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+7(555)0100000", call.getDataString());
	}

	@Test
	public void backPopsTheLastScreenAndLeavesTheFinishScreenForMain() throws Exception {
		MainActivity act = Shop.start();
		act.onSegueCatalog("1", "0");
		act.onSegueCatalogToDetails("101", "0");
		Shop.waitFor(() -> screen(act) == CatalogDetailsFragment.class);
		// Back from the details screen returns to the catalog list.
		act.onBackPressed();
		Shop.waitFor(() -> screen(act) == CatalogFragment.class);

		// On the finish screen, Back goes to the main category screen and the activity keeps
		// running.
		act.onSegueOrderToFinish();
		Shop.waitFor(() -> act.findViewById(R.id.btnFinish) != null);
		act.onBackPressed();
		Shop.waitFor(() -> screen(act) == CategoryFragment.class);
		assertFalse(act.isFinishing());
	}

	@Test
	public void fontSampleSetsTheAssetFont() {
		// The activity is built on its own, not through MainActivity. Its row title must use a
		// font other than the default and be on screen.
		AndroidExternalFontsActivity act = Robolectric.buildActivity(AndroidExternalFontsActivity.class).setup().get();
		Typeface font = ((TextView) act.findViewById(R.id.titleListRow)).getTypeface();
		assertNotNull(font);
		assertNotEquals(Typeface.DEFAULT, font);
		assertTrue(act.getWindow().getDecorView().findViewById(R.id.titleListRow).isShown());
	}
}
