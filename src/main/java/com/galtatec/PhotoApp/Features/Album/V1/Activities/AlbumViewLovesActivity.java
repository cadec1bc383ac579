/*
 * A small screen with a label and one button; pressing the button finishes with a result code and
 * returns the launching intent as the result data, so the caller gets its own extras back.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;

public class AlbumViewLovesActivity extends AbstractActivity
{
	TextView lblScreenName;
	Button btnProfile;
	
	LinearLayout llMain;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		testNav();
	}
	
	protected void testNav()
	{
		llMain = this.toolKit.newLinearLayout();
		lblScreenName = this.toolKit.newTextView();
		llMain.setLayoutParams( LayoutHelper.paramsF( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
		llMain.setOrientation( LinearLayout.VERTICAL );
		llMain.setGravity( Gravity.CENTER_HORIZONTAL );
		btnProfile = this.toolKit.newButton();
		
		lblScreenName.setText("Album View Loves Activity");
		btnProfile.setText("Click on a Profile");
		btnProfile.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// getIntent() is passed as the result data so the caller gets back the extras it
				// launched with; back is not overridden here.
				AlbumViewLovesActivity.this.setResult( 60000001, AlbumViewLovesActivity.this.getIntent() );
				AlbumViewLovesActivity.this.finish();
			}
		} );
		llMain.addView( lblScreenName );
		llMain.addView( btnProfile );
		
		this.toolKit.contentView.getContentView().addView( llMain );
	}
}
