/*
 * Shows one video's details under three tabs: synopsis, comments and related videos.
 * showInContainer packs the video into an arguments bundle, and onCreateView reads it back, fills
 * the views and creates the loaders. Each loader posts its results as Messages to its own
 * VideoDetailHandler, which appends to the shared comments or relatedVideos lists and calls
 * onLoadSuccess or onLoadFailed to switch which layout is visible. Paging works through onScroll,
 * onScrollStateChanged, loadMore and the loadingMore flag. Rating, subscribing and commenting need
 * an OAuthService login. Sibling listener classes reach the package-private fields directly.
 */
package com.cyledex.itube.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android2014.component.AddCommentActivity;
import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;
import com.android2014.widget.LiveBlurListView;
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
import com.cyledex.itube.constants.ItubeStringHolder;
import com.cyledex.itube.config.Comment;
import com.cyledex.itube.service.AnalyticsService;
import com.cyledex.itube.service.ConfigService;
import com.cyledex.itube.service.InterstitialAdService;
import com.cyledex.itube.service.OAuthService;
import com.cyledex.itube.fragment.videodetail.BaseFragment;
import com.cyledex.itube.util.ImageOptions;
import com.cyledex.itube.util.NumberFormatter;
import com.cyledex.itube.util.PlaylistPopup;
import com.cyledex.itube.provider.WidgetActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, PlaylistController.LoginListener, PlaylistController.PlaylistListener {
    /**
     * Tag under which showInContainer places the fragment in the container.
     */
    public static final String TAG = "FragTag_VideoDetail";

    /**
     * Action matched by RefreshReceiver; onCreate registers the receiver for exactly this action.
     */
    public static final String REFRESH_COMMENTS_ACTION = "com.netpower.refreshcomments";

    /**
     * Taken from the HostActivity in onCreateView; this fragment is added there as a playlist and
     * login listener and removed again in onDestroy.
     */
    PlaylistController hostCallback;

    /**
     * Tab indices must match the title order passed to tabBar.setTabNames in initViews.
     */
    private static final int STATE_SYNOPSIS = 0;
    private static final int STATE_COMMENTS = 1;
    private static final int STATE_RELATED = 2;

    private View rootView;
    private PreferenceService preferenceService;
    private Logger logger = Logger.getLogger("VideoDetailFragment");


    /*---views begin--*/
    private TextView videoNameView;
    private TextView viewCountView;
    private TextView likeCountView;
    private TextView dislikeCountView;
    private ImageView channelThumb;
    private TextView subscriptionCountView;
    private TextView channelTitleView;
    TextView descriptionView;
    private TextView addCommentView;
    private ViewGroup commentLayout;
    private RelativeLayout commentListLayout;
    private RelativeLayout relatedVideoLayout;
    private ScrollView introductionView;
    /**
     * Package-private so CommentsBackToTopListener can change its stacking; relatedListView is
     * open for the same reason.
     */
    LiveBlurListView commentListView;
    TextView subscribeButton;
    LiveBlurListView relatedListView;
    private RelativeLayout emptyLayout;
    private LinearLayout decorationLayout;
    private ProgressBar loadingProgress;
    private TextView loadFailedView;
    private Button backToTopComments;
    private Button backToTopRelated;
    /*---views end----*/

    private SelectedBar tabBar;

    /**
     * One client serves both tabs: comments page by setPageIndex, related videos by the next-page
     * token, and RefreshReceiver resets its page index.
     */
    YouTubeClient videoListLoader;
    private RatingLoader ratingRequest;
    private ChannelLoader channelLoader;
    private UserChannelLoader userChannelLoader;

    /**
     * Starts at 0, the synopsis tab. TabChangeListener sets it, and loadMore, onLoadSuccess,
     * onLoadFailed and onScroll all branch on it.
     */
    int currentTab;
    private boolean resumed;
    /**
     * Set by loadMore and cleared by onLoadSuccess, onLoadFailed or a related load that makes no
     * request; while set, reaching the list bottom starts no second load.
     */
    private boolean loadingMore;
    private boolean pendingRefresh;

    private RelatedVideoAdapter relatedAdapter;
    CommentAdapter commentAdapter;

    private ConfigService configService;
    private AnalyticsService analyticsService;

    private InterstitialAdService interstitialAdService;
    /**
     * Static, so the count carries across every fragment instance created in the process rather
     * than restarting with each one.
     */
    public static int adShowCounter = 1;
    /**
     * The 3 is only a starting value; onCreate replaces it with the configured interstitial
     * interval before shouldShowAd reads it.
     */
    private int adInterval = 3;

    private OAuthService oauthService;
    private SharedPreferences tokenPrefs;
    /**
     * When set, the next onResume loads the user's channel with the current access token and
     * clears the flag, so this happens once.
     */
    private boolean reloadAfterLogin;

    /**
     * The adapters are built on these same list objects, so addAll followed by
     * notifyDataSetChanged is enough to show new items.
     */
    List<Comment> comments = new ArrayList<>();
    List<Video> relatedVideos = new ArrayList<>();

    private Channel channel;
    String channelId;
    private String videoId;
    String channelName;
    private String videoDescription;
    private String publishedAt;
    private String thumbnailUrl;
    private String videoTitle;
    private String viewCounts;
    private String likeCounts;
    private String dislikeCounts;

    /**
     * True only during a finger-driven scroll; onScroll moves the back-to-top buttons only while
     * it holds.
     */
    private boolean isScrolling = false;
    /**
     * First visible position seen at the last change. Both lists share it, along with
     * lastVisibleIndex, so the values come from whichever list scrolled last.
     */
    private int lastFirstVisibleItem;
    private int lastVisibleIndex;

    /**
     * Built together with the fragment so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    /**
     * Each loader gets its own instance. Being an inner class, it writes the fragment's fields and
     * calls its methods directly.
     */
    public class VideoDetailHandler extends Handler {
        /**
         * Without a Looper argument, the Handler binds to the Looper of the thread that creates
         * it; onCreateView builds them all.
         */
        public VideoDetailHandler() {

        }

        public VideoDetailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String rating;
            switch (msg.what) {
                // channel info loaded
                case ChannelLoader.CHANNEL_LOADED_WHAT:
                    channel = (Channel) msg.obj;
                    showChannel (channel);
                    break;
                // list loading failed
                case YouTubeClient.MSG_ERROR:
                    onLoadFailed();
                    break;
                // related videos loaded
                case YouTubeClient.MSG_LOADED:
                    // The payload is an unchecked cast to a list of videos; new items are appended
                    // after those already loaded, keeping earlier pages.
                    relatedVideos.addAll((List<Video>) msg.obj);
                    onLoadSuccess();
                    break;
                // Like 203 and 211 below, this code adds nothing and only refreshes the visible
                // layout and adapter for the current tab.
                case 103:
                    onLoadSuccess();
                    break;
                // comments loaded
                case 202:
                    comments.addAll((List<Comment>) msg.obj);
                    onLoadSuccess();
                    break;
                case 203:
                case 211:
                    onLoadSuccess();
                    break;
                // commenting disabled for this video
                case 204:
                    // onLoadSuccess shows the comment layout first, then this branch hides it
                    // again and reuses the load-failed text as a notice. Tapping that text still
                    // calls showLoading.
                    onLoadSuccess();
                    loadFailedView.setVisibility(View.VISIBLE);
                    loadFailedView.setText(R.string.commenting_is_disabled);
                    commentLayout.setVisibility(View.GONE);
                    break;
                // rating applied
                case RatingLoader.RATE_SUCCESS_WHAT:
                    // A successful rate and a fetched rating both go to updateRatingState, so the
                    // like and dislike views always reflect the string returned.
                    rating = (String) msg.obj;
                    Log.d("MyTube", "Quillby handler do rate--->" + rating);
                    updateRatingState(rating);
                    break;
                // rating operation failed
                case RatingLoader.RATE_ERROR_WHAT:
                    showToast(R.string.oper_failed);
                    break;
                // current rating fetched
                case RatingLoader.RATING_LOADED_WHAT:
                    rating = (String) msg.obj;
                    Log.d("MyTube", "Quillby handler get rating--->" + rating);
                    updateRatingState(rating);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenPrefs = getActivity().getSharedPreferences("token_prefs", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter(REFRESH_COMMENTS_ACTION);
        // Paired with unregisterReceiver in onDestroy; registering again without unregistering
        // would leave a duplicate.
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        analyticsService = (AnalyticsService) ServiceLocator.getInstance().getService("DATA_ANALYTICS_SERVICE");
        configService = (ConfigService) ServiceLocator.getInstance().getService("ITUBE_CONFIG_SERVICE");
        adInterval = configService.getConfig().getInterstitialInterval();
        interstitialAdService = (InterstitialAdService) ServiceLocator.getInstance().getService("ITUBE_INTERSTITIALAD_SERVICE");
        interstitialAdService.setCallback(new InterstitialAdListener(this));

        if (shouldShowAd()) {
            interstitialAdService.showAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built, and none of the view fields, loaders or host
        // listeners are set up.
        if (container == null) {
            return null;
        }
        hostCallback = ((HostActivity) getActivity()).getPlaylistController();

        rootView = inflater.inflate(R.layout.video_detail, container, false);
        preferenceService = (PreferenceService) ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");

        // Keys must match those written in showInContainer. The counts arrive already formatted,
        // so they are shown as given.
        videoTitle = getArguments().getString("snippet_title");
        publishedAt = getArguments().getString("snippet_publishAt");
        channelName = getArguments().getString("snippet_ChannelTitle");
        videoDescription = getArguments().getString("snippet_Description");
        viewCounts = getArguments().getString("statics_viewCounts");
        likeCounts = getArguments().getString("statics_likeCounts");
        dislikeCounts = getArguments().getString("statics_disLikeCounts");
        channelId = getArguments().getString("channel_id");
        videoId = getArguments().getString("video_id");
        thumbnailUrl = getArguments().getString("thumbnail_url");

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        loadFailedView = (TextView) rootView.findViewById(R.id.load_failed);
        loadFailedView.setOnClickListener(new LoadFailedClickListener(this));

        // Must run after the arguments are read, because it writes the title, counts and
        // description into the views.
        initViews();

        decorationLayout = (LinearLayout) rootView.findViewById(R.id.group_video_decoration);
        relatedAdapter = new RelatedVideoAdapter(getActivity(), relatedVideos);
        commentListView.setDividerHeight(0);
        commentAdapter = new CommentAdapter(comments, getActivity());
        commentListView.setAdapter(commentAdapter);

        relatedListView.setOnItemClickListener(new RelatedVideoClickListener(this));

        // Each loader gets a separate handler, all bound to the thread running onCreateView, so
        // results are handled on that thread.
        userChannelLoader = new UserChannelLoader(new VideoDetailHandler());
        videoListLoader = new YouTubeClient(videoId, new VideoDetailHandler());
        ratingRequest = new RatingLoader(new VideoDetailHandler());
        channelLoader = new ChannelLoader(new VideoDetailHandler());

        relatedListView.setAdapter(relatedAdapter);
        // The channel request starts as soon as the view exists, whatever tab is showing; its
        // result reaches showChannel through CHANNEL_LOADED_WHAT.
        channelLoader.loadChannel(channelId);
        oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");

        hostCallback.addPlaylistListener(this);
        hostCallback.addLoginListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
        if (oauthService.isLoggedIn()) {
            ratingRequest.loadRating(videoId, oauthService.getAccessToken());
            hostCallback.refreshSubscription(channelId);
        }

        if (reloadAfterLogin) {
            reloadAfterLogin = false;
            userChannelLoader.loadUserChannel(oauthService.getAccessToken());
        }
        resumed = true;
    }

    @Override
    public void onStart() {
        logger.debug("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        logger.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy () {
        logger.debug("onDestroy");
        ItubeStringHolder.ChannelLabels.currentLabel = "";
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
        hostCallback.removePlaylistListener(this);
        hostCallback.removeLoginListener(this);
    }

    /**
     * Wires the views and fills them from the argument fields, so it needs those fields set
     * beforehand.
     */
    private void initViews() {
        videoNameView = (TextView) rootView.findViewById(R.id.video_name);
        viewCountView = (TextView) rootView.findViewById(R.id.view_count);
        ViewGroup userChannel = (ViewGroup) rootView.findViewById(R.id.channel_layout);
        userChannel.setOnClickListener(new ChannelClickListener(this));
        likeCountView = (TextView) rootView.findViewById(R.id.like_count);
        likeCountView.setOnClickListener(new LikeClickListener(this));
        dislikeCountView = (TextView) rootView.findViewById(R.id.dislike_count);
        dislikeCountView.setOnClickListener(new DislikeClickListener(this));

        channelThumb = (ImageView) rootView.findViewById(R.id.channel_thumb);
        channelThumb.setImageResource(R.drawable.default_round_image);
        subscriptionCountView = (TextView) rootView.findViewById(R.id.subscription_count);
        subscriptionCountView.setText(getString(R.string.sub_count, "0"));
        channelTitleView = (TextView) rootView.findViewById(R.id.channel_title);
        descriptionView = (TextView) rootView.findViewById(R.id.video_description);
        videoNameView.setOnClickListener(new VideoNameClickListener(this));

        tabBar = (SelectedBar) rootView.findViewById(R.id.relative_info);
        tabBar.setTabNames(getResources().getString(R.string.synopsis),
                getResources().getString(R.string.vcomment),
                getResources().getString(R.string.relativevideo));

        addCommentView = (TextView) rootView.findViewById(R.id.add_comment);
        commentLayout = (ViewGroup) rootView.findViewById(R.id.comment_layout);
        commentListLayout = (RelativeLayout) rootView.findViewById(R.id.comment_list);
        relatedVideoLayout = (RelativeLayout) rootView.findViewById(R.id.relative_video_list);
        // Both list layouts hold children with the same list_view and backtotop ids, so each is
        // looked up inside its own layout, not from rootView.
        commentListView = (LiveBlurListView) commentListLayout.findViewById(R.id.list_view);

        commentListView.setBlurEnable(false);
        subscribeButton = (TextView) rootView.findViewById(R.id.subscribe_channel);
        subscribeButton.setOnClickListener(new SubscribeClickListener(this));

        relatedListView = (LiveBlurListView) relatedVideoLayout.findViewById(R.id.list_view);
        relatedListView.setBlurEnable(false);

        backToTopComments = (Button) commentListLayout.findViewById(R.id.backtotop);
        backToTopRelated = (Button) relatedVideoLayout.findViewById(R.id.backtotop);

        backToTopComments.setOnClickListener(new CommentsBackToTopListener(this));

        backToTopRelated.setOnClickListener(new RelatedBackToTopListener(this));

        introductionView = (ScrollView) rootView.findViewById(R.id.introduction);
        videoNameView.setText(videoTitle);
        viewCountView.setText(getResources().getString(R.string.countview, viewCounts));
        channelTitleView.setText(channelName);
        // Keeps only the first ten characters of the publish time, so publishedAt must be at least
        // ten characters long, then starts the description on a new line.
        descriptionView.setText(publishedAt.substring(0,10) + "\n" + videoDescription);
        likeCountView.setText(likeCounts);
        dislikeCountView.setText(dislikeCounts);

        tabBar.setOnItemChangedListener(new TabChangeListener(this));
        addCommentView.setOnClickListener(this);
        // The fragment serves as scroll listener for both lists, which is why the scroll fields
        // hold values from whichever list last moved.
        relatedListView.setOnScrollListener(this);
        commentListView.setOnScrollListener(this);
        rootView.findViewById(R.id.ll_add).setOnClickListener(this);
        rootView.findViewById(R.id.ll_good).setOnClickListener(this);
        rootView.findViewById(R.id.ll_bad).setOnClickListener(this);
        // Selects index 0, the synopsis tab, matching currentTab's starting value.
        tabBar.setSelectedState(0);

    }


    public void openChannel(String id, String title) {
        Intent i = new Intent(getActivity(), WidgetActivity.class);
        i.putExtra("channel_id", id);
        i.putExtra("channel_title", title);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.ll_add) {
            // Builds a minimal Video carrying just the id, title and channel id from the
            // arguments, which is all this fragment has to pass to the playlist popup.
            Video video = new Video();
            VideoSnippet snippet = new VideoSnippet();
            snippet.setTitle(videoTitle);
            snippet.setChannelId(channelId);
            video.setId(videoId);
            video.setSnippet(snippet);
            PlaylistPopup.show(getActivity(), null, video);
        } else if (v.getId() == R.id.ll_share) {

        } else if (v.getId() == R.id.ll_good) {
            rateLike();
        } else if (v.getId() == R.id.ll_bad) {
            rateDislike();
        } else if (v.getId() == R.id.add_comment) {
            // Commenting needs a login; when logged out, the host shows its login-required dialog
            // instead.
            if (!oauthService.isLoggedIn()) {
                hostCallback.showLoginRequiredDialog();
            } else {
               openAddComment();
            }
        }
    }

    private void openAddComment () {
        Intent i = new Intent(getActivity(), AddCommentActivity.class);
        i.putExtra("video_id", videoId);
        // Started through the activity with request code 1000, so the result reaches the
        // activity's onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(i, 1000);
    }

    /**
     * Toggles the like: if the like view is already selected, it sends "none" to clear the rating,
     * otherwise "like". The reply updates both views through the handler.
     */
    final void rateLike() {
        if (!oauthService.isLoggedIn()) {
            hostCallback.showLoginRequiredDialog();
        } else {
            if (likeCountView.isSelected()) {
                ratingRequest.setRating(videoId, "none", oauthService.getAccessToken());
            } else {
                ratingRequest.setRating(videoId, "like", oauthService.getAccessToken());
            }
        }
    }

    /**
     * Mirror of rateLike for dislikes: a selected dislike view sends "none", otherwise "dislike".
     * Logged-out users get the login dialog.
     */
    final void rateDislike() {
        if (!oauthService.isLoggedIn()) {
            hostCallback.showLoginRequiredDialog();
        } else {
            if (dislikeCountView.isSelected()) {
                ratingRequest.setRating(videoId, "none", oauthService.getAccessToken());
            } else {
                ratingRequest.setRating(videoId, "dislike", oauthService.getAccessToken());
            }
        }
    }

    /**
     * Switches visible layouts for a tab and starts a load only when that tab's adapter is empty;
     * a filled tab just shows its existing items.
     */
    void showTab(int currentTab) {
        switch (currentTab) {
            case STATE_SYNOPSIS:
                loadingProgress.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                introductionView.setVisibility(View.VISIBLE);
                relatedVideoLayout.setVisibility(View.GONE);
                break;
            case STATE_COMMENTS:
                introductionView.setVisibility(View.GONE);
                if (commentAdapter.getCount() == 0) {
                    // The first visit to the comments tab always begins at page 1.
                    videoListLoader.setPageIndex(1);
                    showLoading();
                } else {
                    loadFailedView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    relatedVideoLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_RELATED:
                introductionView.setVisibility(View.GONE);
                if (relatedAdapter.getCount() == 0) {
                    // loadMore only checks that the token is non-null, so setting one here lets
                    // the first related-videos request go out.
                    videoListLoader.setNextPageToken("");
                    showLoading();
                } else {
                    loadFailedView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    relatedVideoLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
        }else{
            isScrolling = false;
        }
        // lastVisibleIndex comes from onScroll. For example, first visible 15 plus 5 visible gives
        // 20, which equals a count of 20, so the list is at its end and loadMore runs once
        // scrolling stops.
        if (lastVisibleIndex == view.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && loadingMore == false) {
            loadMore();
        }
    }

    private void showChannel(Channel channel) {
        // isAdded guards against a channel reply that arrives after the fragment has left its
        // activity, since getString needs one.
        if (channel != null && isAdded()) {
            String thumbnail = channel.getSnippet().getThumbnails().getDefault().getUrl();
            ImageLoader.getInstance().displayImage(thumbnail, channelThumb,
                    ImageOptions.forDefaultImage(R.drawable.default_round_image),
                    new CoverImageLoadingListener(this));
            // The subscriber count is turned into a decimal string before NumberFormatter formats
            // it for display.
            String subscriptionCount = NumberFormatter.formatCount(channel.getStatistics()
                    .getSubscriberCount().longValue() + "");
            subscriptionCountView.setText(getString(R.string.sub_count, subscriptionCount));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Saved for onScrollStateChanged: one past the last visible position.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if(currentTab == STATE_COMMENTS){
            // A higher first item than before means the user scrolled down, so the button hides; a
            // lower one means up, so it shows.
            if(isScrolling){
                if (firstVisibleItem>lastFirstVisibleItem) {
                    backToTopComments.setVisibility(View.GONE);
                }
                if (firstVisibleItem<lastFirstVisibleItem) {
                    backToTopComments.setVisibility(View.VISIBLE);
                }
                // When the first item hasn't changed, the method returns before the top check and
                // lastFirstVisibleItem stays as it was.
                if(firstVisibleItem==lastFirstVisibleItem){
                    return;
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
            // Reaching the top hides the button whether or not a touch scroll is running.
            if (firstVisibleItem == 0) {
                backToTopComments.setVisibility(View.GONE);
            }
        }else if(currentTab == STATE_RELATED){
            // Same rules as the comments branch, applied to the related list's button.
            if(isScrolling){
                if (firstVisibleItem>lastFirstVisibleItem) {
                    backToTopRelated.setVisibility(View.GONE);
                }
                if (firstVisibleItem<lastFirstVisibleItem) {
                    backToTopRelated.setVisibility(View.VISIBLE);
                }
                if(firstVisibleItem==lastFirstVisibleItem){
                    return;
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
            if (firstVisibleItem == 0) {
                backToTopRelated.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any value other than "like" or "dislike", including null or "none", clears both selections,
     * so at most one view is ever selected.
     */
    private void updateRatingState(String rating) {
        if ("like".equals(rating)) {
            likeCountView.setSelected(true);
            dislikeCountView.setSelected(false);
        } else if ("dislike".equals(rating)) {
            likeCountView.setSelected(false);
            dislikeCountView.setSelected(true);
        } else {
            likeCountView.setSelected(false);
            dislikeCountView.setSelected(false);
        }
    }

    /**
     * Hides both list layouts and shows the progress bar before loading. Tab changes, the
     * load-failed tap and the refresh broadcast all use it.
     */
    final void showLoading () {
        commentLayout.setVisibility(View.GONE);
        relatedVideoLayout.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);
        loadMore();
    }

    /**
     * Sets loadingMore before any request so the bottom-of-list check in onScrollStateChanged
     * can't fire a second one.
     */
    private void loadMore() {
        loadingMore = true;
        switch (currentTab) {
            case STATE_COMMENTS:
                videoListLoader.loadComments();
                break;
            case STATE_RELATED:
                // A null token means no request is made, and the flag is cleared at once so later
                // scrolls aren't blocked.
                if (videoListLoader.getNextPageToken() != null) {
                    videoListLoader.loadRelatedVideos(videoId);
                } else {
                    loadingMore = false;
                }
                break;
        }
    }

    /**
     * Only the current tab's layout is shown and its adapter notified, even when the message added
     * items to the other tab's list.
     */
    private void onLoadSuccess() {
        loadingMore = false;
        loadingProgress.setVisibility(View.GONE);
        switch (currentTab) {
            case STATE_COMMENTS:
                commentLayout.setVisibility(View.VISIBLE);
                commentAdapter.notifyDataSetChanged();
                break;
            case STATE_RELATED:
                relatedVideoLayout.setVisibility(View.VISIBLE);
                relatedAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * With nothing loaded yet, the tap-to-retry failed view replaces the layout; with items
     * already shown, a toast reports the failure and they stay visible.
     */
    private void onLoadFailed() {
        loadingMore = false;
        loadingProgress.setVisibility(View.GONE);
        switch (currentTab) {
            case STATE_COMMENTS:
                if (comments.size() == 0) {
                    commentLayout.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.loadfailed);
                }
                break;
            case STATE_RELATED:
                if (relatedVideos.size() == 0) {
                    relatedVideoLayout.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.loadfailed);
                }
                break;
        }
    }

    /**
     * Packs the video into the argument keys read by onCreateView, formatting the view, like and
     * dislike counts here. It then replaces the container's content with a new fragment under TAG.
     */
    public static void showInContainer(HostActivity activity,
                                       Video model, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle data = new Bundle();

        data.putString("snippet_title", model.getSnippet().getTitle());
        data.putString("channel_id", model.getSnippet().getChannelId());

        // Stored as a string; initViews later keeps only its first ten characters.
        data.putString("snippet_publishAt", model.getSnippet().getPublishedAt().toString());
        data.putString("statics_viewCounts",
                NumberFormatter.formatCount(model.getStatistics().getViewCount().toString()));
        data.putString("snippet_ChannelTitle", model.getSnippet().getChannelTitle());
        data.putString("snippet_Description",model.getSnippet().getDescription());

        data.putString("statics_likeCounts",
                NumberFormatter.formatCount(model.getStatistics().getLikeCount().toString()));
        data.putString("statics_disLikeCounts",
                NumberFormatter.formatCount(model.getStatistics().getDislikeCount().toString()));
        data.putString("video_id", model.getId());

        data.putString("thumbnail_url", model.getSnippet().getThumbnails().getMedium()
                .getUrl());
        fragment.setArguments(data);
        transaction.replace(containerId, fragment, TAG);
        transaction.commit();
    }

    /**
     * Returns true every adInterval-th call. With an interval of 3, the counter goes 1, 2, 3 and
     * then resets to 1, so the third call shows the ad. A counter past a smaller interval shows the
     * ad on the next call.
     */
    private boolean shouldShowAd() {
        // An interval of 0 turns ads off and leaves the counter untouched. An interval of 1 shows
        // the ad on every call, because counter 1 is already at least 1.
        if (adInterval == 0) {
            return false;
        } else if (adShowCounter >= adInterval) {
            adShowCounter = 1;
            return true;
        } else {
            adShowCounter++;
        }
        return false;
    }

    @Override
    public void onSubscriptionChecked(boolean subscribed) {
        subscribeButton.setSelected(subscribed);
        if (subscribed) {
            subscribeButton.setText(R.string.unsubscription);
        } else {
            subscribeButton.setText(R.string.subscrip);
        }
    }

    @Override
    public void onSubscribed(String channelId) {
        // Events for other channels are ignored. channelId comes from the arguments and must be
        // non-null for this comparison.
        if (this.channelId.equals(channelId)) {
            subscribeButton.setSelected(true);
            subscribeButton.setText(R.string.unsubscription);
        }
    }

    @Override
    public void onUnsubscribed(String channelId) {
        if (this.channelId.equals(channelId)) {
            subscribeButton.setSelected(false);
            subscribeButton.setText(R.string.subscrip);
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
        if (oauthService.isLoggedIn()) {
            ratingRequest.loadRating(videoId, oauthService.getAccessToken());
            hostCallback.refreshSubscription(channelId);
        }
    }

}
