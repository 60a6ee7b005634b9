/*
 * Runs a two-tab feed screen on one ListView. Tab 0 lists discussion threads under a post header
 * with a "Load more" footer, and tab 1 lists notifications. populateLayout builds the views and
 * passes this fragment to small listener, task and runnable classes that call back into it.
 * loadThreads and loadNotifications start load tasks whose responses come back through
 * handleThreadsResponse and handleNotificationsResponse, which parse the JSON into lists and
 * redraw through showThreads or showNotifications. The visibility of loadingProgress is the shared
 * busy flag: loads and tab switches return early while it shows, and setLoading is the only member
 * here that changes it.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Core.activities.CoreLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.feed.Comment;
import au.com.welvavan.evie.Models.feed.FeedThread;
import au.com.welvavan.evie.Models.feed.NotificationAdapter;
import au.com.welvavan.evie.Models.feed.NotificationItem;
import au.com.welvavan.evie.Models.feed.ThreadAdapter;
import au.com.welvavan.evie.Models.layout.ModuleIdentity;
import au.com.welvavan.evie.SharedUI.PostStatusActivity;
import au.com.welvavan.evie.Views.BadgeView;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFragment extends CoreLayoutFragment implements ModuleIdentity {
	
    ListView listView;
    ImageView emptyNotificationsIcon;

    private ProgressBar loadingProgress;
    private View pageIndicator;
    private BadgeView notificationsBadge;

    private View loadMoreView;
    private ViewGroup notificationButtonHolder, feedButtonHolder;
    private ViewGroup postHeader;
    SwipeRefreshLayout refreshLayout;

    private ThreadAdapter adapter;

    /**
     * Threads accumulate across pages: each response appends here, and only loadThreads with an
     * empty date clears the list.
     */
    private ArrayList<FeedThread> threads;
    /**
     * Stays null until the first successful notifications response; switchTab treats null as never
     * loaded.
     */
    private ArrayList<NotificationItem> notifications;
    
    /**
     * Set from each threads response; while it is false, showThreads leaves the "Load more" footer
     * off.
     */
    private boolean hasMoreThreads = true;

    private AppConfig config;
    
    private boolean loggedIn = false;
    
    /**
     * 0 is the threads tab and 1 the notifications tab; movePageIndicator and switchTab act only
     * on these two values.
     */
    int currentTab = 0;
    
    /**
     * Paging cursor, taken from the first thread held in handleThreadsResponse and sent back by
     * loadThreads.
     */
    String referenceDate;

    @Override
    public void populateLayout(RelativeLayout parent) {

        config = AppConfig.getInstance(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.activity_feed_fragment, null, false);
        parent.addView(v);

        config.isEnabled(this, 14);
        // Posting needs both a signed-in session and setting 14 enabled, and showThreads hides the
        // post controls otherwise. The notifications button below checks only the sign-in.
        loggedIn = config.loggedIn && config.isEnabled(this, 14);

        threads = new ArrayList<>();
        postHeader = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.activity_feed_post_new, null);
        
        // The hint is found by child order, so this relies on the second child of
        // activity_feed_post_new being this TextView.
        TextView hint = (TextView)postHeader.getChildAt(1);
        hint.setText(config.getString(80));
        
        String image = config.getProfileValue("image");
        if (!TextUtils.isEmpty(image)) {
	        ImageView view = (ImageView)postHeader.findViewById(R.id.list_image);
	        Picasso.with(getActivity())
	        	.load(String.format(Locale.ENGLISH, ApiEndpoints.PROFILE_IMAGE_URL_FORMAT, config.eventCode) + "t_" + image)
	        	.into(view);
        }
        
        postHeader.setClickable(true);
        postHeader.setOnTouchListener(new FeedTouchListener(this));

        listView = (ListView)v.findViewById(R.id.activity_list);
        listView.addHeaderView(postHeader);
        
        adapter = new FeedThreadAdapter(this, getActivity());

        // The footer is built in code and its clicks go to LoadMoreListener; showThreads leaves it
        // out whenever no more threads exist.
        TextView footer = new TextView(getActivity());
        footer.setText("Load more");
        footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        int mp = DeviceUtils.dpToPx(8, getActivity());
        footer.setPadding(mp, mp, mp, mp);
        loadMoreView = footer;
        
        loadMoreView.setClickable(true);
        loadMoreView.setOnClickListener(new LoadMoreListener(this));
        listView.addFooterView(loadMoreView);
        
        loadingProgress = (ProgressBar)v.findViewById(R.id.page_loading);

        int buttonActiveColor = config.getColor(9);
        
        TextView text = (TextView)v.findViewById(R.id.page_name);
        text.setText(config.getValue(this, 1));
        text.setTextColor(buttonActiveColor);

        TextView tab = (TextView)v.findViewById(R.id.feed_button_text);
        tab.setTextColor(buttonActiveColor);

        tab = (TextView)v.findViewById(R.id.notifications_button_text);
        tab.setTextColor(buttonActiveColor);
        
        ImageView notificationButtonIcon = (ImageView)v.findViewById(R.id.notifications_button_icon);
        notificationButtonIcon.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_notifications, buttonActiveColor));
        
        ImageView feedButtonIcon = (ImageView)v.findViewById(R.id.feed_button_icon);
        feedButtonIcon.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_list, buttonActiveColor));
        
        feedButtonHolder = (ViewGroup)v.findViewById(R.id.feed_button_holder);
        notificationButtonHolder = (ViewGroup)v.findViewById(R.id.notification_button_holder);
        if (config.loggedIn) {
            notificationButtonHolder.setOnClickListener(new NotificationsClickListener(this));
        } else {
            // Signed-out users get a dimmed notifications button with no click listener, so they
            // cannot open tab 1 from it.
            notificationButtonHolder.setAlpha(0.4f);
        }
        feedButtonHolder.setOnClickListener(new FeedButtonClickListener(this));
        
        notificationsBadge = (BadgeView)v.findViewById(R.id.notifications_badge);
        notificationsBadge.setColors(0xffd34836, config.getColor(8));
        
        emptyNotificationsIcon = (ImageView)v.findViewById(R.id.activity_feed_no_notifications);
        
        View barLayout = v.findViewById(R.id.page_details);
        barLayout.setBackgroundColor(config.getColor(8));
        barLayout.getViewTreeObserver().addOnGlobalLayoutListener(new FeedLayoutListener(this, barLayout));
        // With a translucent status bar, the bar is pushed down by the status bar height plus 10
        // dp so its content clears it.
        if (DeviceUtils.hasTranslucentStatusBar()) {
            int sbHeight = DeviceUtils.getStatusBarHeight(getActivity());
            int pad = DeviceUtils.dpToPx(10, getActivity());
            barLayout.setPadding(0, pad + sbHeight, 0, 0);
        }

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.activity_refresh);

        refreshLayout.setColorSchemeColors(config.getColor(11), 
        		config.getColor(30),
                config.getColor(8));

        refreshLayout.setOnRefreshListener(new FeedRefreshListener(this));

        pageIndicator = v.findViewById(R.id.page_indicator);
        pageIndicator.setBackgroundColor(buttonActiveColor);

        // Runs DelayedShowRunnable 300 ms later on this thread's looper.
        new Handler().postDelayed(new DelayedShowRunnable(this), 300);

    }
    
     /**
      * Appends each entry of the "threads" array, parsing its comments with a GMT "yyyy-MM-dd
      * HH:mm:ss" formatter. It then updates the paging cursor, the more-threads flag and the badge
      * count before redrawing. Any exception, including a missing key, is only logged, and
      * showThreads is not called.
      */
     public void handleThreadsResponse(JSONObject response) {
        try {
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); 
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            
			final JSONArray commentsInput = response.getJSONArray("threads");
			for (int i = 0; i < commentsInput.length(); i++) {
				JSONObject item = commentsInput.getJSONObject(i);
				FeedThread thread = new FeedThread();
				thread.moduleId = item.getInt("referenceModuleId");
				thread.templateId = item.getInt("referenceTemplateId");
				thread.totalComments = item.getInt("totalComments");
				
				JSONArray commentsArray = item.getJSONArray("comments");
				for (int j = 0; j < commentsArray.length(); j++) {
					JSONObject jsonComment = commentsArray.getJSONObject(j);
					Comment comment = new Comment();
                    comment.parseJson(jsonComment, dateFormat);
					
					thread.comments.add(comment);
				}
				threads.add(thread);
			}
			
			// The cursor is the first thread's first comment date. The exception is template 0
			// with two or more comments, which uses the second comment's date; for example, a
			// template 0 thread with 3 comments gives comments[1]. A non-zero template with no
			// comments leaves referenceDate unchanged.
			if (threads.size() > 0) {
				FeedThread latestThread = threads.get(0);
				if (latestThread.templateId == 0) {
					if (latestThread.comments.size() == 1) {
						referenceDate = latestThread.comments.get(0).dateCreated;
					} else {
						referenceDate = latestThread.comments.get(1).dateCreated;
					}
				} else if (latestThread.comments.size() > 0) {
					referenceDate = latestThread.comments.get(0).dateCreated;
				}
			}
			
			hasMoreThreads = response.getBoolean("moreThreads");
            if (response.has("newNotifications")) {
                // newNotifications is optional; when present, it drives the badge.
                setNotificationCount(response.getInt("newNotifications"));
            }
			
            showThreads();

        } catch (Exception e) {
        	Logger.error(e.getMessage());
        } 
    }
    
    private void showThreads() {
    	
    	hideEmptyNotifications();

        adapter.setThreads(threads);
        // Header and footer are swapped with the adapter detached. Each is removed before being
        // added, so the list never holds two copies. The footer comes back only while
        // hasMoreThreads is true.
        listView.setAdapter(null);
        listView.setDividerHeight(DeviceUtils.dpToPx(10, getActivity()));
        listView.removeFooterView(loadMoreView);
        listView.removeHeaderView(postHeader);
        
        if (hasMoreThreads)
        	listView.addFooterView(loadMoreView);
        
        listView.addHeaderView(postHeader);
        
        // When signed out, or with setting 14 off, the header becomes a static prompt. Image, text
        // and touch handling are removed, and string 84 or 85 is shown depending on setting 14.
        if (!loggedIn) {
        	postHeader.findViewById(R.id.list_image).setVisibility(View.GONE);
        	postHeader.findViewById(R.id.list_post_text).setVisibility(View.GONE);
        	postHeader.setOnTouchListener(null);
        	postHeader.setClickable(false);

            TextView prompt = (TextView)postHeader.findViewById(R.id.list_image_logged_out);

            if (!config.isEnabled(this, 14)) {
                prompt.setText(AppConfig.getInstance(getContext()).getString(84));
            } else {
                prompt.setText(AppConfig.getInstance(getContext()).getString(85));
            }

            prompt.setVisibility(View.VISIBLE);
        }
        
        // Thread rows take their own taps; the notifications' listener is taken off.
        listView.setOnItemClickListener(null);
        listView.setAdapter(adapter);

        // scrollPosition comes from loadThreads. It is 0 after a full reload and the earlier
        // thread count after a page load, so a page load keeps the view near where the old rows
        // ended.
        if (scrollPosition > 0)
            listView.setSelection(scrollPosition);

    }

    /**
     * Puts a fresh NotificationAdapter over notifications, drops the thread header and footer, and
     * sets the item click listener that showThreads clears. The empty icon appears only for a
     * loaded but empty list; while notifications is null, it is not shown.
     */
    private void showNotifications() {
        listView.setAdapter(new NotificationAdapter(notifications));
        listView.setDividerHeight(DeviceUtils.dpToPx(1, getActivity()));
        
        listView.removeFooterView(loadMoreView);
        listView.removeHeaderView(postHeader);
        
        listView.setOnItemClickListener(new FeedItemClickListener(this));
        
        if (notifications != null && notifications.size() == 0) {
        	showEmptyNotifications();
        }
        
    }
    
    private void showEmptyNotifications() {
    	emptyNotificationsIcon.setVisibility(View.VISIBLE);
    }
    
    private void hideEmptyNotifications() {
    	emptyNotificationsIcon.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing unless the host activity is a BaseActivity.
     */
    void openProfile(String publicUserId) {
    	if (getActivity() instanceof BaseActivity) {
    		((BaseActivity)getActivity()).openPublicProfileDefault(getActivity(), publicUserId, position + 1);
    	}
    }

    /**
     * Skips while any load is in flight. Otherwise it marks loading and starts
     * NotificationsLoadTask with the base request from AppConfig.buildRequest.
     */
    final void loadNotifications() {
    	
    	if (loadingProgress.getVisibility() == View.VISIBLE)
    		return;

    	JSONObject obj = AppConfig.buildRequest(getActivity());

        setLoading(true);
        new NotificationsLoadTask(this, ApiEndpoints.FEED_NOTIFICATIONS_URL).execute(obj);
    }

    /**
     * An empty or null date reloads from scratch: threads is cleared and the adapter is told at
     * once. A non-empty date asks for the next page by sending referenceDate and an index equal to
     * the threads held. For example, with 20 threads held it sends index 20 and sets
     * scrollPosition to 20.
     */
    void loadThreads(String date) {
    	
    	// The indicator animation runs before the busy check, so it replays even when the load is
    	// skipped.
    	movePageIndicator();

    	if (loadingProgress.getVisibility() == View.VISIBLE)
    		return;
    	
    	JSONObject obj = AppConfig.buildRequest(getActivity());

        if (!TextUtils.isEmpty(date)) {
        	try {
        		obj.put("referenceDate", date);
        		obj.put("index", threads.size());
        	} catch (Exception e) {  }
        	scrollPosition = threads.size();
        } else {
            threads.clear();
            adapter.notifyDataSetChanged();
            scrollPosition = 0;
        }

        setLoading(true);
        new ThreadsLoadTask(this, ApiEndpoints.FEED_THREADS_URL).execute(obj);

    }
    
    /**
     * Both animations start from the indicator's laid-out spot, and setFillAfter holds the end
     * offset. Tab 0 ends one notification-button width to the left; tab 1 ends that width minus
     * the indicator's screen x to the right. With a 300 px button and the indicator at screen x 0,
     * tab 1 ends 300 px right.
     */
    private void movePageIndicator(){
    	
    	pageIndicator.setVisibility(View.VISIBLE);
		
		int[] location = new int[2];
		pageIndicator.getLocationOnScreen(location);
		
		if (currentTab == 0) {
			TranslateAnimation move = new TranslateAnimation(0, -notificationButtonHolder.getWidth(), 0, 0);
	    	move.setDuration(100);
	    	move.setFillAfter(true);
	    	pageIndicator.startAnimation(move);
		} else if (currentTab == 1) {
			TranslateAnimation move = new TranslateAnimation(0, notificationButtonHolder.getWidth() - location[0], 0, 0);
	    	move.setDuration(100);
	    	move.setFillAfter(true);
	    	pageIndicator.startAnimation(move);
		}
    }
    
    /**
     * Ignored when already on newTab or while loading. Opening tab 1 fetches notifications when
     * none are loaded yet or the badge shows new ones; otherwise the held list is shown again.
     */
    void switchTab(int newTab) {
    	
    	if (currentTab == newTab || loadingProgress.getVisibility() == View.VISIBLE)
    		return;
    	
    	currentTab = newTab;
    	
    	movePageIndicator();
    	
    	if (currentTab == 0) {
    		showThreads();
    	}
    	else if (currentTab == 1) {
    		showNotifications();
    		
    		if (notifications == null || notificationsBadge.getVisibility() == View.VISIBLE) {
    			loadNotifications();
    		}
    	}
    	
    }
    
    /**
     * Requires "response" to be 200; otherwise it throws into the catch, is only logged, and the
     * previous notifications stay as they were. On success the list is rebuilt from scratch, the
     * empty icon is set from the entry count, the badge is hidden, and the list is redrawn.
     */
    public void handleNotificationsResponse(JSONObject response) {
        try {
        	if (response.getInt("response") != 200) {
        		throw new Exception();
        	}
        	
        	notifications = new ArrayList<>();
        	
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); 
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            JSONArray notificationsParam = response.getJSONArray("notifications");
            int entries = notificationsParam.length();
            if (entries == 0)
            	showEmptyNotifications();
            else
            	hideEmptyNotifications();
            
			for (int i = 0; i < entries; i++) {
				JSONObject item = notificationsParam.getJSONObject(i);
				NotificationItem notification = new NotificationItem();
                notification.parseJson(item, dateFormat);
				notifications.add(notification);
			}
            
            notificationsBadge.setVisibility(View.GONE);
			
			showNotifications();
			
        } catch (Exception e) {
        	Logger.error(e.getMessage());
        } 
    }
    
    /**
     * Ignored while a pull-to-refresh is running. Passes the sender's screen position and size
     * plus the touch point to PostStatusActivity, then replaces the default transition with fades.
     */
    public void startPostStatus(View sender, int touchX, int touchY) {
        
        if (refreshLayout.isRefreshing()) {
            return;
        }

        int[] location = new int[2];
        sender.getLocationOnScreen(location);

        Intent intent = new Intent(getActivity(), PostStatusActivity.class);
        intent.putExtra("sharedX", location[0]);
        intent.putExtra("sharedY", location[1]);
        intent.putExtra("sharedW", sender.getWidth());
        intent.putExtra("sharedH", sender.getHeight());
        intent.putExtra("touchX", touchX);
        intent.putExtra("touchY", touchY);
        
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void setLoading(boolean isLoading) {
        loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The text always updates. The pop-in animation (scale 0.1 to 1, rotation -90 to 0, with
     * overshoot) plays only when the badge was not already visible, and a count of 0 or less hides
     * the badge.
     */
    private void setNotificationCount(int count) {
        notificationsBadge.setText(Integer.toString(count));
        if (count > 0) {
        	if (notificationsBadge.getVisibility() != View.VISIBLE) {
        		notificationsBadge.setVisibility(View.VISIBLE); 
		        notificationsBadge.setScaleX(0.1f);
		        notificationsBadge.setScaleY(0.1f);
		        notificationsBadge.setRotation(-90);
		        notificationsBadge.animate().setInterpolator(new OvershootInterpolator()).scaleX(1.0f).scaleY(1.0f).rotation(0).start();
        	}
        } else {
            notificationsBadge.setVisibility(View.GONE);
        }
    }
    
    /**
     * Page index recorded by setPageIndex and used by openProfile.
     */
    int position;
    
    @Override
    public void setPageIndex(int position) { super.setPageIndex(position); this.position = position; }

	@Override
	public int getModuleId() { return 1; }

	@Override
	public int getTemplateId() { return 220; }
    
    /**
     * ListView position restored by showThreads; 0 means no restore.
     */
    int scrollPosition = 0;

    @Override
    public void onResume() {
        super.onResume();

        // A feedReloadState of 1 triggers one full reload and is reset to 0, so later resumes do
        // not reload again.
        if (AppConfig.getInstance(getActivity()).feedReloadState == 1) {
            loadThreads(null);
            AppConfig.getInstance(getActivity()).feedReloadState = 0;
        }
    }
}
