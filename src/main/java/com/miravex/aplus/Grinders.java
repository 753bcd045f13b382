/*
 * Collects a user's profile, checked subjects from three fixed lists, and an optional photo, then
 * submits them. Each subject dialog writes its checks into a boolean array, and on OK the checked
 * indexes become a comma-terminated string of names through appendChosen. Submit checks the
 * required fields and runs SaveGrinderDetails, which posts the third-level string and fills
 * grindersList from the reply. It then calls test() to open Qualifications with the collected
 * values as extras. A picked photo is downscaled, PNG-encoded and stored as Base64 in grinderinfo,
 * so it travels in the same map.
 */
package com.miravex.aplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the form state in fields that the click listeners, both AsyncTasks and test()
 * read and write, all on this one instance.
 */
@SuppressWarnings("deprecation")
public class Grinders extends ActionBarActivity {
	/**
	 * Request code passed with the picker intent and matched again in onActivityResult.
	 */
	private static final int SELECT_PHOTO = 100;
	// JSON Node names
		private static final String TAG_SUCCESS = "success";
		/**
		 * Keys for grinderinfo, the map sent to Qualifications; TAG_SUCCESS is the field read from
		 * the server's JSON reply.
		 */
		private static final String TAG_PRODUCT = "product";
		private static final String TAG_NAME = "Name";
		private static final String TAG_DOB = "Dob";
		private static final String TAG_EMAIL = "Email";
		private static final String TAG_Contact = "Contact";
		private static final String TAG_Location = "Location";
		private static final String TAG_BIO = "Bio";
		private static final String TAG_SUBJECTS = "Subjects";
		private static final String TAG_UID = "Uid";
		private static final String TAG_GID = "Gid";
		
	/**
	 * Endpoint used by SaveGrinderDetails with POST.
	 */
	private static final String url_update_grinders = "http://www.grinders.example/con2/grinders_insert3.php";
	
		/**
		 * Endpoint used by EditGrinderDetails with GET.
		 */
		private static final String url_update_grinder = "http://www.grinders.example/con2/edit_grinder.php";
		 EditText gName,gDob,gEmail,gContact,gLocation,gBio,gGender,gPrice;
	Button Submit;
	/**
	 * Subject names shown in the dialogs; a checked position indexes both this array and its
	 * boolean array, so order matters.
	 */
	CharSequence jc[] = new CharSequence[] {"Mathematics", "Science", "Arts Craft & Design", "Music", "Business Studies", "Classical Studies", "Home Economics", "Ancient Greek","Technical Graphics", "French","History","Italian", "Spanish", "English", "Geography", "Latin", "Materials Technology Wood", "Technology", "Metalwork", "Typewriting", "C.S.P.E"};
	CharSequence lc[] = new CharSequence[] {"Mathematics", "Applied Maths", "Biology", "Chemistry", "Physics", "Geography", "English", "Irish", "Economics", "Business Studies", "Music", "Design and Communications Grapics", "Engineering", "Technology", "Construction Studies", "Agricultural Science", "Art", "Home Economics", "French", "History", "Italian", "Spanish", "German", "Latin", "Hebrew", "Arabic", "Latin", "Russian", "Japanese"};
	CharSequence ThirdLevel[] = new CharSequence[] {"Mechanical Engineering", "Electronic/Electrical Engineering", "Chemical Engineering","Civil Engineering", "Computer Science", "History", "Social Science", "Commerce", "Law", "Nursing", "Medicine","Pharmacy", "English", "Politics"};
	String name,bio,dob,location,contact,email,price;
	public  static Activity instance;
	/**
	 * Junior cert indexes gathered on OK; may hold repeats across openings, which appendChosen
	 * drops by name.
	 */
	final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();  // Where we track the selected items
	// Where we track the selected items
	final ArrayList<Integer> mSelectedItems1 = new ArrayList<Integer>();
	//third level course
	final ArrayList<Integer> mSelectedItems2 = new ArrayList<Integer>();
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * Request parameters shared by both tasks; each task clears it before adding its own value.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Subject strings built by appendChosen, each name followed by a comma, for example
	 * "Music,French,". Submit needs at least one to be non-empty.
	 */
	String junior = "";
	String leaving = "";
	String third = "";
	String subjects = "";
	int count = 0;
	String uid = "";
	/**
	 * Set from the "Id" field of the edit reply and passed to Qualifications as "Gid".
	 */
	String gid="";
	/**
	 * "Edit" extra from the starting intent; any value other than "no" prefills the form and is
	 * passed on unchanged.
	 */
	String edit = "";
	/**
	 * Check state for the dialogs. The dialog writes each toggle back into these arrays. Size 50
	 * exceeds every list, so only the first list-length slots are ever used.
	 */
	boolean selected[] = new boolean[50];
	boolean selected1[] = new boolean[50];
	boolean selected2[] = new boolean[50];

