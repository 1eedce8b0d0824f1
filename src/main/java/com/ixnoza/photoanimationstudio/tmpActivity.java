/*
 * Activity that finishes as soon as it is created, showing no content.
 */
package com.ixnoza.photoanimationstudio;

import android.app.Activity;
import android.os.Bundle;

public class tmpActivity extends Activity {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
