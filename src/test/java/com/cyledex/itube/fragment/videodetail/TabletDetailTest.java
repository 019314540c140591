/*
 * Drives the video detail screen of HostActivity on a large tablet under Robolectric, against the
 * stub server and helpers that AppTestSupport provides. Each test calls open, which starts the app
 * on one video and returns VideoDetailFragment by its fragment tag. It then clicks views and
 * blocks in waitFor until the asynchronous loads have changed the fragment's comments or the
 * views. The class-level qualifiers give a 1280x800 landscape tablet; one test starts in portrait
 * instead and then rotates. The landscape side panel repeats widgets under "_land" ids, so several
 * tests check both copies, and text and list narrow each lookup to one container.
 */
package com.cyledex.itube.fragment.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android2014.AppTestSupport;
import com.android2014.component.AddCommentActivity;
import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;
import com.android2014.widget.SelectedBar;
import com.cyledex.itube.provider.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet detail screen, in the activity's own layout, where its path differs from the phone's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletDetailTest extends AppTestSupport {

    /**
     * Set by open and read by every helper below, so each test must call open before text, list or
     * any activity lookup; a second open replaces both.
     */
    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    /**
     * findFragmentByTag gives null if no fragment is registered under that tag, so a changed tag
     * shows up as a NullPointerException at the first use of the result.
     */
    private VideoDetailFragment open(String videoId) throws Exception {
        controller = startApp(videoId);
        activity = controller.get();
        return (VideoDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("FragTag_VideoDetail");
    }

    /**
     * Looks only inside detail_root; an id outside it yields null, and the caller then fails on
     * the first call on that view.
     */
    private TextView text(int id) {
        return (TextView) activity.findViewById(R.id.detail_root).findViewById(id);
    }

    /**
     * Several lists share the id list_view, so the lookup starts from the given container, such as
     * relative_video_list or comment_list, to pick the right one.
     */
    private ListView list(int containerId) {
        return (ListView) activity.findViewById(containerId).findViewById(R.id.list_view);
    }

    /**
     * Reports what a fully scrolled list shows: first visible row 0, with visibleItemCount equal
     * to totalItemCount, so the last row counts as on screen. With 25 rows the call is
     * onScroll(list, 0, 25, 25). The idle state is reported after the position.
     */
    private static void scrollToEnd(VideoDetailFragment fragment, ListView list) {
        fragment.onScroll(list, 0, list.getCount(), list.getCount());
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    @Config(qualifiers = "sw720dp-w800dp-h1280dp-port")
    public void portraitShowsAllTabsAndRotatingShowsTheSidePanel() throws Exception {
        VideoDetailFragment fragment = open("v01");
        SelectedBar tabs = activity.findViewById(R.id.relative_info);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.introduction_land).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        // In portrait the first tab is visible and selected; after rotation it is hidden and the
        // second tab is selected instead.
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals("Video 01", text(R.id.video_name).getText().toString());
        // Clicking the title must leave the description gone, here in portrait and again in the
        // side panel after rotation.
        text(R.id.video_name).performClick();
        assertEquals(View.GONE, text(R.id.video_description).getVisibility());

        // The checks after the change keep using tabs, fragment and the activity field captured
        // before it, so they hold only if the activity handles the change itself rather than being
        // recreated by the controller.
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
        controller.configurationChange();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introduction_land).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        assertTrue(tabs.getChildAt(1).isSelected());
        // The first comments page holds 10 entries; the paging test below shows the second page
        // bringing the total to 13.
        waitFor("the comments", () -> fragment.comments.size() == 10);
        assertTrue(activity.findViewById(R.id.comment_layout).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.introduction).getVisibility());
        assertEquals("Video 01", text(R.id.video_name_land).getText().toString());
        text(R.id.video_name_land).performClick();
        assertEquals(View.GONE, text(R.id.video_description_land).getVisibility());
    }

    @Test
    public void landscapeLoadsCommentsRetriesAndPlaysARelatedVideo() throws Exception {
        // Port 1 on the loopback address normally has no listener, so the first comments request
        // fails and the retry view appears.
        setting("comments_feed_root", "http://127.0.0.1:1");
        VideoDetailFragment fragment = open("v01");
        waitFor("the failure", () -> text(R.id.load_failed).getVisibility() == View.VISIBLE);
        // The stub's root URL ends with a slash, and the feed root is stored without it;
        // replaceAll strips only that final slash.
        setting("comments_feed_root", server.getRootUrl().replaceAll("/$", ""));
        text(R.id.load_failed).performClick();
        waitFor("the comments", () -> fragment.comments.size() == 10);

        ((SelectedBar) activity.findViewById(R.id.relative_info)).getChildAt(2).performClick();
        ListView related = list(R.id.relative_video_list);
        // The stub's search returns every seeded video except the one being watched, so the
        // related list fills to 25 on the first page and the second page adds the last 4, giving
        // 29.
        waitFor("page 1", () -> related.getAdapter().getCount() == 25);
        scrollToEnd(fragment, related);
        waitFor("page 2", () -> related.getAdapter().getCount() == 29);
        // Positions count from 0 over the related rows, which follow the stub's seed order with
        // v01 left out. Position 3 is therefore the fourth other video, and playing it must put
        // "Video 05" in the side panel's title.
        related.performItemClick(null, 3, related.getAdapter().getItemId(3));
        idle();
        assertEquals("Video 05", text(R.id.video_name_land).getText().toString());
    }

    @Test
    public void aFailedCommentPageAndTheLastRelatedPageLeavePagingOn() throws Exception {
        VideoDetailFragment fragment = open("v01");
        waitFor("page 1", () -> fragment.comments.size() == 10);
        SelectedBar tabs = activity.findViewById(R.id.relative_info);
        tabs.getChildAt(2).performClick();
        ListView related = list(R.id.relative_video_list);
        waitFor("related page 1", () -> related.getAdapter().getCount() == 25);
        scrollToEnd(fragment, related);
        waitFor("related page 2", () -> related.getAdapter().getCount() == 29);
        // The related list has no further page after 29 rows, so this scroll reaches its end; the
        // rest of the test checks that this does not stop the comments list from paging.
        scrollToEnd(fragment, related);
        tabs.getChildAt(1).performClick();
        // The feed root is broken only after page 1 has loaded, so the request for page 2 is the
        // one that fails and shows the retry toast.
        setting("comments_feed_root", "http://127.0.0.1:1");
        scrollToEnd(fragment, list(R.id.comment_list));
        waitFor("the failure", () -> "Loading failed, tap to retry".equals(ShadowToast.getTextOfLatestToast()));
        setting("comments_feed_root", server.getRootUrl().replaceAll("/$", ""));
        // With the root restored, another scroll to the end retries page 2, which adds the last 3
        // comments: 10 + 3 = 13.
        scrollToEnd(fragment, list(R.id.comment_list));
        waitFor("page 2", () -> fragment.comments.size() == 13);
    }

    @Test
    public void signedInRatesSubscribesAndAddsToAPlaylistFromTheSidePanel() throws Exception {
        // Signing in before open lets the screen check the subscription and the rating as the
        // signed-in user from its first load.
        signIn();
        open("v01");
        TextView subscribe = text(R.id.subscribe_channel_land);
        // The button reads Subscribe once the check has answered that the user is not subscribed
        // to this video's channel.
        waitFor("the subscription check", () -> "Subscribe".contentEquals(subscribe.getText()));
        text(R.id.like_count_land).performClick();
        // The like has to show on both copies of the counter, the side panel's and the portrait
        // one, so waitFor ends only when both are selected.
        waitFor("the like", () -> text(R.id.like_count_land).isSelected() && text(R.id.like_count).isSelected());
        // Selecting the like counter changes its text colour, so it must now differ from the
        // unselected dislike counter.
        assertNotEquals(text(R.id.dislike_count_land).getCurrentTextColor(), text(R.id.like_count_land).getCurrentTextColor());
        subscribe.performClick();
        waitFor("the subscription", () -> "Unsubscribe".contentEquals(subscribe.getText())
                && "Unsubscribe".contentEquals(text(R.id.subscribe_channel).getText()));
        // ll_add is looked up inside detail_root; a dialog appearing means the signed-in user's
        // playlists were loaded for the choice.
        activity.findViewById(R.id.detail_root).findViewById(R.id.ll_add).performClick();
        waitFor("the playlists", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void theSidePanelsChannelBoxOpensTheChannelPage() throws Exception {
        open("v01");
        // The channel box is ready once the subscriber count has loaded and been grouped by
        // thousands.
        waitFor("the channel", () -> "1,234,567 subscribers".contentEquals(text(R.id.subscription_count_land).getText()));
        activity.findViewById(R.id.channel_layout_land).performClick();
        // Robolectric does not launch the next activity; getNextStartedActivity returns the intent
        // that was sent, and its target and extra are checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("UC_alpha", next.getStringExtra("channel_id"));
    }

    @Test
    public void aPostedCommentReloadsTheComments() throws Exception {
        signIn();
        VideoDetailFragment fragment = open("v01");
        waitFor("page 1", () -> fragment.comments.size() == 10);
        text(R.id.add_comment).performClick();
        // The intent from add_comment is used to build AddCommentActivity by hand, since
        // Robolectric records started activities but does not run them.
        AddCommentActivity addComment = Robolectric.buildActivity(AddCommentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TextView) addComment.findViewById(R.id.comment_text)).setText("From a tablet");
        addComment.findViewById(R.id.send_comment).performClick();
        // The stub inserts a posted comment at the head of the video's list, so the reloaded first
        // page still has 10 entries, with the new text first.
        waitFor("the reload", () -> fragment.comments.size() == 10 && "From a tablet".equals(fragment.comments.get(0).getText()));
    }

    @Test
    public void theInterstitialShowsOnEveryNthDetailScreen() throws Exception {
        setting("interstitial_interval", "2");
        setting("ad_publisher_id", "pub-1");
        // adCounter is static, so it keeps its value across tests in the same JVM and has to be
        // set here. Starting at 1 with an interval of 2, the first screen shows no ad and the
        // second shows one.
        VideoDetailFragment.adCounter = 1;
        open("v01");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        open("v02");
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ad);
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
    }
}
