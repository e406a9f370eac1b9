package com.driver.apps.fragment;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Date;

/**
 * The exam calendar: caldroid's month view, with the resource-id form of its date background
 * calls that CalendarFragment makes.
 */
public class CaldroidSampleCustomFragment extends CaldroidFragment {

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        setBackgroundDrawableForDate(getResources().getDrawable(backgroundRes), date);
    }

    public void clearBackgroundResourceForDate(Date date) {
        clearBackgroundDrawableForDate(date);
    }
}
