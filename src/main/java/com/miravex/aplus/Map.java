/*
 * Shows on a Google map the tutor records a server returns for one subject and level, and offers
 * to register a request to be told when one signs up nearby. onCreate starts NotificationCheck,
 * and LoadAllGrinders is started only from that task's onPostExecute, so alreadyAsked is known
 * before any offer is decided. LoadAllGrinders fills loc, names and grindersList off the UI
 * thread, then geocodes each location into a marker, moves the camera to a named place or the
 * device position, and calls distance to decide on an offer. An accepted offer leads through
 * askDistance to InsertSubject, which sends latit, longti and the entered radius.
 */
package com.miravex.aplus;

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
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marker titles are tutor names, and a tapped info window is matched back to its record in
 * grindersList by that name.
 */
public class Map extends ActionBarActivity {

	
	// Progress Dialog
    private ProgressDialog pDialog;
	
    
    
    /**
     * Geocoded coordinates of the place passed in as the Location extra, set by zoom.
     */
    Double lat1;
	Double long1;
	
	// Creating JSON Parser object
	AlertDialogManager alertt = new AlertDialogManager();
	JSONParser jParser = new JSONParser();
	/**
	 * One map per tutor record, keyed by the TAG_ constants and the literal keys Image, Contact,
	 * Price and Gender; the whole map is handed to the next activity.
	 */
	ArrayList<HashMap<String, String>> grindersList = new ArrayList<HashMap<String, String>>();
	/**
	 * Reused by the info window listener as a cursor while it searches grindersList; after the
	 * search it refers to one of the list's own entries.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * loc and names are parallel: entry i of each comes from the same tutor record, which
	 * onPostExecute relies on when geoLocate titles the marker for loc.get(i) with names.get(i).
	 */
	ArrayList<String> loc = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * Subject name from the Name extra; it is sent with every request and shown in dialog titles
	 * and toasts.
	 */
	String sname = "";
	/**
	 * Level code from the Levelid extra; showToast knows the values "0", "1" and "2".
	 */
	String levelid = "";
	/**
	 * User id read from the local DatabaseHandler, sent with the check and the notification
	 * request.
	 */
	String uid = "";
	// url to get all grinders list
	private static String url_all_grinders= "http://tutors.example/con2/grinders_list.php";
	
	/**
	 * Device position once known; offerNotification gives up while latit is null, and
	 * InsertSubject sends both values.
	 */
	Double latit;
	Double longti;
	LocationManager locationManager;
	/**
	 * Best last-known fix found by centerMapOnMyLocation, reused by distance when it is passed a
	 * zero latitude.
	 */
	Location location;
	
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key of the JSON array that holds the tutor records in the list response.
	 */
	private static final String TAG_GRINDERS = "grinder";
	private static final String TAG_LOCATION = "Location";
	private static final String TAG_NAME = "Name";
	private static final String TAG_EMAIL = "Email";
	private static final String TAG_ID = "Id";
	private static final String TAG_BIO = "Bio";
	private static final String TAG_DOB = "Dob";
	
	HashMap<String, String> markerLocation;
	/**
	 * Set when the list response has a success value other than 1, or when distance finds a tutor
	 * within 6 km; onPostExecute reads it before distance runs, so there a true value means the
	 * list response was not a success.
	 */
	boolean alert = false;
	
	
	private GoogleMap mMap;
	
