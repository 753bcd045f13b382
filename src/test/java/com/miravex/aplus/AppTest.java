package com.miravex.aplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app under Robolectric against the backend stand-in, as a signed-in user in Dublin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowPlaces.class)
public abstract class AppTest {

	static final double[] DUBLIN = { 53.35, -6.26 }, CORK = { 51.90, -8.47 }, BRAY = { 53.20, -6.10 };
	static final Map<String, double[]> places = new HashMap<>();

	/** The host's geocoder: the test's own places; none found for any other name. */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			if (!places.containsKey(name)) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.getDefault());
			address.setLatitude(places.get(name)[0]);
			address.setLongitude(places.get(name)[1]);
			return Collections.singletonList(address);
		}
	}

	Backend backend;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUpHost() throws Exception {
		backend = Backend.start();
		// background work runs at once, as a free worker thread may; onPostExecute waits for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
		db.execSQL("INSERT INTO login (name, email, uid) VALUES (?, ?, ?)", new Object[] { "Ann", "ann@example.com", "u1" });
		db.close();
		places.put("Dublin", DUBLIN);
		places.put("Cork", CORK);
		places.put("Bray", BRAY);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(DUBLIN[0]);
		here.setLongitude(DUBLIN[1]);
		here.setAccuracy(10);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Stores a tutor as resultinsert2.php would after a sign-up, and returns its Id. */
	String tutor(String uid, String name, String location, String... fields) throws Exception {
		Map<String, String> params = Backend.row(fields);
		params.put("Uid", uid);
		params.put("Name", name);
		params.put("Location", location);
		backend.answer("/con2/resultinsert2.php", params);
		return backend.tutors.get(backend.tutors.size() - 1).get("Id");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Builds the screen that the activity started last, from the Intent the app built. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** The newest dialog showing that is not a progress dialog. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Ticks the named items in the newest list dialog, then presses Ok. */
	static void choose(String... items) {
		AlertDialog dialog = dialog();
		ListView list = dialog.getListView();
		for (String item : items) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i).toString().equals(item)) {
					shadowOf(list).performItemClick(i);
				}
			}
		}
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Every view under root of the given type, in order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts that a screen shows, one a line. */
	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static String texts(View root) {
		StringBuilder shown = new StringBuilder();
		for (TextView view : views(root, TextView.class)) {
			shown.append(view.getText()).append('\n');
		}
		return shown.toString();
	}

	/** The view on the screen that shows this text. */
	static <T extends TextView> T withText(View root, Class<T> type, String text) {
		for (T view : views(root, type)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}
}
