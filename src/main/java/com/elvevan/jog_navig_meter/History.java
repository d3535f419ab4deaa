/*
 * Shows a month calendar of logged runs and lists the runs and calorie total for today or for a
 * tapped day. Each month change or day tap calls setcalendar, whose background task builds a
 * GridCellAdapter; its printMonth fills the cell list and, when the shown month holds today, reads
 * today's runs from HistoryDB into listadd and cal_sum_today. The task's onPostExecute binds the
 * grid and run list, and after a day tap it starts a second task that loads the tapped day's runs
 * through send_date. The tasks and the adapter share state only through activity fields (month,
 * year, flag_click, selc_date, send_date, historytrip, listadd, respo and the flags), so callers
 * set these before setcalendar runs.
 */
package com.elvevan.jog_navig_meter;

import adapter.HistoryDB;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import pojo.Historypojo;

/**
 * Handles taps on the two month arrows and the upgrade banner; day cells have their own listener
 * in GridCellAdapter.
 */
public class History extends Activity implements View.OnClickListener
{
	private RelativeLayout mGoPro;
	private TextView mGoProText;
	private Animation anim;
	private StartAppAd mStartAppAd ;
	private TextView nodata,day_cal;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private TextView monthtv;
	private GridView calendarView;
	private GridCellAdapter adapter_2;
	/**
	 * Shown month and year; month is 1-based (1 to 12), unlike Calendar.MONTH, and onStart resets
	 * both to the current date.
	 */
	@SuppressLint("UseSparseArrays")
	private int year, month;
	ListAdapter adap;
	private ListView trip_names;
	private Calendar _calendar;
	private int daysInMonth;
	/**
	 * currentMonth is the 0-based month last built by printMonth; cur_mon is the same month
	 * 1-based, and day taps compare against it.
	 */
	private int currentMonth,cur_mon;
	/**
	 * send_date is the tapped day's key "day-month-year" without zero padding, for example day 5
	 * of month 3 gives "5-3-" followed by the year; respo holds "no records" or a count followed
	 * by "records".
	 */
	private String currentMonthName,send_date,respo;
	/**
	 * historytrip holds the rows read for the day being shown and listadd their display lines; a
	 * reload puts a new list in listadd, so the list adapter is rebuilt afterwards.
	 */
	private ArrayList<Historypojo> historytrip;
	private ArrayList<String> listadd;
	HistoryDB db;

	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * flag_today is 1 when today has no runs; flag_trips_done is 1 when today's runs were summed;
	 * flag_click is 1 after a day tap; selc_date is the tapped day number, or 0 when none.
	 */
	private int flag_today=0,flag_trips_done=0,flag_click=0,selc_date=0;
	/**
	 * cal_sum is the running total of a load; cal_sum_today keeps today's total for the header.
	 */
	private Float cal_sum=0f,cal_sum_today=0f;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		setContentView( R.layout.simple_calendar_view );
		setReferenes();
		seListeners();
		// MyAsyncTask_cal shows this dialog, and the task that finishes the load dismisses it; the
		// back key can cancel it but a touch outside cannot.
		mCustomProgressDialog = new CustomProgressDialog(this);
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.setCanceledOnTouchOutside(false); 
		db = new HistoryDB(this);
		historytrip = new ArrayList<Historypojo>();
		listadd = new ArrayList<String>();

