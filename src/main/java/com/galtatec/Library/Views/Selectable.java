/*
 * Contract that SegmentedControl drives on each child: select and deselect may throw when a state
 * cannot be shown, and click performs a click.
 */
package com.galtatec.Library.Views;

public interface Selectable {

    public void select() throws Exception;
    public void deselect() throws Exception;
    public void click();
}
