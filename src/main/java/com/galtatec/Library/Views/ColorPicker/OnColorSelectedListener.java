/*
 * Callback that receives a chosen colour packed into one int.
 */
package com.galtatec.Library.Views.ColorPicker;

public interface OnColorSelectedListener
{
    public void onColorSelected(int color);
}
