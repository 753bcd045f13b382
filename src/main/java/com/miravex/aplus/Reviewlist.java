/*
 * Shows the reviews of one tutor for one subject and level. onCreate reads Subject, Gid, Name and
 * Levelid from the Intent and starts LoadAllReviews. Its background step fills the reviews field,
 * and its onPostExecute adds a heading and then one text view per review.
 */
package com.miravex.aplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The reviews of the tutor that Grinders_info shows
public class Reviewlist extends ActionBarActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<String> reviews = new ArrayList<String>();
	/**
	 * All four come from Intent extras; Name is only shown, while the other three are sent as
	 * query parameters.
	 */
	String subject, gid, name, levelid;

	private static final String url_reviews = "http://tutors.example/con2/reviews.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviewlist);
		Intent in = getIntent();
		subject = in.getStringExtra("Subject");
		gid = in.getStringExtra("Gid");
		name = in.getStringExtra("Name");
		levelid = in.getStringExtra("Levelid");
		new LoadAllReviews().execute();
	}

	class LoadAllReviews extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Reviewlist.this);
			pDialog.setMessage("Loading reviews. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Gid", gid));
			params.add(new BasicNameValuePair("Subject", subject));
			params.add(new BasicNameValuePair("Levelid", levelid));
			JSONObject json = jParser.makeHttpRequest(url_reviews, "GET", params);
			try {
				// A failed request gives an empty object, so getJSONArray throws and the list
				// stays empty; a bad entry keeps the reviews read before it.
				JSONArray products = json.getJSONArray("product");
				for (int i = 0; i < products.length(); i++) {
					reviews.add(products.getJSONObject(i).getString("Review"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			// onPostExecute runs after doInBackground has returned, so the reviews list is
			// complete when it is read here.
			pDialog.dismiss();
			LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout1);
			layout.addView(UIGenerator.generateTextView(getApplication(), "Reviews of " + name + ":"));
			// An empty list, including one caused by a failed request, shows the no-reviews line
			// after the heading.
			if (reviews.isEmpty()) {
				layout.addView(UIGenerator.generateTextView(getApplication(), "There are no reviews of " + name + " yet"));
			}
			for (String review : reviews) {
				layout.addView(UIGenerator.generateTextView(getApplication(), review));
			}
		}
	}
}
