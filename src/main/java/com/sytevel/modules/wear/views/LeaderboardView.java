/*
 * Fills a leaderboard page with a title, a subtitle, an optional resort line and up to three rows
 * of name, value and avatar, or with a message when there are no entries. updateUI stores the
 * entries and redraws every row, taking any avatar already in the bitmap cache. setAvatar runs
 * later, once per loaded image: it finds the rows of the last updateUI call whose picUrl matches,
 * shows the image and caches it. Because the cache outlives each updateUI call, a refresh with the
 * same users keeps their avatars.
 */
package com.sytevel.modules.wear.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.LeaderboardPresenter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows up to three leaderboard rows, or a message when there are none. Row widgets share one
 * index per row; avatars are cached by their picUrl.
 */
public class LeaderboardView extends LinearLayout
{
    private static final String TAG = "LeadFrag";

    private TextView titleView;
    private TextView subTitleView;
    private TextView resortNameView;
    /**
     * Kept only so that setAvatar can prefix its log line with the page title.
     */
    private String title;

    /**
     * These four arrays run in parallel: index k in each one is row k, and updateUI fills it from
     * entries[k].
     */
    private CircleImageView avatars[] = new CircleImageView[3];
    private TextView nameViews[] = new TextView[3];
    private TextView valueViews[] = new TextView[3];
    private LinearLayout rowLayouts[] = new LinearLayout[3];

    private View dataLayout;
    private TextView noDataView;

    /**
     * Entries are only added, by setAvatar, and are kept across updateUI calls.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * The entries of the last updateUI call. setAvatar searches them to map a picUrl to row
     * indexes.
     */
    private LeaderboardPresenter.DisplayEntry[] displayEntries;

    public LeaderboardView(Context context)
    {
        super(context);
        init();
    }

    public LeaderboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LeaderboardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this, so every widget field is set before updateUI or setAvatar can
     * run.
     */
    private void init()
    {
        inflate(getContext(), R.layout.leaderboard_page, this);

        avatars[0] = (CircleImageView) findViewById(R.id.img_avatar0);
        avatars[1] = (CircleImageView) findViewById(R.id.img_avatar1);
        avatars[2] = (CircleImageView) findViewById(R.id.img_avatar2);

        nameViews[0] = (TextView) findViewById(R.id.leader_name0);
        nameViews[1] = (TextView) findViewById(R.id.leader_name1);
        nameViews[2] = (TextView) findViewById(R.id.leader_name2);

        valueViews[0] = (TextView) findViewById(R.id.leader_value0);
        valueViews[1] = (TextView) findViewById(R.id.leader_value1);
        valueViews[2] = (TextView) findViewById(R.id.leader_value2);

        rowLayouts[0] = (LinearLayout) findViewById(R.id.leader_lay0);
        rowLayouts[1] = (LinearLayout) findViewById(R.id.leader_lay1);
        rowLayouts[2] = (LinearLayout) findViewById(R.id.leader_lay2);

        titleView = (TextView) findViewById(R.id.lead_title);
        subTitleView = (TextView) findViewById(R.id.lead_title2);
        resortNameView = (TextView) findViewById(R.id.lead_title3);

        dataLayout = findViewById(R.id.leaderboard_data);
        noDataView = (TextView) findViewById(R.id.leaderboard_nodata);
    }

    public void updateUI(String title, String subTitle, String resortTitle, LeaderboardPresenter.DisplayEntry[] entries)
    {
        this.title = title;
        this.displayEntries = entries;

        titleView.setText(title);
        subTitleView.setText(subTitle);

        // A null or empty resortTitle hides the line with GONE, so it takes no space.
        if (TextUtils.isEmpty(resortTitle))
        {
            resortNameView.setVisibility(GONE);
        }
        else
        {
            resortNameView.setVisibility(VISIBLE);
            resortNameView.setText(resortTitle);
        }

        if (entries.length > 0)
        {
            // Every row is hidden first so that rows beyond entries.length stay hidden. For
            // example, two entries leave row 2 invisible, and INVISIBLE keeps its space so the
            // layout does not shift.
            for (int k = 0; k < rowLayouts.length; k++)
            {
                rowLayouts[k].setVisibility(INVISIBLE);
            }
            for (int k = 0; k < entries.length; k++)
            {
                nameViews[k].setText(entries[k].userName);
                valueViews[k].setText(entries[k].value);
                rowLayouts[k].setVisibility(VISIBLE);

                // Bitmaps are cached by picUrl, so the row's user gets the avatar setAvatar gave
                // before this call. With none cached, the avatar shows the placeholder.
                Bitmap bitmap = bitmaps.get(entries[k].picUrl);
                if (bitmap != null)
                {
                    avatars[k].setImageBitmap(bitmap);
                }
                else
                {
                    // Grey colour resource that stands in until setAvatar supplies the image.
                    avatars[k].setImageResource(R.color.wear_grey);
                }
            }

            dataLayout.setVisibility(VISIBLE);

            // The message is chosen here but then kept INVISIBLE. Settings.getBoolean is called
            // with a default of false, so if the flag was never stored the no-phone text is
            // picked.
            if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, getContext()))
            {
                noDataView.setText(getResources().getString(R.string.leaderboards_no_data));
            }
            else
            {
                noDataView.setText(getResources().getString(R.string.leaderboards_no_phone));
            }
            noDataView.setVisibility(INVISIBLE);
        }
        else
        {
            if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, getContext()))
            {
                noDataView.setText(getResources().getString(R.string.leaderboards_no_data));
            }
            else
            {
                noDataView.setText(getResources().getString(R.string.leaderboards_no_phone));
            }
            // With no entries the rows are hidden and only the message shows.
            dataLayout.setVisibility(INVISIBLE);
            noDataView.setVisibility(VISIBLE);
        }
    }

    /**
     * Every row whose entry has an equal picUrl gets the bitmap, so two rows with the same URL
     * both update. The bitmap is cached only when a row matches, which means an image for a URL
     * that is not in the current entries is dropped.
     */
    public void setAvatar(Bitmap bm, String picUrl)
    {
        Log.d(TAG, title + ": Setting bitmap " + picUrl);

        for (int k = 0; k < displayEntries.length; k++)
        {
            if (picUrl.equals(displayEntries[k].picUrl))
            {
                Log.d(TAG, "Set image at index " + k);

                bitmaps.put(picUrl, bm);
                avatars[k].setImageBitmap(bm);
            }
        }
    }
}
