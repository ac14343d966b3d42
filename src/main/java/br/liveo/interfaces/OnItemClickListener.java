package br.liveo.interfaces;

/**
 * Callback for a tap on a navigation item.
 */
public interface OnItemClickListener {

    /**@param position The position of the item within adapter's data set from 0 position*/
    public void onItemClick(int position);
}
