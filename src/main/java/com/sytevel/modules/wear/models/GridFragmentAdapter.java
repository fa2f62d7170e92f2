/*
 * Wear grid pager adapter with a single row of columns, held in a fixed-size fragment array that
 * is sized at construction and filled slot by slot through setFragment.
 */
package com.sytevel.modules.wear.models;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

public class GridFragmentAdapter extends FragmentGridPagerAdapter {
    private Fragment fragments[];

    public GridFragmentAdapter(FragmentManager fm,int numFragments) {
        super(fm);
        fragments = new Fragment[numFragments];
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // The row argument is ignored, and a slot that has not been set returns null.
        return fragments[column];
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return fragments.length;
    }

    @Override
    public int getCurrentColumnForRow(int row, int currentColumn) {
        return super.getCurrentColumnForRow(row, currentColumn);
    }

    public void setFragment(Fragment fragment,int page) {
        // A page outside 0..numFragments-1 throws ArrayIndexOutOfBoundsException; the notify
        // afterwards lets the pager pick up the new fragment.
        fragments[page] = fragment;
        notifyDataSetChanged();
    }
}
