/*
 * Shows the about screen from its layout and, as soon as it is created, starts the satellite
 * image's animation loaded from resources, keeping the image view in a field.
 */
package ru.dorrilor;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;

import ru.dorrilor.armecolog.R;

public class About extends SherlockActivity
{
	ImageView satellite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		satellite = (ImageView) findViewById(R.id.satellite);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.satellite);
		satellite.startAnimation(animation);
	}
}
