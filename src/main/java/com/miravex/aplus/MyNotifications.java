/*
 * Lets the signed-in user choose which subjects they want to be notified about, across Junior
 * Cert, Leaving Cert and a fixed list of degree areas. It saves that choice to a web backend
 * together with the user's location and a radius. onCreate reads the user id from the local
 * DatabaseHandler, takes the best last known location, starts the Notifications task that loads
 * the saved choices, and builds one button per category plus a submit button. The choices live in
 * three comma-terminated strings (jun, leav, notification) plus moduleDegrees; Notifications fills
 * them, the subject dialogs edit them, and the Update task posts them. Saving goes through
 * askDistance, reached from the submit button or from the back-press prompt, and then returns to
 * Mainn.
 */
package com.miravex.aplus;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotifications extends ActionBarActivity {
	
AlertDialogManager alertt = new AlertDialogManager();
	
	/**
	 * Shared by both tasks for their HTTP requests.
	 */
	JSONParser jParser = new JSONParser();
	
	ArrayList<HashMap<String, String>> grindersList = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map = new HashMap<String, String>();
	ArrayList<String> loc = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	
	/**
	 * Latitude and longitude of the chosen last known fix. They stay null when findLocation finds
	 * none, and askDistance will not start Update in that case.
	 */
	Double latit;
    Double longti;
   	/**
   	 * Radius in miles typed in askDistance, sent as the Distance parameter.
   	 */
   	double distance;
   	private Button button;
   	
   	private LinearLayout layout;
	//************************* My Location
	LocationManager locationManager;
	Location location;
	
	/**
	 * Name and level id of the most recently parsed row in the Notifications task; each row
	 * overwrites them.
	 */
	String sname = "";
	String levelid = "";
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new non-cancellable dialog, and
	 * that task's onPostExecute dismisses it.
	 */
	private ProgressDialog pDialog;
	/**
	 * User id read from the local DatabaseHandler in onCreate and sent as the Uid parameter by
	 * both tasks.
	 */
	String uid = "";
	boolean alert = true;
	
	// url to get all grinders list
	private static String url_all_grinders = "http://backend.example/con2/grinders_list.php";

	// ALL JSON node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_GRINDERS = "grinder";
	private static final String TAG_ID = "Id";
	private static final String TAG_NAME = "Name";
	private static final String TAG_BIO = "Bio";
	private static final String TAG_LOCATION = "Location";
	private static final String TAG_EMAIL = "Email";
	private static final String TAG_DOB = "Dob";
	
	ArrayList<double[]> locs = new ArrayList<double[]>();
	ArrayList<TextView> texts = new ArrayList<TextView>();

	/**
	 * Check flags for the jc, lc and per-degree dialogs. The dialog writes each toggle into the
	 * array it was given, and each array has 50 slots, more than any list here, so only the first
	 * length entries are used.
	 */
	boolean[] selected = new boolean[50];
	boolean[] selected1 = new boolean[50];
	boolean[] selected2 = new boolean[50];
	/**
	 * Holds one degree name per chosen degree-area subject, so a degree appears once for each of
	 * its selected subjects. Update joins it into the Degree parameter.
	 */
	final ArrayList<String> moduleDegrees = new ArrayList<String>();

    // Notifications JSONArray
    JSONArray notifications = null;
	/**
	 * Chosen names, each followed by a comma, e.g. "Maths,Physics,". notification holds
	 * degree-area subjects, jun Junior Cert ones and leav Leaving Cert ones. Lookups wrap a list
	 * as ","+list, so ",Maths," matches only the whole name and never a longer name containing it.
	 */
	String notification = "";
	String jun = "";
	String leav = "";
	String sub = "";
	/**
	 * Degree areas, one button each. A button's label is also the Sub value used to filter the
	 * intent's subjects and the value stored in moduleDegrees.
	 */
	CharSequence[] degrees = 
	{ "Mechanical Engineering", "Electronic/Electrical Engineering",
			"Chemical Engineering", "Civil Engineering", "Computer Science",
			"History", "Social Science", "Commerce", "Law", "Nursing",
			"Medicine", "Pharmacy", "English", "Politics" };
	
	private Button junior;
	private Button leaving;
    private Button submit;
	
	ArrayList<HashMap<String, String>> subss = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per saved row (Sname, Levelid, Sub), filled by Notifications and listed by
	 * generateUI.
	 */
	ArrayList<HashMap<String, String>> subnotis = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Fixed Junior Cert and Leaving Cert subject names shown in their dialogs. lc lists Latin
	 * twice; appendChosen's membership test keeps it from being stored twice.
	 */
	CharSequence[] jc = { "Mathematics", "Science", "Arts Craft & Design", "Music", "Business Studies", "Classical Studies", "Home Economics", "Ancient Greek", "Technical Graphics", "French", "History", "Italian", "Spanish", "English", "Geography", "Latin", "Materials Technology Wood", "Technology", "Metalwork", "Typewriting", "C.S.P.E", "Physics" };
	CharSequence[] lc = { "Mathematics", "Applied Maths", "Biology", "Chemistry", "Physics", "Geography", "English", "Irish", "Economics", "Business Studies", "Music", "Design and Communications Grapics", "Engineering", "Technology", "Construction Studies", "Agricultural Science", "Art", "Home Economics", "French", "History", "Italian", "Spanish", "German", "Latin", "Hebrew", "Arabic", "Latin", "Russian", "Japanese" };

	final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notifications);

		  layout = (LinearLayout) findViewById(R.id.LinearLayout12);
		  
		//****************** Mysql
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	    HashMap<String, String> user = db.getUserDetails();

	    // uid is the "uid" entry of the user map returned by the local DatabaseHandler.
	    uid = user.get("uid");
	    
	    Log.d("hi",""+uid);
	    
	    //******************** My Location
	    
	    findLocation();
	    
	    // Subject list passed in by the caller under "Notification". Each map gives a subject's
	    // Name and the Sub degree area it belongs to; only the degree buttons read it.
	    final ArrayList<HashMap<String, String>> subjectslist =
				(ArrayList<HashMap<String, String>>) getIntent()
						.getSerializableExtra("Notification");
	    
	    // The buttons below are added at once, but this task's non-cancellable progress dialog
	    // stays over them until the saved choices are loaded.
	    new Notifications().execute();
	   
		junior = new Button(this);
		junior.setText("Junior Cert");
		junior.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		
		layout.addView(junior);
		
		leaving = new Button(this);
		leaving.setText("Leaving Cert");
		leaving.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		layout.addView(leaving);
		
		leaving.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) {

				
				// Pre-checks each Leaving Cert subject already in leav; e.g. with leav "Physics,"
				// the Physics entry becomes true and the rest false.
				for (int i = 0; i < lc.length; i++) {

					if (("," + leav).contains("," + lc[i] + ",")) {

						selected1[i] = true;

					} else

						selected1[i] = false;

				}
				
				// A fresh index list each time the dialog opens; it is filled only when Ok is
				// pressed.
				final ArrayList<Integer> mSelectedItems1 = new ArrayList<Integer>();

				AlertDialog dialog = new AlertDialog.Builder(
						MyNotifications.this)
						.setTitle("Choose subjects")
						.setMultiChoiceItems(lc, selected1,
								new DialogInterface.OnMultiChoiceClickListener() {

									@SuppressWarnings("unchecked")
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										// The dialog records the toggle in selected1 itself. The
										// list is still empty while the dialog is open, so this
										// listener changes nothing.
										if (isChecked) {

										} else if (mSelectedItems1
												.contains(which)) {
											mSelectedItems1
													.remove(Integer
															.valueOf(which));
										}

									}
								})
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Unchecked names are cut from leav and checked indices
										// are collected. E.g. "Biology,Physics," minus Biology
										// becomes ",Physics," and then "Physics,". The i <
										// lc.length test keeps the 50-slot loop from indexing past
										// the list.
										for (int i = 0; i < selected1.length; i++) {

											if (selected1[i]) {
												mSelectedItems1.add(i);

											} else if (i < lc.length) {
												leav = ("," + leav).replace("," + lc[i] + ",", ",").substring(1);
											}

										}
										// Appends the checked names not yet present, so the lc
										// names left in leav match the checked entries.
										leav = appendChosen(mSelectedItems1, lc, leav);
										

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									// Cancel leaves leav unchanged. Toggles already written into
									// selected1 stay there until the next open resets them from
									// leav.
									public void onClick(DialogInterface dialog,
											int id) {

									}
								}).show();

			}
		});

		junior.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) {

				// Same pre-check as the Leaving Cert button, but against jun and jc.
				for (int i = 0; i < jc.length; i++) {

					if (("," + jun).contains("," + jc[i] + ",")) {
						
						selected[i] = true;

					} else {
						selected[i] = false;
					}

				}
				final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();

				AlertDialog dialog = new AlertDialog.Builder(
						MyNotifications.this)
						.setTitle("Choose subjects")
						.setMultiChoiceItems(jc, selected,
								new DialogInterface.OnMultiChoiceClickListener() {

									@SuppressWarnings("unchecked")
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										if (isChecked) {

										} else if (mSelectedItems
												.contains(which)) {

											mSelectedItems.remove(Integer
													.valueOf(which));

										}

									}
								})

						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Same removal and collection as the Leaving Cert dialog,
										// applied to jun. The i < jc.length test guards the
										// 50-slot loop.
										for (int i = 0; i < selected.length; i++) {

											if (selected[i]) {
												mSelectedItems.add(i);

											} else if (i < jc.length) {
												jun = ("," + jun).replace("," + jc[i] + ",", ",").substring(1);
											}

										}
										jun = appendChosen(mSelectedItems, jc, jun);
										

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								}).show();

			}

		});

		// One button per degree area. counter and level are captured so each listener knows its
		// own degree.
		for (int k = 0; k < degrees.length; k++)

		{
			button = new Button(this);
			button.setText(degrees[k]);
			button.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			layout.addView(button);
			final int counter = k;
			final String level = degrees[k].toString();

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final ArrayList<Integer> mSelectedItems2 = new ArrayList<Integer>();
					ArrayList<String> subs = new ArrayList<String>();
					// Builds this degree's subject names from the intent list by matching Sub to
					// the button label. For degree Law, only rows whose Sub is "Law" are offered,
					// in list order.
					for (int p = 0; p < subjectslist.size();p++) {
						String level2 = subjectslist.get(p).get("Sub");

						if (level2.equals(level)) {
							subs.add(subjectslist.get(p).get("Name"));
						}

					}
					
					final CharSequence[] subjects = new CharSequence[subs.size()];
					for (int x = 0; x < subs.size(); x++)
						subjects[x] = subs.get(x);
					
					// Pre-checks the subjects already present in notification, which all degree
					// areas share.
					for (int i = 0; i < subjects.length; i++) {

						if (("," + notification).contains("," + subjects[i] + ",")) {

							selected2[i] = true;
							

						} else
							selected2[i] = false;

					}

					AlertDialog dialog = new AlertDialog.Builder(
							MyNotifications.this)
							.setTitle("Choose subjects")
							.setMultiChoiceItems(subjects, selected2,
									new DialogInterface.OnMultiChoiceClickListener() {

										@SuppressWarnings("unchecked")
										@Override
										public void onClick(
												DialogInterface dialog,
												int which, boolean isChecked) {
											if (isChecked) {

											} else if (mSelectedItems2
													.contains(which)) {

												mSelectedItems2.remove(Integer
														.valueOf(which));

											}

										}
									})

							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											// Only the entries shown for this level are relevant
											while (moduleDegrees.remove(degrees[counter].toString())) {}
											// With the old entries for this degree removed, one
											// copy of the degree name is added per checked
											// subject. E.g. two checked Law subjects leave "Law"
											// twice in moduleDegrees, and other degrees are
											// untouched.
											for (int i = 0; i < subjects.length; i++) {

												if (selected2[i]) {
													
													mSelectedItems2.add(i);
													
													Log.d("CUnt", Integer.toString(i));
													moduleDegrees.add(degrees[counter].toString());
													Log.d("aye", degrees[counter].toString());
													
													for(int x=0; x<moduleDegrees.size();x++)
													{
														Log.d("test",moduleDegrees.get(x));
													}
												
											
												} else {
													// Unchecked subjects are cut from notification with
													// the same comma-bounded replace used for the other
													// lists.
													notification = ("," + notification).replace("," + subjects[i] + ",", ",").substring(1);
												}

											}
											
											// Checked subjects missing from notification are
											// appended to the end.
											notification = appendChosen(mSelectedItems2, subjects, notification);
											
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									}).show();
				}
			});

		}

		// Added last so it sits below every category button; saving is reached only through
		// askDistance.
		submit = new Button(this);
		submit.setText("Update Notifications");
		layout.addView(submit);

		submit.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) {
				
				askDistance();

			}
		});

	}
	
	/**
	 * Asks for the radius and starts Update only when the text parses as a number and a location
	 * is known. A bad number shows a toast and reopens the dialog; a missing location shows a
	 * toast and stops. "No" leaves for Mainn without saving.
	 */
	public void askDistance() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Notification Distance");
		alert.setMessage("Set the approximate radial distance in miles in which you would like to be notified about a grinder signing up:");

		final EditText input = new EditText(this);
		// The phone input type brings up a numeric keypad; parseDouble below still checks the
		// text.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				Log.d("fuck","red");
				
				String srt = input.getText().toString();
				
				Log.d("aye", srt);

				double d;
				try {
					d = Double.parseDouble(srt);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "Enter the distance in miles as a number", Toast.LENGTH_LONG).show();
					askDistance();
					return;
				}
				// Update formats latit and longti with Double.toString, which unboxes them, so
				// Update must not start while they are null.
				if (latit == null) {
					Toast.makeText(getApplicationContext(), "Your location is not known yet, so notifications can't be updated", Toast.LENGTH_LONG).show();
					return;
				}
				
				distance = d;
				
				new Update().execute();

			}
		});
		
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), Mainn.class);
				startActivity(intent);
				finish();

			}
		});
		
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Shown on back press. Ok continues into askDistance; No goes to Mainn and closes this screen
	 * without saving.
	 */
	public void askToSave() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("You haven't saved any notification changes");
		alert.setMessage("Save notifcations now?");


		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				askDistance();

			}
		});
		
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), Mainn.class);
				startActivity(intent);
				finish();

			}
		});
		
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_notifications, menu);
		return true;
	}
	
