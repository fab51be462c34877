package com.zenrolia.mediktor.mediktorui.adapter.settings;

/**
 * One settings row: a switch row when toggleValue is set, else an arrow row. iconDrawable 0 means
 * no icon; iconTintColor null means no tint.
 */
public class MKSettingsItemInfo {
    public CharSequence name;
    public Boolean toggleValue;
    public CharSequence description;
    public int iconDrawable;
    public Integer iconTintColor;
}
