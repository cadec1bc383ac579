/*
 * A small screen with a label and one button. Pressing the button finishes with one result code
 * and pressing back finishes with another, so the caller can tell a save from leaving without one.
 * testNav builds the vertical, centred layout and adds it to the toolkit's content view.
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

public class AlbumTagActivity extends AbstractActivity
{
	TextView lblScreenName;
	Button btnTag;
	
	LinearLayout llMain;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		testNav();
	}
	
	@Override
	public void onBackPressed()
	{
		// Set before finish() so the caller receives this code (AbstractActivity's back would
		// replace it with RESULT_CANCELED).
		setResult( 50000002 );
		finish();
	}
	
	protected void testNav()
	{
		llMain = this.toolKit.newLinearLayout();
		lblScreenName = this.toolKit.newTextView();
		llMain.setLayoutParams( LayoutHelper.paramsF( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
		llMain.setOrientation( LinearLayout.VERTICAL );
		llMain.setGravity( Gravity.CENTER_HORIZONTAL );
		btnTag = this.toolKit.newButton();
		
		lblScreenName.setText( "Album Tag Guests Activity" );
		btnTag.setText("Click Save");
		btnTag.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The result must be set before finish() for the caller to receive it; this code
				// is different from the one the back press sends.
				AlbumTagActivity.this.setResult( 50000001 );
				AlbumTagActivity.this.finish();
			}
		} );
		llMain.addView( lblScreenName );
		llMain.addView( btnTag );
		
		this.toolKit.contentView.getContentView().addView( llMain );
	}
	
}
