/*
 * Drives the phone video detail screen inside HostActivity against the local YouTubeStubServer.
 * The tests cover the detail text and channel box, paging through comments and related videos,
 * retries after failures, rating, subscribing, posting a comment, interstitial spacing and adding
 * the video to a playlist. open starts the app on a video and fetches the VideoDetailFragment by
 * its TAG; text looks up views inside R.id.container; selectTab clicks a child of the SelectedBar;
 * scrollToEnd reports the list as scrolled to its end and then idle, which is what triggers the
 * next page.
 */
package com.cyledex.itube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone detail screen, started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDetailTest extends AppTestSupport {

    private HostActivity activity;

    /**
     * Each call starts a new HostActivity and replaces the activity field, so text and selectTab
     * then look at the latest screen.
     */
    private VideoDetailFragment open(String videoId) throws Exception {
        activity = startApp(videoId).get();
        return (VideoDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.TAG);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(R.id.container).findViewById(id);
    }

    /**
     * In these tests, child 1 of the bar opens the comments and child 2 opens the related videos.
     */
    private void selectTab(int tab) {
        ((SelectedBar) activity.findViewById(R.id.relative_info)).getChildAt(tab).performClick();
    }

    private static void scrollToEnd(VideoDetailFragment fragment, ListView list) {
        // A first visible row of 0 with the visible count equal to the total means the last row is
        // on screen; the idle state change follows.
        fragment.onScroll(list, 0, list.getCount(), list.getCount());
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void showsTheDetailsAndTheTitleTogglesTheDescription() throws Exception {
        open("v01");
        assertEquals("Video 01", text(R.id.video_name).getText().toString());
        // Counts are shown with grouping separators, so 1007 becomes "1,007 views"; the
        // description is preceded by a date line.
        assertEquals("1,007 views", text(R.id.view_count).getText().toString());
        assertEquals("2026-01-01\nAbout video 01.", text(R.id.video_description).getText().toString());
        assertEquals("10", text(R.id.like_count).getText().toString());
        assertEquals("1", text(R.id.dislike_count).getText().toString());
        // Each tap on the title toggles the description between GONE and VISIBLE.
        text(R.id.video_name).performClick();
        assertEquals(View.GONE, text(R.id.video_description).getVisibility());
        text(R.id.video_name).performClick();
        assertEquals(View.VISIBLE, text(R.id.video_description).getVisibility());
    }

    @Test
    public void theChannelBoxShowsTheChannelAndOpensItsPage() throws Exception {
        open("v01");
        waitFor("the channel", () -> text(R.id.subscription_count).getText().toString().equals("1,234,567 subscribers"));
        ImageView thumb = activity.findViewById(R.id.container).findViewById(R.id.channel_thumb);
        // A created-from resource id of -1 means the drawable was not built from a resource, so
        // the test waits until the loaded image has replaced any resource drawable.
        waitFor("the round thumbnail", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1);
        activity.findViewById(R.id.container).findViewById(R.id.channel_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("UC_alpha", next.getStringExtra("channel_id"));
        assertEquals("Alpha Channel", next.getStringExtra("channel_title"));
    }

    @Test
    public void commentsLoadPageByPageAndBackToTopFollowsTheScroll() throws Exception {
        VideoDetailFragment fragment = open("v01");
        selectTab(1);
        // The first comment page holds 10 comments, and the second adds 3 for 13 in all.
        waitFor("page 1", () -> fragment.comments.size() == 10);
        assertTrue(fragment.commentListView.isShown());
        scrollToEnd(fragment, fragment.commentListView);
        waitFor("page 2", () -> fragment.comments.size() == 13);

        View backToTop = activity.findViewById(R.id.container).findViewById(R.id.comment_list).findViewById(R.id.backtotop);
        // During a touch scroll, moving the first visible row up from 6 to 3 shows the back-to-top
        // button; after the tap, reaching row 0 hides it.
        fragment.onScrollStateChanged(fragment.commentListView, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        fragment.onScroll(fragment.commentListView, 6, 4, 13);
        fragment.onScroll(fragment.commentListView, 3, 4, 13);
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        backToTop.performClick();
        fragment.onScroll(fragment.commentListView, 0, 4, 13);
        assertEquals(View.GONE, backToTop.getVisibility());
    }

    @Test
    public void aVideoWithoutCommentsAndOneWithCommentsDisabled() throws Exception {
        VideoDetailFragment fragment = open("v02");
        selectTab(1);
        // The progress view turning GONE marks the end of the empty load, after which the list is
        // empty and the add-comment view is shown.
        waitFor("the empty page", () -> activity.findViewById(R.id.container).findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        assertEquals(0, fragment.commentListView.getCount());
        assertTrue(text(R.id.add_comment).isShown());

        open("v03");
        selectTab(1);
        waitFor("the disabled notice", () -> text(R.id.load_failed).getVisibility() == View.VISIBLE);
        assertEquals("Commenting is disabled for this video", text(R.id.load_failed).getText().toString());
    }

    @Test
    public void failedCommentsCanBeRetriedByTapping() throws Exception {
        VideoDetailFragment fragment = open("v01");
        // Nothing listens on port 1 of the loopback address, so the comment request fails; after
        // the root is restored, tapping the failure notice loads the first page.
        setting("comments_feed_root", "http://127.0.0.1:1");
        selectTab(1);
        waitFor("the failure", () -> text(R.id.load_failed).getVisibility() == View.VISIBLE);
        setting("comments_feed_root", server.getRootUrl().replaceAll("/$", ""));
        text(R.id.load_failed).performClick();
        waitFor("the comments", () -> fragment.comments.size() == 10);
    }

    @Test
    public void aFailedCommentPageAndTheLastRelatedPageLeavePagingOn() throws Exception {
        VideoDetailFragment fragment = open("v01");
        selectTab(1);
        waitFor("page 1", () -> fragment.comments.size() == 10);
        selectTab(2);
        waitFor("related page 1", () -> fragment.relatedVideos.size() == 25);
        scrollToEnd(fragment, fragment.relatedListView);
        waitFor("related page 2", () -> fragment.relatedVideos.size() == 29);
        // The related list already holds its last page of 29, so this second scroll to the end is
        // expected to change nothing before the comments are tested.
        scrollToEnd(fragment, fragment.relatedListView);
        selectTab(1);
        setting("comments_feed_root", "http://127.0.0.1:1");
        scrollToEnd(fragment, fragment.commentListView);
        // A failed later comment page shows a toast instead of the failure view, and the next
        // scroll to the end still loads page 2.
        waitFor("the failure", () -> "Loading failed, tap to retry".equals(ShadowToast.getTextOfLatestToast()));
        setting("comments_feed_root", server.getRootUrl().replaceAll("/$", ""));
        scrollToEnd(fragment, fragment.commentListView);
        waitFor("page 2", () -> fragment.comments.size() == 13);
    }

    @Test
    public void relatedVideosPageAndATapPlaysOne() throws Exception {
        signIn();
        VideoDetailFragment fragment = open("v01");
        TextView firstSubscribe = text(R.id.subscribe_channel);
        selectTab(2);
        waitFor("page 1", () -> fragment.relatedVideos.size() == 25);
        scrollToEnd(fragment, fragment.relatedListView);
        waitFor("page 2", () -> fragment.relatedVideos.size() == 29);
        assertEquals("Subscribe", firstSubscribe.getText().toString());
        // Tapping position 26 shows "Video 28"; the view captured earlier still reads "Subscribe",
        // so the new detail uses a different subscribe view, whose own check reads "Unsubscribe".
        fragment.relatedListView.performItemClick(null, 26, 26);
        idle();
        assertEquals("Video 28", text(R.id.video_name).getText().toString());
        waitFor("the new channel's subscription", () -> "Unsubscribe".contentEquals(text(R.id.subscribe_channel).getText()));
        assertEquals("Subscribe", firstSubscribe.getText().toString());
    }

    @Test
    public void signedOutRatingAsksToSignIn() throws Exception {
        open("v01");
        // Signed out, tapping the like count opens a dialog with the login_required text instead
        // of rating.
        text(R.id.like_count).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_required), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void signedInLikeAndDislikeSelectTheCounts() throws Exception {
        signIn();
        open("v04");
        // A like selects the like count, a dislike moves the selection to the dislike count, and a
        // second dislike tap clears the rating.
        activity.findViewById(R.id.ll_good).performClick();
        waitFor("the like", () -> text(R.id.like_count).isSelected());
        text(R.id.dislike_count).performClick();
        waitFor("the dislike", () -> text(R.id.dislike_count).isSelected() && !text(R.id.like_count).isSelected());
        text(R.id.dislike_count).performClick();
        waitFor("no rating", () -> !text(R.id.dislike_count).isSelected());
    }

    @Test
    public void subscribesAndUnsubscribes() throws Exception {
        signIn();
        open("v01");
        TextView subscribe = text(R.id.subscribe_channel);
        // The test waits for the initial subscription check so that the click acts on a known
        // state.
        waitFor("the subscription check", () -> "Subscribe".contentEquals(subscribe.getText()));
        subscribe.performClick();
        waitFor("the subscription", () -> subscribe.isSelected() && "Unsubscribe".contentEquals(subscribe.getText()));
        subscribe.performClick();
        waitFor("the unsubscription", () -> !subscribe.isSelected() && "Subscribe".contentEquals(subscribe.getText()));
    }

    @Test
    public void aPostedCommentShowsFirstAfterTheReload() throws Exception {
        signIn();
        VideoDetailFragment fragment = open("v01");
        selectTab(1);
        waitFor("page 1", () -> fragment.comments.size() == 10);
        text(R.id.add_comment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AddCommentActivity addComment = Robolectric.buildActivity(AddCommentActivity.class, intent).setup().get();
        // Sending with no text is refused with "Operation failed" and the activity stays open;
        // after "First!" is sent, it finishes and the reloaded first page still holds 10 comments,
        // with the new one first.
        addComment.findViewById(R.id.send_comment).performClick();
        waitFor("the refusal", () -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(addComment.isFinishing());
        ((TextView) addComment.findViewById(R.id.comment_text)).setText("First!");
        addComment.findViewById(R.id.send_comment).performClick();
        waitFor("the reload", () -> fragment.comments.size() == 10 && "First!".equals(fragment.comments.get(0).getText()));
        assertTrue(addComment.isFinishing());
    }

    @Test
    public void theInterstitialShowsOnEveryNthDetailScreen() throws Exception {
        setting("interstitial_interval", "2");
        setting("ad_publisher_id", "pub-1");
        // adShowCounter is static, so the test sets it directly; with interval 2 and the counter
        // at 1, the first detail shows no dialog and the second shows the ad.
        VideoDetailFragment.adShowCounter = 1;
        open("v01");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        open("v02");
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ad);
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
    }

    @Test
    public void addsTheVideoToAPlaylist() throws Exception {
        signIn();
        open("v07");
        // Tapping add loads the user's playlists into a list dialog; choosing "Watch later" at
        // index 1 adds the video, shows a toast and closes the dialog.
        activity.findViewById(R.id.ll_add).performClick();
        waitFor("the playlists", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch later", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        waitFor("the insert", () -> "Added to the playlist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }
}
