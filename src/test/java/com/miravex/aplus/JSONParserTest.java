/*
 * Sends one parameter list through JSONParser.makeHttpRequest, first as a POST to
 * subnotification.php, which stores it, then twice as a GET to check.php, whose success flag tells
 * whether a stored request has the same Uid, Sname and Levelid.
 */
package com.miravex.aplus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The app's requests: POST as a form, GET on the query string, a missing value sent empty. */
public class JSONParserTest extends AppTest {

	@Test
	public void postAndGetReachTheBackendWithTheirValues() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Uid", null));
		// The ampersand has to be percent-encoded on the way out, or the server would cut the
		// value at it and read the rest as another parameter.
		params.add(new BasicNameValuePair("Sname", "Arts Craft & Design"));
		params.add(new BasicNameValuePair("Levelid", "0"));
		JSONParser parser = new JSONParser();

		assertEquals(1, parser.makeHttpRequest("http://tutors.example/con2/subnotification.php", "POST", params).getInt("success"));
		assertEquals("", backend.requests.get(0).get("Uid"));
		assertEquals("Arts Craft & Design", backend.requests.get(0).get("Sname"));

		assertEquals(1, parser.makeHttpRequest("http://tutors.example/con2/check.php", "GET", params).getInt("success"));
		// Only Levelid now differs from the stored request, so check.php matches nothing and
		// answers 0.
		params.set(2, new BasicNameValuePair("Levelid", "1"));
		assertEquals(0, parser.makeHttpRequest("http://tutors.example/con2/check.php", "GET", params).getInt("success"));
	}
}
