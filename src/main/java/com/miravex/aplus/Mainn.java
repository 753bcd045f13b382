/*
 * Start screen: it reads the signed-in uid once from the local login table, then wires four
 * buttons. Two of them open a screen at once and two fetch data in an AsyncTask first. Each task
 * shows a modal progress dialog through showProgress and requests JSON through the shared jParser
 * in doInBackground. In onPostExecute it dismisses the dialog and starts the next screen, passing
 * the fetched data as a Serializable extra.
 */
package com.miravex.aplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The start: find a tutor, become one, see my tutor profile or my notifications
public class Mainn extends ActionBarActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	/**
	 * Set in onCreate; it is null when no user row exists, and JSONParser then sends an empty Uid.
	 */
	String uid = "";

	private static final String url_grinders_list = "http://tutors.example/con2/grinders_list.php";
	private static final String url_subjects = "http://tutors.example/con2/subjects.php";
	private static final String[] TAGS_GRINDER = { "Location", "Name", "Email", "Id", "Image", "Bio",
			"Contact", "Dob", "Price", "Gender" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainn);

		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		uid = db.getUserDetails().get("uid");

		findViewById(R.id.find_tutor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Levels.class));
			}
		});

		findViewById(R.id.become_tutor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Grinders.class);
				// Grinders is opened for a new sign-up here, while My profile passes yes instead.
				in.putExtra("Edit", "no");
				startActivity(in);
			}
		});

		findViewById(R.id.my_profile).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadMyProfile().execute();
			}
		});

		findViewById(R.id.my_notifications).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadThirdLevelSubjects().execute();
			}
		});
	}

	/**
	 * Replaces pDialog each time, so each task's onPostExecute dismisses the dialog most recently
	 * shown.
	 */
	private void showProgress(String message) {
		pDialog = new ProgressDialog(Mainn.this);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
	}

	// Asks for the signed-in user's own tutor record and opens it for editing
	class LoadMyProfile extends AsyncTask<String, String, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Loading your profile. Please wait...");
		}

		protected HashMap<String, String> doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Uid", uid));
			JSONObject json = jParser.makeHttpRequest(url_grinders_list, "GET", params);
			try {
				// A failed request returns an empty object, so getInt throws JSONException and the
				// method returns null, the same as a reply whose success is not 1.
				if (json.getInt("success") == 1) {
					// Only the first grinder record is used; an empty array throws and ends in
					// null.
					JSONObject c = json.getJSONArray("grinder").getJSONObject(0);
					HashMap<String, String> map = new HashMap<String, String>();
					for (String tag : TAGS_GRINDER) {
						// getString throws if any of the ten tags is missing, so a partial record
						// is not passed on.
						map.put(tag, c.getString(tag));
					}
					return map;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(HashMap<String, String> map) {
			pDialog.dismiss();
			// Null covers both a missing tutor record and any failed request or parse.
			if (map == null) {
				Toast.makeText(getApplicationContext(), "You have not signed up as a tutor yet", Toast.LENGTH_LONG).show();
				return;
			}
			Intent in = new Intent(getApplicationContext(), Grinders_info.class);
			in.putExtra("Map", map);
			in.putExtra("Edit", "yes");
			startActivity(in);
		}
	}

	// Loads the third level subjects that MyNotifications offers per degree
	class LoadThirdLevelSubjects extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Loading subjects. Please wait...");
		}

		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The pid is fixed here, unlike Subjects2, which takes it from its Intent.
			params.add(new BasicNameValuePair("pid", "2"));
			JSONObject json = jParser.makeHttpRequest(url_subjects, "GET", params);
			ArrayList<HashMap<String, String>> subjects = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray products = json.getJSONArray("product");
				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Name", c.getString("Name"));
					map.put("Sub", c.getString("Sub"));
					subjects.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return subjects;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> subjects) {
			pDialog.dismiss();
			// MyNotifications is opened even when the list is empty.
			Intent in = new Intent(getApplicationContext(), MyNotifications.class);
			in.putExtra("Notification", subjects);
			startActivity(in);
		}
	}
}
