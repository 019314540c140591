/*
 * Runs the app's loaders and services against the local YouTubeStubServer, wired as HostActivity
 * wires them, and checks the Message codes and payloads they post to a main-looper Handler. Before
 * each test the preference and OAuth services are registered in ServiceLocator and the server's
 * tokens are stored. The handler keeps a copy of every message, and next waits for the first one
 * added after the call, so results are read in posting order. Server controls such as
 * expireAccessToken, setQuota and a moved API root drive the refresh, quota and error paths.
 */
package com.cyledex.itube.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android2014.AppTestSupport;
import com.cyledex.core.ServiceLocator;
import com.cyledex.itube.config.Comment;
import com.cyledex.itube.config.VideoItem;
import com.cyledex.itube.service.OAuthService;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaders and tasks against the server stand-in, wired as HostActivity wires them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppTestSupport {

    private final List<Message> messages = new ArrayList<>();
    /**
     * Android recycles a Message after handleMessage returns, so a copy is kept; storing msg
     * itself could leave its what and obj cleared.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void registerServices() throws Exception {
        // The services are registered under the same string keys the app's code uses, and token()
        // reads the OAuth service back by one of them.
        ServiceLocator locator = ServiceLocator.getInstance();
        locator.registerService("PREFERENCE_SERVICE", preferences());
        locator.registerService("ITUBE_OAUTH_SERVICE", new OAuthService(RuntimeEnvironment.getApplication(), preferences()));
        signIn();
    }

    /**
     * The count is taken before waiting, so the method returns the first message added after this
     * call.
     */
    private Message next() throws InterruptedException {
        int count = messages.size();
        waitFor("a message", () -> messages.size() > count);
        return messages.get(count);
    }

    /**
     * The token is read from the OAuth service on every call, so a token refreshed by an earlier
     * call is used by later ones.
     */
    private String token() {
        return ((OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE")).getAccessToken();
    }

    @Test
    public void loadsTheUsersChannelAfterRefreshingAnExpiredToken() throws Exception {
        server.expireAccessToken();
        new UserChannelLoader(handler).loadUserChannel(token());
        Message message = next();
        assertEquals(UserChannelLoader.CHANNEL_SUCCESS_WHAT, message.what);
        assertEquals("My Channel", ((Channel) message.obj).getSnippet().getTitle());
        // After the refresh, the stored access token equals the server's new one.
        assertEquals(server.getAccessToken(), token());
    }

    @Test
    public void aFailedRefreshEndsInTheErrorCode() throws Exception {
        server.expireAccessToken();
        // Replacing the refresh token with one the server rejects makes the refresh fail, so both
        // the channel load and the comment post end in their error codes.
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuthService.TOKEN_PREFS, 0).edit()
                .putString(OAuthService.REFRESH_TOKEN, "revoked").commit();
        new UserChannelLoader(handler).loadUserChannel(token());
        assertEquals(UserChannelLoader.CHANNEL_ERROR_WHAT, next().what);
        new YouTubeClient("v02", handler).postComment(token(), "Too late");
        assertEquals(YouTubeClient.MSG_ERROR, next().what);
    }

    @Test
    public void aSpentQuotaIsToldToTheQuotaHandler() throws Exception {
        // With the quota at 0, each of the three calls is expected to post its own code
        // (MSG_ERROR, 101, 602) and to log once under the "QuotaHandler" tag.
        server.setQuota(0);
        new YouTubeClient("v01", handler).loadRelatedVideos("v01");
        assertEquals(YouTubeClient.MSG_ERROR, next().what);
        new UserChannelLoader(handler).loadUserChannel(token());
        assertEquals(101, next().what);
        new SubscriptionService(RuntimeEnvironment.getApplication(), handler).checkSubscription(token(), "UC_beta");
        assertEquals(602, next().what);
        // QuotaHandler.onQuotaExceeded writes one warning per call, so three entries mean each
        // failing call reported the quota once.
        assertEquals(3, ShadowLog.getLogsForTag("QuotaHandler").size());
    }

    @Test
    public void otherApiErrorsEndInTheErrorCode() throws Exception {
        // Pointing the API root at a "moved/" path makes the requests fail with an error other
        // than the quota, which still ends in each call's error code.
        setting("youtube_api_root", server.getRootUrl() + "moved/");
        new YouTubeClient(null, handler).loadChannelVideos("UC_alpha", token());
        assertEquals(101, next().what);
        new YouTubeClient("v01", handler).loadRelatedVideosWithDetails("v01");
        assertEquals(YouTubeClient.MSG_ERROR, next().what);
    }

    @Test
    public void loadsSubscriptionsWithNewItemCountsAndDeletesOne() throws Exception {
        // Marks UC_beta as visited just now; the expectations show UC_gamma first with a
        // newItemCount of 1 and the second entry without that key.
        RuntimeEnvironment.getApplication().getSharedPreferences(SubscriptionService.CHANNEL_VISITS, 0).edit()
                .putLong("UC_beta", System.currentTimeMillis()).commit();
        SubscriptionService service = new SubscriptionService(RuntimeEnvironment.getApplication(), handler);
        service.loadSubscriptions(token());
        Message message = next();
        assertEquals(102, message.what);
        List<Subscription> subscriptions = (List<Subscription>) message.obj;
        assertEquals("UC_gamma", subscriptions.get(0).getSnippet().getResourceId().getChannelId());
        assertEquals(1, ((Number) subscriptions.get(0).get("newItemCount")).intValue());
        assertEquals(null, subscriptions.get(1).get("newItemCount"));

        // Deleting both subscriptions one after the other posts 1103 each time; checkSubscription
        // on the deleted channel posts 1105 with false, and a final load posts 200.
        service.deleteSubscription(token(), subscriptions.get(1).getId());
        assertEquals(1103, next().what);
        service.checkSubscription(token(), "UC_beta");
        Message check = next();
        assertEquals(1105, check.what);
        assertFalse((Boolean) check.obj);
        service.deleteSubscription(token(), subscriptions.get(0).getId());
        assertEquals(1103, next().what);
        service.loadSubscriptions(token());
        assertEquals(200, next().what);
    }

    @Test
    public void subscribingTwiceIsADuplicateAndUnsubscribingTwiceFails() throws Exception {
        SubscriptionService service = new SubscriptionService(RuntimeEnvironment.getApplication(), handler);
        // A first subscribe posts 1101 with the channel id as obj, and a repeat posts 603; a first
        // unsubscribe posts 1103, and a repeat posts 602.
        service.subscribe(token(), "UC_alpha");
        Message subscribed = next();
        assertEquals(1101, subscribed.what);
        assertEquals("UC_alpha", subscribed.obj);
        service.subscribe(token(), "UC_alpha");
        assertEquals(603, next().what);
        service.unsubscribe(token(), "UC_alpha");
        assertEquals(1103, next().what);
        service.unsubscribe(token(), "UC_alpha");
        assertEquals(602, next().what);
    }

    @Test
    public void loadsAPlaylistPageByPage() throws Exception {
        PlaylistVideoLoader loader = new PlaylistVideoLoader(handler);
        // A quota of 1 is not enough for the load, which posts 101; with the quota raised, the
        // same first page loads.
        server.setQuota(1);
        loader.load("PL_fav");
        assertEquals(101, next().what);
        server.setQuota(Integer.MAX_VALUE);
        loader.load("PL_fav");
        Message message = next();
        assertEquals(102, message.what);
        assertEquals("v05", ((List<Video>) message.obj).get(0).getId());
        // videoIdToItemId maps each video id to its playlist item id, here "v06" to "PL_fav-v06".
        assertEquals("PL_fav-v06", loader.videoIdToItemId.get("v06"));
        // Each load call continues from where the previous one stopped, so the third call starts
        // at v30; PL_later then posts 110.
        loader.load("PL_fav");
        assertEquals("v30", ((List<Video>) next().obj).get(0).getId());
        loader.load("PL_later");
        assertEquals(110, next().what);
    }

    @Test
    public void loadsRelatedVideoItemsUntilTheLastPage() throws Exception {
        YouTubeClient client = new YouTubeClient("v01", handler);
        // The first call posts 102 with 25 items whose view counts are strings such as "2007"; the
        // second call posts 103 with a list starting at "Video 27".
        client.loadRelatedVideosWithDetails("v01");
        Message first = next();
        assertEquals(102, first.what);
        List<VideoItem> items = (List<VideoItem>) first.obj;
        assertEquals(25, items.size());
        assertEquals("Video 02", items.get(0).getTitle());
        assertEquals("2007", items.get(0).getViewCount());

        client.loadRelatedVideosWithDetails("v01");
        Message last = next();
        assertEquals(103, last.what);
        assertEquals("Video 27", ((List<VideoItem>) last.obj).get(0).getTitle());
    }

    @Test
    public void emptyRelatedSearchesAnswer111And103() throws Exception {
        YouTubeClient client = new YouTubeClient("v01", handler);
        // Starting from the page token "p99" gives an empty search, which the detailed variant
        // answers with 111 and loadRelatedVideos with 103.
        client.setNextPageToken("p99");
        client.loadRelatedVideosWithDetails("v01");
        assertEquals(111, next().what);
        client.loadRelatedVideos("v01");
        assertEquals(103, next().what);
    }

    @Test
    public void loadsAChannelsVideosOnTwoPages() throws Exception {
        // The video id is null because channel videos need none; two calls fetch 25 videos
        // starting at v27, then a page starting at v02, after which the next page token is null.
        YouTubeClient client = new YouTubeClient(null, handler);
        client.loadChannelVideos("UC_alpha", token());
        Message first = next();
        assertEquals(102, first.what);
        assertEquals("v27", ((List<Video>) first.obj).get(0).getId());
        assertEquals(25, ((List<Video>) first.obj).size());
        client.loadChannelVideos("UC_alpha", token());
        Message second = next();
        assertEquals("v02", ((List<Video>) second.obj).get(0).getId());
        assertEquals(null, client.getNextPageToken());
        // A channel without videos, UC_me, posts 110.
        new YouTubeClient(null, handler).loadChannelVideos("UC_me", token());
        assertEquals(110, next().what);
    }

    @Test
    public void commentPagesEndAndDisabledComments() throws Exception {
        YouTubeClient client = new YouTubeClient("v01", handler);
        // Three calls give 202 with a first page starting at comment 13, then a page of 3, then
        // 211; v02 posts 203 and v03 posts 204.
        client.loadComments();
        Message first = next();
        assertEquals(202, first.what);
        assertEquals("Comment 13 on video 01", ((List<Comment>) first.obj).get(0).getText());
        client.loadComments();
        assertEquals(3, ((List<Comment>) next().obj).size());
        client.loadComments();
        assertEquals(211, next().what);

        new YouTubeClient("v02", handler).loadComments();
        assertEquals(203, next().what);
        new YouTubeClient("v03", handler).loadComments();
        assertEquals(204, next().what);
    }

    @Test
    public void ratesAVideoAndReadsTheRating() throws Exception {
        RatingLoader loader = new RatingLoader(handler);
        // Setting "dislike" posts 500, reading it back posts 510 with "dislike" as obj, and rating
        // the unknown video v99 posts 501.
        loader.setRating("v04", "dislike", token());
        Message rated = next();
        assertEquals(500, rated.what);
        loader.loadRating("v04", token());
        Message rating = next();
        assertEquals(510, rating.what);
        assertEquals("dislike", rating.obj);
        loader.setRating("v99", "like", token());
        assertEquals(501, next().what);
    }

    @Test
    public void postsACommentAndReportsARefusedOneAsAnError() throws Exception {
        YouTubeClient client = new YouTubeClient("v02", handler);
        // The "&" must survive the post, and the reloaded first page shows the new comment first.
        client.postComment(token(), "Nice & short");
        assertEquals(YouTubeClient.MSG_LOADED, next().what);
        client.loadComments();
        assertEquals("Nice & short", ((List<Comment>) next().obj).get(0).getText());

        // The server refuses comments on v03, and the refusal arrives as MSG_ERROR.
        new YouTubeClient("v03", handler).postComment(token(), "disabled");
        assertEquals(YouTubeClient.MSG_ERROR, next().what);
    }
}
