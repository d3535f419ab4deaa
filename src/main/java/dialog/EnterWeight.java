/*
 * Asks a yes/no question in a title-less dialog built from the enterweight layout. The constructor
 * looks up both buttons and then makes this dialog their click and touch listener, so the lookup
 * has to come first. Pressing a button turns it light grey through onTouch. The click that follows
 * reports 0 or 1 to the optional callback set with setDialogResult1 and closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvevan.jog_navig_meter.R;

public class EnterWeight  extends Dialog implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Optional receiver of the answer; when it is null the dialog still closes but reports
	 * nothing.
	 */
	OnMyDialogResult1 mDialogResult1;
	private  Button yes;
	private  Button no;
	public EnterWeight(Activity activity) {
		super(activity);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enterweight);
		
		 setReferenes();
		 setListeners();

	
	}
	
	private void setListeners() {
		no.setOnClickListener(this);
	  	yes.setOnClickListener(this);
	  	no.setOnTouchListener(this);
	  	yes.setOnTouchListener(this);
	}


	private void setReferenes() {
	  	yes=(Button)findViewById(R.id.yes);
		no=(Button)findViewById(R.id.no);
		
		
	}


	@Override
	public void onClick(View v) {
		// Reports 0 for "no" and 1 for "yes", then closes the dialog
		if( v.getId()==R.id.no )
		{
			 
			if (mDialogResult1!= null) 
			{
				mDialogResult1.finish(0);
			}
			this.dismiss();
			
			
		}
		else if( v.getId()==R.id.yes )
		{
			if (mDialogResult1!= null) 
			{
				mDialogResult1.finish(1);
			}
			this.dismiss();
			
		}
		
		
	}
	public void setDialogResult1(OnMyDialogResult1 dialogResult1){
		mDialogResult1 = dialogResult1;
	}
	/**
	 * Callback for the answer: finish gets 0 for no and 1 for yes.
	 */
	public interface OnMyDialogResult1{
		void finish(int num);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( v.getId()==R.id.no )
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
			    no.setBackgroundColor(Color.rgb(179, 179, 179));
			    
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				no.setBackgroundColor(Color.rgb(40, 40, 40));
				
			    
			}


			
		}
		else if( v.getId()==R.id.yes )
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    yes.setBackgroundColor(Color.rgb(179, 179, 179));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				yes.setBackgroundColor(Color.rgb(40, 40, 40));
			}

		}
		// Returning false leaves the touch event unconsumed, so the click listener still fires
		// onClick.
		return false;
	}	
	
	}
