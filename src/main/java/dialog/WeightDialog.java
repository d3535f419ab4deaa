/*
 * Asks for a body weight in a unit chosen from a spinner and reports it converted to pounds. The
 * constructor fills the spinner from the weight_array resource and restores the last chosen
 * position from default shared preferences. onItemSelected keeps the chosen unit in a field.
 * onClick reads the text and converts it by that unit, then saves the unit under the same
 * preference key. It passes the pound value and the entered text with its unit label to the
 * callback before closing.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvevan.jog_navig_meter.R;

public class WeightDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener {

	OnMyDialogResult mDialogResult;
	private Button ok;
	private EditText weight;
	private Spinner spinner;
	/**
	 * Unit chosen in the spinner: 0 pounds, 1 kilograms, 2 ounces, as onClick uses it.
	 */
	private long item = 0;
	private String s = null;
	private String unit = null;
	private Double weight_pounds;
	private Double w;
	private Activity mactivity;
	private int spinner_select_flag;

	public WeightDialog(Activity activity) {
		super(activity);
		mactivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weight);
		setReferenes();
		seListeners();
		// Reads the last saved unit position, which is 0 (pounds) on first use.
		spinner_select_flag = PreferenceManager.getDefaultSharedPreferences(
				mactivity).getInt("spinner_select_flag", 0);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mactivity, R.array.weight_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setSelection(spinner_select_flag);
	}

	private void seListeners() {
		ok.setOnClickListener(this);
		spinner.setOnItemSelectedListener(this);
		ok.setOnTouchListener(this);
	}

	private void setReferenes() {
		ok = (Button) findViewById(R.id.ok);
		weight = (EditText) findViewById(R.id.weight);
		spinner = (Spinner) findViewById(R.id.weight_spinner);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences themeSettings = PreferenceManager
				.getDefaultSharedPreferences(mactivity);
		SharedPreferences.Editor editor = themeSettings.edit();
		if (v.getId() == R.id.ok) {
			s = weight.getText().toString();

			// An empty field counts as 0 and is reported as "0". Text that is no number, such
			// as "." or "-", is refused and the dialog stays open.
			if (s.length() != 0) {
				try {
					w = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					weight.setError(mactivity.getString(R.string.enter_weight));
					return;
				}
			} else {
				w = Double.parseDouble("0.0");
				s = "0";
			}

			// Convert the entered weight to pounds and remember the chosen unit
			if (item == 0) {
				weight_pounds = w;
				editor.putInt("spinner_select_flag", 0);
			} else if (item == 1) {
				// For example, 70 kg becomes 70 * 2.20462 = 154.3234 lb.
				weight_pounds = w * 2.20462;
				editor.putInt("spinner_select_flag", 1);
			} else if (item == 2) {
				editor.putInt("spinner_select_flag", 2);
				// Sixteen ounces make a pound, so 32 oz gives 32 * 0.0625 = 2.0 lb.
				weight_pounds = w * 0.0625;
			}
			// commit writes the preference synchronously, so the choice is stored before the
			// callback runs and the dialog closes.
			editor.commit();
			if (mDialogResult != null) {
				if (item == 0) {
					unit = " lb";
				}

				else if (item == 1) {
					unit = " kg";
				} else if (item == 2) {
					unit = " oz";
				}

				// The second argument is the raw text with its label, e.g. "70" with item 1 gives
				// "70 kg".
				mDialogResult.finish(weight_pounds, s + unit);
			}
			this.dismiss();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int which,
			long arg3) {
		// For an ArrayAdapter the item id equals the position, so item follows the spinner index.
		item = arg0.getItemIdAtPosition(which);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public long getweightinpounds() {

		return 0;
	}

	public void setDialogResult(OnMyDialogResult dialogResult) {
		mDialogResult = dialogResult;
	}

	public interface OnMyDialogResult {
		void finish(Double num, String unit);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.ok) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ok.setBackgroundColor(Color.rgb(179, 179, 179));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ok.setBackgroundColor(Color.rgb(40, 40, 40));
			}
		}
		// Returning false lets the click still reach onClick after the colour change.
		return false;
	}

}
