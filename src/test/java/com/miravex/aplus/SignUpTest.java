/*
 * Drives tutor sign-up from Mainn's Become a tutor button through Grinders to Qualifications,
 * whose Submit sends everything to resultinsert2.php. Tests pick subjects for each level, submit
 * to reach the results screen, type results, then read what the backend stored, the push messages
 * it recorded and the toasts shown. Photos serves one PNG through a content URI, so a photo pick
 * can be fed back to the form. The static helpers are also used by ProfileTest.
 */
package com.miravex.aplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Button;
import android.widget.EditText;

import backend.Backend;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Signing up as a tutor, entering results, and the notices that go out. */
public class SignUpTest extends AppTest {

	/** Serves the photo that the user picks. */
	public static class Photos extends ContentProvider {
		/**
		 * The app's launcher icon serves as the photo; the path is relative, so the file is found
		 * only when the tests run from the project directory.
		 */
		static final File PHOTO = new File("src/main/res/drawable/ic_launcher.png");

		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns one row holding the file's absolute path whatever the URI asks for; the row has
		 * one value, so a projection of any other width makes addRow throw.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { PHOTO.getAbsolutePath() });
			return cursor;
		}

		/**
		 * Every URI opens the same file, read-only.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(PHOTO, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Insert, delete and update change nothing; the provider only serves reads.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Mainn's "Become a tutor": the form, filled in but for its subjects. */
	Grinders form() {
		Grinders_info.instance = null; // no profile opened since the app started
		Mainn home = start(Mainn.class, new Intent(context, Mainn.class));
		click(home, R.id.become_tutor);
		Grinders form = next(home, Grinders.class);
		form.gName.setText("Dee Walsh");
		form.gLocation.setText("Cork");
		form.gContact.setText("0871234567");
		form.gPrice.setText("20");
		click(form.gGender);
		choose("Female");
		return form;
	}

	/**
	 * Clicks the level's button on the screen and ticks the given names in the chooser it opens.
	 */
	static void subjects(Activity screen, int level, String... names) {
		click(screen, level);
		choose(names);
	}

	static Qualifications submit(Grinders form) {
		click(form, R.id.submit);
		return next(form, Qualifications.class);
	}

	/**
	 * Sets every EditText whose hint equals the given text, since the results screen names each
	 * box by its subject in the hint. A null hint reads as the string "null" and matches no real
	 * subject name.
	 */
	static void type(Activity screen, String hint, String text) {
		for (EditText field : views(screen.getWindow().getDecorView(), EditText.class)) {
			if (hint.equals(String.valueOf(field.getHint()))) {
				field.setText(text);
			}
		}
	}

	/**
	 * The results screen's Submit is found by its label.
	 */
	static void submit(Qualifications results) {
		click(withText(results.getWindow().getDecorView(), Button.class, "Submit"));
	}

	@Test
	public void signUpFormWithPhotoSavesTheTutor() throws Exception {
		Robolectric.setupContentProvider(Photos.class, "photos");
		Grinders form = form();
		subjects(form, R.id.leaving_cert, "Mathematics");
		subjects(form, R.id.third_level, "Computer Science");
		click(form, R.id.upload_photo);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// The upload button starts an activity for a result; returning RESULT_OK with the content
		// URI plays the part of the user picking the file.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));

		Qualifications results = submit(form);
		// Each level's subjects are handed on as a comma-terminated list.
		assertEquals("Mathematics,", results.leaving);
		assertEquals("Computer Science,", results.third);
		// The List extra already holds the Computer Science modules, Algorithms among them.
		assertTrue(results.getIntent().getSerializableExtra("List").toString().contains("Algorithms"));
		submit(results);

		Map<String, String> tutor = backend.tutors.get(0);
		assertEquals(List.of("u1", "Dee Walsh", "Cork", "0871234567", "Female", "20"), List.of(tutor.get("Uid"),
				tutor.get("Name"), tutor.get("Location"), tutor.get("Contact"), tutor.get("Gender"), tutor.get("Price")));
		// Image is non-empty only because the picked photo was sent.
		assertFalse("photo", tutor.get("Image").isEmpty());
		assertEquals("Your tutor information has been succesfully entered!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultsAreStoredAndNearbyRequestsAreNotified() throws Exception {
		// Three requests wait. Only u2 (Leaving Cert Mathematics, Distance 20) and u4 (the module
		// Algorithms, Distance 10) are near enough to the Cork tutor to be told; u3's Mathematics
		// request is not.
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u2", "Sname", "Mathematics", "Levelid", "1",
				"Latitude", "51.91", "Longtitude", "-8.48", "Distance", "20"));
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u3", "Sname", "Mathematics", "Levelid", "1",
				"Latitude", "53.35", "Longtitude", "-6.26", "Distance", "5"));
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u4", "Sname", "Algorithms", "Levelid", "2",
				"Latitude", "51.90", "Longtitude", "-8.47", "Distance", "10"));
		Grinders form = form();
		subjects(form, R.id.junior_cert, "Science");
		subjects(form, R.id.leaving_cert, "Mathematics");
		subjects(form, R.id.third_level, "Computer Science");
		Qualifications results = submit(form);

		type(results, "Science", "A");
		type(results, "Mathematics", "H1");
		type(results, "Computer Science", "Final year");
		Button modules = withText(results.getWindow().getDecorView(), Button.class, "Computer Science");
		click(modules);
		choose("Algorithms", "Databases", "Operating Systems");
		click(modules);
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		click(modules);
		// Reopening the chooser and cancelling keeps the three ticked modules; reopening once more
		// and choosing Operating Systems unticks it, which leaves Algorithms and Databases.
		choose("Operating Systems");
		submit(results);

		List<String> taught = new ArrayList<>();
		for (Map<String, String> subject : backend.subjects) {
			taught.add(subject.get("Levelid") + " " + subject.get("Name") + ": " + subject.get("Result") + " " + subject.get("Sub"));
		}
		// Each level's rows take the text typed for it. Both modules share the degree's Final year
		// result and have Computer Science as Sub, while the Junior and Leaving rows have no Sub.
		assertEquals(List.of("0 Science: A null", "1 Mathematics: H1 null", "2 Algorithms: Final year Computer Science",
				"2 Databases: Final year Computer Science"), taught);
		// One notice for each nearby request met, Mathematics for u2 and Algorithms for u4, and
		// none for the farther u3.
		assertEquals(List.of("A new Leaving Cert Mathematics tutor has signed up in Cork!",
				"A new Third Level Algorithms tutor has signed up in Cork!"), backend.messages.get(""));
		assertTrue("over TLS", backend.secure.contains("/con2/resultinsert2.php"));
		next(results, Mainn.class);
	}

	@Test
	public void signUpWithoutKnownPositionsStillSaves() throws Exception {
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u2", "Sname", "Mathematics", "Levelid", "1",
				"Latitude", "51.91", "Longtitude", "-8.48", "Distance", "20"));
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// No device position is known, yet both sign-ups save; each pass opens a fresh Mainn.
		for (String place : new String[] { "Cork", "Nowhere Known" }) {
			Grinders form = form();
			form.gLocation.setText(place);
			subjects(form, R.id.leaving_cert, "Mathematics");
			Qualifications results = submit(form);
			submit(results);
			next(results, Mainn.class);
		}

		// The second tutor is stored even though its location names no known place, and it sends
		// no notice.
		assertEquals("Nowhere Known", backend.tutors.get(1).get("Location"));
		assertEquals("the tutor's own place tells nearness", List.of("A new Leaving Cert Mathematics tutor has signed up in Cork!"),
				backend.messages.get(""));
	}

	@Test
	public void failedSaveIsToldAndCanBeSentAgain() {
		Grinders form = form();
		subjects(form, R.id.leaving_cert, "Mathematics");
		Qualifications results = submit(form);
		String port = System.getProperty("https.proxyPort");
		// With https sent through port 1, where the connection is refused, the save fails; the
		// screen reports it, starts nothing and stays open.
		System.setProperty("https.proxyPort", "1");
		submit(results);
		assertEquals("Your tutor information could not be saved. Please try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(results).getNextStartedActivity());
		assertFalse(results.isFinishing());

		System.setProperty("https.proxyPort", port);
		// The same screen sends again once the proxy port is restored, and exactly one tutor is
		// stored.
		submit(results);
		assertEquals(1, backend.tutors.size());
		next(results, Mainn.class);
	}

	@Test
	public void formIsNotSentWithoutNameLocationGenderContactAndSubject() {
		Grinders form = form();
		String toast = "You must enter your name, at least one subject, an address, your gender and contact info!";
		// With no subject chosen yet, submit is refused with the toast.
		click(form, R.id.submit);
		assertEquals("no subject", toast, ShadowToast.getTextOfLatestToast());
		subjects(form, R.id.junior_cert, "Music");
		EditText[] needed = { form.gName, form.gLocation, form.gGender, form.gContact };
		// Each required field in turn is cleared, submit is refused, and the field is restored, so
		// only that one field is missing each time.
		for (EditText field : needed) {
			String value = field.getText().toString();
			field.setText("");
			// Resetting makes the assert see the toast from this click, not an identical earlier
			// one.
			ShadowToast.reset();
			click(form, R.id.submit);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(form).getNextStartedActivity());
			field.setText(value);
		}
		// An email given in place of the contact number is enough for the form to move on to
		// Qualifications.
		form.gContact.setText("");
		form.gEmail.setText("dee@example.com");
		submit(form);
	}

	@Test
	public void resultsNeedASubject() {
		Grinders form = form();
		// Picking only the degree Law, with no module chosen on the results screen, leaves no
		// subject to send, so nothing is stored.
		subjects(form, R.id.third_level, "Law");
		Qualifications results = submit(form);
		submit(results);
		assertEquals("You must enter a subject", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.tutors.isEmpty());
	}

	@Test
	public void notificationTestAppliesTheRequestsFilters() {
		Grinders form = form();
		subjects(form, R.id.leaving_cert, "Mathematics");
		Qualifications results = submit(form);
		HashMap<String, String> tutor = results.grinderinfo;
		// Dob is put into the tutor's sent details so the age filters have a value; the price is
		// the 20 typed in form().
		tutor.put("Dob", "30");

		assertTrue("unset filters", results.notificationTest("", "", "", ""));
		assertTrue(results.notificationTest("Female", "null", "null", "null"));
		// An empty string, "null" or "Any" passes a filter. With price 20 and Dob 30, a ceiling of
		// 25 passes and 15 fails, an oldest age of 40 passes and 25 fails, and a youngest age of
		// 20 passes and 35 fails.
		assertTrue(results.notificationTest("Any", "40", "20", "25"));
		assertFalse("gender", results.notificationTest("Male", "", "", ""));
		assertFalse("price ceiling", results.notificationTest("", "", "", "15"));
		assertFalse("oldest", results.notificationTest("", "25", "", ""));
		assertFalse("youngest", results.notificationTest("", "", "35", ""));

		// distance tells whether a request's point lies within the given radius of the tutor's
		// place: 51.95, -8.47 with 10 is inside, and 53.35, -6.26 with 100 is outside.
		assertTrue("inside", results.distance(results.locationManager, results.location, 51.95, -8.47, 10.0));
		assertFalse("outside", results.distance(results.locationManager, results.location, 53.35, -6.26, 100.0));
	}

	@Test
	public void appendChosenAddsEachSubjectOnce() {
		Grinders form = form();
		// appendChosen adds the items at the chosen indexes, each followed by a comma, to the
		// existing text. A repeated index or an item already present adds nothing, so "Music,"
		// with indexes 1, 1, 3 gives "Music,Science,".
		assertEquals("Music,Science,", form.appendChosen(new ArrayList<>(List.of(1, 1, 3)), form.jc, "Music,"));
		subjects(form, R.id.leaving_cert, "Mathematics");
		Qualifications results = submit(form);
		CharSequence[] modules = { "Algorithms", "Databases" };
		// On the results screen the comma goes before each item: ",Algorithms" with indexes 0, 1,
		// 1 gives ",Algorithms,Databases", keeping Algorithms once.
		assertEquals(",Algorithms,Databases", results.appendChosen(new ArrayList<>(List.of(0, 1, 1)), modules, ",Algorithms"));
	}
}
