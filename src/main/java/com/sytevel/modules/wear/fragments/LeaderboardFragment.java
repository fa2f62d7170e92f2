/*
 * Shows leaderboard pages stacked in a VerticalPager, with one LeaderboardView per page of data
 * from LeaderboardPresenter. createInstance links the presenter with a LeaderboardInteractor and
 * points the presenter at this fragment, which then calls updateUI and setAvatar. Page views are
 * created on demand and kept in pages in the order they were added to the pager. When fewer pages
 * are needed, the extra views are only hidden, never removed.
 */
package com.sytevel.modules.wear.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.LeaderboardInteractor;
import com.sytevel.modules.wear.ui.LeaderboardPresenter;
import com.sytevel.modules.wear.ui.VerticalPager;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.views.LeaderboardView;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends BaseFragment {
    private LeaderboardPresenter presenter;
    private VerticalPager pager;
    /**
     * Index i here matches the i-th child that getPage added to the pager.
     */
    private List<LeaderboardView> pages = new ArrayList<>();

    public static LeaderboardFragment createInstance(Context context) {
        LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
        LeaderboardPresenter leaderboardPresenter = new LeaderboardPresenter(context);
        LeaderboardInteractor leaderboardInteractor = new LeaderboardInteractor(context,
                leaderboardPresenter, TRCPhoneMsgManager.getInstance(context));
        leaderboardPresenter.setInteractor(leaderboardInteractor);
        leaderboardPresenter.setFragment(leaderboardFragment);
        leaderboardFragment.setPresenter(leaderboardPresenter);
        return leaderboardFragment;
    }

    public void setPresenter(LeaderboardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInited = true;

        View view = inflater.inflate(R.layout.fragment_leaders, container, false);

        pager = (VerticalPager) view.findViewById(R.id.leader_vertical);

        // Create first page
        getPage(0);

        // With null data this shows a single page, titled with the leaderboards string and holding
        // no entries, until the presenter delivers data.
        updateUI(null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * Returns an existing page or appends a new one. index must be at most pages.size(), which
     * holds because callers count up from 0. For example, with 2 pages, getPage(2) creates the
     * third page and adds it to the pager.
     */
    private LeaderboardView getPage(int index) {
        LeaderboardView page;
        if (index < pages.size()) {
            page = pages.get(index);
        } else {
            page = new LeaderboardView(getActivity());
            pages.add(index, page);
            pager.addView(page);
        }

        return page;
    }

    public void updateUI(List<LeaderboardPresenter.DisplayPage> pagesData) {
        // First hide all the pages
        for (LeaderboardView page : pages) {
            page.setVisibility(View.GONE);
        }

        // Check if we have pages
        if (pagesData == null || pagesData.isEmpty()) {
            // We have no pages, so just show the top page with empty data
            LeaderboardView page = getPage(0);
            page.setVisibility(View.VISIBLE);
            page.updateUI(getResources().getString(R.string.leaderboards), "", null, new LeaderboardPresenter.DisplayEntry[0]);
        } else {
            int idx = 0;
            // Pages are filled in order. If an earlier call made 3 pages and this one brings 2,
            // pages 0 and 1 are shown again and page 2 stays hidden by the loop above.
            for (LeaderboardPresenter.DisplayPage pageData : pagesData) {
                LeaderboardView page = getPage(idx);
                page.setVisibility(View.VISIBLE);
                page.updateUI(pageData.title, pageData.subTitle, pageData.resortTitle, pageData.entries);
                ++idx;
            }
        }
    }

    /**
     * Applies only to pages that exist when this is called.
     */
    public void setAvatar(Bitmap avatar, String url) {
        for (LeaderboardView page : pages) {
            page.setAvatar(avatar, url);
        }
    }
}
