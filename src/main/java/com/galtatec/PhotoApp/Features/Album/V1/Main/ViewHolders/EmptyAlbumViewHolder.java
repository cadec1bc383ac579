/*
 * Shows one placeholder image in the album list for the empty state. The holder wraps
 * EmptyAlbumView2 and passes on only the loading flag from setData. That flag picks the image and
 * whether it can be tapped. An idle tap sends GO_TO_CAPTURE with a null argument to the listener.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.google.ads.conversiontracking.R;

public class EmptyAlbumViewHolder extends AbstractAlbumViewHolder {

	public EmptyAlbumViewHolder(final ToolKit toolKit, final AlbumActionListener albumActionListener) {
		super(new EmptyAlbumView2(toolKit, albumActionListener));
	}

	public void setData(final int height, final boolean isLoading)
	{
		((EmptyAlbumView2)itemView).setData(isLoading);
	}
	
	public static class EmptyAlbumView2 extends FrameLayout
	{

		public final ImageView imageView;
        /**
         * One listener instance per view, handed out again on each idle setData call; with a null
         * listener a tap does nothing.
         */
        private View.OnClickListener ON_CLICK = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                if(listener != null)
                {
                    listener.onAction(AlbumAction.GO_TO_CAPTURE, null);
                }
            }
        };
		
		final AlbumActionListener listener;
		
		public EmptyAlbumView2(final ToolKit toolKit, final AlbumActionListener listener)
		{
			super(toolKit.context);
			this.listener = listener;
			
			imageView =toolKit.newImageView();
			
			int padding = toolKit.size(6f);
			// The sides get 6 scaled units of padding, and the bottom gets the nav bar height plus
			// the same 6.
			setPadding(padding,0,padding,toolKit.dim.navBarHeight+padding);

			this.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
			
			// keeps the placeholder image at its 616x710 aspect ratio
			int desiredHeight = (int)(((float)(toolKit.dim.width-padding-padding))*710f/616f);
			
				// Example: a 1080-pixel screen with padding 12 gives an image 1056 wide and
				// 1056*710/616 = 1217 high.
				imageView.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.width-padding-padding, desiredHeight));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				addView(imageView);
		}
		
		public void setData(final boolean isLoading)
		{
			imageView.setImageResource(isLoading ? R.drawable.common_signin_btn_icon_disabled_dark : R.drawable.common_signin_btn_icon_dark);
            // While loading, the click listener is removed so taps do nothing; an idle call
            // restores ON_CLICK.
            imageView.setOnClickListener(isLoading ? null : ON_CLICK);
		}
		
	}
	
}
