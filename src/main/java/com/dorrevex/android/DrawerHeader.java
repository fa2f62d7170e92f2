/*
 * Binds the profile header inside a navigation drawer and fills it from a User. The constructor
 * looks up the header's views in the supplied root view and attaches click handlers; update then
 * stores the user and writes the avatar, premium badge, name, home location and counts. Each
 * handler closes the drawer at its start edge and then posts a NavigationEvent on the default
 * EventBus. The followers and following handlers post only once update has stored a user, because
 * they need its id.
 */
package com.dorrevex.android;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.android.common.AppConfig;
import com.dorrevex.android.core.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytevel.common.stores.ValueHelper;
import com.sytevel.models.NavigationEvent;
import com.sytevel.trace.lib.User;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class DrawerHeader {

    Context context;
    View rootView;
    DrawerLayout mDrawer;

    CircleImageView imgAvatar;
    ImageView imgAvatarBadge;
    ImageView imgBack;

    TextView txtUserName;
    TextView txtResort;
    TextView txtFollowersCount;
    TextView txtFollowingCount;

    LinearLayout llFollowers;
    LinearLayout llFollowing;

    Button btnFindFriends;

    /**
     * Null until update runs; the click handlers read it when tapped, so they use whichever user
     * was set last.
     */
    User user;

    public DrawerHeader(Context ctx, DrawerLayout drawer, View view) {
        context = ctx;
        rootView = view;
        mDrawer = drawer;
        initViews();
    }

    /**
     * Called by the constructor, and again by update if the avatar lookup came back null. Each run
     * attaches fresh listeners to the same views.
     */
    public void initViews() {

        imgBack = (ImageView) rootView.findViewById(R.id.uprof_img_background);

        // The background is replaced with profile_surf only when AppConfig.isSnowApp() is false;
        // otherwise the image from the layout stays.
        if (imgBack != null && !AppConfig.isSnowApp()) {
            imgBack.setImageResource(R.drawable.profile_surf);
        }

        imgAvatar = (CircleImageView) rootView.findViewById(R.id.uprof_img_avatar);
        imgAvatarBadge = (ImageView) rootView.findViewById(R.id.uprof_img_avatar_badge);

        txtUserName = (TextView) rootView.findViewById(R.id.uprof_txt_user_name);
        txtResort = (TextView) rootView.findViewById(R.id.uprof_txt_resort);
        txtFollowersCount = (TextView) rootView.findViewById(R.id.uprof_txt_followers_count);
        txtFollowingCount = (TextView) rootView.findViewById(R.id.uprof_txt_following_count);

        btnFindFriends = (Button) rootView.findViewById(R.id.uprof_btn_find_friends);

        llFollowers = (LinearLayout) rootView.findViewById(R.id.uprof_ll_followers);
        llFollowing = (LinearLayout) rootView.findViewById(R.id.uprof_ll_following);

        btnFindFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This target needs no user, so tapping here navigates even before update has been
                // called.
                mDrawer.closeDrawer(GravityCompat.START);
                EventBus.getDefault().post(new NavigationEvent()
                    .path("/friends/find")
                    .build());
            }
        });

        llFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(GravityCompat.START);

                // Before update, the tap only closes the drawer and posts nothing.
                if (user != null) {
                    EventBus.getDefault().post(new NavigationEvent()
                        .path("/friends/followers")
                        .param("user_id", user.getUserId())
                        .build());
                }
            }
        });

        llFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(GravityCompat.START);

                // Same guard as followers: with no user set, the tap only closes the drawer.
                if (user != null) {
                    EventBus.getDefault().post(new NavigationEvent()
                        .path("/friends/following")
                        .param("user_id", user.getUserId())
                        .build());
                }
            }
        });
    }

    public void update(User currentUser) {
        user = currentUser;

        // findViewById gives null when the view is absent, so the lookup is repeated against the
        // same rootView before any field is used.
        if (imgAvatar == null) {
            this.initViews();
        }

        ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), imgAvatar);

        imgAvatarBadge.setVisibility(currentUser.getPremium() ? View.VISIBLE : View.GONE);

        // For example, first name "Ana" and last name "Ruiz" become "ANA RUIZ". toUpperCase() uses
        // the default locale, while the format itself uses Locale.US.
        txtUserName.setText(String.format(Locale.US, "%s %s", currentUser.getFirstName().toUpperCase(), currentUser.getLastName().toUpperCase()));

        // Reads this.user, which was set from currentUser at the top of the method.
        txtResort.setText(ValueHelper.locationString(this.user.getHomeLocationTitle(), this.context));

        // "%d" under Locale.US prints plain ASCII digits with no grouping, so 1234 shows as
        // "1234".
        txtFollowersCount.setText(String.format(Locale.US, "%d", currentUser.getFollowerCount()));

        txtFollowingCount.setText(String.format(Locale.US, "%d", currentUser.getFollowingCount()));
    }

}
