/*
 * Drives the profile and notification screens in Robolectric and checks what reaches the backend's
 * lists. myProfile seeds one tutor and opens Grinders_info from Mainn. The edit test walks that
 * profile through Grinders and Qualifications. The remove test takes the row out of backend.tutors
 * and puts it back, so it can see both the failure toast and the success path. myNotifications
 * seeds one level-0 Mathematics request for u1 and opens MyNotifications; its tests check the
 * list, what update.php receives, the case with no known position, and the back button.
 */
package com.miravex.aplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Editing and removing my tutor profile, and my notifications. */
public class ProfileTest extends AppTest {

	Mainn home;

	Grinders_info myProfile() throws Exception {
		// Seeds one tutor under Uid u1, the uid under which the app's own requests are stored in
		// these tests, so My profile opens this record.
		tutor("u1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1", "Bio", "Patient", "Contact", "0861111111");
		home = start(Mainn.class, new Intent(context, Mainn.class));
		click(home, R.id.my_profile);
		return next(home, Grinders_info.class);
	}

	/**
	 * Finds the button by its label anywhere in the profile's view tree rather than by id.
	 */
	static void press(Grinders_info profile, String button) {
		click(withText(profile.getWindow().getDecorView(), Button.class, button));
	}

	@Test
	public void editProfileReplacesMyRecord() throws Exception {
		Grinders_info profile = myProfile();
		press(profile, "Edit Profile Info");
		Grinders form = next(profile, Grinders.class);
		// The edit form opens prefilled from the stored row: name, location, contact and bio.
		assertEquals(List.of("Ann Byrne", "Cork", "0861111111", "Patient"), List.of(form.gName.getText().toString(),
				form.gLocation.getText().toString(), form.gContact.getText().toString(), form.gBio.getText().toString()));

		// Gender is picked from the chooser that clicking the field opens, not typed.
		click(form.gGender);
		choose("Female");
		// Only the Junior Cert subject Science is chosen, so the replaced record should end with
		// that single subject.
		SignUpTest.subjects(form, R.id.junior_cert, "Science");
		Qualifications results = SignUpTest.submit(form);
		SignUpTest.type(results, "Science", "B");
		SignUpTest.submit(results);
		// The first submit raises a dialog that is dismissed with its negative button, and a
		// second submit is needed to reach the confirmation titled Edit Tutor Information.
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		SignUpTest.submit(results);
		AlertDialog confirm = dialog();
		assertEquals("Edit Tutor Information:", shadowOf(confirm).getTitle());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

		// Still one tutor after confirming: the edit replaced the seeded row instead of adding a
		// second, and its only subject is Science with the typed result B.
		assertEquals(1, backend.tutors.size());
		assertEquals("Ann Byrne", backend.tutors.get(0).get("Name"));
		assertEquals(1, backend.subjects.size());
		assertEquals("Science: B", backend.subjects.get(0).get("Name") + ": " + backend.subjects.get(0).get("Result"));
		next(results, Mainn.class);
	}

	@Test
	public void removeProfileDeletesMyRecord() throws Exception {
		Grinders_info profile = myProfile();
		// With the row taken out first, removegrinder.php finds nothing for u1, which must give
		// the failure toast and keep the user on the profile.
		Map<String, String> mine = backend.tutors.remove(0);
		press(profile, "Remove tutor info");
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("the server had none", "Your tutor information could not be removed. Please try again",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivity());

		// Putting the same row back lets the second attempt succeed and empty the list.
		backend.tutors.add(mine);
		press(profile, "Remove tutor info");
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(backend.tutors.isEmpty());
		next(profile, Mainn.class);
		// After Mainn no further activity was started, so a successful removal opens just the one
		// screen.
		assertNull("started once", shadowOf(profile).getNextStartedActivity());
	}