	boolean done = false;
	/**
	 * Coordinates checked by distance and by the overlap test; each geocoded tutor adds two
	 * entries, its marker position from coordinateForMarker and then its raw geocoded point.
	 */
	ArrayList<double[]> locs = new ArrayList<double[]>();
	/**
	 * Place name from the Location extra; when non-empty the map zooms to it and no nearness check
	 * or offer follows.
	 */
	String locgrind = "";
	/**
	 * Radius typed in askDistance, sent as the Distance parameter.
	 */
	Double distance = 0.0;
	/**
	 * Success value of the check request; 1 suppresses every notification offer. It stays 0 if
	 * that response has no readable success field.
	 */
	int alreadyAsked = 0;
	JSONArray grinders = null;
	/**
	 * The extras and uid are read before NotificationCheck starts, because its request sends uid,
	 * sname and levelid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Intent intent = getIntent();
		sname = intent.getStringExtra(TAG_NAME);
		levelid = intent.getStringExtra("Levelid");
		locgrind = intent.getStringExtra(TAG_LOCATION);
		
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		HashMap<String, String> user = db.getUserDetails();
		uid = user.get("uid");
		new NotificationCheck().execute();
		
		
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setIcon(R.drawable.ic_launcher);
	    
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
			
		

			/*create click listener. This is called when the user clicks on marker.*/

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.d("", marker.getTitle());
				String name = marker.getTitle();
				// Linear search by marker title; with duplicate names the first matching record
				// wins, and if none matches map is left on the last record checked.
				for(int k=0; k < grindersList.size(); k++){
					map = grindersList.get(k);
					Log.d("yuzz", map.get(TAG_NAME));
					if(map.get(TAG_NAME).equals(name)){
						break;}
				}
				