	// JSON parser class
		JSONParser jsonParser = new JSONParser();
		String gender = "";
		// products JSONArray
		JSONArray grinders = null;
		/**
		 * Values handed to Qualifications; also receives "Image" when a photo has been picked.
		 */
		HashMap<String, String> grinderinfo = new HashMap<String, String>();
		CharSequence genders[] = new CharSequence[] {"Male","Female"};

		// grinders returned by the server
		ArrayList<HashMap<String, String>> grindersList = new  ArrayList<HashMap<String, String>>();
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a policy that permits all operations, so StrictMode does not flag disk or
		// network work on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		//MAin page layout
		setContentView(R.layout.activity_grinders);
		// Static reference to the current activity, replaced each time onCreate runs.
		instance = this;
		//Getting edit texts
		gName = (EditText)findViewById(R.id.editText1);
		gDob = (EditText)findViewById(R.id.editText2);
		gEmail = (EditText)findViewById(R.id.editText3);
		gContact = (EditText)findViewById(R.id.editText4);
		gLocation = (EditText)findViewById(R.id.editText5);
		Log.d("aya", gLocation.getText().toString());
		gBio = (EditText)findViewById(R.id.editText6);
		gGender = (EditText)findViewById(R.id.editText7);
		gPrice = (EditText)findViewById(R.id.editText8);
		//Getting buttons
		Submit = (Button)findViewById(R.id.submit);
		Button junior_cert = (Button)findViewById(R.id.junior_cert);
		Button leaving_cert = (Button)findViewById(R.id.leaving_cert);
		Button upload_photo = (Button)findViewById(R.id.upload_photo);
		Button third_level = (Button)findViewById(R.id.third_level);
		
		//Get uid from the the database
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// The logged-in user's uid from the local database; sent to Qualifications in grinderinfo.
		HashMap<String, String> User_details = db.getUserDetails();
		uid = User_details.get("uid");		
		Log.d("uiiidi", uid);
		//When editing, prefill the fields from the saved preferences
			Intent in = getIntent();
			edit = in.getStringExtra("Edit");
			// Editing: refills six fields from values saved in the default SharedPreferences. A
			// missing key yields null and leaves that field empty.
			if(!edit.equals("no")){
				String bio;
				String location;
				String contact;
				String email;
				String dob;
				String name;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				bio = prefs.getString("bio", null);
				location  = prefs .getString("location", null);
				contact = prefs.getString("contact",null);
				email = prefs.getString("email",null);
				dob = prefs.getString("dob", null);
				name = prefs.getString("name", null);
				gName.setText(name);
				gLocation.setText(location);
				gDob.setText(dob);
				gEmail.setText(email);
				gContact.setText(contact);
				gBio.setText(bio);
				
			}