	/** Mainn's "My notifications", with one request already made. */
	MyNotifications myNotifications() throws Exception {
		// The seeded request is Mathematics at level 0, at latitude 53.35 and longitude -6.26,
		// with Distance 5.
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u1", "Sname", "Mathematics", "Levelid", "0",
				"Latitude", "53.35", "Longtitude", "-6.26", "Distance", "5"));
		home = start(Mainn.class, new Intent(context, Mainn.class));
		click(home, R.id.my_notifications);
		return next(home, MyNotifications.class);
	}

	@Test
	public void myNotificationsShowsAndUpdatesRequests() throws Exception {
		MyNotifications screen = myNotifications();
		// Only the seeded Mathematics appears in the screen's list of requested subjects.
		assertEquals("\nMathematics\n\n", texts(screen.findViewById(R.id.LinearLayout13)));

		click(withText(screen.getWindow().getDecorView(), Button.class, "Junior Cert"));
		// Cancelling the Junior Cert chooser keeps Mathematics; after that, Leaving Cert gains
		// Physics and the Computer Science degree gains the module Databases.
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		click(withText(screen.getWindow().getDecorView(), Button.class, "Leaving Cert"));
		choose("Physics");
		click(withText(screen.getWindow().getDecorView(), Button.class, "Computer Science"));
		choose("Databases");
		click(withText(screen.getWindow().getDecorView(), Button.class, "Update Notifications"));
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("an empty box is asked again", "Enter the distance in miles as a number", ShadowToast.getTextOfLatestToast());
		// Confirming the distance dialog with its box empty gives a toast and asks again, so this
		// dialog is the second one, and 15 is typed into it.
		AlertDialog radius = dialog();
		views(radius.getWindow().getDecorView(), EditText.class).get(0).setText("15");
		click(radius.getButton(AlertDialog.BUTTON_POSITIVE));

		assertTrue("over TLS", backend.secure.contains("/con2/update.php"));
		List<String> requests = new ArrayList<>();
		for (Map<String, String> request : backend.requests) {
			requests.add(request.get("Uid") + " " + request.get("Levelid") + " " + request.get("Sname") + " "
					+ request.get("Sub") + " " + request.get("Distance") + " " + request.get("Lat"));
		}
		// Update replaced every u1 request: Mathematics kept at 0, Physics at 1, and Databases at
		// 2 with its degree as Sub. Each carries the distance as 15.0, so the app sends it as a
		// decimal number, and latitude 53.35.
		assertEquals(List.of("u1 0 Mathematics null 15.0 53.35", "u1 1 Physics null 15.0 53.35",
				"u1 2 Databases Computer Science 15.0 53.35"), requests);
		next(screen, Mainn.class);
	}

	@Test
	public void myNotificationsWithNoKnownPositionKeepTheRequests() throws Exception {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Clearing the GPS provider's last known location leaves the app with no position to send.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MyNotifications screen = myNotifications();
		click(withText(screen.getWindow().getDecorView(), Button.class, "Update Notifications"));
		AlertDialog radius = dialog();
		views(radius.getWindow().getDecorView(), EditText.class).get(0).setText("15");
		click(radius.getButton(AlertDialog.BUTTON_POSITIVE));
		// Without a position the update is refused with a toast, and the seeded request keeps
		// Distance 5, so nothing was replaced and the screen stays open.
		assertEquals("Your location is not known yet, so notifications can't be updated", ShadowToast.getTextOfLatestToast());
		assertEquals("5", backend.requests.get(0).get("Distance"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void backFromMyNotificationsAsksToSave() throws Exception {
		MyNotifications screen = myNotifications();
		// Back asks about unsaved changes; the negative button leaves for Mainn without sending
		// anything, so the seeded request is still the only one stored.
		screen.onBackPressed();
		AlertDialog ask = dialog();
		assertEquals("You haven't saved any notification changes", shadowOf(ask).getTitle());
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		next(screen, Mainn.class);
		assertEquals(1, backend.requests.size());
	}
}
