package ru.dalnetix.freshroll;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import shopstub.ShopStub;

/** Test helper: the shop stand-in started once, the app pointed at it, bounded waits. */
public final class Shop {

	public static ShopStub stub;

	public static MainActivity start() throws Exception {
		if (stub == null) {
			stub = new ShopStub();
			System.setProperty("service.url", stub.start());
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most about ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the list shows rows, then lays it out so its rows exist as views. */
	public static ListView rows(MainActivity act, int listId) throws InterruptedException {
		waitFor(() -> list(act, listId) != null && list(act, listId).getAdapter() != null
				&& list(act, listId).getAdapter().getCount() > 0);
		ListView lv = list(act, listId);
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		return lv;
	}

	private static ListView list(MainActivity act, int listId) {
		return (ListView) act.findViewById(listId);
	}
}
