/*
 * Shows one video's details: title, view, like and dislike counts, description and channel info,
 * plus tabs for synopsis, comments and related videos. showVideoDetail packs a Video into string
 * arguments, and onCreateView reads them back, binds portrait and landscape copies of every widget
 * and starts the channel, rating and subscription requests. Loader results come back as Messages
 * to DetailMessageHandler, which appends to comments or relatedVideos and then calls onDataLoaded
 * or onLoadFailed. Tab switches and scrolling to the bottom call loadMore, and the isLoadingMore
 * flag keeps only one request running at a time. getScreenOrientation picks between
 * applyPortraitLayout and applyLandscapeLayout when the view is created and on every configuration
 * change.
 */
package com.cyledex.itube.fragment.videodetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android2014.component.AddCommentActivity;
import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;
import com.android2014.widget.SelectedBar;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.PlaylistController;
import com.cyledex.itube.adapter.CommentAdapter;
import com.cyledex.itube.adapter.RelatedVideoAdapter;
import com.cyledex.itube.api.ChannelLoader;
import com.cyledex.itube.api.RatingLoader;
import com.cyledex.itube.api.UserChannelLoader;
import com.cyledex.itube.api.YouTubeClient;
import com.cyledex.itube.config.Comment;
import com.cyledex.itube.service.ConfigService;
import com.cyledex.itube.service.InterstitialAdService;
import com.cyledex.itube.service.OAuthService;
import com.cyledex.itube.util.DeviceUtils;
import com.cyledex.itube.util.ImageOptions;
import com.cyledex.itube.util.NumberFormatter;
import com.cyledex.itube.util.PlaylistPopup;
import com.cyledex.itube.provider.WidgetActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, scroll, item-click, login and playlist listener, so one set of
 * callbacks handles the portrait and landscape widgets and both lists.
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, android.widget.AdapterView.OnItemClickListener,
        PlaylistController.LoginListener, PlaylistController.PlaylistListener {

    /**
     * Broadcast action that RefreshReceiver is registered for in onCreate and unregistered from in
     * onDestroy.
     */
    public static final String ACTION_REFRESH_COMMENTS = "com.netpower.refreshcomments";
    /**
     * Tab indices follow the order of the names passed to tabBar.setTabNames: synopsis, comments,
     * related.
     */
    private static final int TAB_SYNOPSIS = 0;
    private static final int TAB_COMMENTS = 1;
    private static final int TAB_RELATED = 2;
    public static final int MSG_CHANNEL_INFO = 601;
    public static final int MSG_RATING = 602;
    public static final int MSG_SUBSCRIPTION = 603;
    /**
     * Static, so the count carries over between fragment instances for the life of the process;
     * shouldShowAd advances and resets it.
     */
    public static int adCounter = 1;
    /**
     * Replaced from config in onCreate; a value of 0 turns interstitials off entirely.
     */
    private int adInterval = 3;

    private OAuthService oauthService;
    private String accessToken;
    private InterstitialAdService interstitialAdService;
    private ConfigService configService;
    private SharedPreferences tokenPrefs;
    /**
     * onResume reads it once and clears it before reloading the user channel.
     */
    private boolean needsRefresh; // refresh comments flag
    PlaylistController subscriptionHelper;

    private Channel channel;
    private int orientationMode;
    /**
     * Holds one of the TAB_ constants; loadMore, onDataLoaded and onLoadFailed pick their list
     * from it rather than from a tab argument.
     */
    int selectedTab;
    /**
     * True from the moment loadMore sends a request until onDataLoaded or onLoadFailed runs; the
     * scroll trigger checks it.
     */
    private boolean isLoadingMore;
    /**
     * Built at field initialization with this fragment, so it exists before onCreate registers it.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
    private ProgressBar loadingProgress;
    private TextView loadFailedView;

    // Portrait
    private TextView portraitVideoName;
    private TextView portraitChannelTitle;
    private TextView portraitViewCount;
    TextView portraitDescription;
    ImageView portraitChannelThumb;
    private TextView subscriptionCount;

    private TextView likeCountView;
    private TextView dislikeCountView;
    TextView subscribeButton;

    private TextView addCommentButton;
    private ViewGroup commentLayout;

    private ScrollView portraitIntroduction;
    private ListView commentListView;
    private ListView relatedListView;
    private View sideSpacer;
    private ViewGroup commentListContainer;
    private ViewGroup relatedListContainer;
    private View playerPlaceholder;

    // Land
    private ScrollView landscapeIntroduction;
    private TextView landscapeVideoName;
    private TextView landscapeViewCount;
    private TextView landscapeLikeCount;
    private TextView landscapeDislikeCount;
    private TextView landscapeChannelTitle;
    TextView landscapeDescription;
    ImageView landscapeChannelThumb;
    private TextView landscapeSubscriptionCount;
    TextView landscapeSubscribeButton;

    /**
     * Index one past the last visible row of whichever list scrolled most recently, updated by
     * onScroll.
     */
    private int scrollBottom;
    private RelatedVideoAdapter relatedAdapter;
    /**
     * The same list object is handed to RelatedVideoAdapter; the handler appends pages here and
     * then calls notifyDataSetChanged.
     */
    private List<Video> relatedVideos = new ArrayList<Video>();
    /**
     * Handed to CommentAdapter; comment pages are appended here and an empty list decides between
     * the loading view and the failure view.
     */
    List<Comment> comments = new ArrayList<Comment>();
    private PreferenceService preferences;
    private CommentAdapter commentAdapter;
    private boolean hasLoaded;
    private LinearLayout videoDecorationLayout;
    private View popupAnchor;

    private View topSpacer;
    private View bottomSpacerView;
    private org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(VideoDetailFragment.class.getSimpleName());
    protected boolean isTablet;
    private View rootView;

    private SelectedBar tabBar;
    private TextView positionText;
    private SeekBar progressSeekBar;
    private TextView durationText;
    private ImageButton playButton;
    private LinearLayout addLayout;
    private LinearLayout dislikeLayout;
    private LinearLayout likeLayout;
    private LinearLayout statsLayout;
    private RelativeLayout controlsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a HostActivity, or this cast throws. The listeners added here are
        // removed again in onDestroy.
        subscriptionHelper = ((HostActivity)getActivity()).getPlaylistController();
        subscriptionHelper.addPlaylistListener(this);
        subscriptionHelper.addLoginListener(this);

        tokenPrefs = getActivity().getSharedPreferences("token_prefs", Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter(ACTION_REFRESH_COMMENTS);

        // Registered on the activity rather than on the fragment, so onDestroy has to unregister
        // it through getActivity().
        getActivity().registerReceiver(refreshReceiver, filter);

        // ADs
        configService = (ConfigService)ServiceLocator.getInstance().getService("ITUBE_CONFIG_SERVICE");
        // Read before shouldShowAd runs, so the configured interval applies even to the first
        // check.
        adInterval = configService.getConfig().getInterstitialInterval();
        // ad
        interstitialAdService = (InterstitialAdService)ServiceLocator.getInstance().getService("ITUBE_INTERSTITIALAD_SERVICE");
        interstitialAdService.setCallback(new AdLoadListener(this));
        // Each fragment creation advances the shared counter, whether or not an ad ends up being
        // shown.
        if (shouldShowAd()) {
            interstitialAdService.showAd();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        if (relatedVideos == null || relatedVideos.size() == 0) {
            return;
        }
        // The row id, cast to int, is used as an index into relatedVideos, so the adapter's ids
        // must match list positions.
        Video rVideo = relatedVideos.get((int)id);
        ((HostActivity)getActivity()).playVideo(rVideo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the layout for the new orientation. switchTab then restores which tab content
        // is visible, because the layout methods change visibility and can move selectedTab.
        orientationMode = getScreenOrientation();
        if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && orientationMode != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientationMode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                applyLandscapeLayout();
            }
        } else {
            applyPortraitLayout();
        }
        switchTab(selectedTab);
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The widgets live in the activity's detail_root view, not in anything this method
        // inflates. Every later findViewById goes through rootView.
        rootView = getActivity().findViewById(R.id.detail_root);

        preferences = ((PreferenceService)ServiceLocator.getInstance()
                .getService("PREFERENCE_SERVICE"));

        // These keys must match the ones written by showVideoDetail; a missing key gives null, and
        // publishDate is later cut with substring.
        videoTitle = this.getArguments().getString("snippet_title");
        publishDate = this.getArguments().getString("snippet_publishAt");
        channelTitle = this.getArguments().getString("snippet_ChannelTitle");
        videoDescription = this.getArguments().getString("snippet_Description");
        viewCount = this.getArguments().getString("statics_viewCounts");
        likeCount = this.getArguments().getString("statics_likeCounts");
        dislikeCount = this.getArguments().getString("statics_disLikeCounts");
        channelId = this.getArguments().getString("channel_id");
        videoId = this.getArguments().getString("video_id");
        thumbnailUrl = this.getArguments().getString("thumbnail_url");

        // Init views
        initViews();
        videoDecorationLayout = (LinearLayout)rootView
                .findViewById(R.id.group_video_decoration);

        // Event Listener
        relatedListView.setOnItemClickListener(this);

        // Message Handler
        userChannelLoader = new UserChannelLoader(new DetailMessageHandler());
        videoListLoader = new YouTubeClient(videoId, new DetailMessageHandler());
        ratingLoader = new RatingLoader(new DetailMessageHandler());
        channelLoader = new ChannelLoader(new DetailMessageHandler());

        relatedAdapter = new RelatedVideoAdapter(getActivity(), relatedVideos);
        relatedListView.setAdapter(relatedAdapter);

        commentAdapter = new CommentAdapter(comments, getActivity());
        commentListView.setAdapter(commentAdapter);

        // Load Data
        oauthService = (OAuthService)ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
        // The channel loads for everyone; rating and subscription state need a signed-in user and
        // a token.
        channelLoader.loadChannel(channelId);
        if (oauthService.isLoggedIn()) {
            accessToken = oauthService.getAccessToken();
            ratingLoader.loadRating(videoId, accessToken);
            subscriptionHelper.refreshSubscription(channelId);
        }

        // Do layout
        orientationMode = getScreenOrientation();
        if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && orientationMode != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientationMode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                applyLandscapeLayout();
                tabBar.setSelectedState(TAB_COMMENTS);
            }
        } else {
            applyPortraitLayout();
            tabBar.setSelectedState(TAB_SYNOPSIS);
        }

        // The fragment's own view is just a 1x1 transparent placeholder, because the real UI
        // already sits in the activity's layout.
        View popAnchor = new View(getActivity());
        popAnchor.setBackgroundResource(android.R.color.transparent);
        popAnchor.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        return popAnchor;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();

        // Refresh comment list
        if (needsRefresh) {
            needsRefresh = false;
            userChannelLoader.loadUserChannel(accessToken);
        }
    }

    @Override
    public void onPause() {
        log.debug("onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        log.debug("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        log.debug("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        log.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");

        super.onDestroy();
        // Pairs with the registrations in onCreate, so the receiver and both PlaylistController
        // listeners live exactly as long as the fragment.
        getActivity().unregisterReceiver(refreshReceiver);
        subscriptionHelper.removePlaylistListener(this);
        subscriptionHelper.removeLoginListener(this);
    }

    /**
     * Binds both the portrait and the landscape widget sets whatever the current orientation; the
     * layout methods later decide which set is visible.
     */
    private void initViews() {
        playerPlaceholder = rootView.findViewById(R.id.place_holder_player);

        /*
        * Detail
        */
        // Portrait and Landscape
        portraitVideoName = (TextView)rootView.findViewById(R.id.video_name);
        ViewGroup channelLayout = (ViewGroup)rootView.findViewById(R.id.channel_layout);
        ViewGroup landscapeChannelLayout = (ViewGroup)rootView.findViewById(R.id.channel_layout_land);
        channelLayout.setOnClickListener(new ChannelClickListener(this));
        landscapeChannelLayout.setOnClickListener(new LandscapeChannelClickListener(this));
        portraitViewCount = (TextView)rootView.findViewById(R.id.view_count);
        portraitChannelThumb = (ImageView)rootView.findViewById(R.id.channel_thumb);
        portraitChannelThumb.setImageResource(R.drawable.default_round_image);
        subscriptionCount = (TextView)rootView.findViewById(R.id.subscription_count);
        // Shows a count of zero until showChannel fills in the real subscriber count.
        subscriptionCount.setText(getString(R.string.sub_count, "0"));
        portraitChannelTitle = (TextView)rootView.findViewById(R.id.channel_title);
        portraitDescription = (TextView)rootView.findViewById(R.id.video_description);
        portraitIntroduction = (ScrollView)rootView.findViewById(R.id.introduction);
        likeCountView = (TextView)rootView.findViewById(R.id.like_count);
        dislikeCountView = (TextView)rootView.findViewById(R.id.dislike_count);
        subscribeButton = (TextView)rootView.findViewById(R.id.subscribe_channel);

        portraitVideoName.setText(videoTitle);
        portraitViewCount.setText(getResources().getString(R.string.countview, viewCount));
        portraitChannelTitle.setText(channelTitle);
        // Keeps the first ten characters of the published timestamp string, which is its
        // year-month-day part. A string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        portraitDescription.setText(publishDate.substring(0, 10) + "\n"
                + videoDescription);
        likeCountView.setText(likeCount);
        dislikeCountView.setText(dislikeCount);
        portraitVideoName.setOnClickListener(new VideoTitleClickListener(this));
        likeCountView.setOnClickListener(new LikeClickListener(this));
        dislikeCountView.setOnClickListener(new DislikeClickListener(this));

        subscribeButton.setOnClickListener(new SubscribeClickListener(this));

        // For Tablet
        landscapeIntroduction = (ScrollView)rootView.findViewById(R.id.introduction_land);
        landscapeVideoName = (TextView)rootView.findViewById(R.id.video_name_land);
        landscapeViewCount = (TextView)rootView.findViewById(R.id.view_count_land);

        landscapeLikeCount = (TextView)rootView.findViewById(R.id.like_count_land);
        landscapeDislikeCount = (TextView)rootView.findViewById(R.id.dislike_count_land);
        landscapeChannelTitle = (TextView)rootView.findViewById(R.id.channel_title_land);
        landscapeDescription = (TextView)rootView.findViewById(R.id.video_description_land);
        landscapeChannelThumb = (ImageView)rootView.findViewById(R.id.channel_thumb_land);
        landscapeChannelThumb.setImageResource(R.drawable.default_round_image);
        landscapeSubscriptionCount = (TextView)rootView.findViewById(R.id.subscription_count_land);
        landscapeSubscribeButton = (TextView)rootView.findViewById(R.id.subscribe_channel_land);

        landscapeViewCount.setText(getResources().getString(R.string.countview, viewCount));
        landscapeVideoName.setText(videoTitle);
        landscapeChannelTitle.setText(channelTitle);

        landscapeDescription.setText(publishDate.substring(0, 10) + "\n"
                + videoDescription);
        landscapeLikeCount.setText(likeCount);
        landscapeDislikeCount.setText(dislikeCount);

        landscapeVideoName.setOnClickListener(new LandscapeVideoTitleClickListener(this));
        landscapeLikeCount.setOnClickListener(new LandscapeLikeClickListener(this));
        landscapeDislikeCount.setOnClickListener(new LandscapeDislikeClickListener(this));
        landscapeSubscribeButton.setOnClickListener(new LandscapeSubscribeClickListener(this));

        tabBar = (SelectedBar)rootView.findViewById(R.id.relative_info);
        tabBar.setTabNames(
                getResources().getString(R.string.synopsis),
                getResources().getString(R.string.vcomment),
                getResources().getString(R.string.relativevideo));

        addCommentButton = (TextView)rootView.findViewById(R.id.add_comment);
        commentLayout = (ViewGroup)rootView.findViewById(R.id.comment_layout);
        commentListContainer = (ViewGroup)rootView.findViewById(R.id.comment_list);
        relatedListContainer = (ViewGroup)rootView.findViewById(R.id.relative_video_list);

        // Both containers hold a ListView with the same id list_view, so each lookup is scoped to
        // its own container.
        commentListView = (ListView)commentListContainer.findViewById(R.id.list_view);
        commentListView.setDividerHeight(0);
        relatedListView = (ListView)relatedListContainer.findViewById(R.id.list_view);

        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loading_progress);
        // The progress bar starts out visible; switchTab or a load result hides it.
        loadingProgress.setVisibility(View.VISIBLE);
        loadFailedView = (TextView)rootView.findViewById(R.id.load_failed);
        loadFailedView.setOnClickListener(new RetryClickListener(this));

        tabBar.setOnItemChangedListener(new TabChangeListener(this));

        addCommentButton.setOnClickListener(this);

        // Both lists share one scroll listener, so scrollBottom and the load-more check apply to
        // whichever list is scrolling.
        commentListView.setOnScrollListener(this);
        relatedListView.setOnScrollListener(this);
        // These rows route to onClick, which handles the add-to-playlist and rating actions by
        // view id.
        rootView.findViewById(R.id.ll_add).setOnClickListener(this);
        rootView.findViewById(R.id.ll_good).setOnClickListener(this);
        rootView.findViewById(R.id.ll_bad).setOnClickListener(this);
    }

    /**
     * Opens WidgetActivity with the given channel id and title as extras.
     */
    public void openChannel(String cId, String title) {
        Intent intent = new Intent(getActivity(), WidgetActivity.class);
        intent.putExtra("channel_id", cId);
        intent.putExtra("channel_title", title);
        startActivity(intent);
    }

    /**
     * Works as a toggle. likeCountView's selected state mirrors the current rating from
     * updateRatingState, so a second tap sends "none" to clear the like. The accessToken is only
     * assigned while the user is logged in.
     */
    final void onLikeClicked() {
        if (!oauthService.isLoggedIn()) {
            subscriptionHelper.showLoginRequiredDialog();
        } else if (likeCountView.isSelected()) {
            ratingLoader.setRating(videoId, "none", accessToken);
        } else {
            ratingLoader.setRating(videoId, "like", accessToken);
        }
    }

    /**
     * The same toggle for dislikes: "none" clears an existing dislike, otherwise "dislike" is
     * sent.
     */
    final void onDislikeClicked() {
        if (!oauthService.isLoggedIn()) {
            subscriptionHelper.showLoginRequiredDialog();
        } else if (dislikeCountView.isSelected()) {
            ratingLoader.setRating(videoId, "none", accessToken);
        } else {
            ratingLoader.setRating(videoId, "dislike", accessToken);
        }
    }

    private void showChannel(Channel channel) {
        // Returns when the fragment is detached, since getString below needs an attached context.
        if (channel == null || !isAdded()) {
            return;
        }
        // Only the portrait thumbnail is loaded directly; ImageLoadListener receives the load
        // callbacks.
        final String thumbUrl = channel.getSnippet().getThumbnails().getDefault().getUrl();
        ImageLoader.getInstance().displayImage(thumbUrl, portraitChannelThumb,
                ImageOptions.forDefaultImage(R.drawable.default_round_image), new ImageLoadListener(this));
        String count = NumberFormatter.formatCount(
                channel.getStatistics().getSubscriberCount().longValue() + "");
        subscriptionCount.setText(getString(R.string.sub_count, count));
        landscapeSubscriptionCount.setText(getString(R.string.sub_count, count));
    }

    private String videoTitle;
    private String publishDate;
    String channelTitle;
    private String videoDescription;
    private String viewCount;
    private String likeCount;
    private String dislikeCount;
    String channelId;
    private String videoId;
    private String thumbnailUrl;
    private UserChannelLoader userChannelLoader;
    YouTubeClient videoListLoader;
    private RatingLoader ratingLoader;
    private ChannelLoader channelLoader;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.ll_add) {
            // Builds a minimal Video carrying only the id, title and channel id, which is all this
            // method gives PlaylistPopup.
            Video video = new Video();
            VideoSnippet snippet = new VideoSnippet();
            snippet.setTitle(videoTitle);
            snippet.setChannelId(channelId);
            video.setId(videoId);
            video.setSnippet(snippet);

            PlaylistPopup.show(getActivity(), popupAnchor, video);
        } else if (v.getId() == R.id.ll_share) {

        } else if (v.getId() == R.id.ll_good) {
            // Repeats the like toggle in onLikeClicked for taps on the ll_good row.
            if (!oauthService.isLoggedIn()) {
                subscriptionHelper.showLoginRequiredDialog();
            } else if (likeCountView.isSelected()) {
                ratingLoader.setRating(videoId, "none", accessToken);
            } else {
                ratingLoader.setRating(videoId, "like", accessToken);
            }

        } else if (v.getId() == R.id.ll_bad) {
            // Repeats the dislike toggle in onDislikeClicked for taps on the ll_bad row.
            if (!oauthService.isLoggedIn()) {
                subscriptionHelper.showLoginRequiredDialog();
            } else if (dislikeCountView.isSelected()) {
                ratingLoader.setRating(videoId, "none", accessToken);
            } else {
                ratingLoader.setRating(videoId, "dislike", accessToken);
            }
        } else if (v.getId() == R.id.add_comment) {
            if (!oauthService.isLoggedIn()) {
                subscriptionHelper.showLoginRequiredDialog();
            } else {
                openAddComment();
            }
        }
    }

    private void openAddComment() {
        Intent intent = new Intent(getActivity(), AddCommentActivity.class);
        intent.putExtra("video_id", videoId);
        // Started from the activity with request code 1000, so the result goes to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, 1000);
    }

    /**
     * Only changes visibility, except that an empty comment or related list calls showLoading.
     * showLoading in turn calls loadMore, which reads selectedTab, not tab, so callers must set
     * selectedTab first or the wrong loader runs.
     */
    void switchTab(int tab) {
        switch (tab) {
            case TAB_SYNOPSIS:
                loadingProgress.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                portraitIntroduction.setVisibility(View.VISIBLE);
                relatedListContainer.setVisibility(View.GONE);
                break;


            case TAB_COMMENTS:
                portraitIntroduction.setVisibility(View.GONE);
                // An empty adapter means no page has arrived yet, so the first request starts
                // here.
                if (commentAdapter.getCount() == 0) {
                    // Nothing loaded yet: show the progress and start loading
                    showLoading();
                } else {
                    loadFailedView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    relatedListContainer.setVisibility(View.GONE);
                }
                break;


            case TAB_RELATED:
                portraitIntroduction.setVisibility(View.GONE);
                if (relatedVideos.size() == 0) {
                    showLoading();
                } else {
                    loadFailedView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    relatedListContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page once the last row is visible and scrolling has stopped. For example,
        // 20 rows with the first visible at 15 and 5 visible gives scrollBottom 20, which matches
        // the count and triggers loading.
        if (scrollBottom == view.getCount() && scrollState == SCROLL_STATE_IDLE && !isLoadingMore) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // firstVisibleItem plus visibleItemCount is the index just after the last visible row.
        scrollBottom = firstVisibleItem + visibleItemCount;
    }

    /**
     * Keeps the portrait and landscape rating widgets in step; any value other than "like" or
     * "dislike", including null and "none", clears both.
     */
    private void updateRatingState(String rating) {
        if ("like".equals(rating)) {
            likeCountView.setSelected(true);
            dislikeCountView.setSelected(false);

            landscapeLikeCount.setSelected(true);
            landscapeDislikeCount.setSelected(false);

        } else if ("dislike".equals(rating)) {
            likeCountView.setSelected(false);
            dislikeCountView.setSelected(true);
            landscapeLikeCount.setSelected(false);
            landscapeDislikeCount.setSelected(true);

        } else {
            likeCountView.setSelected(false);
            dislikeCountView.setSelected(false);

            landscapeLikeCount.setSelected(false);
            landscapeDislikeCount.setSelected(false);

        }
    }

    /**
     * Sets isLoadingMore before starting a request so that scroll events cannot start a second
     * one. onDataLoaded and onLoadFailed clear the flag again.
     */
    private void loadMore() {
        isLoadingMore = true;
        switch (selectedTab) {
            case TAB_COMMENTS:
                videoListLoader.loadComments();
                break;
            case TAB_RELATED:
                // A null next-page token means there are no more related pages to fetch, so
                // nothing is loading.
                if (videoListLoader.getNextPageToken() != null) {
                    videoListLoader.loadRelatedVideos(videoId);
                } else {
                    isLoadingMore = false;
                    return;
                }
                break;
        }
    }

    final void showLoading() {
        // Hides both lists before starting the request, so only the progress indicator shows until
        // a result arrives.
        commentLayout.setVisibility(View.GONE);
        relatedListContainer.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);
        loadMore();
    }

    /**
     * Clears the in-flight flag first so that scrolling can ask for the next page, then reveals
     * the list for the current tab and refreshes its adapter.
     */
    private void onDataLoaded() {
        isLoadingMore = false;
        loadingProgress.setVisibility(View.GONE);
        switch (selectedTab) {
            case TAB_COMMENTS:
                commentLayout.setVisibility(View.VISIBLE);
                commentAdapter.notifyDataSetChanged();
                break;
            case TAB_RELATED:
                relatedListContainer.setVisibility(View.VISIBLE);
                relatedAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void onLoadFailed() {
        isLoadingMore = false;
        loadingProgress.setVisibility(View.GONE);
        switch (selectedTab) {
            case TAB_COMMENTS:
                // With nothing loaded, the failure view replaces the list, and tapping it goes to
                // RetryClickListener. If items already show, a toast reports the failure and keeps
                // them.
                if (comments.size() == 0) {
                    commentLayout.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.loadfailed);
                }
                break;
            case TAB_RELATED:
                if (relatedVideos.size() == 0) {
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.loadfailed);
                }
                break;
        }
    }

    /**
     * Change fragment to the video detail page.
     *
     * @param host the activity the fragment belongs to.
     */
    @SuppressWarnings("deprecation")
    public static void showVideoDetail(HostActivity host, Video video, int container) {
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        VideoDetailFragment detail = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putString("snippet_title", video.getSnippet().getTitle());
        args.putString("channel_id", video.getSnippet().getChannelId());
        args.putString("snippet_publishAt", video.getSnippet().getPublishedAt().toString());
        args.putString("statics_viewCounts",
                NumberFormatter.formatCount(video.getStatistics().getViewCount().toString()));
        args.putString("snippet_ChannelTitle", video.getSnippet().getChannelTitle());
        args.putString("snippet_Description", video.getSnippet().getDescription());
        args.putString("statics_likeCounts",
                NumberFormatter.formatCount(video.getStatistics().getLikeCount().toString()));
        args.putString("statics_disLikeCounts",
                NumberFormatter.formatCount(video.getStatistics().getDislikeCount().toString()));
        args.putString("video_id", video.getId());
        // Uses the medium thumbnail URL; the snippet must include thumbnails, or this chain throws
        // NullPointerException.
        args.putString("thumbnail_url", video.getSnippet().getThumbnails().getMedium().getUrl());

        detail.setArguments(args);
        // The tag lets other code find this fragment with findFragmentByTag.
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state.
        ft.replace(container, detail, "FragTag_VideoDetail");
        ft.commitAllowingStateLoss();
    }

    protected void applyPortraitLayout() {
        // Only non-phone devices have the landscape introduction panel and tab bar states to
        // switch; phones just get the player and decoration changes below.
        if (!"phone".equals(DeviceUtils.getDeviceType(getActivity()))) {
            landscapeIntroduction.setVisibility(View.GONE);
            tabBar.setPortraitState(selectedTab, preferences.getString("theme"));

        }
        RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams)playerPlaceholder
                .getLayoutParams();
        layoutParameters.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerPlaceholder.setLayoutParams(layoutParameters);

        RelativeLayout.LayoutParams decorationParameters = (RelativeLayout.LayoutParams)videoDecorationLayout
                .getLayoutParams();
        decorationParameters.addRule(RelativeLayout.BELOW, R.id.place_holder_player);
        // An anchor of 0 clears the RIGHT_OF rule that applyLandscapeLayout sets, so the
        // decoration drops back under the player.
        decorationParameters
                .addRule(RelativeLayout.RIGHT_OF, 0);
        decorationParameters.width =
                RelativeLayout.LayoutParams.MATCH_PARENT;
        decorationParameters.topMargin = 0;
        videoDecorationLayout.setLayoutParams(decorationParameters);
    }

    protected void applyLandscapeLayout() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Takes the longer screen side, so the split is right even if the metrics do not yet
        // reflect the rotation.
        int width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The player gets three fifths of the long side and the decoration panel two fifths. For
        // example, 1280 pixels gives a 768-pixel player and a 512-pixel panel.
        int playerWidth = width * 3 / 5;
        RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams)playerPlaceholder
                .getLayoutParams();
        layoutParameters.width = playerWidth;
        playerPlaceholder.setLayoutParams(layoutParameters);

        if (!"phone".equals(DeviceUtils.getDeviceType(getActivity()))) {

            landscapeIntroduction.setVisibility(View.VISIBLE);
            if (selectedTab == TAB_RELATED) {
                relatedListContainer.setVisibility(View.VISIBLE);
            } else {
                // In landscape on tablets the synopsis sits beside the player, so a synopsis
                // selection is changed to the comments tab.
                if (selectedTab == 0) {
                    selectedTab = 1;
                }
            }
            tabBar.setLandscapeState(selectedTab, preferences.getString("theme"));

            int decorationWidth = width * 2 / 5;
            RelativeLayout.LayoutParams decorationParameters = (RelativeLayout.LayoutParams)videoDecorationLayout
                    .getLayoutParams();

            decorationParameters.addRule(RelativeLayout.RIGHT_OF, R.id.devider);
            decorationParameters.addRule(RelativeLayout.BELOW, R.id.top_bar);

            decorationParameters.width =
                    decorationWidth;
            // Pushes the panel below the action bar, whose height is read at call time.
            decorationParameters.topMargin = getActivity().getActionBar().getHeight();
            videoDecorationLayout.setLayoutParams(decorationParameters);
        }
    }

    @SuppressWarnings("deprecation")
    private int getScreenOrientation() {
        // Combines the display rotation with the current width and height to infer the device's
        // natural orientation. For example, a tablet at rotation 0 that is 1280 wide by 800 high
        // fails the portrait test and goes to the second branch, giving LANDSCAPE.
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Example: a phone at ROTATION_90 measuring 1920 by 1080 has width greater than
            // height, so it takes this branch and is reported as LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * With adInterval 3 and the counter at 1, the first two calls raise it to 2 and then 3, and
     * the third call shows the ad and resets it to 1. So an ad appears on every third fragment
     * creation.
     */
    private boolean shouldShowAd() {
        boolean shouldShow = false;
        if (adInterval == 0) {
            return shouldShow;
        }
        // If adCounter is already past adInterval, for example after the configured interval
        // shrinks, the next call shows the ad.
        if (adCounter >= adInterval) {
            shouldShow = true;
            adCounter = 1;
        } else {
            adCounter++;
        }
        return shouldShow;
    }

    @Override
    public void onSubscriptionChecked(boolean subscribed) {
        // Selected means subscribed, and the text then offers the opposite action; both
        // orientations are kept in step.
        subscribeButton.setSelected(subscribed);
        landscapeSubscribeButton.setSelected(subscribed);
        if (subscribed) {
            subscribeButton.setText(R.string.unsubscription);
            landscapeSubscribeButton.setText(R.string.unsubscription);
        } else {
            subscribeButton.setText(R.string.subscrip);
            landscapeSubscribeButton.setText(R.string.subscrip);
        }
    }

    @Override
    public void onSubscribed(String cId) {
        // Only results for this video's channel change the button.
        if (channelId.equals(cId)) {
            subscribeButton.setSelected(true);
            subscribeButton.setText(R.string.unsubscription);
            landscapeSubscribeButton.setSelected(true);
            landscapeSubscribeButton.setText(R.string.unsubscription);
        }
    }

    @Override
    public void onUnsubscribed(String cId) {
        // Ignores changes for other channels, the same as onSubscribed.
        if (channelId.equals(cId)) {
            subscribeButton.setSelected(false);
            subscribeButton.setText(R.string.subscrip);
            landscapeSubscribeButton.setSelected(false);
            landscapeSubscribeButton.setText(R.string.subscrip);
        }
    }

    @Override
    public void onAccountChanged() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onChannelLoaded(Channel channel) {
        // Reads a fresh token and reloads rating and subscription state, as onCreateView does for
        // a user who is already logged in.
        if (oauthService.isLoggedIn()) {
            accessToken = oauthService.getAccessToken();
            ratingLoader.loadRating(videoId, accessToken);
            subscriptionHelper.refreshSubscription(channelId);
        }
    }

    /**
     * Turns loader messages into list updates and view changes; it runs on the looper it was
     * created with.
     */
    public class DetailMessageHandler extends Handler {
        public DetailMessageHandler() {
            super();
        }

        public DetailMessageHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChannelLoader.CHANNEL_LOADED_WHAT:
                    // Stores the channel in the field, then shows it.
                    channel = (Channel)msg.obj;
                    showChannel(channel);
                    break;
                case YouTubeClient.MSG_LOADED:
                    // Appends the new page to the list shared with RelatedVideoAdapter, and
                    // onDataLoaded then refreshes the adapter.
                    relatedVideos.addAll((List<Video>)msg.obj);
                    onDataLoaded();
                    break;
                case 103:
                    onDataLoaded();
                    break;
                case YouTubeClient.MSG_ERROR:
                    onLoadFailed();
                    break;
                case 202:
                    // Appends a page of comments to the list shared with CommentAdapter.
                    comments.addAll((List<Comment>)msg.obj);
                    onDataLoaded();
                    break;
                case 203:
                case 211:
                    onDataLoaded();
                    break;
                case 204:
                    onDataLoaded();
                    // onDataLoaded runs first so that the flag clears and the progress hides. The
                    // lines below then override its visibility: the comment list is hidden and the
                    // failure view shows the commenting-disabled text.
                    loadFailedView.setVisibility(View.VISIBLE);
                    loadFailedView.setText(R.string.commenting_is_disabled);
                    commentLayout.setVisibility(View.GONE);
                    break;
                case RatingLoader.RATING_LOADED_WHAT:
                    // Both loading the current rating and a successful rate call update the
                    // highlight through updateRatingState.
                    String rating = (String)msg.obj;
                    Log.e("MyTube", "Singlee handler get rating--->" + rating);
                    updateRatingState(rating);
                    break;
                case RatingLoader.RATE_ERROR_WHAT:
                    showToast(R.string.oper_failed);
                    break;
                case RatingLoader.RATE_SUCCESS_WHAT:
                    rating = (String)msg.obj;
                    Log.e("MyTube", "Singlee handler do rate--->" + rating);
                    updateRatingState(rating);
                    break;
            }
        }
    }
}
