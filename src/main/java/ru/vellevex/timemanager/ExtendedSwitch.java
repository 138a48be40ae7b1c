/*
 * An image view that works as a two-state toggle. setOnOff decodes the on and off drawables, and
 * setState or switchSelf change isOn and redraw through update. Switches built with the one- or
 * two-argument constructors add themselves to the static allSwitches list, which callers walk to
 * turn every switch off at once.
 */
package ru.vellevex.timemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class ExtendedSwitch extends ImageView {

	int ON;
	int OFF;
	boolean isOn = false;
	Bitmap bmpOn, bmpOff;
	Context c;
	public ExtendedSwitch(Context context) {
		super(context);
		init(context);
	}


	public ExtendedSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ExtendedSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Shared by all instances. Entries stay until a caller removes them, so an owner must take its
	 * switches out when done.
	 */
	public static ArrayList<ExtendedSwitch> allSwitches = new ArrayList<ExtendedSwitch>();
	private void init(Context cont) {
		c = cont;
		allSwitches.add(this);
	}
	public void setOnOff(int on, int off) {
		ON = on;
		OFF = off;
		bmpOn = BitmapFactory.decodeResource(getResources(), ON);
		bmpOff = BitmapFactory.decodeResource(getResources(), OFF);
		update();
	}
	private void update(){
		if(isOn){
			setImageBitmap(bmpOn);
		} else {
			setImageBitmap(bmpOff);
		}
	}
	public void switchSelf(){
		isOn = !isOn;
		update();
	}
	public void setState(boolean state){
		isOn = state;
		update();
	}

}
