/*
 * Shows one tutor's profile and then loads their subject results from the server. onCreate reads
 * the profile map from the "Map" intent extra and adds a text view for each field to a
 * LinearLayout. It saves several fields to the default SharedPreferences and starts
 * LoadAllDetails. That task parses server rows into productsList and degrees on a worker thread,
 * then calls createUI on the UI thread to append grouped results and buttons. Remove asks for
 * confirmation, then RemoveGrinder posts the local user's uid. Both tasks share pDialog, which
 * onPause clears.
 */
package com.miravex.aplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grinders_info extends ActionBarActivity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Filled only by LoadAllDetails.doInBackground, one map per server row with keys Id, Name,
	 * Level, Result and Sub, and read by createUI once the task has finished.
	 */
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Overwritten with each parsed row's Name, so after loading it holds the last row's name.
	 */
	String name = "";
	String gid = "";
	String subject = "";
	String levelid = "";
	String tutorName = "";
	/**
	 * Taken from the "Edit" extra, which must be present because equals is called on it unguarded.
	 * "yes" skips reading Subject; any value other than "no" makes onPostExecute add the Edit and
	 * Remove buttons.
	 */
	String edit = "";

	// url to get all grinder_info list
	private static String url_all_products = "http://tutors.example/con2/grinders_info.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key of the JSON array holding one object per result row in the server reply.
	 */
	private static final String TAG_PRODUCTS = "product";
	private static final String TAG_ID = "Id";
	private static final String TAG_NAME = "Name";

	// products JSONArray
	JSONArray subjects = null;

	/**
	 * Distinct Sub values in first-seen order; createUI makes one Third Level group per entry and
	 * skips headers for the literal string "null".
	 */
	private ArrayList<String> degrees = new ArrayList<String>();
	private Button Remove;
	private Button Edit;
	private Button Reviews;
	ImageView imgView;
	private LinearLayout layout;
	/**
	 * Static handle to the live activity; onDestroy clears it only if it still points at this
	 * instance, so a newer instance is not wiped.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grinders_info);
		layout = (LinearLayout) findViewById(R.id.LinearLayout11);

		Reviews = new Button(this);
		Edit = new Button(this);
		Remove = new Button(this);
		// This 100-pixel width applies only to Reviews and is replaced by a full-width layout in
		// onPostExecute.
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(
				100, ActionBar.LayoutParams.WRAP_CONTENT);
		Reviews.setLayoutParams(param);
		instance = this;

		Intent in = getIntent();
		// The map must be present, and Image, Gender, Contact, Email and Bio must be non-null,
		// since they are dereferenced without checks; only Dob and Price are null-checked.
		@SuppressWarnings("unchecked")
		HashMap<String, String> hashMap = (HashMap<String, String>) in
				.getSerializableExtra("Map");
		levelid = in.getStringExtra("Levelid");
		edit = in.getStringExtra("Edit");
		tutorName = hashMap.get("Name");
		gid = hashMap.get("Id");
		String image = hashMap.get("Image");
		String location = hashMap.get("Location");
		String email = hashMap.get("Email");
		String contact = hashMap.get("Contact");
		String bio = hashMap.get("Bio");
		String dob = hashMap.get("Dob");
		String price = hashMap.get("Price");
		String gender = hashMap.get("Gender");

		// Subject is read only when not editing, so Reviews passes an empty subject in edit mode.
		if (!edit.equals("yes")) {
			subject = hashMap.get("Subject");
		}

		// The Image value is Base64 text; it is decoded and forced to 300x300 pixels without
		// keeping the aspect ratio.
		if (!image.isEmpty()) {
			byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,
					0, decodedString.length);
			imgView = new ImageView(this);
			imgView.setImageBitmap(Bitmap.createScaledBitmap(decodedByte, 300,
					300, false));
			imgView.setLayoutParams(new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imgView.setVisibility(View.VISIBLE);
			layout.addView(imgView);
		}

		// Each section adds a label, then its value and a blank spacer only when the value is
		// non-empty, so empty fields leave just the label.
		TextView text = UIGenerator.generateTextView(getApplication(), tutorName);
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(), " ");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(), "Age:");
		layout.addView(text);

		if (dob != null && !dob.isEmpty()) {
			text = UIGenerator.generateTextView(getApplication(), dob);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		text = UIGenerator.generateTextView(getApplication(), "Gender:");
		layout.addView(text);

		if (!gender.equals("")) {
			text = UIGenerator.generateTextView(getApplication(), gender);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		text = UIGenerator.generateTextView(getApplication(), "Location:");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(), location);
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(), " ");
		layout.addView(text);

		text = UIGenerator
				.generateTextView(getApplication(), "Contact information:");
		layout.addView(text);

		if (!contact.equals("")) {
			text = UIGenerator.generateTextView(getApplication(), contact);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		if (!email.equals("")) {
			text = UIGenerator.generateTextView(getApplication(), email);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		text = UIGenerator.generateTextView(getApplication(),
				"Price per hour:");
		layout.addView(text);

		// A spacer is added in both branches, so the gap before the bio is kept even when no price
		// is given.
		if (price != null && !price.isEmpty()) {
			text = UIGenerator.generateTextView(getApplication(), price);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		} else {
			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		if (!bio.equals("")) {
			text = UIGenerator.generateTextView(getApplication(), bio);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);
		}

		// Runs asynchronously; its results are appended in onPostExecute, after every view added
		// here, so they always follow the profile fields.
		new LoadAllDetails().execute();

		// commit writes synchronously; gender and price are not stored.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("name", tutorName);
		editor.putString("dob", dob);
		editor.putString("email", email);
		editor.putString("location", location);
		editor.putString("bio", bio);
		editor.putString("contact", contact);
		editor.commit();

		// Opens the review list for this tutor, identified by gid, with the subject, name and
		// level id from the intent.
		Reviews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),
						Reviewlist.class);
				in.putExtra("Subject", subject);
				in.putExtra("Gid", gid);
				in.putExtra("Name", tutorName);
				in.putExtra("Levelid", levelid);
				startActivity(in);

			}
		});

		// Replaces this screen with Grinders in the same edit mode; finish removes this activity
		// from the back stack.
		Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Grinders.class);
				in.putExtra("Edit", edit);
				Log.d("EDIt", edit);
				startActivity(in);
				finish();
			}
		});

		Remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmRemove("Remove my tutor details:",
						"Are you sure you want to remove your tutor information? You can sign up again at anytime");

			}
		});
	}

	/**
	 * Adds three sections. The first two rescan the whole list, picking rows whose Level is "0"
	 * for Junior Cert and "1" for Leaving Cert and printing "Name: Result". For example, a row
	 * with Level "1", Name "Maths" and Result "A1" shows "Maths: A1" under Leaving Cert. Level
	 * must be non-null in every map.
	 */
	public void createUI(ArrayList<HashMap<String, String>> productsList) {

		TextView text = UIGenerator.generateTextView(getApplication(),"Results/Degree information for subjects "+tutorName+" teaches:");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(), " ");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(),
				"Junior Cert Results:");
		layout.addView(text);

		for (int i = 0; i < productsList.size(); i++) {
			HashMap<String, String> map = productsList.get(i);
			if (map.get("Level").equals("0")) {
				String name = map.get("Name");
				Log.d("aaa", name);
				String result = map.get("Result");
				String nameres = name + ": " + result;
				text = UIGenerator.generateTextView(getApplication(), nameres);
				layout.addView(text);
			}
		}

		text = UIGenerator.generateTextView(getApplication(), " ");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(),
				"Leaving Cert Results:");
		layout.addView(text);

		for (int i = 0; i < productsList.size(); i++) {
			HashMap<String, String> map = productsList.get(i);
			if (map.get("Level").equals("1")) {
				String name = map.get("Name");
				Log.d("aaa", name);
				String result = map.get("Result");
				String nameres = name + ": " + result;
				text = UIGenerator.generateTextView(getApplication(), nameres);
				layout.addView(text);
			}
		}

		text = UIGenerator.generateTextView(getApplication(), " ");
		layout.addView(text);

		text = UIGenerator.generateTextView(getApplication(),
				"Third Level Information:");
		layout.addView(text);

		// For each distinct Sub, lists the Name of every row with that Sub, whatever its level,
		// then prints the Result of the last matching row once. For example, rows (BSc, Maths,
		// 2.1) and (BSc, Physics, 1st) give "BSc:", "Maths", "Physics", a spacer, "1st" and a
		// spacer. For "null" only spacers and an empty result line appear.
		for (int k = 0; k < degrees.size(); k++) {

			String result = "";

			if (!degrees.get(k).equals("null")) {
				text = UIGenerator.generateTextView(getApplication(),degrees.get(k) + ":");
				layout.addView(text);
			}
			for (int p = 0; p < productsList.size(); p++) {
				HashMap<String, String> map = productsList.get(p);
				Log.d("REZZZ", result);
				if (map.get("Sub").equals(degrees.get(k))
						&& !degrees.get(k).equals("null")) {
					String name = map.get("Name");
					result = map.get("Result");
					text = UIGenerator.generateTextView(getApplication(), name);
					layout.addView(text);
				}
			}

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), result);
			layout.addView(text);

			text = UIGenerator.generateTextView(getApplication(), " ");
			layout.addView(text);

		}
	}

	/**
	 * Fetches the tutor's result rows by gid; the worker thread fills productsList and degrees,
	 * and the UI thread renders them afterwards.
	 */
	class LoadAllDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the screen stays blocked until onPostExecute or onPause dismisses
			// it.
			super.onPreExecute();
			pDialog = new ProgressDialog(Grinders_info.this);
			pDialog.setMessage("Loading products. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
			// The tutor id is sent as the "gid" GET parameter.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gid", gid));
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
					params);

			Log.d("All Products: ", json.toString());
			try {
				int success = json.getInt(TAG_SUCCESS);

				// Only success 1 is parsed; otherwise both lists stay empty and createUI shows
				// just headings. A JSONException mid-array keeps the rows parsed so far.
				if (success == 1) {
					// products found
					// Getting Array of Products
					subjects = json.getJSONArray(TAG_PRODUCTS);

					// looping through All Products
					for (int i = 0; i < subjects.length(); i++) {
						JSONObject c = subjects.getJSONObject(i);

						String id = c.getString("Id");
						name = c.getString("Name");
						String level = c.getString("Levelid");
						String result = c.getString("Result");
						String sub = c.getString("Sub");

						Log.d("NAME", name);
						Log.d("NAME", level);
						Log.d("NAME", result);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("Id", id);
						map.put("Name", name);
						Log.d("name", name);
						map.put("Level", level);
						Log.d("name", level);
						map.put("Result", result);
						Log.d("name", result);
						map.put("Sub", sub);

						// The contains check keeps degrees free of duplicates, so each Sub gets a
						// single group.
						if (!degrees.contains(sub)) {
							degrees.add(sub);
						}
						// adding HashList to ArrayList
						productsList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread, so the view additions here are permitted.
			createUI(productsList);

			// Any value other than "no", including "yes", adds Edit and Remove.
			if (!edit.equals("no")) {
				Edit.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				Edit.setText("Edit Profile Info");
				Edit.setId(1);

				layout.addView(Edit);

				Remove.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				Remove.setText("Remove tutor info");
				Remove.setId(3);

				layout.addView(Remove);
			}

			Reviews.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Reviews.setText("Read reviews");
			Reviews.setId(1);

			layout.addView(Reviews);

			// pDialog may already be null if onPause ran while loading.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Converts newHeight from density-independent units to pixels and scales the width to keep the
	 * aspect ratio. With density 2 and newHeight 100, h is 200; a 400x300 photo gives w =
	 * (int)(80000 / 300.0) = 266.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight,
			Context context) {

		final float densityMultiplier = context.getResources()
				.getDisplayMetrics().density;

		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

		photo = Bitmap.createScaledBitmap(photo, w, h, true);

		return photo;
	}

	/**
	 * Inflates this screen's action bar menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grinders_info, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only "Ok" starts RemoveGrinder; "No" just closes the dialog.
	 */
	private void confirmRemove(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new RemoveGrinder().execute();
				return;
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Removes the signed-in user's tutor record on the server and, on success, returns to Mainn.
	 */
	class RemoveGrinder extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Grinders_info.this);
			pDialog.setMessage("Loading products. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * removing the current user's tutor info on the server
		 * */
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The uid comes from the user details in the local DatabaseHandler, not from this
			// tutor's gid, and is posted as "Uid".
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());

			HashMap<String, String> user = db.getUserDetails();

			String uid = user.get("uid");

			params.add(new BasicNameValuePair("Uid", uid));
			JSONObject json = jParser.makeHttpRequest(
					"http://tutors.example/con2/removegrinder.php", "POST", params);

			Log.d("All Products: ", json.toString());
			try {
				// Returns the success code as text; a JSONException returns null, which
				// onPostExecute treats as failure.
				int success = json.getInt(TAG_SUCCESS);

				return Integer.toString(success);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String success) {

			// Any result other than "1", null included, shows a toast and keeps the user on this
			// screen.
			if (!"1".equals(success)) {
				Toast.makeText(getApplicationContext(), "Your tutor information could not be removed. Please try again", Toast.LENGTH_LONG).show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				return;
			}
			// CLEAR_TOP removes activities above an existing Mainn in the back stack, so this
			// profile cannot be reached with Back.
			Intent i = new Intent(getApplicationContext(), Mainn.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			// onPause may already have cleared the dialog
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}
	
	/**
	 * Drops the static reference so the destroyed activity is not held by it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Nulling pDialog makes the null checks in both onPostExecute methods skip a dialog that was
	 * already dismissed here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = null;
	}
}
