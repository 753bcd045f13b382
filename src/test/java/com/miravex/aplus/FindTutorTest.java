/*
 * Drives the find-a-tutor path screen by screen as the signed-in user u1 in Dublin. openMap goes
 * through Levels, Subjects2 and Map by clicking, and openProfile opens Grinders_info from the
 * first marker. Tutors are stored in the backend beforehand. Each test then checks what the map,
 * profile, review list or notification dialogs show, or which requests reach the backend.
 */
package com.miravex.aplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import backend.Backend;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Finding a tutor by level and subject, the profile, its reviews, and asking to be told. */
public class FindTutorTest extends AppTest {

	/** Levels, then Subjects2, then the subject's Map. */
	Map openMap(int level, String subject) {
		Levels levels = start(Levels.class, new Intent(context, Levels.class));
		// The level id chooses which button is pressed, and next then builds Subjects2 from the
		// Intent that Levels started.
		click(levels, level);
		Subjects2 subjects = next(levels, Subjects2.class);
		// Buttons are found by their text, so the subject has to match a name that Subjects2 got
		// back.
		click(withText(subjects.getWindow().getDecorView(), Button.class, subject));
		return next(subjects, Map.class);
	}

	static GoogleMap mapOf(Map map) {
		// The map is reached through its fragment, and the tests read its markers, listener and
		// camera target directly.
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	Grinders_info openProfile(Map map) {
		GoogleMap googleMap = mapOf(map);
		// Acts as a tap on the first marker's info window, which has to start Grinders_info.
		googleMap.infoWindowClickListener.onInfoWindowClick(googleMap.markers.get(0));
		return next(map, Grinders_info.class);
	}

	@Test
	public void findsTutorsOfSubjectAndLevelOnMap() throws Exception {
		// Only Ann teaches Mathematics at Leaving level; Bob has it at Junior and Cian has
		// Physics, so exactly one marker is expected.
		tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1");
		tutor("t2", "Bob Kelly", "Cork", "Junior", "Mathematics,", "Results", "A");
		tutor("t3", "Cian Ryan", "Cork", "Leaving", "Physics,", "leav", "B1");

		Map map = openMap(R.id.leaving_cert, "Mathematics");

		List<String> titles = new ArrayList<>();
		mapOf(map).markers.forEach(marker -> titles.add(marker.getTitle()));
		assertEquals(List.of("Ann Byrne"), titles);
		// The marker should sit where the geocoder places Cork, at 51.90 within 0.01.
		assertEquals(CORK[0], mapOf(map).markers.get(0).getPosition().latitude, 0.01);
	}

	@Test
	public void markerOpensTutorProfileWithResults() throws Exception {
		tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1", "Junior", "Science,", "Results", "B",
				"Third", ",Algorithms,Databases", "third", "Computer Science,", "thir", "Second year", "Bio", "Patient");

		Grinders_info profile = openProfile(openMap(R.id.leaving_cert, "Mathematics"));

		String shown = texts(profile);
		assertTrue(shown, shown.startsWith("Ann Byrne\n"));
		assertTrue(shown, shown.contains("Junior Cert Results:\nScience: B\n"));
		assertTrue(shown, shown.contains("Leaving Cert Results:\nMathematics: A1\n"));
		// Third-level modules are expected one per line under the course, followed by a blank line
		// and then the year.
		assertTrue(shown, shown.contains("Computer Science:\nAlgorithms\nDatabases\n \nSecond year\n"));
		assertTrue(shown, shown.contains("Patient\n"));
		assertTrue(shown, shown.contains("Read reviews"));
		// Opened from a marker, the profile must not offer editing; HomeTest checks the opposite
		// case from My profile.
		assertFalse(shown, shown.contains("Edit Profile Info"));
	}

	@Test
	public void readsTheTutorsReviewsOfTheSubject() throws Exception {
		String gid = tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,Physics,", "leav", "A1,A2");
		backend.reviews.add(Backend.row("Gid", gid, "Subject", "Mathematics", "Levelid", "1", "Review", "Clear and patient"));
		// Same tutor and level but a different subject, so this review must not appear on the
		// Mathematics list.
		backend.reviews.add(Backend.row("Gid", gid, "Subject", "Physics", "Levelid", "1", "Review", "Good at optics"));
		Grinders_info profile = openProfile(openMap(R.id.leaving_cert, "Mathematics"));

		click(withText(profile.getWindow().getDecorView(), Button.class, "Read reviews"));
		Reviewlist reviews = next(profile, Reviewlist.class);

		String shown = texts(reviews);
		assertTrue(shown, shown.contains("Reviews of Ann Byrne:\nClear and patient\n"));
		assertFalse(shown, shown.contains("optics"));
	}

