/*
 * Shows the aboutus layout in a window with no title bar; the feature is requested before
 * setContentView because Android rejects window features once content is set.
 */
package com.elvevan.jog_navig_meter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class About_us extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.aboutus );
	}
}
