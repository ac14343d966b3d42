package br.liveo.interfaces;

import android.view.Menu;

/**
 * Lets the host adjust the options menu for the selected drawer position.
 */
public interface OnPrepareOptionsMenuLiveo {

    /**@param position The position of the item within adapter's data set from 0 position
     @param  isInAllowedCloseList Boolean for verify if position is using by the option close/open items*/
    public void onPrepareOptionsMenu(Menu menuProfile, int position, boolean isInAllowedCloseList);
}