	@Test
	public void reviewlistSaysWhenThereAreNone() throws Exception {
		tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1");
		Grinders_info profile = openProfile(openMap(R.id.leaving_cert, "Mathematics"));
		click(withText(profile.getWindow().getDecorView(), Button.class, "Read reviews"));
		assertTrue(texts(next(profile, Reviewlist.class)).contains("There are no reviews of Ann Byrne yet"));
	}

	@Test
	public void noTutorNearOffersToNotifyAndStoresTheRequest() throws Exception {
		// The only tutor is in Cork, far from Dublin, so the map is expected to offer a
		// notification.
		tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1");
		openMap(R.id.leaving_cert, "Mathematics");

		AlertDialog offer = dialog();
		assertEquals("No Mathematics tutors signed up near you", shadowOf(offer).getTitle());
		click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		// Pressing Ok with the distance box empty must show the toast and bring the box back.
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("an empty box is asked again", "Enter the distance in miles as a number", ShadowToast.getTextOfLatestToast());
		AlertDialog radius = dialog();
		views(radius.getWindow().getDecorView(), EditText.class).get(0).setText("10");
		click(radius.getButton(AlertDialog.BUTTON_POSITIVE));

		assertTrue("over TLS", backend.secure.contains("/con2/subnotification.php"));
		assertEquals(1, backend.requests.size());
		java.util.Map<String, String> request = backend.requests.get(0);
		// A distance of 10 is expected as 10.0, and the position as Dublin's, taken from the
		// last-known GPS fix set up in AppTest.
		assertEquals(List.of("u1", "Mathematics", "1", "10.0", "53.35", "-6.26"), List.of(request.get("Uid"),
				request.get("Sname"), request.get("Levelid"), request.get("Distance"), request.get("Lat"), request.get("Long")));
	}

	@Test
	public void mapOffersNotificationOnlyWhenNoTutorIsNearAndNoneWasAskedFor() throws Exception {
		places.put("Rathmines", new double[] { 53.32, -6.265 });
		// Rathmines lies about 3.4 km from Dublin (0.03 degrees of latitude is about 3.3 km),
		// inside the 6 km the test names, so no offer appears.
		tutor("t1", "Ann Byrne", "Rathmines", "Leaving", "Mathematics,", "leav", "A1");
		openMap(R.id.leaving_cert, "Mathematics");
		assertNull("a tutor within 6 km", dialog());

		openMap(R.id.junior_cert, "Science");
		assertEquals("no tutor at all", "No Science tutors signed up near you", shadowOf(dialog()).getTitle());
		dialog().dismiss();

		// An earlier request by u1 for Physics at level 1 suppresses the offer, even though the
		// only Physics tutor is in Cork.
		backend.answer("/con2/subnotification.php", Backend.row("Uid", "u1", "Sname", "Physics", "Levelid", "1"));
		tutor("t2", "Bob Kelly", "Cork", "Leaving", "Physics,", "leav", "B1");
		openMap(R.id.leaving_cert, "Physics");
		assertNull("asked before", dialog());
	}

	@Test
	public void withNoKnownPositionMapShowsTheTutorsAndOffersNothing() throws Exception {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no fix, the listener keeps 0.0 for both coordinates; markers must still show, but
		// no offer is made.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tutor("t1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1");

		assertEquals(1, mapOf(openMap(R.id.leaving_cert, "Mathematics")).markers.size());
		openMap(R.id.junior_cert, "Science");
		assertNull("no locality to be told about", dialog());

		// Disabling GPS must not stop the markers from showing.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("GPS off", 1, mapOf(openMap(R.id.leaving_cert, "Mathematics")).markers.size());
	}

	@Test
	public void withGpsOffMapUsesTheLastKnownPositionOfAnotherProvider() throws Exception {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(BRAY[0]);
		here.setLongitude(BRAY[1]);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// GPS is disabled, so the position has to come from this network fix, and the camera is
		// expected exactly on Bray.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		tutor("t1", "Ann Byrne", "Bray", "Leaving", "Mathematics,", "leav", "A1");

		Map map = openMap(R.id.leaving_cert, "Mathematics");

		assertEquals(BRAY[0], mapOf(map).cameraTarget.latitude, 1e-9);
		assertEquals(BRAY[1], mapOf(map).cameraTarget.longitude, 1e-9);
		assertNull("the tutor is near", dialog());
	}
}