		// Starts with an empty list; each finished load puts in a new adapter.
		adap = new ArrayAdapter<String>(
				History.this,
				R.layout.mylist,listadd);

	}

	private void seListeners()
	{
		prevMonth.setOnClickListener( this );
		nextMonth.setOnClickListener( this );
		mGoPro.setOnClickListener(this);
	}

	private void setReferenes()
	{
		mGoPro=(RelativeLayout)findViewById(R.id.go_pro);
		prevMonth = (ImageView) this.findViewById( R.id.prevMonth );
		nextMonth = (ImageView) this.findViewById( R.id.nextMonth );
		day_cal = (TextView) this.findViewById( R.id.day_km );
		nodata=(TextView)this.findViewById( R.id.nodata);
		monthtv = (TextView) this.findViewById( R.id.month );
		calendarView = (GridView) this.findViewById( R.id.calendar );
		trip_names = (ListView) this.findViewById( R.id.list );
		mGoProText=(TextView)findViewById(R.id.go_pro_text);
		// Fades from opaque to transparent; startAnimation sets timing and repetition and attaches
		// it.
		anim = new AlphaAnimation(1.0f, 0.0f);
		mStartAppAd=new StartAppAd(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The ad object gets the activity's pause and resume so it follows the lifecycle.
		mStartAppAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStartAppAd.onResume();

	}

	/**
	 * Each time the activity becomes visible the calendar returns to the current month, whatever
	 * month was browsed before.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		startAnimation();
		// Initialize calendar
		_calendar = Calendar.getInstance(  );

		// Show current month
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get( Calendar.YEAR );

		// Initialize the GridCellAdapter
		setcalendar();
	}
	private void startAnimation()
	{
		// One second each way with reverse repeat makes the upgrade text pulse between visible and
		// invisible without end.
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		mGoProText.setAnimation(anim);
	}	   
	/**
	 * The reload reads the month and year fields, so callers update those before calling.
	 */
	private void setGridCellAdapterToDate(int month, int year)
	{
		setcalendar();

	}
	/**
	 * Each list entry is "day-TAG-MonthName-year", where TAG is GREY for neighbouring months,
	 * TODAY, WHITE_S for the tapped day or WHITE; getView splits it on "-" to style each cell.
	 */
	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener
	{
		private static final int DAY_OFFSET = 1;
		private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
		/**
		 * February is listed with 28 days; printMonth adds the leap day.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		private final Context _context;
		private final List<String> list;
		private int currentDayOfMonth;
		private int currentWeekDay;
		private Button gridcell;
		/**
		 * Captures today's day of month once, then builds the whole cell list, including today's
		 * database read, which is why construction happens in the task's background step.
		 */
		public GridCellAdapter(Context context, int textViewResourceId, int month, int year)
		{
			super(  );
			this._context = context;
			this.list = new ArrayList<String>(  );
			Calendar calendar = Calendar.getInstance(  );
			setCurrentDayOfMonth( calendar.get( Calendar.DAY_OF_MONTH ) );
			setCurrentWeekDay( calendar.get( Calendar.DAY_OF_WEEK ) );
			// Print Month
			printMonth(month, year );
		}
		/**
		 * English names go into the cell keys and onClick maps them back to numbers with indexOf,
		 * so they stay unlocalized.
		 */
		private String getMonthAsString(int i)
		{
			return months[i];
		}
		// return language month
		private String getMonthAsStringLanguage(int i)
		{
			String return_val = null;
			switch (i)
			{
			case 0:
				return_val=getResources().getString(R.string.january);
				break;
			case 1:
				return_val=getResources().getString(R.string.february);
				break;
			case 2:
				return_val=getResources().getString(R.string.march);
				break;
			case 3:
				return_val=getResources().getString(R.string.april);
				break;
			case 4:
				return_val=getResources().getString(R.string.may);
				break;
			case 5:
				return_val=getResources().getString(R.string.june);
				break;
			case 6:
				return_val=getResources().getString(R.string.july);
				break;
			case 7:
				return_val=getResources().getString(R.string.august);
				break;
			case 8:
				return_val=getResources().getString(R.string.september);
				break;
			case 9:
				return_val=getResources().getString(R.string.october);
				break;
			case 10:
				return_val=getResources().getString(R.string.november);
				break;
			case 11:
				return_val=getResources().getString(R.string.december);
				break;
			}
			return return_val;
		}
		private int getNumberOfDaysOfMonth(int i)
		{
			return daysOfMonth[i];
		}

		public String getItem(int position)
		{
			return list.get( position );
		}


		@Override
		public int getCount()
		{
			return list.size();
		}

		/**
		 * mm is the 1-based month and yy the full year; the result is appended to list.
		 */
		private void printMonth(int mm, int yy)
		{
			// Days in Current Month
			cur_mon=mm;
			// The arrays and GregorianCalendar take 0-based months.
			currentMonth = mm-1;
			currentMonthName= getMonthAsStringLanguage( currentMonth );
			daysInMonth = getNumberOfDaysOfMonth( currentMonth );
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			int prevMonth = 0;
			int daysInPrevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;
			// December and January wrap to the neighbouring year: January takes December of yy - 1
			// as its previous month and February of yy as the next.
			if (currentMonth == 11)
			{
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
			}
			else if (currentMonth == 0)
			{
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
			}
			else
			{
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			}

			// Number of days of the previous month shown before the 1st
			int currentWeekDay = cal.get(GregorianCalendar.DAY_OF_WEEK) - 1;
			int trailingSpaces = currentWeekDay;

			// In a leap year February gets day 29, and for March the previous month grows so the
			// leading cells end at 29.
			if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)) && mm == 2) 
			{
				++daysInMonth;
			}

			if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)) && mm == 3) 
			{
				++daysInPrevMonth;
			}

			// Leading cells show the last days of the previous month: a 30-day month with 3
			// leading cells gives 30 - 3 + 1 + i, that is 28, 29 and 30.
			for (int i = 0; i < trailingSpaces; i++) {
				list.add(String.valueOf((daysInPrevMonth-trailingSpaces+1) + i) + "-GREY" + "-" + getMonthAsString(prevMonth) + "-" + prevYear);
			}
			
			for (int i = 1; i <= daysInMonth; i++) 
			{
				Calendar c = Calendar.getInstance();
				// Today is marked only when the day, the 0-based month and the year match the
				// current date.
				if (i == getCurrentDayOfMonth() && c.get(Calendar.MONTH) == currentMonth && c.get(Calendar.YEAR) == yy)
				{
					list.add(String.valueOf(i) + "-TODAY" + "-" + getMonthAsString(currentMonth) + "-" + yy);
					// After a day tap today's runs are not read here; MyAsyncTask_historylist
					// reads the tapped day instead.
					if(flag_click != 1)
					{
						historytrip.clear();
						// A new list is filled here, off the main thread, and shown by
						// onPostExecute; the one on screen stays as it is until then.
						listadd = new ArrayList<String>();
						// pos equals currentMonth, so mon is the 1-based month used in the
						// database key, for example "5-3-" plus the year for day 5 of March.
						Integer pos = Arrays.asList(months).indexOf(getMonthAsString(currentMonth));
						String mon=Integer.valueOf(pos+1).toString();
						historytrip = HistoryDB.getReadableInstance(History.this).getAllEntries(String.valueOf(i)+"-"+mon+"-"+yy);
						if(historytrip.size()==0)
						{
							respo="no records";
						}
						else
						{
							respo=historytrip.size()+"records";
						}
						if(!respo.equalsIgnoreCase("no records"))
						{
							cal_sum=0f;
							for (int li = 0; li < historytrip.size(); li++) 
							{  
								// Only the integer part of the weight is shown: "72.5" splits into
								// "72" and "5"; a weight with no dot is shown whole.
								String echo[]=historytrip.get(li).getWeight().split("\\.");
								listadd.add(getResources().getString(R.string.you_ran)+" "
										+historytrip.get(li).getDistance()+" "+getResources().getString(R.string.in)+" "
										+historytrip.get(li).getTime()+" "+getResources().getString(R.string.burning)+" "
										+historytrip.get(li).getCalories()+" "+getResources().getString(R.string.weight_is)+" "+echo[0]);
								Log.d("History", "calories to be parse = "+historytrip.get(li).getCalories());
								// Text that is not a number makes parseFloat throw
								// NumberFormatException, which ends the load.
								Float k=Float.parseFloat(historytrip.get(li).getCalories());
								cal_sum=cal_sum+k;
							}
							// onPostExecute shows this total when flag_trips_done is 1 and 0.0
							// otherwise.
							cal_sum_today=cal_sum;
							flag_trips_done=1;	    				
						}
						else
						{
							flag_trips_done=0;	
						}
						// MyAsyncTask_cal.onPostExecute reads flag_today to show the no-records
						// message and then clears it.
						if(historytrip.isEmpty())
							flag_today=1; 
					}
				}
				else if (i == selc_date)
				{
					list.add(String.valueOf(i) + "-WHITE_S" + "-" + getMonthAsString(currentMonth) + "-" + yy);
				}
				else
				{
					list.add(String.valueOf(i) + "-WHITE" + "-" + getMonthAsString(currentMonth) + "-" + yy);
				}
			}

			// Trailing grey cells continue into the next month from day 1.
			for (int i = 0; i < list.size() % 7; i++) 
			{
				list.add(String.valueOf(i + 1) + "-GREY" + "-" + getMonthAsString(nextMonth) + "-" + nextYear);
			}

		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			// A recycled row from the grid is reused; a new one is inflated only when none is
			// given.
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
			}

			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
			gridcell.setOnClickListener(this);

			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];

			gridcell.setText(theday);
			// The tag drops the colour part, leaving "day-MonthName-year" for onClick.
			gridcell.setTag(theday + "-" + themonth + "-" + theyear);

			// Any tag other than the four known ones falls through to the last branch.
			if (day_color[1].equals("GREY"))
			{
				gridcell.setTextColor(Color.LTGRAY);
				gridcell.setTextSize(12);
			}
			else if (day_color[1].equals("TODAY"))
			{
				gridcell.setTextColor(Color.BLACK);
				gridcell.setTextSize(12);
				gridcell.setBackgroundResource(R.drawable.calendar_tile_today );
			}
			else if (day_color[1].equals("WHITE"))
			{
				gridcell.setTextColor(Color.BLACK);
				gridcell.setTextSize(12);
			}
			else if (day_color[1].equals("WHITE_S"))
			{
				gridcell.setTextColor(Color.WHITE);
				gridcell.setBackgroundResource(R.drawable.s_calendar_tile);
				gridcell.setTextSize(12);
			}
			else 
			{
				gridcell.setTextColor(Color.BLACK);
				gridcell.setBackgroundResource(R.drawable.s_calendar_tile);
			}
			return row;
		}

		@Override
		public void onClick(View view) 
		{
			String date_month_year = (String) view.getTag();
			String[] sp =date_month_year.split("\\-");
			// Maps the English month name back to a 1-based number: March is index 2, so pos
			// becomes 3.
			Integer pos = Arrays.asList(months).indexOf(sp[1]);
			pos=pos+1;
			send_date = sp[0]+"-"+pos.toString()+"-"+sp[2];
			// Only cells of the shown month react; grey cells carry a neighbouring month number
			// and are ignored.
			if(cur_mon==pos )
			{
				// flag_click makes the reload skip today's read and start the tapped-day query;
				// selc_date marks the cell.
				flag_click=1;
				nodata.setVisibility(View.GONE);
				Integer yy = Integer.parseInt(sp[2]);
				selc_date=Integer.parseInt(sp[0]);
				setGridCellAdapterToDate(pos,yy);
			}           
		}

		public int getCurrentDayOfMonth() 
		{
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) 
		{
			this.currentDayOfMonth = currentDayOfMonth;
		}
		public void setCurrentWeekDay(int currentWeekDay)
		{
			this.currentWeekDay = currentWeekDay;
		}
		public int getCurrentWeekDay()
		{
			return currentWeekDay;
		}
	}
	/**
	 * Each call starts a new task that reloads from the month and year fields.
	 */
	private void setcalendar()
	{
		MyAsyncTask_cal task = new MyAsyncTask_cal();
		task.execute();
		
	}
	class MyAsyncTask_cal extends AsyncTask<Void, Void, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mCustomProgressDialog.show();
			System.gc();
		}
		@Override   
		protected Integer doInBackground(Void... arg0) 
		{
			// Building the adapter runs printMonth, which reads the database and sets activity
			// fields; view updates wait for onPostExecute on the main thread.
			adapter_2 = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year );
			return 1;
		} 
		protected void onPostExecute(Integer indicator)
		{
			super.onPostExecute(null);
			// currentMonthName was set by printMonth during the background step.
			monthtv.setText(currentMonthName+" "+year);
			if(flag_today==1)
			{
				nodata.setText( R.string.no_records_today );
				nodata.setVisibility(View.VISIBLE);
				flag_today=0;
			}		
			if(flag_trips_done==1)
			{
				day_cal.setText(getResources().getString(R.string.total_calories_burnt_today)+" = "+
						cal_sum_today.toString()+" "+getResources().getString(R.string.calories));
			}
			else
			{
				day_cal.setText(getResources().getString(R.string.total_calories_burnt_today)+" = "+0.0+" "+getResources().getString(R.string.calories));
			}
			// Keeps _calendar on the shown month and year while keeping its day of month.
			_calendar.set( year, month-1, _calendar.get(Calendar.DAY_OF_MONTH) );
			calendarView.setAdapter(adapter_2 );
			adapter_2.notifyDataSetChanged();
			// A new adapter is needed because printMonth or a month change may have put a new list
			// in listadd.
			adap = new ArrayAdapter<String>(
					History.this,
					R.layout.mylist,listadd);
			trip_names.setAdapter(adap);
			// After a day tap the dialog stays open until MyAsyncTask_historylist dismisses it;
			// otherwise it closes here.
			if(flag_click==1)
			{
				MyAsyncTask_historylist task = new MyAsyncTask_historylist();
				task.execute();
				
			}
			if(flag_click !=1 )
			{
				mCustomProgressDialog.dismiss();
			}
		}
	}
	@Override
	public void onClick(View v) 
	{
         
		// Both arrows clear the tapped day, its runs, the message and the header before reloading,
		// so nothing from the old month stays on screen.
		if (v == prevMonth)
		{
			
			cal_sum=0f;
			historytrip.clear();
			listadd = new ArrayList<String>();
			nodata.setVisibility(View.GONE);
			flag_click=0;
			selc_date=0;
			day_cal.setText("");
			// Month 1 wraps to month 12 of the previous year.
			if (month <= 1)
			{
				month = 12;
				year--;
			}
			else
			{
				month--;
			}
			setGridCellAdapterToDate( month, year );
		}
		if (v == nextMonth)
		{
			cal_sum=0f;
			historytrip.clear();
			listadd = new ArrayList<String>();
			nodata.setVisibility(View.GONE);
			flag_click=0;
			selc_date=0;
			day_cal.setText("");
			// Month 12 wraps to month 1 of the next year.
			if (month > 11)
			{
				month = 1;
				year++;
			}
			else
			{
				month++;
			}
			setGridCellAdapterToDate(month, year );
		}
		// Opens the upgrade store page in whatever app handles ACTION_VIEW.
		if (v==mGoPro)
		{
			String url = "https://play.google.com/store/apps/details?id=com.example.jog_navig_meter_pro";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}
	/**
	 * Loads the runs for send_date after a day tap; its background step only queries, and the list
	 * text and totals are built in onPostExecute.
	 */
	class MyAsyncTask_historylist extends AsyncTask<Void, Void, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			System.gc();
		}
		@Override   
		protected Integer doInBackground(Void... arg0) 
		{
			HistoryDB.getReadableInstance(History.this).getAllEntries(send_date);
			historytrip = new ArrayList<Historypojo>();
			listadd = new ArrayList<String>();
			historytrip = HistoryDB.getReadableInstance(History.this).getAllEntries(send_date);
			if(historytrip.size()==0)
			{
				respo="no records";
			}
			else
			{
				respo=historytrip.size()+"records";
			}
			return 1;
		} 
		protected void onPostExecute(Integer indicator)
		{
			super.onPostExecute(null);
			// send_date is "day-month-year", so date[0] and date[1] print as day/month, for
			// example "5/3".
			String[] date = send_date.split("\\-");
			adap = new ArrayAdapter<String>(
					History.this,
					R.layout.mylist,listadd);   
			if(!respo.equalsIgnoreCase("no records"))
			{
				cal_sum=0f;
				for (int li = 0; li < historytrip.size(); li++) 
				{
					// Same integer-part weight as today's list, but with the weight_was wording.
					String echo[]=historytrip.get(li).getWeight().split("\\.");
					listadd.add(getResources().getString(R.string.you_ran)+" "
							+historytrip.get(li).getDistance()+" "+getResources().getString(R.string.in)+" "
							+historytrip.get(li).getTime()+" "+getResources().getString(R.string.burning)+" "
							+historytrip.get(li).getCalories()+" "+getResources().getString(R.string.weight_was)+" "+echo[0]);
					Float k=Float.parseFloat(historytrip.get(li).getCalories());
					cal_sum=cal_sum+k;
				}
				day_cal.setText(getResources().getString(R.string.total_calories_burnt)+" "+
						date[0]+"/"+date[1]+" = "+cal_sum.toString()+" "+getResources().getString(R.string.calories));
			}
			else
			{
				day_cal.setText(getResources().getString(R.string.total_calories_burnt)+" "+
						date[0]+"/"+date[1]+" = "+0.0+" "+getResources().getString(R.string.calories));
			}
			// An empty result shows the no-records message with the tapped date.
			if(historytrip.isEmpty())
			{	
				nodata.setText(getResources().getString(R.string.no_records)+" "+date[0]+"/"+date[1]);
				nodata.setVisibility(View.VISIBLE);
			}
			trip_names.setAdapter(adap);
			// Ends the load begun by the day tap and closes the dialog left open by
			// MyAsyncTask_cal.
			mCustomProgressDialog.dismiss();	

		}
	}
}
