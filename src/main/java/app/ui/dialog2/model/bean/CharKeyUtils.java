/*
 * Mutable holder of display settings: text, accent and highlight colours, title and text sizes,
 * padding, an icon resource, icon and tab-colour arrays, an extras map, an enabled flag and a
 * selected index. Every field is public and starts with a default, so getters return those
 * defaults until a setter or direct assignment changes them.
 */
package app.ui.dialog2.model.bean;

import android.graphics.Color;

import java.util.Map;

public class CharKeyUtils {

    public void setAnimated(boolean animated) {
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * The caller's array is stored by reference, so later changes to it show through getIconIds;
     * setTabColors does the same.
     */
    public void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }

    public void setClickable(boolean showDivider) {
    }

    public void setDisabled(boolean disabled) {
    }

    public void setExtraIds(int[] extraIds) {
    }

    public void setTabColors(int[] tabColors) {
        this.tabColors = tabColors;
    }

    public void setShowDivider(boolean showDivider) {
    }

    public boolean enabled = true;
    /**
     * Colours are parsed once from #RRGGBB strings into opaque ARGB ints when each instance is
     * built.
     */
    public int textColor = Color.parseColor("#383838");
    public int subTextColor = Color.parseColor("#666666");
    public int accentColor = Color.parseColor("#429C53");
    public int highlightColor = Color.parseColor("#F660A2");
    /**
     * Stays -1 until setSelectedIndex stores another value; nothing here checks the range.
     */
    public int selectedIndex = -1;
    /**
     * title_size and text_size carry no unit here; they are returned exactly as stored.
     */
    public int title_size = 22;

    public int getTitleSize() {
        return title_size;
    }

    public void setTitleSize(int title_size) {
        this.title_size = title_size;
    }

    public int text_size = 10;
    // drawable resource id
    public int iconRes = 2131165327;
    public int padding = 0;
    /**
     * extras, badgeIds and rowIds have no setter, so they stay null unless assigned directly
     * through the public fields.
     */
    public Map<String, String> extras;
    public int[] iconIds;
    public int[] badgeIds;
    public int[] rowIds;
    public int[] tabColors;

    public int[] getIconIds() {
        return iconIds;
    }

    public int[] getBadgeIds() {
        return badgeIds;
    }

    public int[] getRowIds() {
        return rowIds;
    }

    public int[] getTabColors() {
        return tabColors;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getTextSize() {
        return text_size;
    }

    public void setTextSize(int text_size) {
        this.text_size = text_size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
