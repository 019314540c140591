/*
 * Checks, under Robolectric, the small rules the screens depend on: a stored preference overriding
 * a shipped default, OAuth refresh against the stub server, parsing of the comments feed's JSON,
 * thousands grouping of counts, and the phone or tablet split at a smallest width of 600dp. Each
 * test calls the classes directly, with no activity.
 */
package com.cyledex.itube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android2014.AppTestSupport;
import com.cyledex.itube.config.Comment;
import com.cyledex.itube.service.OAuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The rules that the screens and tasks rest on: settings, token refresh, the comments feed, counts, device type.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends AppTestSupport {

    @Test
    public void aSharedPreferenceOverridesTheShippedSetting() {
        // "light" comes from the shipped settings because no preference is stored yet; setting
        // then stores a value under the same key, which wins.
        assertEquals("light", preferences().getString("theme"));
        setting("theme", "dark");
        assertEquals("dark", preferences().getString("theme"));
    }

    @Test
    public void aRefreshedTokenIsStoredAndReturnedAndAFailedOneIsNull() throws Exception {
        signIn();
        OAuthService oauth = new OAuthService(RuntimeEnvironment.getApplication(), preferences());
        // Refreshing sends the stored refresh token to the stub, which answers with a new
        // "access-N" token. That token must also be stored, so getAccessToken returns it.
        String refreshed = oauth.refreshAccessToken();
        assertEquals(server.getAccessToken(), refreshed);
        assertEquals(refreshed, oauth.getAccessToken());

        // Overwriting the stored refresh token makes the stub answer 400 invalid_grant. The
        // refresh then returns null and leaves the last good access token in place.
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuthService.TOKEN_PREFS, 0).edit()
                .putString(OAuthService.REFRESH_TOKEN, "revoked").commit();
        assertNull(oauth.refreshAccessToken());
        assertEquals(refreshed, oauth.getAccessToken());
    }

    @Test
    public void parsesTheCommentsFeed() {
        // Each text value in the feed sits in an object under "$t", the shape the stub serves. A
        // feed with no entry array gives an empty list rather than an exception.
        List<Comment> comments = CommentParser.parse("{\"feed\":{\"entry\":[{\"author\":[{\"name\":{\"$t\":\"Ann\"}}],"
                + "\"content\":{\"$t\":\"Hi\"},\"published\":{\"$t\":\"2026-01-01T00:00:00.000Z\"}}]}}");
        assertEquals("Ann", comments.get(0).getAuthor());
        assertEquals("Hi", comments.get(0).getText());
        assertEquals("2026-01-01T00:00:00.000Z", comments.get(0).getTime());
        assertTrue(CommentParser.parse("{\"feed\":{}}").isEmpty());
    }

    @Test
    public void groupsCountsByThousands() {
        assertEquals("0", NumberFormatter.formatCount("0"));
        assertEquals("999", NumberFormatter.formatCount("999"));
        assertEquals("1,000", NumberFormatter.formatCount("1000"));
        assertEquals("12,345,678", NumberFormatter.formatCount("12345678"));
    }

    @Test
    @Config(qualifiers = "sw599dp")
    public void belowASmallestWidthOf600dpIsAPhone() {
        // 599dp is one below the threshold, and the test below puts 600dp itself on the tablet
        // side.
        assertEquals("phone", DeviceUtils.getDeviceType(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void fromASmallestWidthOf600dpIsATablet() {
        assertEquals("tablet", DeviceUtils.getDeviceType(RuntimeEnvironment.getApplication()));
    }
}
