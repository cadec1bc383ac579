/*
 * Opens one photo from a pending comment, also-comment, love or media notification, with the album
 * title above it and the nav bar below. onCreate takes the session and finishes at once if there
 * is none or it lacks a media or event id. Otherwise it builds the view tree and either shows
 * media already on the session or shows the spinner. refresh then works on a background thread: it
 * resolves the event, joins or rejects by the user's access, fetches the media, stores both on the
 * session and posts populate to the UI thread. The backgroundRefreshing flag allows one fetch at a
 * time.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Media.LegacyMediaGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaController;
import com.galtatec.PhotoApp.Common.IO.Network.User.JoinEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.ViewHolderManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumSingleMediaActivity extends AbstractActivity
{
	//////////////////////////////////////////////////////
	// TAG: State Fields
	//////////////////////////////////////////////////////

	protected String currentEventId;
	/**
	 * Read by populate and refresh; refresh writes the event and media it fetched back onto it, so
	 * later populate calls show them.
	 */
	protected PendingNotificationSession workingSession;

	/**
	 * Set by compareAndSet in refresh and cleared in its finally block, so a pull during a running
	 * fetch is ignored rather than starting a second one.
	 */
	protected final AtomicBoolean backgroundRefreshing = new AtomicBoolean( false );

	//////////////////////////////////////////////////////
	// TAG: Interface Fields
	//////////////////////////////////////////////////////

	protected LinearLayout llMain;
	protected LinearLayout llContent;
	protected PullToRefreshView pullToRefreshView;
	protected TextView lblHeader;
	protected ScrollView scrollView;
	protected AlbumNavBar albumNavBar;
	protected ViewHolderManager viewHolderManager;
	protected MediaPhotoViewHolder viewHolder;
	protected FrameLayout flNav;

	//////////////////////////////////////////////////////
	// TAG: Listeners
	//////////////////////////////////////////////////////

	protected final PullToRefreshView.OnRefreshListener ON_REFRESH_LISTENER = new PullToRefreshView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// The pull gesture starts the same fetch that onCreate starts; it does nothing while
			// that fetch is still running.
			refresh();
		}
	};

	/**
	 * Each navigation action ends this screen with its own result code for the calling activity to
	 * act on; any other action falls through the switch and leaves the screen open.
	 */
	protected final AlbumActionListener ALBUM_ACTION_LISTENER = new AlbumActionListener()
	{
		@Override
		public void onAction( AlbumAction action, Object data )
		{
			switch( action )
			{
				case GO_TO_SWITCH_EVENT:
				{
					setResult( 90000001 );
					finish();
					break;
				}
				case GO_TO_CAPTURE:
				{
					setResult( 90000003 );
					finish();
					break;
				}
				case GO_TO_FEED:
				{
					setResult( 90000002 );
					finish();
					break;
				}
				case NAV_BAR_GO_TO_PROFILE:
				{
					setResult( 90000004 );
					finish();
					break;
				}
				case NAV_BAR_GO_TO_NOTIFICATIONS:
				{
					setResult( 90000005 );
					finish();
					break;
				}
			}
		}
	};

	//////////////////////////////////////////////////////
	// TAG: Lifecycle Methods
	//////////////////////////////////////////////////////

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Log.d( "Photo.Debug.Notifications.Routing", "AlbumSingleMediaActivity onCreate" );

		// A null result finishes the screen as cancelled before any view is built.
		this.workingSession = removePendingGoTo( NotificationType.COMMENT, NotificationType.ALSO_COMMENT, NotificationType.LOVE, NotificationType.MEDIA );
		if( this.workingSession == null )
		{
			Log.d( "Photo.Debug.Notifications.Routing", "workingSession == null" );
			setResult( RESULT_CANCELED );
			finish();
		}
		else if( !StringUtil.areGoodStrings( this.workingSession.determineMediaId(), this.workingSession.determineEventId() ) )
		{
			setResult( RESULT_CANCELED );
			finish();
		}
		else
		{
			// The current album's id; refresh compares the notification's event id with it to
			// reuse the event that is already loaded.
			this.currentEventId = StaticData.eventID();

			this.pullToRefreshView = new PullToRefreshView( this );
			this.scrollView = new ScrollView( this );

			this.viewHolderManager = new ViewHolderManager( this.toolKit, this.ALBUM_ACTION_LISTENER );
			// Holder type 0 is cast to the photo holder; it gets the same action listener as the
			// nav bar, so its actions route through the switch above.
			this.viewHolder = ( MediaPhotoViewHolder ) this.viewHolderManager.buildHolder( 0 );

			this.lblHeader = this.toolKit.newTextView();
			this.lblHeader.setLayoutParams( LayoutHelper.paramsL( ViewGroup.LayoutParams.MATCH_PARENT, this.toolKit.dim.headerHeight ) );
			this.lblHeader.setTypeface( toolKit.fontLight() );
			this.lblHeader.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.toolKit.size( 22.0f ) );
			this.lblHeader.setTextColor( Color.WHITE );
			this.lblHeader.setBackgroundColor( Color.BLACK );
			this.lblHeader.setGravity( Gravity.CENTER );
			this.viewHolder.recycle();

			this.albumNavBar = new AlbumNavBar( this.toolKit, this.ALBUM_ACTION_LISTENER );

			this.llMain = this.toolKit.newLinearLayout();
			this.flNav = this.toolKit.newFrameLayout();
			this.llContent = this.toolKit.newLinearLayout();

			this.llMain.setOrientation( LinearLayout.VERTICAL );
			this.llMain.setLayoutParams( LayoutHelper.paramsFMatchMatch() );
			this.llMain.setBackgroundColor( Color.WHITE );

			this.llContent.setOrientation( LinearLayout.VERTICAL );
			this.llContent.setLayoutParams( LayoutHelper.paramsScroll() );

			// The scroll area fills the screen height minus the status bar and bottom nav, leaving
			// room for flNav added after it in the vertical llMain; for example, 1920 minus 72
			// minus 150 gives 1698 px.
			this.pullToRefreshView.setLayoutParams( LayoutHelper.paramsL( this.toolKit.dim.width, this.toolKit.dim.height - this.toolKit.dim.statusbarHeight - this.toolKit.dim.navBarHeight ) );
			this.scrollView.setLayoutParams( new ViewGroup.LayoutParams( this.toolKit.dim.width, this.toolKit.dim.height - this.toolKit.dim.statusbarHeight - this.toolKit.dim.navBarHeight ) );

			this.llContent.addView( this.lblHeader );
			this.llContent.addView( this.viewHolder.itemView );

			this.flNav.addView( this.albumNavBar );
			this.scrollView.addView( this.llContent );
			this.pullToRefreshView.addView( this.scrollView );
			this.llMain.addView( this.pullToRefreshView );
			this.llMain.addView( this.flNav );

			this.toolKit.contentView.getContentView().addView( this.llMain );

			String passedTitle = null;
			// If a title getter throws, the exception is only logged and passedTitle stays null,
			// so the header is hidden.
			try
			{
				// The title of the event on the session wins over the title carried by the
				// notification.
				if( this.workingSession.eventToSwitchTo != null && StringUtil.isGoodString( this.workingSession.eventToSwitchTo.getTitle() ) )
				{
					passedTitle = this.workingSession.eventToSwitchTo.getTitle();
				}
				else if( this.workingSession.notification != null && StringUtil.isGoodString( this.workingSession.notification.getEventTitle() ) )
				{
					passedTitle = this.workingSession.notification.getEventTitle();
				}
			}
			catch( Exception e )
			{
				Log.printStackTrace( e );
			}

			if( StringUtil.isGoodString( passedTitle ) )
			{
				this.lblHeader.setText( passedTitle );
				this.lblHeader.setVisibility( View.VISIBLE );
			}
			else
			{
				this.lblHeader.setText( "" );
				this.lblHeader.setVisibility( View.GONE );
			}

			this.pullToRefreshView.setOnRefreshListener( this.ON_REFRESH_LISTENER );
			// If there is no user, the badge count is left unset.
			if( StaticData.userData().getUser( null, null ) != null )
			{
				this.albumNavBar.setNoteCount( StaticData.userData().getUser( null, null ).getNotifications() );
			}
			this.albumNavBar.setSelection( 4 );

			// If the session already carries both event and media, they are shown at once and the
			// refresh below updates them quietly; otherwise the spinner stays until refresh posts
			// populate.
			if( this.workingSession.eventToSwitchTo != null && this.workingSession.legacyMedia != null )
			{
				populate();
			}
			else
			{
				this.pullToRefreshView.setRefreshing( true );
			}

			refresh();
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	//////////////////////////////////////////////////////
	// TAG: Helper Methods
	//////////////////////////////////////////////////////

	protected void returnWithErrorBackground( final String error )
	{
		// Called from the refresh worker thread; it moves to the UI thread because toasts and
		// finish() must run there.
		Run.ui( new Runnable()
		{
			@Override
			public void run()
			{
				returnWithError( error );
			}
		} );
	}

	protected void returnWithError( String error )
	{
		try
		{
			// Does nothing if the screen is already finishing, so a second error shows no second
			// toast; an empty error finishes without a toast.
			if( !this.isFinishing() )
			{
				if( StringUtil.isGoodString( error ) )
				{
					this.toolKit.shortToast( error );
				}
				finish();
			}
		}
		catch( Exception e )
		{
			Log.printStackTrace( e );
		}
	}

	protected void populate()
	{
		// Runs on the UI thread and needs legacyMedia to be set; onCreate and refresh both ensure
		// this before they call it.
		this.viewHolder.setData( this.workingSession.legacyMedia );

		if( this.workingSession.eventToSwitchTo != null && StringUtil.isGoodString( this.workingSession.eventToSwitchTo.getTitle() ) )
		{
			this.lblHeader.setText( this.workingSession.eventToSwitchTo.getTitle() );
			this.lblHeader.setVisibility( View.VISIBLE );
		}
		else
		{
			this.lblHeader.setText( "" );
			this.lblHeader.setVisibility( View.GONE );
		}
	}

	protected void refresh()
	{
		// Only the caller that flips the flag from false to true starts a worker; any other call
		// returns at once and leaves the spinner as it is.
		if( this.backgroundRefreshing.compareAndSet( false, true ) )
		{
			Run.now( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Event eventToSet = AlbumSingleMediaActivity.this.workingSession.eventToSwitchTo;
						// For the same album as the current one, the cached current event replaces
						// the session's event; ids "ABC" and "abc" count as equal because the
						// match ignores case.
						if( AlbumSingleMediaActivity.this.workingSession.determineEventId().equalsIgnoreCase( AlbumSingleMediaActivity.this.currentEventId ) )
						{
							eventToSet = StaticData.eventData().getEvent( null, null );
						}

						if( eventToSet == null )
						{
							// A blocking network fetch by the session's event_id, made only when
							// neither the session nor the cache gave an event.
							eventToSet = EventController.getEvent( AlbumSingleMediaActivity.this.workingSession.event_id, null ).getEvent();
						}

						if( eventToSet == null )
						{
							returnWithErrorBackground( "We were unable to load that album" );
						}
						else
						{
							// An invited guest is joined with the album's access code before
							// viewing, and a failed join ends the screen; a blocked user is sent
							// back at once; any other access value goes straight to the media
							// fetch.
							if( "INVITED_GUEST".equalsIgnoreCase( eventToSet.getUserAccess() ) )
							{
								JoinEventServerCall joinEventServerCall = UserController.joinEvent( eventToSet.getAccessCode(), StaticData.oauthToken(), null );
								if( !joinEventServerCall.isCallSuccessful() )
								{
									returnWithErrorBackground( "You are not part of that album" );
									// This return still runs the finally block, so the flag is
									// cleared.
									return;
								}
							}
							else if( "BLOCKED".equalsIgnoreCase( eventToSet.getUserAccess() ) )
							{
								returnWithErrorBackground( "You are no longer part of that album" );
								return;
							}

							LegacyMediaGetServerCall serverCall = MediaController.getSingleMediaLegacy( AlbumSingleMediaActivity.this.workingSession.determineMediaId(), null );
							List< LegacyMedia > returnedMedia = serverCall.getMedia();
							// An empty list ends the screen with an error; otherwise only the
							// first item is shown.
							if( returnedMedia.isEmpty() )
							{
								returnWithErrorBackground( "We were unable to load that media" );
							}
							else if( !Thread.currentThread().isInterrupted() )
							{
								// The session is updated before the UI post, so populate reads the
								// new event and media.
								AlbumSingleMediaActivity.this.workingSession.eventToSwitchTo = eventToSet;
								AlbumSingleMediaActivity.this.workingSession.legacyMedia = returnedMedia.get( 0 );

								Run.ui( new Runnable()
								{
									@Override
									public void run()
									{
										AlbumSingleMediaActivity.this.populate();
										AlbumSingleMediaActivity.this.pullToRefreshView.setRefreshing( false );
									}
								} );
							}
						}
					}
					finally
					{
						// allow the next refresh to start
						AlbumSingleMediaActivity.this.backgroundRefreshing.set( false );
					}
				}
			}, "RUN_TAG_SINGLE_MEDIA_REFRESH" );
		}
	}
}
