/*
 * Offers three level buttons, each opening Subjects2 for a result with request code 100. The "pid"
 * extra is chosen from the clicked button's text: "Junior Cert" gives "0", "Leaving Cert" "1",
 * "Third Level" "2" and any other text "". The three listeners differ only in the id they look up.
 */
package com.miravex.aplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Levels extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levels);

		Button junior_cert = (Button) findViewById(R.id.junior_cert);
		Button leaving_cert = (Button) findViewById(R.id.leaving_cert);
		Button third_level = (Button) findViewById(R.id.third_level);

		junior_cert.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String pid = "";
				String level = "";
				// v is the clicked button, and findViewById on a view returns the view itself when
				// its own id matches, so level is this button's label.
				level = ((TextView) v.findViewById(R.id.junior_cert)).getText()
						.toString();

				if (level.equals("Junior Cert")) {
					pid = "0";
				} else if (level.equals("Leaving Cert")) {
					pid = "1";
				} else if (level.equals("Third Level")) {
					pid = "2";
				}

				Intent in = new Intent(getApplicationContext(), Subjects2.class);
				in.putExtra("pid", pid);
				// The result is requested with code 100 for all three buttons, so the level is
				// told apart only by the pid extra.
				startActivityForResult(in, 100);

			}
		});

		leaving_cert.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String pid = "";
				String level = "";

				// If the label text matches none of the three strings, Subjects2 receives an empty
				// pid.
				level = ((TextView) v.findViewById(R.id.leaving_cert)).getText()
						.toString();

				if (level.equals("Junior Cert")) {
					pid = "0";
				} else if (level.equals("Leaving Cert")) {
					pid = "1";
				} else if (level.equals("Third Level")) {
					pid = "2";
				}

				Intent in = new Intent(getApplicationContext(), Subjects2.class);
				in.putExtra("pid", pid);
				startActivityForResult(in, 100);
			}
		});

		third_level.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String pid = "";
				String level = "";

				level = ((TextView) v.findViewById(R.id.third_level)).getText()
						.toString();

				if (level.equals("Junior Cert")) {
					pid = "0";
				} else if (level.equals("Leaving Cert")) {
					pid = "1";
				} else if (level.equals("Third Level")) {
					pid = "2";
				}
				Intent in = new Intent(getApplicationContext(), Subjects2.class);
				in.putExtra("pid", pid);
				startActivityForResult(in, 100);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.levels, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
