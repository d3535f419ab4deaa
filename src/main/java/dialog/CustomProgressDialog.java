/*
 * Shows a title-less dialog whose whole content is the progress layout, for callers to show and
 * dismiss.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.elvevan.jog_navig_meter.R;

public class CustomProgressDialog extends Dialog{

	
	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
		
	}

}
