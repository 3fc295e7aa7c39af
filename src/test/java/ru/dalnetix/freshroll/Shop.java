/*
 * Shared test helpers. start launches MainActivity after making sure one ShopStub runs, started
 * only the first time and kept in a static field, with its base URL published as the service.url
 * system property. The waits run the Robolectric main looper in bounded loops, so results from
 * background work are delivered before assertions. rows lays out a ListView so its row views exist
 * for clicks and picker taps. call and signIn talk to the stub over HTTP, and signIn also writes
 * the returned token into the app's profile table.
 */
package ru.dalnetix.freshroll;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.dalnetix.freshroll.db.DbHelper;
import ru.dalnetix.freshroll.model.ProfileItem;
import shopstub.ShopStub;

/** Test helper: the shop stand-in started once, the app pointed at it, bounded waits. */
public final class Shop {

	/**
	 * Public so tests can set fields such as breakTime and read the recorded calls.
	 */
	public static ShopStub stub;
	/**
	 * Base URL from stub.start; every call query is appended to it.
	 */
	private static String base;
	/**
	 * Counts sign-ins so each one uses a new phone number against the same stub.
	 */
	private static int users;

	public static MainActivity start() throws Exception {
		startStub();
		// setup takes the activity through create, start and resume, so its first screen is in
		// place.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void startStub() throws Exception {
		if (stub == null) {
			stub = new ShopStub();
			// The property is set before any activity is built, because start always runs
			// startStub first.
			base = stub.start();
			System.setProperty("service.url", base);
		}
	}

	/** Runs the main looper until the condition holds, for at most about ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of idle plus a 20 ms sleep make about ten seconds. The condition is checked
		// after idle so that just-posted results count, and the sleep lets background threads
		// progress.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the stand-in has answered one more call of that name and the app has taken the answer. */
	public static void waitForCall(String call, int before) throws InterruptedException {
		// The call count rises as soon as the stub answers, but before the app's callback has run
		// on the main looper. The ten extra rounds of sleep and idle give that callback time to
		// run.
		waitFor(() -> calls(call) > before);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static int calls(String call) {
		// Counts every recorded call whose name equals the given one, such as "user" or "order".
		return (int) stub.calls.stream().filter(call::equals).count();
	}

	/** Waits until the list shows rows, then lays it out so its rows exist as views. */
	public static ListView rows(MainActivity act, int listId) throws InterruptedException {
		// Waits for the view, its adapter and at least one item, because the list may not exist
		// while a fragment transaction is pending.
		waitFor(() -> list(act, listId) != null && list(act, listId).getAdapter() != null
				&& list(act, listId).getAdapter().getCount() > 0);
		ListView lv = list(act, listId);
		// Robolectric lays nothing out by itself. An exact 1080 × 4000 measure and layout makes
		// the ListView create child views for the rows that fit, so getChildAt works.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		return lv;
	}

	public static void click(ListView lv, int position) {
		// getChildAt counts only visible children, so the position is shifted by the first visible
		// one. The item id is passed so listeners get the same values as from a real tap.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position,
				lv.getItemIdAtPosition(position));
	}

	private static ListView list(MainActivity act, int listId) {
		return (ListView) act.findViewById(listId);
	}

	/** The screen in MainActivity's container. */
	public static Class<?> screen(MainActivity act) {
		// Throws NullPointerException when the container holds no fragment.
		return act.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
	}

	public static String text(MainActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	public static void type(MainActivity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The options menu as MainActivity prepares it. */
	public static Menu menu(MainActivity act) {
		// The PopupMenu only supplies an empty Menu. onPrepareOptionsMenu then sets icons and
		// visibility as the activity would.
		Menu menu = new PopupMenu(act, act.findViewById(R.id.container)).getMenu();
		act.getMenuInflater().inflate(R.menu.main, menu);
		act.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Fails when a line of the log holds one of the values. */
	public static void assertNotLogged(String... values) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			for (String value : values)
				assertFalse(item.msg, String.valueOf(item.msg).contains(value));
	}

	/** A call of the stand-in's API, as the shop's own clients make it. */
	public static JSONObject call(String query) throws Exception {
		startStub();
		// The stream is closed by try-with-resources, and the whole body is read as UTF-8 and
		// parsed as one JSON object.
		try (InputStream in = new URL(base + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a new user with the stand-in and stores its token in the app's profile table. */
	public static String signIn() throws Exception {
		// "9" followed by the counter padded to nine digits; the first sign-in gives 9000000001.
		String phone = String.format("9%09d", ++users);
		String token = call("reg?username=" + phone + "&password=secret&firstname=Ivan&birthday=01.02.1990")
				.getString("token");
		ProfileItem profile = new ProfileItem();
		profile.setUsername(phone);
		profile.setToken(token);
		// Stored locally so an activity started afterwards finds the token as its signed-in user.
		new DbHelper(RuntimeEnvironment.getApplication()).createProfile(profile);
		return token;
	}
}
