/*
 * Builds a form from the comma-separated subject lists in the launching intent. Each third-level
 * subject gets a free-text field and a button that opens a multi-choice dialog of names taken from
 * the passed list. Each junior and leaving subject gets its own field. On Submit the field texts
 * are joined with commas, and SaveGrinderDetails posts them with the tutor map to a server. The
 * server replies with recipients, and each one passes through distance and notificationTest before
 * a message request is sent for it. findLocation and geoLocate run in onCreate first because
 * distance later reads location, glat and glong.
 */
package com.miravex.aplus;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qualifications extends ActionBarActivity {

	/**
	 * juniorResults, leav and thir hold the comma-joined field texts; the Submit handler resets
	 * and rebuilds them on every click.
	 */
	String juniorResults="";
	String leav="";
	String thir="";
	String  junior="";
	String leaving="";
	String gid="";
	String third="";
	/**
	 * Comma-separated names chosen in the dialogs, built with a leading comma, so choosing A then
	 * B gives ",A,B"; it starts empty.
	 */
	String thirdsub="";
	String editt="";
	LocationManager locationManager;
	Location location;
	/**
	 * Boxed so that null can mean geocoding did not succeed; distance returns false while glat is
	 * null.
	 */
	Double glat;
	Double glong;
	double grindlat;
	double grindlong;
	String[] subject;
	String[] subject1;
	String[] subject2;
	/**
	 * Shared request list that doInBackground clears and refills on every save.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	HashMap<String, String> grinderinfo = new HashMap<String, String>();
	JSONParser jsonParser = new JSONParser();
	JSONArray subjects = null;
	private ProgressDialog pDialog;

	private static final String url_update_grinders = "https://www.tutors.example/con2/resultinsert2.php";
	/**
	 * Each field list is parallel to its subject array, so edit2.get(i) belongs to subject[i], and
	 * Submit reads the fields by that index.
	 */
	ArrayList<EditText> edit = new ArrayList<EditText>();
	ArrayList<TextView> text = new ArrayList<TextView>(); 
	ArrayList<EditText> edit1 = new ArrayList<EditText>();
	ArrayList<TextView> text1 = new ArrayList<TextView>(); 
	ArrayList<EditText> edit2 = new ArrayList<EditText>();
	ArrayList<TextView> text2 = new ArrayList<TextView>(); 

	/**
	 * Only the dialog's "No" button writes this, and confirmEdit returns it before the dialog is
	 * answered because show does not block.
	 */
	boolean alertt=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualifications);
		Intent intent=getIntent();
		// Third, Junior and Leaving are used with equals and split without null checks, so the
		// launching intent must supply them.
		gid=intent.getStringExtra("Gid");
		junior=intent.getStringExtra("Junior");
		leaving=intent.getStringExtra("Leaving");
		editt=intent.getStringExtra("Edit");
		// Each map in this list is expected to carry "Sub" and "Name"; it is filtered per
		// third-level subject below.
		ArrayList<HashMap<String, String>> grindersList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("List");
		grinderinfo = (HashMap<String, String>) intent.getSerializableExtra("Map");
		Log.d("leavin", leaving);
		third=intent.getStringExtra("Third");
		Log.d("leavin", third);
		LinearLayout layout=(LinearLayout)findViewById(R.id.LinearLayout1);
		// Runs before geoLocate so both location fields are filled before any save can call
		// distance.
		findLocation();

		// A geocoder error, or an empty result that makes list.get(0) throw, is caught here, which
		// leaves glat null and makes distance reject every recipient.
		try {
			geoLocate(grinderinfo.get("Location"),"aye");
		} catch (Exception e) {
			System.out.println(e);
		}    

			// Both "" and "," mean no subjects; "Maths,Physics" splits into two entries, each
			// getting a label, a field and a button.
			if(!(third.equals("")) &&  !(third.equals(","))){
				subject=third.split(",");
				for (int i=0; i<subject.length; i++) { 					
					int k = 0;
					// The checked-state array handed to the dialog; k advances once per matched
					// name so selected[k] lines up with ThirdLevel[k].
					final boolean[] selected = new boolean[50];
					final ArrayList<String> charseq= new ArrayList<String>();  
					TextView label = UIGenerator.generateTextView(getApplication(),"Enter "+subject[i]+" Degree Information (Stage at, where studied, GPA, etc)");
					text2.add(label);
					layout.addView(label);
					EditText eText = UIGenerator.generateEditText(getApplication(), false, false, subject[i], "",false);
					edit2.add(eText);
					layout.addView(eText);					
					// Keeps, in list order, the names whose Sub equals this subject.
					for (int j=0; j<grindersList.size(); j++) { 						
						if(grindersList.get(j).get("Sub").equals(subject[i])){
							charseq.add (grindersList.get(j).get("Name"));
							Log.d("QQ", grindersList.get(j).get("Name"));
							selected[k] = false;
							k++;
						}
					}					
					// setMultiChoiceItems needs an array, so the collected names are copied into
					// one.
					final CharSequence[] ThirdLevel = new CharSequence[charseq.size()];
					for(int p=0; p<charseq.size(); p++)
						ThirdLevel[p]=charseq.get(p);								
					final Button but=new Button(this);
					but.setText(subject[i]);
					but.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));	
					layout.addView(but);
					but.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {		

							// Pre-check the entries already chosen
							for(int i=0; i<ThirdLevel.length; i++){									
								// Appending a comma and wrapping the name in commas matches whole
								// entries only: ",A,B" becomes ",A,B,", which contains ",B," but
								// not ",Bx,".
								if((thirdsub+",").contains(","+ThirdLevel[i]+","))	
								{
									selected[i]=true;
								}
								else
									selected[i]=false;								
							}
							// Created fresh on every open, so indexes from an earlier dialog never
							// carry over.
							final ArrayList<Integer> mSelectedItems2 = new ArrayList<Integer>();  	
							AlertDialog.Builder builder2 = new AlertDialog.Builder(Qualifications.this);
							// The dialog writes each tick into the selected array it was given,
							// and the Ok handler reads that array directly.
							builder2.setTitle("Choose subjects")
							.setMultiChoiceItems(ThirdLevel, selected, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									// This listener only removes indexes; checked indexes are
									// collected by the Ok handler from selected.
									if (!isChecked && mSelectedItems2.contains(which)) {
										mSelectedItems2.remove(Integer.valueOf(which));
									}									
								}
							})
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {	

									// Walks all 50 slots, collecting checked indexes and removing
									// unchecked names; with ",A,B" and B unchecked, ",A,B,"
									// becomes ",A," and then ",A" once the trailing comma is cut.
									for(int i=0; i<selected.length; i++){	
										if(selected[i]==true)	{
										mSelectedItems2.add(i);
										Log.d("CUnt", Integer.toString(i));}
										else if(i<ThirdLevel.length){
											thirdsub=(thirdsub+",").replace(","+ThirdLevel[i]+",", ",");
											thirdsub=thirdsub.substring(0, thirdsub.length()-1);}
									}	
									// Adds the checked names that are not yet in thirdsub, so
									// re-confirming a choice never duplicates it.
									thirdsub=appendChosen(mSelectedItems2,ThirdLevel,thirdsub);
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								// Cancel leaves thirdsub as it was; the next open rebuilds
								// selected from thirdsub, dropping any ticks made here.
								@Override
								public void onClick(DialogInterface dialog, int id) {  								  
								}
							});
							builder2.show();
						}
					});

				}
			}

			// Adds one header, then a label and a field per junior subject, in the same order as
			// subject1.
			if(!(junior.equals("")) &&  !(junior.equals(","))){
				subject1=junior.split(",");
				TextView jc = UIGenerator.generateTextView(getApplication(),"Enter Junior Cert Results/Comments");
				text.add(jc);
				layout.addView(jc);
			for (int i=0; i<subject1.length; i++) { 
				TextView label = UIGenerator.generateTextView(getApplication(),subject1[i]);
				text.add(label);
				layout.addView(label);
				EditText eText = UIGenerator.generateEditText(getApplication(), false, false, subject1[i], "",false);
				edit.add(eText);
				layout.addView(eText);
			}
			}

			// Same layout for the leaving subjects, with fields kept in edit1 in subject2 order.
			if(!(leaving.equals("")) && !(leaving.equals(","))){
				subject2=leaving.split(",");
					TextView lc = UIGenerator.generateTextView(getApplication(),"Enter Leaving Cert Results/Comments");
					text1.add(lc);
					layout.addView(lc);
			for (int i=0; i<subject2.length; i++) {
				TextView label = UIGenerator.generateTextView(getApplication(),subject2[i]);
				text1.add(label);
				layout.addView(label);
				EditText eText = UIGenerator.generateEditText(getApplication(), false, false, subject2[i], "",false);
				edit1.add(eText);			
				layout.addView(eText);
			}
			}
			Log.d("ae", leav);
			Log.d("XXX", gid);
			Button bt=new Button(this);
			bt.setText("Submit");
			bt.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));	
			layout.addView(bt);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting first stops repeated clicks from piling text onto the previous
					// values.
					juniorResults=""; leav=""; thir="";
					if(!(third.equals("")) &&  !(third.equals(","))){
						// Each field adds a comma plus its text and substring(1) drops the first
						// comma, so fields "x" and "y" give "x,y".
						for (int i=0; i<subject.length; i++)
							thir=thir+","+edit2.get(i).getText().toString();	
						thir=thir.substring(1);
					}
					if(!(junior.equals("")) &&  !(junior.equals(","))){						
						for (int i=0; i<subject1.length; i++)
							juniorResults=juniorResults+","+edit.get(i).getText().toString();		
						juniorResults=juniorResults.substring(1);
					}
					if(!(leaving.equals("")) &&  !(leaving.equals(","))){
						for (int i=0; i<subject2.length; i++)
							leav=leav+","+edit1.get(i).getText().toString();
						leav=leav.substring(1);		
					}
					// Saving needs at least one chosen third-level name or any junior or leaving
					// subject; third-level subjects with no chosen names do not count.
					if((!(thirdsub.equals("")) && !(thirdsub.equals(","))) || (!(leaving.equals("")) && !(leaving.equals(","))) || (!(junior.equals("")) && !(junior.equals(",")))){
						// In edit mode the save waits for the confirmation dialog; otherwise it
						// starts at once.
						if("yes".equals(editt))
							confirmEdit("Edit Tutor Information:","Are you sure you want to edit tutor information?");
						else
							new SaveGrinderDetails().execute();
					}
					else
					{
						showToast2();
					}
				}
			});		
		}

	/**
	 * Posts the toast through runOnUiThread, so it can be called from any thread.
	 */
	public void showToast2(){
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), "You must enter a subject", Toast.LENGTH_LONG).show();
			}
		});		
	}

	/**
	 * Appends each chosen name not already present as a whole entry; list ",A" with indexes [0,1]
	 * over names [A,B] returns ",A,B".
	 */
	public String appendChosen(ArrayList<Integer> chosenIndexes, CharSequence[] names, String list) {
		for(int i=0; i<chosenIndexes.size(); i++){	
			if(!((list+",").contains(","+names[chosenIndexes.get(i)]+","))){	
			list=list+ ","+names[chosenIndexes.get(i)];
			Log.d("fuckkk", list);}
		}
		return list;
	}

	/**
	 * Shows the confirmation, and its Ok button starts SaveGrinderDetails; the returned flag
	 * reflects no answer because show returns at once.
	 */
	private boolean confirmEdit(String title, String message){
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {  
				new SaveGrinderDetails().execute();
			} });
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				alertt=false;
			} });
		alert.setIcon(R.drawable.ic_launcher);

		alert.show();
		return alertt;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qualifications, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Success message, posted to the UI thread like showToast2.
	 */
	public void showToast(){
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), "Your tutor information has been succesfully entered!", Toast.LENGTH_LONG).show();
			}
		});		
	}

	/**
	 * Starts from the GPS fix and keeps whichever enabled provider's last known fix has the
	 * smaller accuracy radius, which is the more precise one.
	 */
	private void findLocation(){
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Start from GPS, then keep the most accurate last known location of any enabled provider
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (location == null || l.getAccuracy() < location.getAccuracy()) {
				location = l;
			}
		}
		if (location != null) {
			Log.d("LAT", Double.toString(location.getLatitude()));
			Log.d("LONG", Double.toString(location.getLongitude()));
		} else {
			Log.d("MOra", "aye");
			// With no fix anywhere, asks for the best enabled coarse provider; location stays null
			// if that provider has no fix either.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

			String provider = locationManager.getBestProvider(criteria, true);

			if (provider != null)
				location = locationManager.getLastKnownLocation(provider);
			Log.d("MOra",String.valueOf(location));
			Log.d("MOra", "aye");
		}       

	}

	/**
	 * Stores the coordinates of the first geocoder match for place; geocoder I/O errors propagate
	 * to the caller.
	 */
	public void geoLocate(String place, String name) throws IOException{
		Geocoder gc = new Geocoder(this);
		List<Address> list = gc.getFromLocationName(place, 1);
		Address add = list.get(0);
		glat=add.getLatitude();
		glong=add.getLongitude();
		Log.d("lat", Double.toString(glat));
	}


	/**
	 * Each test passes when the recipient's preference is null, empty or "null", or when the
	 * tutor's value fits it, and the result is true only if all four pass.
	 */
	public boolean notificationTest(String gender, String agemax, String agemin, String price){	
		boolean genderFits=false;
		boolean priceFits=false;
		boolean ageMaxFits=false;
		boolean ageMinFits=false;	
		Log.d("AGe", String.valueOf(grinderinfo.get("Dob")));
		Log.d("AGee", agemax);
		Log.d("FUCKYOU", String.valueOf(grinderinfo.get("Price")));
		Log.d("FUCKYOU", price);
		// The null check comes first, so the later isEmpty and equals calls run only on a non-null
		// gender; "Any" accepts every tutor.
		if((gender!= null && !(gender.isEmpty())&& gender.equals(grinderinfo.get("Gender"))) || gender == null || (gender.isEmpty())|| gender.equals("Any") || (gender.equals("null"))) {
			genderFits=true;
			Log.d("GENDER1", "OAY");
		}
		
		// A tutor with no price passes; otherwise the tutor's price must not exceed the
		// recipient's price, so 20 against 15 fails.
		if( (grinderinfo.get("Price")!= null && !(grinderinfo.get("Price").isEmpty()))) {
			if( (price==null || price.equals("null")) || (price.isEmpty())){
				priceFits=true;
				Log.d("guig2", "guig2");
			}
			else if(price!= null && !(price.isEmpty()) && Integer.parseInt(grinderinfo.get("Price")) <= Integer.parseInt(price)){
				priceFits=true;
				Log.d("GENDER2", "OAY");
			}
				
			
		}		
		else{
			priceFits=true;
			Log.d("guig", "guig");
			}
		
		// The tutor's Dob is parsed as an integer and must not exceed AgeMax; Dob "30" passes
		// AgeMax "40".
		if((grinderinfo.get("Dob")!= null && !(grinderinfo.get("Dob").isEmpty()))) {
			if((agemax == null || (agemax.isEmpty())|| (agemax.equals("null")))  ) {
				ageMaxFits=true;
				Log.d("guig3", "guig3");
			}
			else if(agemax != null && !(agemax.isEmpty()) && Integer.parseInt(grinderinfo.get("Dob")) <= Integer.parseInt(agemax)) {
				ageMaxFits=true;
				Log.d("GENDER3", "OAY");
			}
		}			
		else{
			ageMaxFits=true;}
		
		// The same Dob must be at least AgeMin; "30" passes AgeMin "25" but fails AgeMin "35".
		if((grinderinfo.get("Dob")!= null && !(grinderinfo.get("Dob").isEmpty()))) {
			if(agemin == null || (agemin.isEmpty())|| (agemin.equals("null"))) {
				ageMinFits=true;
				Log.d("guig4", "guig4");
			}
			else if(agemin != null && !(agemin.isEmpty()) && Integer.parseInt(grinderinfo.get("Dob")) >= Integer.parseInt(agemin)) {
				ageMinFits=true;
				Log.d("GENDER4", "OAY");
			}
		}			
		else{
			ageMinFits=true;}

		if (genderFits && priceFits && ageMaxFits && ageMinFits)
			return true;
		return false;
	}

	/**
	 * Compares the recipient's lat/longt with the tutor's geocoded glat/glong; the device fix only
	 * updates grindlat and grindlong.
	 */
	public boolean distance(LocationManager locationManager, Location location, Double lat, Double longt, Double distance){
		float[] results = new float[3];
		if(glat==null)
			return false; // the tutor's location was not found
		// The device fix is re-fetched with medium accuracy when the passed location is null.
		if(location==null){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
			String provider = locationManager.getBestProvider(criteria, true);

			if (provider != null)
				location = locationManager.getLastKnownLocation(provider);	
		}
		if (location != null) {
			grindlat = location.getLatitude();
			grindlong = location.getLongitude();	
		}
		Log.d("ae", Double.toString(lat));
		Log.d("ae", Double.toString(longt));
		Log.d("ahh", Double.toString(glat));
		Log.d("ahh", Double.toString(glong));
		// results[0] gets the distance in metres between the two points.
		Location.distanceBetween(lat, longt, glat, glong, results);
		Log.d("ae", Float.toString(results[0]));
		Log.d("ae", Float.toString(results[1]));
		Log.d("ae", Float.toString(results[2]));
		// results[0] is in metres, distance in kilometres
		if((results[0]/1000) <distance)
			return true;
		else
			return false;
	}

	/**
	 * onPreExecute shows the progress dialog, doInBackground posts and notifies off the UI thread,
	 * and onPostExecute routes on the returned success string.
	 */
	class SaveGrinderDetails extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			pDialog = new ProgressDialog(Qualifications.this);
			pDialog.setMessage("Saving details ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();}			

		@Override
		protected String doInBackground(String... args) {
			Log.d("OOO", leav);
			Log.d("OOO", juniorResults);
			// Clearing first keeps a second save from sending the previous request's pairs again.
			params.clear();
			params.add(new BasicNameValuePair("Junior",junior));
			params.add(new BasicNameValuePair("Results",juniorResults));
			params.add(new BasicNameValuePair("Leaving",leaving));
			params.add(new BasicNameValuePair("Third",thirdsub));
			Log.d("hjaaa", thirdsub);
			params.add(new BasicNameValuePair("leav",leav));
			params.add(new BasicNameValuePair("thir",thir));
			Log.d("hjaaa", thir);
			params.add(new BasicNameValuePair("third",third));
			Log.d("hjaaa", third);
			// Edit is sent only when the launching intent supplied it.
			if (editt != null){
				params.add(new BasicNameValuePair("Edit",editt));
				Log.d("fuckyou", editt);			
			}
			params.add(new BasicNameValuePair("Name",grinderinfo.get("Name")));
			Log.d("hja", grinderinfo.get("Name"));
			params.add(new BasicNameValuePair("Bio",grinderinfo.get("Bio")));
			params.add(new BasicNameValuePair("Location",grinderinfo.get("Location")));		
			params.add(new BasicNameValuePair("Dob",grinderinfo.get("Dob")));
			params.add(new BasicNameValuePair("Contact",grinderinfo.get("Contact")));
			params.add(new BasicNameValuePair("Email",grinderinfo.get("Email")));
			params.add(new BasicNameValuePair("Uid",grinderinfo.get("Uid")));
			params.add(new BasicNameValuePair("image",grinderinfo.get("Image")));	
			params.add(new BasicNameValuePair("Price",grinderinfo.get("Price")));	
			params.add(new BasicNameValuePair("Gender",grinderinfo.get("Gender")));
			// The reply is expected to hold "success", plus a "product" array of recipients when
			// success is 1.
			JSONObject json = jsonParser.makeHttpRequest(url_update_grinders, "POST", params);	
			try {
				// Only success 1 processes recipients; any other value is returned as text, and a
				// JSONException returns null, which onPostExecute treats as failure.
				int success = json.getInt("success");
				if (success == 1) {
					subjects = json.getJSONArray("product");					
					for (int i = 0; i < subjects.length(); i++) {						
						JSONObject c = subjects.getJSONObject(i);	
						String uid = c.getString("Uid");
						String regid = c.getString("regid");
						String sid = c.getString("hi");
						String lat= c.getString("Lat");
						String longt= c.getString("Long");
						String levelid = c.getString("Levelid");
						String sname = c.getString("Sname");
						String distance = c.getString("Distance");
						String gender = c.getString("Gender");
						String agemin = c.getString("AgeMin");	
						String agemax = c.getString("AgeMax");
						String price= c.getString("Price");
						Log.d("NAME", uid);
						Log.d("NAME", regid);
						Log.d("NAME", sid);
						Log.d("Name", lat);
						Log.d("Name", longt);
						Log.d("Sname", sname);
						Log.d("Sname", gender);
						Log.d("Sname", agemin);
						Log.d("Sname", agemax);
						Log.d("Sname", price);
						String message;
						// Levelid "0" is junior, "1" is leaving, and any other value is third
						// level.
						if(levelid.equals("0")){					
							message="A new Junior Cert "+sname+" tutor has signed up in "+ grinderinfo.get("Location") +"!";}
						else if(levelid.equals("1")){						
							message="A new Leaving Cert "+sname+" tutor has signed up in "+grinderinfo.get("Location")+"!";}
						else{
							message="A new Third Level "+sname+" tutor has signed up in "+grinderinfo.get("Location")+"!";}							
						// A message is sent only when the recipient is within its Distance and
						// notificationTest accepts its gender, age and price preferences.
						if(distance(locationManager, location, Double.parseDouble(lat), Double.parseDouble(longt), Double.parseDouble(distance))){
							if(notificationTest(gender, agemax, agemin, price)) {
								Log.d("Sent aye","aye");
								List<NameValuePair> params2 = new ArrayList<NameValuePair>();
								params2.add(new BasicNameValuePair("regId",regid));
								params2.add(new BasicNameValuePair("message", message));
								// One GET per accepted recipient, carrying its regId and the
								// message.
								jsonParser.makeHttpRequest("http://tutors.example/gcm/send_message.php",	"GET", params2);}}
						// finish is requested on every iteration, but the loop keeps running and
						// onPostExecute still follows.
						finish();
					}
				}
				return Integer.toString(success);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String success) {
			// Any result other than "1", including null, dismisses the progress dialog and keeps
			// the user on the form.
			if (!"1".equals(success)) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Your tutor information could not be saved. Please try again", Toast.LENGTH_LONG).show();
				return;
			}
			// On success opens Mainn and closes this screen and the earlier ones through their
			// static instance fields; Grinders.instance is expected to be set here.
			Intent intent=new Intent(getApplicationContext(), Mainn.class);
			startActivity(intent);  
			Qualifications.this.finish();
			if (Grinders_info.instance != null)
				Grinders_info.instance.finish();
			Grinders.instance.finish();
			showToast();	
			// The progress dialog is dismissed last, only if it still exists and is showing.
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}
	}
}