/**
 * super is not called, so back never closes the screen directly; it always goes through askToSave.
 */
@Override
public void onBackPressed() {
		
	askToSave();
}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called from Notifications.onPostExecute on the UI thread. Lists each saved Sname in
	 * LinearLayout13, led by one blank TextView, with a blank spacer after each name.
	 */
	public void generateUI() {

		LinearLayout layoutt = (LinearLayout) findViewById(R.id.LinearLayout13);
		
		TextView text = UIGenerator.generateTextView(getApplication(), "");
		layoutt.addView(text);
		
		for (int i = 0; i < subnotis.size() ; i++)
		{
	 		text = UIGenerator.generateTextView(getApplication(), subnotis.get(i).get("Sname"));
			layoutt.addView(text);
			
			text = UIGenerator.generateTextView(getApplication(), "");
			layoutt.addView(text);
		}

	}
	
	/**
	 * Splits on commas and skips element 0, so it expects a leading comma. ",Maths,Physics,"
	 * splits to ["", "Maths", "Physics"] and shows Maths and Physics. Names are inserted at index
	 * 1, 2, ... of LinearLayout12, after its first child, while the blank TextView goes to the
	 * end.
	 */
	public void updateView1(String notification, String notification1, String notification2) {

		LinearLayout layoutt = (LinearLayout) findViewById(R.id.LinearLayout12);
		
		// An empty string or a lone comma gives nothing to show.
		if(!notification.equals("") && !notification.equals(","))
		{
			List<String> notifications = Arrays.asList(notification.split(","));
			TextView text = UIGenerator.generateTextView(getApplication(), "");
			layoutt.addView(text);

			for (int i = 1; i < notifications.size(); i++) {
				text = UIGenerator.generateTextView(getApplication(), notifications.get(i));
				layoutt.addView(text, i);
			}
		}
	}
	
	/**
	 * Rebuilds LinearLayout13 from the three strings in order. Each block is led by a blank
	 * TextView, with a spacer after every name. As in updateView1, each split skips element 0, so
	 * a string without a leading comma loses its first name.
	 */
	public void updateView(String notification, String notification1, String notification2) {

		LinearLayout layoutt = (LinearLayout) findViewById(R.id.LinearLayout13);
		layoutt.removeAllViews();
		
		if(!notification.equals("") && !notification.equals(","))
		{
			List<String> notifications = Arrays.asList(notification.split(","));
			TextView text = UIGenerator.generateTextView(getApplication(), "");
			layoutt.addView(text);
			
			for (int i = 1; i < notifications.size(); i++) {
				text = UIGenerator.generateTextView(getApplication(), notifications.get(i));
				layoutt.addView(text);
				
				text = UIGenerator.generateTextView(getApplication(), "");
				layoutt.addView(text);
			}
		}
		
		if(!notification1.equals("") && !notification1.equals(","))
		{
			List<String> notifications1 = Arrays.asList(notification1.split(","));
			TextView text = UIGenerator.generateTextView(getApplication(), "");
			layoutt.addView(text);
			
			for (int i = 1; i < notifications1.size(); i++) {
				text = UIGenerator.generateTextView(getApplication(), notifications1.get(i));
				layoutt.addView(text);
				
				text = UIGenerator.generateTextView(getApplication(), "");
				layoutt.addView(text);
			}
		}
	
		if(!notification2.equals("") && !notification2.equals(","))
		{
			List<String> notifications2 = Arrays.asList(notification2.split(","));
			TextView text = UIGenerator.generateTextView(getApplication(), "");
			layoutt.addView(text);
			
			for (int i = 1; i < notifications2.size(); i++) {
				text = UIGenerator.generateTextView(getApplication(), notifications2.get(i));
				layoutt.addView(text);
				
				text = UIGenerator.generateTextView(getApplication(), "");
				layoutt.addView(text);
			}
		}
	
	}
	
	//Background Async Task to load the user's saved notifications by making HTTP Request
		class Notifications extends AsyncTask<String, String, String> {
	 
	        /**
	         * Before starting background thread Show Progress Dialog
	         * */
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Non-cancellable, so the user cannot dismiss it and open a subject dialog before
	            // the saved choices are in place.
	            pDialog = new ProgressDialog(MyNotifications.this);
	            pDialog.setMessage("Loading. Please wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }
	 
	        /**
	         * getting all notifications from url
	         * */
	        @Override
	        protected String doInBackground(String... args) {
	            // Building Parameters
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            // The backend selects rows by this user id.
	            params.add(new BasicNameValuePair("Uid", uid));
	            // getting JSON string from URL
	            JSONObject json = jParser.makeHttpRequest("http://backend.example/con2/mynotifications.php", "GET", params);
	 
	            // Check your log cat for JSON reponse
	            Log.d("GGGG: ", json.toString());
	 
	            try {
	                // Checking for SUCCESS TAG
	                int success = json.getInt(TAG_SUCCESS);
	 
	                // Any other success value leaves every list as it was.
	                if (success == 1) {
	                    // Getting Array of notifications
	                	notifications = json.getJSONArray("product");
	 
	                    // looping through all notifications
	                    for (int i = 0; i < notifications.length(); i++) {
	                        // A missing key throws JSONException, which ends the loop; rows
	                        // already read stay in the lists.
	                        JSONObject c = notifications.getJSONObject(i);
	 
	                        // Storing each json item in variable
	                        HashMap<String, String> map = new HashMap<String, String>();
	                        
	                        sname = c.getString("Name");
	                        Log.d("subject",sname);
	                        
	                        levelid = c.getString("Levelid");
	                        
	                        String sub = c.getString("Sub");
	                        
	                       	map.put("Sname", sname);
	                        map.put("Levelid", levelid);
	                        map.put("Sub", sub);
	                        
	                        // Levelid decides where a row goes: "0" goes to jun, "1" goes to leav,
	                        // and anything else goes to notification. In that last case its Sub is
	                        // added to moduleDegrees, one entry per subject, as in the degree
	                        // dialogs.
	                        if(levelid.equals("0"))
	                        {
		                        jun = jun + sname + ",";
		                        Log.d("jun",jun);
	                        }
	                        
	                        else if (levelid.equals("1"))
	                        {
		                        
		                        leav = leav + sname + ",";
		                        Log.d("leav",leav);
	                        }
	                        	
	                        else
	                        {
		                        notification = notification + sname + ",";
		                       
		                        moduleDegrees.add(sub);
	                        }
		                     
	                        Log.d("notificiation",notification);
	           
	                        // adding HashList to ArrayList
	                        
	                        subnotis.add(map);
	           
	                    }
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	 
	            // The result is not used; onPostExecute only dismisses the dialog and draws the
	            // list.
	            return null;
	        } 		
	 
	        
	        
	        @Override
	        protected void onPostExecute(String file_url) {
	            // dismiss the dialog after getting all notifications
	            pDialog.dismiss();
	            // Runs on the UI thread, so generateUI can add views here.
	            generateUI();
	        }
		
		}
		
		
		// update notification settings
			class Update extends AsyncTask<String, String, String> {
		 
		        /**
		         * Before starting background thread Show Progress Dialog
		         * */
		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            pDialog = new ProgressDialog(MyNotifications.this);
		            pDialog.setMessage("Updating. Please wait...");
		            pDialog.setIndeterminate(false);
		            pDialog.setCancelable(false);
		            pDialog.show();
		        }
		 
		        /**
		         * Saving notification settings
		         * */
		        protected String doInBackground(String... args) {

		        	// Sends everything in one POST: the three name strings, the user id, the
		        	// joined degree list, the location and the radius.
		        	List<NameValuePair> params = new ArrayList<NameValuePair>();
		        	
		        	String degree="";
		        	
		        	// Joins moduleDegrees with a comma after each entry, e.g. [Law, Law, History]
		        	// gives "Law,Law,History,".
		        	for(int k=0; k<moduleDegrees.size(); k++)
		        	{
		        		degree = degree + moduleDegrees.get(k) + ",";
			        	
		        	}
		        	
		        	Log.d("aye", degree);
		        	
		        	params.add(new BasicNameValuePair("Notification", notification));
		        	Log.d("ayeaye", notification);
		        	
		        	params.add(new BasicNameValuePair("Leaving", leav));
		        	Log.d("ayeaye", leav);
		        	
		        	params.add(new BasicNameValuePair("Junior", jun));
		        	Log.d("ayeaye", jun);
		        	
		        	params.add(new BasicNameValuePair("Uid", uid));
		        	
			        params.add(new BasicNameValuePair("Degree", degree));
			        
			        // askDistance checked latit and longti for null before starting this task.
			        params.add(new BasicNameValuePair("Lat", Double.toString(latit)));
			        Log.d("oay", Double.toString(latit));
			        
			        params.add(new BasicNameValuePair("Long", Double.toString(longti)));
			        Log.d("oay", Double.toString(longti));
			        
			        params.add(new BasicNameValuePair("Distance", Double.toString(distance))); 
			        
		         // getting JSON Object
		         JSONObject json = jParser.makeHttpRequest("https://backend.example/con2/update.php","POST", params);
		            
		            // Check your log cat for JSON reponse
		            Log.d("GGGG: ", json.toString());
		            
		            try {
		                // Checking for SUCCESS TAG
		                int success = json.getInt(TAG_SUCCESS);
		 
		                // showToast posts to the UI thread, because this code runs in the
		                // background.
		                if (success == 1) {
		                    // successfully updated
		                	showToast();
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
		            
		        	// Shows the toast again whatever the server answered, then opens Mainn and
		        	// closes this screen.
		        	showToast();
		        	
		        	Intent intent = new Intent(getApplicationContext(), Mainn.class);
		        	startActivity(intent);
		        	finish();
		            pDialog.dismiss();
		        }
		    }
		

		
/**
 * Wraps the toast in runOnUiThread so it can be called from doInBackground as well as from the UI
 * thread.
 */
public void showToast(){
	    
	    runOnUiThread(new Runnable() {
	        public void run() {
	            Toast.makeText(getApplicationContext(), "Notifications updated!", Toast.LENGTH_LONG).show();
	        }
	    });

	  }

/**
 * Appends each chosen name that is not already present, using comma-bounded matching, and returns
 * the new string. Example: list "Music," with indices [0, 3] of jc adds Mathematics, skips Music
 * and returns "Music,Mathematics,". An empty index list returns list as given.
 */
public String appendChosen(ArrayList<Integer> chosenIndexes, CharSequence[] names, String list)
{
	for (int i = 0; i < chosenIndexes.size(); i++) {

		if (!("," + list).contains("," + names[chosenIndexes.get(i)] + ",")) {
			list = list + names[chosenIndexes.get(i)] + ",";
			Log.d("fuckkk",list);
		}

	}
	
	return list;
}

/**
 * Starts from the cached GPS fix, then checks the cached fix of every enabled provider and keeps
 * the one with the smallest accuracy radius. It reads only cached fixes; if no provider has one,
 * latit and longti stay null.
 */
public void findLocation()
{
	  
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		          
		   // Last known GPS location as a starting point
	   location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    
	    List<String> providers = locationManager.getProviders(true);
	    Location l;
	    for (String provider : providers) {
	      l = locationManager.getLastKnownLocation(provider);
	      if (l == null) {
	        continue;
	      }
	      // A smaller getAccuracy value means a tighter radius, e.g. 20 m beats 50 m.
	      if (location == null || l.getAccuracy() < location.getAccuracy()) {
	        // Keep the most accurate last known location
	        location = l;
	      }
	    }
	    if (location != null) {
	    	latit = location.getLatitude();
	    	longti = location.getLongitude();
	    }
        
}

}
