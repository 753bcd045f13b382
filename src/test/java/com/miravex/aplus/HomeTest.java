/*
 * Checks from Mainn that each of the four buttons starts the right screen with the right extras,
 * and that My profile without a tutor record only shows a toast.
 */
package com.miravex.aplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import backend.Backend;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start screen reaches every job. */
public class HomeTest extends AppTest {

	@Test
	public void homeOpensEveryEntry() throws Exception {
		// Stored under u1, the uid of the signed-in row set up in AppTest, so My profile finds
		// this record.
		tutor("u1", "Ann Byrne", "Cork", "Leaving", "Mathematics,", "leav", "A1");
		Mainn home = start(Mainn.class, new Intent(context, Mainn.class));

		click(home, R.id.find_tutor);
		next(home, Levels.class);

		click(home, R.id.become_tutor);
		// peekNextStartedActivity leaves the Intent queued, so next can still build Grinders from
		// it.
		assertEquals("no", shadowOf(home).peekNextStartedActivity().getStringExtra("Edit"));
		next(home, Grinders.class);

		click(home, R.id.my_profile);
		Grinders_info profile = next(home, Grinders_info.class);
		assertTrue(texts(profile).contains("Ann Byrne\n"));
		assertTrue(texts(profile).contains("Mathematics: A1"));
		withText(profile.getWindow().getDecorView(), Button.class, "Edit Profile Info");

		click(home, R.id.my_notifications);
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> modules = (List<HashMap<String, String>>) shadowOf(home).peekNextStartedActivity()
				.getSerializableExtra("Notification");
		// The subject list passed as the Notification extra must hold this module row.
		assertTrue(modules.toString(), modules.contains(Backend.row("Name", "Algorithms", "Sub", "Computer Science")));
		next(home, MyNotifications.class);
	}

	@Test
	public void myProfileWithoutOneOnlyTells() {
		Mainn home = start(Mainn.class, new Intent(context, Mainn.class));
		click(home, R.id.my_profile);
		assertEquals("You have not signed up as a tutor yet", ShadowToast.getTextOfLatestToast());
		// No tutor has uid u1 in this test, so the toast shows and no Intent is queued.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
