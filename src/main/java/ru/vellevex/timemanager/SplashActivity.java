/*
 * Tracks how many seconds are spent in each of three modes (work, rest, sleep), with at most one
 * active, and keeps the totals in the activity's private SharedPreferences. onCreate restores the
 * totals, the selected mode and the last switch time, wires three ExtendedSwitch toggles, and
 * starts a Timer whose TextUpdater credits elapsed seconds to the active mode every 500 ms.
 * SwitchListener credits time to the outgoing mode and then either starts the tapped mode or stops
 * tracking. The timer thread and the UI thread share these fields, so both synchronize on the
 * activity.
 */
package ru.vellevex.timemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity implements View.OnClickListener{
	ImageView resetBtn;
	ImageView infoBtn;
	ExtendedSwitch sw1;
	ExtendedSwitch sw2;
	ExtendedSwitch sw3;
	public static final int WORK_SELECTED = 1;
	public static final int REST_SELECTED = 2;
	public static final int SLEEP_SELECTED = 3;
	/**
	 * 0 means no mode is active. Otherwise it holds one of the *_SELECTED codes, which the
	 * switches also carry as view tags.
	 */
	int selected; 
	public static final String SELECTED = "selected";
	public static final String TIME_WORK = "timeWork";
	public static final String TIME_REST = "timeRest";
	public static final String TIME_SLEEP = "timeSleep";
	public static final String LAST_TIME = "lastTime";
	public int timeWork = 0;
	public int timeRest = 0;
	public int timeSleep = 0;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * LAST_TIME is written and parsed with this pattern, which keeps only whole seconds.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prefs = getPreferences(MODE_PRIVATE);
		int selectedSwitch = prefs.getInt(SELECTED, 0);
		timeWork = prefs.getInt(TIME_WORK, 0);
		timeRest = prefs.getInt(TIME_REST, 0);
		timeSleep = prefs.getInt(TIME_SLEEP, 0);
		String lastTime = prefs.getString(LAST_TIME, "");
		// An empty string means no switch time was saved, so lastTimeDate stays null.
		if(!"".equals(lastTime)){
			// Falls back to the current time if the stored string cannot be parsed.
			lastTimeDate = new Date();
			try {
				lastTimeDate = simpleDateFormat.parse(lastTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.d("DATE",formatDate(lastTimeDate));
		}
		editor = prefs.edit();
		workStr = getResources().getString(R.string.work);
		restStr = getResources().getString(R.string.rest);
		sleepStr = getResources().getString(R.string.sleep);
		
		tv1 = findViewById(R.id.TextView01);
		tv2 = findViewById(R.id.TextView02);
		tv3 = findViewById(R.id.TextView03);
		resetBtn = findViewById(R.id.imageView1);
		resetBtn.setOnClickListener(this);
		infoBtn = findViewById(R.id.imageView2);
		infoBtn.setOnClickListener(this);
		sw1 = findViewById(R.id.SW1);
		// SwitchListener reads these tags back to know which counter a tap refers to.
		sw1.setTag(WORK_SELECTED);
		sw2 = findViewById(R.id.SW2);
		sw2.setTag(REST_SELECTED);
		sw3 = findViewById(R.id.SW3);
		sw3.setTag(SLEEP_SELECTED);
		// Since isOn starts false, this also draws the off image.
		sw1.setOnOff(R.drawable.btn_on, R.drawable.btn_off);
		sw2.setOnOff(R.drawable.btn_on_blue, R.drawable.btn_off_blue);
		sw3.setOnOff(R.drawable.btn_on_green, R.drawable.btn_off_green);

		sw1.setOnClickListener(switchListener);
		sw2.setOnClickListener(switchListener);
		sw3.setOnClickListener(switchListener);
		
		// A value of 0 or any unknown value leaves all switches off and selected at 0.
		switch (selectedSwitch) {
		case WORK_SELECTED:
			sw1.setState(true);
			selected = WORK_SELECTED;
			break;
		case REST_SELECTED:
			sw2.setState(true);
			selected = REST_SELECTED;
			break;
		case SLEEP_SELECTED:
			sw3.setState(true);
			selected = SLEEP_SELECTED;
			break;
		default:
			break;
		}
		
		updateText();
		
		if(timer == null){
			timer = new Timer();
			// Each tick credits the interval since lastTimeDate and then moves lastTimeDate
			// forward.
			timer.schedule(new TextUpdater(), 0L, 500L);
		}
	}
	Timer timer;
	String workStr;
	String restStr;
	String sleepStr;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	Date lastTimeDate;

	public void updateText(){
		synchronized (this) {
			// Shows seconds as h:m:s with no zero padding. For example, 3725 gives 1:2:5
			// (3725/60/60=1, 3725/60%60=2, 3725%60=5).
			tv1.setText(workStr + " " + (timeWork / 60 / 60) + ":" + (timeWork / 60 % 60) + ":" + (timeWork % 60) );
			tv2.setText(restStr + " " + (timeRest / 60 / 60) + ":" + (timeRest / 60 % 60) + ":" + (timeRest % 60) );
			tv3.setText(sleepStr + " " + (timeSleep / 60 / 60) + ":" + (timeSleep / 60 % 60) + ":" + (timeSleep % 60) );
		}
	}
	
	protected String formatDate(Date date){
		return simpleDateFormat.format(date);
	}
	
	// Adds the time elapsed since the last tick to the selected counter and refreshes the labels
	class TextUpdater extends TimerTask{
		public void run() {
			// This is the same lock that SwitchListener and the reset handler hold, so the
			// counters and lastTimeDate are never changed halfway through by two threads.
			synchronized (SplashActivity.this) {
				if(selected > 0){
					Date d = new Date();
					int t= CalRout.getSecondsBetween(lastTimeDate,d);
					switch (selected) {
					case WORK_SELECTED:
						// The compound assignment updates the field and hands the new total to the
						// editor in one step. The change is saved when SwitchListener or the reset
						// handler next commits.
						editor.putInt(TIME_WORK, timeWork += t);
						break;
					case REST_SELECTED:
						editor.putInt(TIME_REST, timeRest += t);
						break;
					case SLEEP_SELECTED:
						editor.putInt(TIME_SLEEP, timeSleep += t);
						break;

					default:
						break;
					}
					// Moving the mark forward keeps the next tick from counting the same seconds
					// again.
					lastTimeDate = d;
					// TextViews must be changed on the UI thread, so the refresh is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							updateText();
						}
					});
				}
			}

		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		timer.cancel();
		// Without this, the static list would keep this screen's switches, and through them this
		// activity, reachable.
		ExtendedSwitch.allSwitches.removeAll(Arrays.asList(sw1, sw2, sw3));
		super.onDestroy();
	}
	class SwitchListener implements android.view.View.OnClickListener {		
		public void onClick(View v) {
			synchronized (SplashActivity.this) {
				// The mode code set as the tag in onCreate.
				int k = (Integer)v.getTag();

				Vibrator mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(20);
				// Tapping a switch that is already on stops tracking, and the time since
				// lastTimeDate goes to that switch's own mode k.
				if(((ExtendedSwitch)v).isOn){
					for(ExtendedSwitch sw : ExtendedSwitch.allSwitches){
						sw.setState(false);
					}
					Date d = new Date();
					int t = 0;
					// If there is no mark yet (first use or after a reset), nothing is credited.
					if(lastTimeDate != null){
						t = CalRout.getSecondsBetween(lastTimeDate, d);
					}
					editor.putString(LAST_TIME, formatDate(d));
					switch (k) {
					case WORK_SELECTED:
						editor.putInt(TIME_WORK, timeWork += t);
						break;
					case REST_SELECTED:
						editor.putInt(TIME_REST, timeRest += t);
						break;
					case SLEEP_SELECTED:
						editor.putInt(TIME_SLEEP, timeSleep += t);
						break;

					default:
						break;
					}
					lastTimeDate = d;
					selected = 0;
					editor.putInt(SELECTED, 0);
					editor.commit();
					updateText();
				}
				else {
					// Otherwise the tapped switch becomes the only one on. The elapsed time goes
					// to the previously selected mode, not the new one; with nothing selected, no
					// case matches.
					for(ExtendedSwitch sw : ExtendedSwitch.allSwitches){
						sw.setState(false);
					}
					((ExtendedSwitch)v).setState(true);
					Date d = new Date();
					int t = 0;
					if(lastTimeDate != null){
						t = CalRout.getSecondsBetween(lastTimeDate, d);
					}
					editor.putString(LAST_TIME, formatDate(d));
					switch (selected) {
					case WORK_SELECTED:
						editor.putInt(TIME_WORK, timeWork += t);
						break;
					case REST_SELECTED:
						editor.putInt(TIME_REST, timeRest += t);
						break;
					case SLEEP_SELECTED:
						editor.putInt(TIME_SLEEP, timeSleep += t);
						break;

					default:
						break;
					}
					lastTimeDate = d;
					editor.putString(LAST_TIME, formatDate(d));
					editor.putInt(SELECTED, k);
					editor.commit();
					// From here on, each TextUpdater tick credits the new mode.
					selected = k;
				}
			}
		}
	}
	SwitchListener switchListener = new SwitchListener();

	/**
	 * Synchronized on the activity, like the timer task and SwitchListener, so a tick cannot add
	 * time between the counters being zeroed and the commit.
	 */
	public synchronized void onClick(View v) {
		if(v.getId() == R.id.imageView1){
			editor.putInt(TIME_WORK, 0);
			editor.putInt(TIME_REST, 0);
			editor.putInt(TIME_SLEEP, 0);
			editor.putInt(SELECTED, 0);
			// An empty LAST_TIME makes the next onCreate skip parsing.
			editor.putString(LAST_TIME, "");
			timeRest = 0;
			timeSleep = 0;
			timeWork = 0;
			// Clears every registered switch, not only this screen's three.
			for(ExtendedSwitch sw : ExtendedSwitch.allSwitches){
				sw.setState(false);
			}
			selected = 0;
			editor.commit();
			updateText();
		}
		if(v.getId() == R.id.imageView2){
			Intent i = new Intent(this,HelpActivity.class);
			startActivity(i);
		}
	}
}
