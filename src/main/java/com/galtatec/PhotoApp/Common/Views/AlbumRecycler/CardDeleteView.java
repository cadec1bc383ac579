/*
 * Card view subtype that declares only a protected no-argument constructor.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.support.v7.widget.CardView;

public class CardDeleteView extends CardView {
  protected CardDeleteView() {
    super(null);
  }
}