				Log.d("ahhh", map.get(TAG_NAME));
				Intent in = new Intent(getApplicationContext(),Grinders_info.class);
				// Subject is written into the record held by grindersList itself, so that entry
				// keeps the key afterwards.
				map.put("Subject",sname);
				// sending grinder details to next activity
				in.putExtra("Map", map);
				in.putExtra("Levelid",levelid);
				in.putExtra("Edit", "no");
				// starting new activity
				startActivity(in);
			}
			});
 
		
		
		}
	 // Check if the GPS setting is currently enabled on the device.
	public boolean statusCheck()
    {
        // True when the GPS provider is enabled; onPostExecute uses it to choose between
        // last-known fixes and MyLocationListener.
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }
	
	/**
	 * Picks a last-known fix, stores it in latit and longti, and animates the camera there; with
	 * no fix from any provider the camera does not move and latit keeps its earlier value.
	 */
	private void centerMapOnMyLocation() {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		List<String> providers = locationManager.getProviders(true);

		for (String provider : providers) {
		    Location l = locationManager.getLastKnownLocation(provider);
		    if (l == null) {
		        continue;
		    }
		    // getAccuracy is a radius in metres, so a smaller value is the better fix; for example
		    // a 20 m fix replaces a 65 m one.
		    if (location == null || l.getAccuracy() < location.getAccuracy()) {
		        // keep the most accurate last known location
		        location = l;
		    }
		}
		
		// Last resort when no enabled provider had a fix: the best enabled provider for coarse
		// accuracy.
		if(location == null){
			Log.d("MOra", "aye");
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			String provider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(provider);
			Log.d("MOra", String.valueOf(location));

			Log.d("MOra", "aye");
		}
		
		
		
		if(location != null) {
			Log.d("MOra", "naw");
			latit = location.getLatitude();
			longti = location.getLongitude();
		// Two animations are issued on the same point, first at zoom 9 and then a camera position
		// at zoom 8.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
							location.getLongitude()), 9) );

	
		
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(location.getLatitude(),location.getLongitude())).zoom(8).build();
		
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		
	}
	
	/**
	 * Geocodes a place name and animates the camera to its first match, keeping the result in lat1
	 * and long1.
	 */
	private void zoom(String location){
		Log.d("Rogeloc", location);
		
		
		try{
			 Geocoder geocoder = new Geocoder(this);
			// Only one match is requested; an empty result makes get(0) throw, and the catch below
			// turns that into an early return with the camera left where it was.
			List<Address> addresses = geocoder.getFromLocationName(location, 1);
			Address address = addresses.get(0);
			lat1 = address.getLatitude();
			Log.d("lat1", Double.toString(lat1));

			long1 = address.getLongitude();
			Log.d("long1", Double.toString(long1));

			
	   		} catch (Exception e) {
	   		    e.printStackTrace(); // getFromLocation() may sometimes fail
	   		    return;
	   		}
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat1,
				long1), 11) );

	
		
		// Final camera position on the geocoded point, at zoom 20.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(lat1,long1)).zoom(20 /*viewarea*/).build();
		
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	
	/**
	 * Checks whether any point in locs lies within 6 km of the user and, if none does and
	 * alreadyAsked is not 1, calls offerNotification. A latitude of exactly 0.0 selects the stored
	 * or a coarse last-known fix; any other value is used together with longg.
	 */
	public void distance(Double latt, Double longg){
		Double lat1;
		Double long1;
		Double lat2;
		Double long2;
		// distanceBetween writes the metres into entry 0 and the bearings into entries 1 and 2, so
		// three slots are given.
		float distance[] = new float [3];
		
		// a zero latitude means the device's last known location is used
		if(latt == 0.0){
		
		// Falls back to a coarse best-provider fix when centerMapOnMyLocation found none.
		if(location == null && locationManager != null){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			String provider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(provider);
		}
		if(location == null){
			// no known position: nearness can't be told
			return;
		}
		for(int i = 0; i<locs.size(); i++){

				lat1 = locs.get(i)[0];
				Log.d("lat", Double.toString(lat1));

				long1 = locs.get(i)[1];
				Log.d("long", Double.toString(long1));
				
				lat2 = location.getLatitude();
				Log.d("lat2", Double.toString(lat2));

				long2 = location.getLongitude();
				Log.d("long2", Double.toString(long2));
			
			Location.distanceBetween(lat1, long1, lat2, long2, distance);
			
			Log.d("ae", Float.toString(distance[0]));
			Log.d("ae", Float.toString(distance[1]));
			Log.d("ae", Float.toString(distance[2]));

			// Metres over 1000 gives kilometres; for example 4500 m gives 4.5, under the 6 km
			// threshold, so alert is set and the loop stops.
			if(distance[0]/1000 < 6.00){
				Log.d("hannn","hah");
				alert = true;
				break;
			}
			
		}
		// An empty locs skips the loop, so with no geocoded tutors the offer is made unless
		// alreadyAsked is 1.
		if(alert == true || alreadyAsked == 1) {
		}
		else{
			// no tutor within range: offer a notification
			Log.d("hannn","haeh");
			offerNotification();

		}
		} //end of if statement
		else{
			// Same test as above, measured from the given coordinates instead of a stored fix.
			for(int i = 0; i<locs.size(); i++){

				lat1 = locs.get(i)[0];
				Log.d("lat", Double.toString(lat1));

				long1 = locs.get(i)[1];
				Log.d("long", Double.toString(long1));
				
				lat2 = latt;
				Log.d("lat2", Double.toString(lat2));

				long2 = longg;
				Log.d("long2", Double.toString(long2));
			
			Location.distanceBetween(lat1, long1, lat2, long2, distance);
			
			Log.d("ae", Float.toString(distance[0]));
			Log.d("ae", Float.toString(distance[1]));
			Log.d("ae", Float.toString(distance[2]));

			if(distance[0]/1000 < 6.00){
				Log.d("hannn","hah");
				alert = true;
				break;
			}
			
		}
		if(alert == true || alreadyAsked == 1) {
		}
		else{
			// no tutor within range: offer a notification
			Log.d("hannn","haeh");
			offerNotification();

		}
			
		} // end of else
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Geocodes one tutor's location, records it in locs and adds a marker titled with the name.
	 * Throws on a geocoder failure and, through get(0), on an empty result; onPostExecute catches
	 * both and moves on to the next tutor.
	 */
	public void geoLocate(String loc, String name) throws IOException{
		Geocoder gC = new Geocoder(this);
		
		List<Address> addy = gC.getFromLocationName(loc,1);
		Address ad = addy.get(0);
		double lat = ad.getLatitude();
		double lng = ad.getLongitude();
		
		Log.d("lat", Double.toString(lat));
		Log.d("lng", Double.toString(lng));
		
		double[] l = new double[2];
		l[0] = lat;
		l[1] = lng;
		// The offset position is computed before the raw point is added, so the overlap test only
		// sees points from earlier tutors.
		double[] position = coordinateForMarker(lat, lng);
		locs.add(l);
		
		Log.d("hii", Double.toString(position[0]));
		Log.d("hii", Double.toString(position[1]));

		// The title must equal the record's Name, since the info window listener finds the record
		// by it.
		mMap.addMarker(new MarkerOptions().position(new LatLng(position[0], position[1])).title(name));
		
	}
	
	// shifts the marker position until it no longer overlaps a known one
	private double[] coordinateForMarker(double latitude, double longitude){
		
	    // Tries offsets of 0.0005 degrees times i, first added to both coordinates and then, for i
	    // above 0, subtracted, taking the first point not already in locs. For example a second
	    // tutor at (53.0, -6.0) finds i = 0 taken and gets (53.0005, -5.9995). If all 101
	    // candidates are taken, the result is the last one tried, 0.025 below both coordinates.
	    // The chosen point is appended to locs.
	    double[] location = new double[2];

	    double COORDINATE_OFFSET =0.0005;
	    for(int i = 0; i <= 50; i+=1){

	        location[0] = latitude + COORDINATE_OFFSET * i;
	        location[1] = longitude + COORDINATE_OFFSET*i;
	        if(!mapAlreadyHasMarkerForLocation(location)){
	        	location[0] = latitude + COORDINATE_OFFSET * i;
	        	location[1] = longitude + COORDINATE_OFFSET*i;
	        	break;
	        }
	        if(i!=0){
		        location[0] = latitude - COORDINATE_OFFSET * i;
		        location[1] = longitude - COORDINATE_OFFSET*i;
		        if(!mapAlreadyHasMarkerForLocation(location)){
		        	location[0] = latitude - COORDINATE_OFFSET * i;
		        	location[1] = longitude - COORDINATE_OFFSET*i;
		        	break;
		        	
		        }
	        }
	    }
	    Log.d("Ian", "i"+location[0]);
	    Log.d("Ian", "i"+location[1]);

	    locs.add(location);
	    return location;
	}

	/**
	 * Exact double equality, so only points produced by the same arithmetic count as a match.
	 */
	private boolean mapAlreadyHasMarkerForLocation(double[] location){
		for(int i = 0; i < locs.size(); i++){
			if(locs.get(i)[0] == location[0] && locs.get(i)[1] == location[1]){
				Log.d("OAyyy", "oayy");

				return true;
			
			}
		
		}
		
		return false;
	}
	
	 /**
	  * Downloads the tutor records for sname and levelid, then places markers and positions the
	  * map.
	  */
	 class LoadAllGrinders extends AsyncTask<String, String, String> {

			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Each task stores its dialog in the shared pDialog and dismisses it in
				// onPostExecute; NotificationCheck's dialog is gone before this one is created,
				// since this task starts from its onPostExecute.
				pDialog = new ProgressDialog(Map.this);
				pDialog.setMessage("Loading tutors. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			
			/**
			 * Runs off the UI thread and only fills fields, which onPostExecute reads after it
			 * returns.
			 */
			protected String doInBackground(String... args) {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("name", sname));
				params.add(new BasicNameValuePair("Levelid", levelid));
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(url_all_grinders, "GET", params);

				// Check your log cat for JSON reponse
				Log.d("All grinds: ", json.toString());
				
				try {
					// Checking for SUCCESS TAG
					int success = json.getInt(TAG_SUCCESS);

					// Any other success value sets alert, which onPostExecute reads as no tutors
					// found.
					if (success == 1) {
						// grinder found
						// Getting Array of Grinders
						grinders = json.getJSONArray(TAG_GRINDERS);

						Log.d("Yeass: l ", Integer.toString(grinders.length()));
						// looping through all grinders
			
						for (int i = 0; i < grinders.length(); i++) {
							// getString throws when a key is missing; the catch below then ends
							// the loop, keeping the records already added and skipping the rest.
							JSONObject c = grinders.getJSONObject(i);

							// Storing each json item in variable
							String location = c.getString(TAG_LOCATION);
							String name = c.getString(TAG_NAME);
							String email = c.getString(TAG_EMAIL);
							String gid = c.getString(TAG_ID);
							String image = c.getString("Image");
							String bio = c.getString(TAG_BIO);
							String contact = c.getString("Contact");
							String dob = c.getString(TAG_DOB);
							String price = c.getString("Price");
							String gender = c.getString("Gender");
							
							Log.d("Yeass: l ", name);
							// loc and names are appended only after all ten reads succeed, so the
							// three lists stay in step.
							loc.add(location);
							names.add(name);
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_LOCATION, location);
							map.put(TAG_NAME, name);
							map.put(TAG_EMAIL, email);
							map.put(TAG_ID, gid);
							map.put("Image", image);
							map.put(TAG_BIO, bio);
							map.put("Contact", contact);
							map.put(TAG_DOB, dob);
							map.put("Price", price);
							map.put("Gender", gender);
							

							// adding HashList to ArrayList
							grindersList.add(map);
						}
						return null;
					} else{
						// no grinders found
						alert = true;
						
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
				// dismiss the dialog after getting all grinders
				pDialog.dismiss();
				
				// On the UI thread after the download: geocodes each tutor into a marker, then
				// moves the camera by the first case that applies (a place name from the extras,
				// an enabled GPS, or MyLocationListener's coordinates), and in the latter two
				// decides whether to offer a notification.
				for(int i=0; i <loc.size() ; i++){
					try {
	            		Log.d("fuch", loc.get(i));
						// A failure for one tutor is printed and that tutor gets no marker; the
						// others are still placed.
						geoLocate(loc.get(i),names.get(i));
						} catch(Exception e) {
							System.out.println("haye"+e);
						}
				}
				if(locgrind != null && !locgrind.equals("")){
					Log.d("ZOOOOMMMMMMM", "h");
					zoom(locgrind);
				}
				else if (statusCheck()) {
					centerMapOnMyLocation();
					// alert false leads to distance, which offers only if no point is within 6 km;
					// true, set by a non-success response, offers unless alreadyAsked is 1.
					if(alert == false){
						distance(0.0,0.0);
					}
					else{
						Log.d("dunno","shane");
						if(alreadyAsked == 1){
							// be quiet
						}
						else{
							offerNotification();
						}

					}
				}
				else{
					// The listener's latitude and longitude fields are read right after it is
					// built.
					MyLocationListener	myListener = new MyLocationListener(getApplicationContext());
					latit = myListener.latitude;
					longti = myListener.longitude;
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latit,
							longti), 13) );

				
					
					CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latit,longti)).zoom(8).build();
					
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					if(alert == false){
						// A latit of exactly 0.0 makes distance use a last-known fix instead of
						// these coordinates.
						distance(latit,longti);
					}
					else{
						Log.d("dunno","shane");
						if(alreadyAsked == 1){
							// be quiet
						}
						else{
						offerNotification();
						}

					}
				}

			}

		}
	 
	 
	 
	 /**
	  * The message is chosen by levelid on the UI thread, so this may be called from a background
	  * thread; a levelid outside "0" to "2" shows nothing.
	  */
	 public void showToast(){
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	if(levelid.equals("0")){
	            		Toast.makeText(getApplicationContext(), "Sorry, there are no Junior Cert "+sname+" Grinders "
	            				+ "signed up yet!", Toast.LENGTH_LONG).show();
	            		
	            	}else if(levelid.equals("1")){
	            		Toast.makeText(getApplicationContext(), "Sorry, there are no Leaving Cert "+sname+" Grinders "
	            				+ "signed up yet!", Toast.LENGTH_LONG).show();

	            	}else if(levelid.equals("2")){
	            		Toast.makeText(getApplicationContext(), "Sorry, there are no Third Level "+sname+" Grinders "
	            				+ "signed up yet!", Toast.LENGTH_LONG).show();

	            	}
	            }
	        });
	 }
	 
	/**
	 * Asks whether the user wants a notification; Ok leads to askDistance and No does nothing.
	 */
	public void offerNotification(){
		// latit is still null when no position has been stored, and InsertSubject needs it.
		if(latit == null){
			// no known position: no locality to be told about
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("No "+sname+" tutors signed up near you");
		alert.setMessage("Would you like to be notified upon a "+sname+" tutor signing up in your locality?");
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

	
			public void onClick(DialogInterface dialog, int which) {
				Log.d("fuck","red");
				askDistance();
				
					
				}
		});
			alert.setNegativeButton("No",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                });
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
		
	}
	/**
	 * Reads the radius and starts InsertSubject; text that does not parse as a number shows a
	 * toast and opens this dialog again, so the request is only sent with a parsed value.
	 */
	public void askDistance(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("No "+sname+" tutor signed up near you");
		alert.setMessage("Set the approximate radial distance in miles with which you would like to be notified about a tutor signing up:");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

	
			public void onClick(DialogInterface dialog, int which) {
				Log.d("fuck","red");
				String srt = input.getText().toString();
				Log.d("aye",srt);
				try {
					// parseDouble accepts forms such as "5" and "2.5" and trims surrounding
					// whitespace; an empty box fails here.
					distance = Double.parseDouble(srt);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "Enter the distance in miles as a number", Toast.LENGTH_LONG).show();
					askDistance();
					return;
				}

				new InsertSubject().execute();
					
				}
		});
			alert.setNegativeButton("No",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                });
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
		
	}
	
	/**
	 * Registers the notification request with the position and radius, and tells the user when it
	 * fails.
	 */
	class InsertSubject extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Map.this);
			pDialog.setMessage("Loading grinders. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Registers a notification request for this subject
		 * */
		protected String doInBackground(String... args) {

			String url_subnotification = "https://tutors.example/con2/subnotification.php";


			
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("Uid", uid));
				params.add(new BasicNameValuePair("Sname", sname));
				Log.d("sname", sname);
				params.add(new BasicNameValuePair("Levelid", levelid));
				params.add(new BasicNameValuePair("Latitude", Double.toString(latit)));
				Log.d("sname", Double.toString(latit));
				params.add(new BasicNameValuePair("Longtitude", Double.toString(longti)));
				Log.d("sname", Double.toString(longti));
				params.add(new BasicNameValuePair("Distance", distance.toString()));
				Log.d("sname", distance.toString());

				
				
				// sending data through http request
				JSONObject json = jParser.makeHttpRequest(url_subnotification, "GET", params);

				// check json success tag
				
				Log.d("GGGG: ", json.toString());
				try {
					// Returns the success value as text, or null when it cannot be read;
					// onPostExecute treats anything but "1", null included, as failure.
					return Integer.toString(json.getInt(TAG_SUCCESS));
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String success) {
			pDialog.dismiss();
			// "1".equals handles a null result without throwing.
			if(!"1".equals(success)){
				Toast.makeText(getApplicationContext(), "Sorry, the notification could not be set up", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Asks the server whether this user already requested notifications for the subject and level,
	 * then starts LoadAllGrinders.
	 */
	class NotificationCheck extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Map.this);
			pDialog.setMessage("Loading results. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			String url_check = "http://tutors.example/con2/check.php";

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("Uid", uid));
			params.add(new BasicNameValuePair("Sname", sname));
			params.add(new BasicNameValuePair("Levelid", levelid));
			

			JSONObject json = jParser.makeHttpRequest(url_check, "GET", params);

			// check your log for json response
			Log.d("All Products: ", json.toString());

			
			try {
				
				// Read by LoadAllGrinders.onPostExecute and by distance; only a value of 1 mutes
				// the offers.
				alreadyAsked = json.getInt(TAG_SUCCESS);
				Log.d("SUCCESFUL",Integer.toString(alreadyAsked));

				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			
			// Starting the list download here puts it after alreadyAsked has been set.
			new LoadAllGrinders().execute();
			
				
		}
	}
	
}
