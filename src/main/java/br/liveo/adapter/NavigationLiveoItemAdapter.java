/*
 * Plain data holder for one navigation list entry: a header flag, title, icon resource, counter
 * and display options that callers read and write directly through public fields.
 */
package br.liveo.adapter;

public class NavigationLiveoItemAdapter {

    public boolean isHeader;
    public String title;
    public int icon;
    public int counter;
    public int colorSelected = 0;
    public boolean isVisible = true;
    public boolean checked = false;
    public boolean removeSelector = false;

    /**
     * This form leaves colorSelected at 0 and checked and removeSelector at false; its isVisible
     * assignment repeats the field default.
     */
    public NavigationLiveoItemAdapter(String title, int icon, boolean isHeader, int counter) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;

        this.isVisible = true;
    }

    public NavigationLiveoItemAdapter(String title, int icon, boolean isHeader, int counter, int colorSelected, boolean removeSelector, boolean isVisible) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.isVisible = isVisible;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
    }
}