		//Start with no junior cert subjects selected
		for(int i=0; i<jc.length; i++){
			// Clears only as many slots as there are junior subjects; the slots above stay at
			// their default of false.
			selected[i] = false;
		}
		//This is the click for the gender button.
		gGender.setOnClickListener(new View.OnClickListener() {
			// Opens dialog 0, which onCreateDialog builds as the gender chooser.
			@Override 
			public void onClick(View v) {
				// Calling onCreateDialog()
				showDialog(0);
			}
		});
		//This is the click for the jc button.
		junior_cert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blanked before each opening so appendChosen rebuilds the string from the current
				// checks instead of adding to the old one.
				junior =""; //need to blank it so values are not doubled
				AlertDialog.Builder builder = new AlertDialog.Builder(Grinders.this)
				.setTitle("Choose subjects")
				.setMultiChoiceItems(jc, selected, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
						// Checking is recorded by the dialog in selected; only an uncheck needs
						// handling here, where it removes one copy of the index.
						if (isChecked) {

						} else if (mSelectedItems.contains(which)) {
						// Else, if the item is already in the array, remove it
						mSelectedItems.remove(Integer.valueOf(which));
						}
						}
						})
						// Set the action buttons
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Scans all 50 slots; only those within jc can be true, so each added
							// index is a valid position in jc.
							for(int i=0; i<selected.length; i++){
								if(selected[i]==true){									
									mSelectedItems.add(i);
									Log.d("CUnt", Integer.toString(i));
								}										
							}
						//Method for appending checked options together
						junior = appendChosen(mSelectedItems, jc, junior);

						}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {						
						}
						})

						;


						// Built fresh on every click so the dialog shows the current contents of
						// selected.
						final AlertDialog dialog = builder.create();

						dialog.show();
						}
						});
					
		//This is the click for the leaving cert button
		for(int i=0; i<lc.length; i++){
			selected1[i] = false;
		}
		
		leaving_cert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same reset as for junior cert, applied to the leaving cert string.
				leaving =""; //need to blank it so values are not doubled
				AlertDialog.Builder builder = new AlertDialog.Builder(Grinders.this)
				.setTitle("Choose subjects")
				.setMultiChoiceItems(lc, selected1, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {
				if (isChecked) {
				//Nothing here needed to do
				} else if (mSelectedItems1.contains(which)) {
				mSelectedItems1.remove(Integer.valueOf(which));
				}
				}
				})
				// Set the action buttons
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int id) {
					for(int i=0; i<selected1.length; i++){
						if(selected1[i]==true){									
							mSelectedItems1.add(i);
							Log.d("CUnt", Integer.toString(i));
						}										
					}
				//Method for appending checked options together
				leaving = appendChosen(mSelectedItems1, lc, leaving);	
				}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {								
				}
				})

				;


				final AlertDialog dialog = builder.create();

				dialog.show();
				}
				});
		//This is the click for the Third Level button.
		for(int i=0; i<ThirdLevel.length; i++){
			selected2[i] = false;
		}
		
		third_level.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// Same reset for the third-level string, which is the only subject value the tasks send to
		// the server.
		third =""; //need to blank it so values are not doubled
		AlertDialog.Builder builder = new AlertDialog.Builder(Grinders.this)
		.setTitle("Choose subjects")
		.setMultiChoiceItems(ThirdLevel, selected2, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {
				if (isChecked) {

				} else if (mSelectedItems2.contains(which)) {

				mSelectedItems2.remove(Integer.valueOf(which));
				}
				}
				})
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int id) {
					for(int i=0; i<selected2.length; i++){
						if(selected2[i]==true){									
							mSelectedItems2.add(i);
							Log.d("CUnt", Integer.toString(i));
						}										
					}
				//Method for appending checked options together
					third = appendChosen(mSelectedItems2, ThirdLevel, third);

				}
				})				
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {								
				}
				})
				;
				final AlertDialog dialog = builder.create();
				dialog.show();
				}
				});
		//This is the Submit button. Which then Execute the Execute AsyncTask.
		Submit.setOnClickListener(new View.OnClickListener() {	

		@Override
		public void onClick(View v) {
		// Snapshots every field into instance fields, which test() later reads when building the
		// Qualifications intent.
		name = gName.getText().toString();
		dob = gDob.getText().toString();
		email = gEmail.getText().toString();
		location = gLocation.getText().toString();
		bio = gBio.getText().toString();
		contact = gContact.getText().toString();
		price = gPrice.getText().toString();
		gender = gGender.getText().toString();
		Log.d("GENDER", gender);
		// Requires gender of exactly "Male" or "Female", a non-empty name and location, a phone or
		// an email, and at least one non-empty subject string. For example, name "A", location
		// "B", email only and junior "Music," passes.
		if((gender.equals("Male")||gender.equals("Female"))&&!gName.getText().toString().equals("")&&!gLocation.getText().toString().equals("")&&(!gContact.getText().toString().equals("")||!gEmail.getText().toString().equals(""))&&(!leaving.equals("")||!junior.equals("")||!third.equals(""))){
			
			// A new task is created for each submit, since an AsyncTask instance can run only
			// once.
			new SaveGrinderDetails().execute();	
		
		}
		else{
		// Any failed condition shows a single combined message rather than naming the missing
		// field.
		showToast();
		}

		}
		});
		//This clicklistener is for the image uploader
		upload_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// The picked image comes back through onActivityResult with SELECT_PHOTO.
				startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			}
		});
	}


	
	//Append Chosen subjects
	public String appendChosen(ArrayList<Integer> chosenIndexes, CharSequence[] names, String list){							
		// Appends each chosen name unless it already appears. Prefixing list with a comma lets
		// ",Name," match the first entry as well. With indexes [0, 3, 0] over jc this gives
		// "Mathematics," then "Mathematics,Music," and skips the repeat.
		for(int i = 0; i<chosenIndexes.size(); i++){
			if(!("," + list).contains("," + names[chosenIndexes.get(i)] + ",")){
			list +=names[chosenIndexes.get(i)] + ",";
			Log.d("fuckkk", list);
			}
		}
		// Returns the list it was given plus the new names; callers assign the result back to the
		// field.
		return list;
	}
	public void test(){
		
		// Runs from each task's onPostExecute, after the server call has set gid or grindersList.
		Intent i = new Intent(getApplicationContext(), Qualifications.class);
		Log.d("haha", gid);
		i.putExtra("Gid", gid);
		Log.d("haha", junior);
		Log.d("haha", third);
		
		// grinderinfo keeps any "Image" entry added earlier, so the photo is sent along with these
		// values.
		grinderinfo.put(TAG_NAME, name);
		Log.d("Sam", name);
		grinderinfo.put(TAG_Location, location);
		grinderinfo.put(TAG_DOB, dob);
		grinderinfo.put(TAG_BIO, bio);	
		grinderinfo.put(TAG_Contact, contact);
		grinderinfo.put(TAG_EMAIL, email);
		grinderinfo.put(TAG_UID, uid);
		grinderinfo.put("Price", price);
		grinderinfo.put("Gender", gender);
		// HashMap and ArrayList are Serializable, so the map and the list of maps can travel as
		// intent extras.
		i.putExtra("Map", grinderinfo);
		i.putExtra("Third", third);
		i.putExtra("Leaving", leaving);
		i.putExtra("Junior", junior);
		i.putExtra("Edit", edit);
		i.putExtra("List", grindersList);
		startActivity(i);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch(requestCode) { 
		case SELECT_PHOTO:
			// A cancelled pick returns without a result code of RESULT_OK, so nothing changes.
			if(resultCode == RESULT_OK){  
				Uri selectedImage = imageReturnedIntent.getData();

				try {
					// Reads the image through the content resolver; an unreadable URI throws here
					// and skips straight to the toast.
					decodeUri(selectedImage);


					// Looks up the file path in MediaStore's DATA column, because reduceImage
					// decodes from a path.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();
					// Passing null data makes reduceImage take the path branch.
					Bitmap SelectedImage = reduceImage(null, filePath);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 90 has no effect on the output.
					SelectedImage.compress(Bitmap.CompressFormat.PNG, 90, baos);

					// Base64 turns the PNG bytes into text so the image can be stored in the
					// string map.
					String image_str = Base64.encodeToString(baos
							.toByteArray(),Base64.DEFAULT);
					grinderinfo.put("Image", image_str);
					Log.d("image", image_str);

				}
				catch (Exception e)
				{
					// Any failure while reading, decoding or encoding shows this message, and
					// grinderinfo keeps its earlier image, if any.
					Toast.makeText(getApplicationContext(), "The photo could not be loaded", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	//Image compressing
	public Bitmap reduceImage(byte[] data, String picturePath){
		// Both targets are positive, so the later check always holds and the default factor of 3
		// is always replaced.
		int targetW = 150, targetH = 150;		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// First pass reads only the dimensions into bmOptions, without decoding pixels.
		bmOptions.inJustDecodeBounds = true;	
		Bitmap bitmap = null;
		if(data!=null){									

			BitmapFactory.decodeByteArray(data,0,data.length,bmOptions);
		}
		else if(picturePath!=null){
			BitmapFactory.decodeFile(picturePath,bmOptions);
		}
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 3;  // Depending on how compessed you want your image to be you can change this value

		if (targetW > 0 || targetH > 0) {
			// Takes the smaller ratio so neither side falls below 150 pixels. Example: 1200x900
			// gives min(8, 6) = 6. BitmapFactory rounds the sample size down to a power of two, so
			// 4 is used and the result is 300x225. For an image under 150 pixels the factor is 0,
			// which decodes at full size.
			scaleFactor = Math.min(photoW / targetW, photoH / targetH); 
		}
		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor; // each dimension is reduced by 1/scaleFactor
		bmOptions.inPurgeable = true;
		if(data!=null){			
			bitmap = BitmapFactory.decodeByteArray(data, 0,data.length,bmOptions);
		}
		else if(picturePath!=null){		
			bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
		}

		// Null when both inputs are null or the file cannot be decoded.
		return bitmap;
	}
	public void showToast(){
		// Posts to the UI thread so the toast also works when called from a task's callbacks.
		runOnUiThread(new Runnable() {
		public void run() {
		Toast.makeText(getApplicationContext(), "You must enter your name, at least one subject, an address, your gender and contact info!", Toast.LENGTH_LONG).show();
		}
		});
	
	}
	//This is for the create dialogue for choosing the gender
		@Override
		public Dialog onCreateDialog(int id) {
			switch (id) {
			case 0:
				// Shows the dialog directly and returns null. Because nothing is handed back, the
				// Activity has no dialog to keep, and the next showDialog(0) comes back here to
				// build a new one.
				new AlertDialog.Builder(this)
				.setTitle("Choose gender:")

				.setSingleChoiceItems(genders, -1, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {


				// Records the choice immediately; it reaches the form only when OK copies it into
				// gGender.
				gender = genders[which].toString();
				
				}
				})

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {		
					// Submit reads gender back from this text, so the field, not the variable,
					// decides validation.
					gGender.setText(gender);				
				}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}


				})

				.show();

				break;

			}

			// Null for every id, including 0, because the gender dialog is already showing.
			return null;


		}
		//For decoding image from URI
		private Bitmap decodeUri(Uri selectedImage) throws IOException {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only pass to learn the size. The stream is closed and reopened below because
			// this pass consumes it.
			o.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(selectedImage);
			BitmapFactory.decodeStream(is, null, o);
			is.close();
			//The new size we want to scale to
			final int REQUIRED_SIZE = 140;
			//Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves both sides while each half stays at or above 140. Example: 1000x800 becomes
			// 500x400 (scale 2), then 250x200 (scale 4), and stops because 125 < 140.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Scale is a power of two, so BitmapFactory applies it exactly.
			o2.inSampleSize = scale;
			is = getContentResolver().openInputStream(selectedImage);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, o2);
			is.close();
			return bitmap;
		}
		
	//Other stuff
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grinders, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();


		// The settings item is consumed here without further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the progress dialog if the activity is paused mid-task. Setting it to null
		// lets onPostExecute's null check skip the dismiss.
		if (pDialog != null && pDialog.isShowing()) {
		    pDialog.dismiss();
		}
		pDialog = null;
		
	}
	
	/**
	 * Sends the third-level string to the edit endpoint, keeps the returned Id as gid, and then
	 * opens Qualifications.
	 */
	class EditGrinderDetails extends AsyncTask<String, String, String> {

		 /**
	     * Before starting background thread Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Stored in the shared pDialog field, so onPause can dismiss it.
	        pDialog = new ProgressDialog(Grinders.this);
	        pDialog.setMessage("Saving grinder info ...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(true);
	        pDialog.show();
	    }
		@Override
		protected void onCancelled() {
			// Shows the form-requirements message if the task is cancelled.
			showToast();
			
			super.onCancelled();
		}
	    /**
	   * Sends the edited details and reads back the grinder id
	   * */
		@Override
		protected String doInBackground(String... args) {
			// Clears the shared list so values from an earlier request are not sent again.
			params.clear();
			params.add(new BasicNameValuePair("Third", third));
			JSONObject json = jsonParser.makeHttpRequest(
					url_update_grinder, "GET", params);
			
			// json success tag
			try{
			// The value of success is not checked; only "Id" decides gid. A missing field is
			// logged and gid keeps its earlier value.
			int success = json.getInt(TAG_SUCCESS);
			int gidd = json.getInt("Id");
			gid = Integer.toString(gidd);
			Log.d("ah", gid);
			
			}catch (JSONException e){
				e.printStackTrace();
			}

			return null;
		}
		
		// dismiss the dialog once product uupdated
				protected void onPostExecute(String file_url) {
					// test() runs whether or not the request succeeded, using whatever gid holds.
					test();
					// dismiss the dialog
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}

		}
	//Saves the grinder details and collects the grinders the server returns
	class SaveGrinderDetails extends AsyncTask<String, String, String> {

	   
	    /**
	     * Before starting background thread Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Replaces pDialog with a new dialog, which the shared onPause handling also covers.
	        pDialog = new ProgressDialog(Grinders.this);
	        pDialog.setMessage("Saving grinder info ...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(true);
	        pDialog.show();
	    }
		@Override
		protected void onCancelled() {
			showToast();
			
			super.onCancelled();
		}
	    /**
	   * Storing grinder details
	   * */
		@Override
		protected String doInBackground(String... args) {
			Log.d("rez",third);

			// Only the third-level string is sent; the other fields reach Qualifications through
			// test().
			params.clear();
			params.add(new BasicNameValuePair("Third", third));
			
			// sending modified data through http request
					JSONObject json = jsonParser.makeHttpRequest(url_update_grinders,"POST", params);
					
					// check json success tag
					try{
					// Rebuilds grindersList only when success equals 1; otherwise the list keeps
					// its previous contents.
					if (json.getInt(TAG_SUCCESS) == 1){
						
						// Cleared first so repeated submits do not collect entries twice.
						grindersList.clear();
						grinders = json.getJSONArray("grinder");
                        // Copies Id, Name and Sub from each element into its own map. A missing
                        // key throws, ends the loop, and keeps the entries read so far.
                        for(int i=0;i<grinders.length();i++){                          
                           JSONObject c = grinders.getJSONObject(i);
                           
                           String id = c.getString("Id");
                           Log.d("mora", id);
                           String name = c.getString("Name");
                           Log.d("mora", name);
                           String sub = c.getString("Sub");
                           Log.d("mora", sub);
                           HashMap<String,String> map = new HashMap<String,String>();
                           map.put("Id", id);
                           map.put("Name",name);
                           Log.d("cleanf", name);
                           map.put("Sub", sub);                           
                           grindersList.add(map);
						
					}
					}
					}catch (JSONException e) {
						e.printStackTrace();
					}

					return null;
			}
	
		
		// dismiss the dialog once product uupdated
		protected void onPostExecute(String file_url) {
			// Opens Qualifications even when the request failed, so grindersList may be empty or
			// unchanged.
			test();
			// dismiss the dialog
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}			
}
