/*
 * End-to-end tests that start HostActivity and the channel page (WidgetActivity) against the local
 * YouTubeStubServer. One shows that a signed-in start delivers the user's channel to a registered
 * login listener; the other pages through a channel's videos, checks that the visit is recorded,
 * and plays the tapped video in a new HostActivity.
 */
package com.android2014.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android2014.AppTestSupport;
import com.android2014.tubeclientpro.R;
import com.cyledex.itube.PlaylistController;
import com.cyledex.itube.api.SubscriptionService;
import com.cyledex.itube.provider.WidgetActivity;
import com.google.api.services.youtube.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest extends AppTestSupport {

    @Test
    public void signedInTheStartLoadsTheUsersChannelForTheLoginListeners() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_VIDEO, videoJson("v01"));
        // Only create() runs here, so the login listener is registered before start and resume and
        // cannot miss a channel delivered during those steps.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).create();
        List<Channel> loaded = new ArrayList<>();
        controller.get().getPlaylistController().addLoginListener(new PlaylistController.LoginListener() {
            @Override
            public void onAccountChanged() {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onChannelLoaded(Channel channel) {
                loaded.add(channel);
            }
        });
        controller.start().resume().visible();
        // The channel arrives from background work through the main looper, so the test polls
        // instead of asserting right after resume.
        waitFor("the user's channel", () -> !loaded.isEmpty());
        assertEquals("UC_me", loaded.get(0).getId());
    }

    @Test
    public void theChannelPageListsTheChannelsVideosAndPlaysOne() throws Exception {
        startApp("v01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetActivity.class)
                .putExtra("channel_id", "UC_alpha").putExtra("channel_title", "Alpha Channel");
        WidgetActivity page = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        assertEquals("Alpha Channel", ((TextView) page.findViewById(R.id.channel_name)).getText().toString());
        ListView list = page.findViewById(R.id.channel_video_list);
        // The first page holds 25 videos; selecting the last row, position 24, is expected to
        // fetch the second page, bringing the count to 27.
        waitFor("page 1", () -> list.getAdapter().getCount() == 25);
        list.setSelection(24);
        waitFor("page 2", () -> list.getAdapter().getCount() == 27);
        // Opening the page stores a positive timestamp under the channel id in the CHANNEL_VISITS
        // preferences, the same file ApiTest uses for new-item counts.
        assertTrue(page.getSharedPreferences(SubscriptionService.CHANNEL_VISITS, 0).getLong("UC_alpha", 0) > 0);

        // Tapping position 0 starts an activity; the intent captured by the shadow is replayed
        // into a real HostActivity, whose detail shows "Video 27".
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(page).getNextStartedActivity();
        HostActivity host = Robolectric.buildActivity(HostActivity.class, play).setup().get();
        idle();
        assertEquals("Video 27", ((TextView) host.findViewById(R.id.container).findViewById(R.id.video_name)).getText().toString());
    }
}
