/*
 * Shows the help layout and its options menu, and finishes itself when its one wired button is
 * tapped.
 */
package ru.vellevex.timemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class HelpActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The activity is the listener, so any view wired this way closes the screen.
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	public void onClick(View v) {
		finish();
	}
}
