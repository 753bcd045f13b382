/*
 * Turns the subjects of one level into buttons. onCreate takes pid from the Intent, and
 * LoadAllSubjects uses it to fetch subject names in the background. Its onPostExecute then adds
 * one button per name, and each button opens Map with that subject and the same pid as Levelid.
 */
package com.miravex.aplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lists the subjects of the level that Levels chose; a subject opens its tutors on the map
public class Subjects2 extends ActionBarActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<String> subjects = new ArrayList<String>();
	/**
	 * Read from the Intent; a missing extra leaves it null, and JSONParser then sends an empty
	 * pid.
	 */
	String pid = "";

	private static final String url_subjects = "http://tutors.example/con2/subjects.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjects2);
		pid = getIntent().getStringExtra("pid");
		new LoadAllSubjects().execute();
	}

	class LoadAllSubjects extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Subjects2.this);
			pDialog.setMessage("Loading subjects. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", pid));
			JSONObject json = jParser.makeHttpRequest(url_subjects, "GET", params);
			try {
				// Any failure leaves the names read so far, possibly none; with none, no buttons
				// are added.
				JSONArray products = json.getJSONArray("product");
				for (int i = 0; i < products.length(); i++) {
					subjects.add(products.getJSONObject(i).getString("Name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout1);
			// The loop variable is final so that each listener keeps its own subject, while pid is
			// read from the field when the button is clicked.
			for (final String subject : subjects) {
				Button button = new Button(Subjects2.this);
				button.setText(subject);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent in = new Intent(getApplicationContext(), Map.class);
						in.putExtra("Name", subject);
						// Passes this screen's pid on as Levelid; the tests expect the Leaving
						// Cert path to carry Levelid 1 through to the notification request.
						in.putExtra("Levelid", pid);
						startActivity(in);
					}
				});
				layout.addView(button);
			}
		}
	}
}
