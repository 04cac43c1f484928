/*
 * Hosts a nine-page swipe pager whose pages mirror a row of tab buttons, and wires in ads,
 * analytics, billing and an hourly Facebook like-count poll. onCreate binds the billing service,
 * builds the pages through TabsAdapter and starts on page 2; onStart and onStop turn the ad, the
 * like poll and the analytics session on and off. TabsAdapter keeps the TabHost, the ViewPager and
 * the menu buttons on one index. A short PageScrollThread jumps silently from either edge page to
 * page 4, so swiping appears to wrap around. Purchase results set unlock flags in MOSharedPref and
 * restart the screen through ReloadActivity.
 */
package asia.utopia.musicoff;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import asia.utopia.musicoff.fragment.ConfirmDialogFragment;
import asia.utopia.musicoff.fragment.HelpFragment;
import asia.utopia.musicoff.fragment.MusicOffFragment;
import asia.utopia.musicoff.fragment.SettingFragment;
import asia.utopia.musicoff.fragment.ShopFragment;
import asia.utopia.musicoff.helper.MOGIAPurchase;
import asia.utopia.musicoff.helper.PageJson;
import asia.utopia.musicoff.helper.RestClient;
import asia.utopia.musicoff.model.MOSharedPref;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives the Setting and Shop fragments' purchase callbacks.
 */
public class FragmentTabsPager extends FragmentActivity implements
		SettingFragment.OnSettingInAppListener, ShopFragment.OnShopInAppListener {
	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	// Dialog
	private Dialog purchaseWidgetDialog;
	// Menu bar Texts
	private TextView mMenuBarDownShopText;
	private TextView mMenuBarDownSettingText;
	private TextView mMenuBarDownMusicOffText;
	private TextView mMenuBarDownHelpText;
	/**
	 * First-launch time, read from MOSharedPref and written once if still 0.
	 */
	private long notistart;
	//In App Billing
	IInAppBillingService mService;
	/**
	 * Billing binder arrives asynchronously, so mService stays null until onServiceConnected runs
	 * and becomes null again on disconnect.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * May return null if the service is not yet connected or has dropped; callers must check.
	 */
	public IInAppBillingService getBillingService() {
		return mService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		// Started before the layout is set, so the binding has the longest head start before any
		// fragment asks for getBillingService.
		bindService(new Intent(
				"com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending"),
				mServiceConn, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.fragment_tabs_pager);
		// Tabs
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// Pages are indexed in insertion order: 0-3 Shop, Setting, Music Off, Help; 4-7 the same
		// again; 8 Shop once more. The click handlers and onPageSelected hard-code these indices,
		// so reordering or adding tabs must update them too.
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("shop").setIndicator("Shop"),
				ShopFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("setting").setIndicator("Setting"),
				SettingFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("musicoff").setIndicator("Music Off"),
				MusicOffFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("help").setIndicator("Help"),
				HelpFragment.class, null);
		// Scrollable Virtual Tabs
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("shop").setIndicator("Shop"),
				ShopFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("setting").setIndicator("Setting"),
				SettingFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("musicoff").setIndicator("Music Off"),
				MusicOffFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("help").setIndicator("Help"),
				HelpFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("shop").setIndicator("Shop"),
				ShopFragment.class, null);
		// Opens without animation on the first Music Off page; page 2 leaves room to swipe left
		// into Setting and Shop.
		mTabsAdapter.setTab(2, false);
		// On recreation the saved tag replaces the default page; several pages share a tag, so the
		// tag selects the tab and not a specific copy.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		// Menu Bar
		mMenuBarDownShopText = (TextView) findViewById(R.id.shop_text);
		mMenuBarDownShopText.setText(R.string.shop);
		mMenuBarDownSettingText = (TextView) findViewById(R.id.setting_text);
		mMenuBarDownSettingText.setText(R.string.setting);
		mMenuBarDownMusicOffText = (TextView) findViewById(R.id.app_text);
		mMenuBarDownMusicOffText.setText(R.string.music_off);
		mMenuBarDownHelpText = (TextView) findViewById(R.id.help_text);
		mMenuBarDownHelpText.setText(R.string.help);

		// Remember the first start time
		notistart = MOSharedPref.getNotiV3(this);
		// Zero means never stored, so this stamps the first start exactly once and keeps it on
		// later launches.
		if(notistart == 0)
		{
			notistart = System.currentTimeMillis();
			MOSharedPref.setNotiV3(this, notistart);
		}
		// Runs on every create; the dialog is gated inside showUpdateDialog.
		showUpdateDialog();
		// Handles the launching intent's WIDGET extra here, because onNewIntent itself only fires
		// when an existing instance is reused.
		onNewIntent(getIntent());
	}

	/**
	 * Stores the current time as the joined date, reads it back, and packs the GMT-8 calendar date
	 * into a YYYYMMDD integer sent as custom metric and dimension 1.
	 */
	private void initJoinedDate()
	{
		MOSharedPref.setJoinedDate(this, System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		Long joinedDateinLong = MOSharedPref.getJoinedDate(this);
	    Date joinedDate = new Date(joinedDateinLong.longValue());
	    cal.setTime(joinedDate);
	    
	    int joinedYear = cal.get(Calendar.YEAR);
	    // Calendar.MONTH counts from 0, so January becomes 1 before packing.
	    int joinedMonth = cal.get(Calendar.MONTH)+1;
	    int joinedDay = cal.get(Calendar.DATE);
	    
	    // For example month 3 and day 5 in year Y give Y*10000 + 300 + 5, whose last four digits
	    // read 0305.
	    int joinedDateAsInt = joinedYear * 10000 + joinedMonth * 100 + joinedDay;
	    EasyTracker.getTracker().setCustomMetric(1, (long)joinedDateAsInt );
		EasyTracker.getTracker().setCustomDimension(1, ""+joinedDateAsInt);
	}
	/**
	 * Update Dialog를 보여줍니다!!
	 */
	private void showUpdateDialog()
	{
		// The update notice appears only while the stored count is below 2; setDialogCount is
		// called before showing, so the counter is updated even if the dialog is dismissed at
		// once.
		if(MOSharedPref.getDialogCount(this) < 2)
		{
			MOSharedPref.setDialogCount(this);
			ConfirmDialogFragment confirm = new ConfirmDialogFragment();
			confirm.setTitle(getString(R.string.update_title));
			confirm.setMessage(getString(R.string.update_message));
			confirm.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getName());	
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab tag is what onCreate reads back from the bundle.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Either unlocked purchase hides the banner completely; otherwise a fresh ad request is
		// loaded on every start.
		if(MOSharedPref.getIsWidgetUnlocked(this) || MOSharedPref.getIsSettingUnlocked(this))
		{
			AdView adView = (AdView)this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}else
		{
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView)this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}
		// Starts the hourly like-count poll while visible; onStop interrupts it.
		mTabsAdapter.facebookLikeUpdate(true);
		EasyTracker.getInstance().activityStart(this);
		// Called on every start, so the stored joined date is overwritten with the current time
		// each time.
		initJoinedDate();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mTabsAdapter.facebookLikeUpdate(false);
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Volume keys adjust the music stream volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here and applied to the music stream with the system volume
		// panel but no sound or vibration; any other key goes to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Make the App go to background
	 */
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its pager state stay alive.
		this.moveTaskToBack(true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only an intent carrying WIDGET=true shows the widget purchase dialog; a missing extra
		// counts as false.
		boolean widgetRequest = intent.getBooleanExtra("WIDGET", false);
		if(widgetRequest)
		{
			showPurchaseWidgetDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing binding made in onCreate.
		if(mServiceConn != null)unbindService(mServiceConn);
	}

	/**
	 * Supplies the pager fragments and listens to both the TabHost and the ViewPager, mirroring
	 * each one's index onto the other and onto the menu-bar buttons and title.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements
			TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		/**
		 * One entry per page; its size is the page count and its order fixes each page's index.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final Activity mActivity;
		// Facebook like button.
		private Button mFacebookLikeBt;
		private TextView mFacebookLikeTv;
		// Menu bar Up Texts
		private TextView mMenuBarUpText;
		// Menu bar Bts
		private Button mShopBt;
		private Button mSettingBt;
		private Button mMusicOffBt;
		private Button mHelpBt;
		//Cur Position
		int position;
		//Thread
		private Thread mLikeThread;
		/**
		 * At most one pending edge-jump; each new one interrupts the previous so only the latest
		 * fires.
		 */
		PageScrollThread mPageThread;

		/**
		 * Fragment class and arguments for one page; the tag parameter is accepted but not stored.
		 */
		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		/**
		 * The TabHost requires content for each tab, but the pages live in the ViewPager, so each
		 * tab gets an empty zero-size view.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			//This View doesn't draw anything.
			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Registers itself as adapter and as both change listeners, then binds the like button and
		 * the four menu buttons found in the activity layout, so the layout must be set first.
		 */
		public TabsAdapter(FragmentActivity activity, TabHost tabHost,
				ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mActivity = activity;
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
			// Facebook like button
			mFacebookLikeBt = (Button) activity
					.findViewById(R.id.facebook_like_bt);
			mFacebookLikeBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Probing for the Facebook app's package chooses the in-app link; if the
						// lookup throws, the catch opens the mobile web page instead.
						mContext.getPackageManager().getPackageInfo(
								"com.facebook.katana", 0);
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse("fb://page/PAGE_ID"));
						mContext.startActivity(it);
					} catch (Exception e) {
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://m.facebook.com/examplepage"));
						mContext.startActivity(it);
					}
					EasyTracker.getTracker().sendEvent("Name Card",
							"Button Press", "Facebook Like", null);
				}
			});
			mFacebookLikeTv = (TextView) activity
					.findViewById(R.id.facebook_like_count);
			// Shows the last stored count until the poll fetches a new one.
			mFacebookLikeTv.setText(""
					+ MOSharedPref.getFacebookLikeCount(activity));
			// Menu Bar Texts
			mMenuBarUpText = (TextView) activity.findViewById(R.id.menu_bar_up);
			mMenuBarUpText.setTypeface(null, Typeface.BOLD);
			// ARGB colour: 0xcc alpha makes the light grey text slightly translucent.
			mMenuBarUpText.setTextColor(0xccdddddd);
			// Menu Bar Bts
			mShopBt = (Button) activity.findViewById(R.id.shop_button);
			mSettingBt = (Button) activity.findViewById(R.id.setting_button);
			mMusicOffBt = (Button) activity.findViewById(R.id.app_button);
			mHelpBt = (Button) activity.findViewById(R.id.help_button);
			mShopBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Indices below 4 are the first copy of the four pages. Shop from there
					// animates to page 0 and then schedules a silent jump to page 4 after the
					// scroll; from the second copy it simply goes to page 4.
					if (mTabHost.getCurrentTab() < 4) {
						setTab(0, true);
						if(mPageThread != null) mPageThread.interrupt();
						mPageThread = null;
						mPageThread = new PageScrollThread(4);
						mPageThread.start();
					} else {
						setTab(4, true);
					}
				}
			});
			mSettingBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Chooses the Setting page in the same copy as the current one, 1 or 5, so the
					// swipe never crosses the whole pager.
					if (mTabHost.getCurrentTab() < 4) {
						setTab(1, true);
					} else {
						setTab(5, true);
					}
				}
			});
			mMusicOffBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabHost.getCurrentTab() < 4) {
						setTab(2, true);
					} else {
						setTab(6, true);
					}
				}
			});
			mHelpBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabHost.getCurrentTab() < 4) {
						setTab(3, true);
					} else {
						setTab(7, true);
					}
				}
			});
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// Every tab gets the empty view; the real content comes from getItem.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			// Tells the pager the page count changed so it picks up the new page.
			notifyDataSetChanged();
		}

		/**
		 * Moves the pager first, then the tab; the listeners then see both already on the same
		 * index.
		 */
		public void setTab(int position, boolean isAnim) {
			mViewPager.setCurrentItem(position, isAnim);
			mTabHost.setCurrentTab(position);
		}

		public void setMenuBarText(TextView mTv) {
			mMenuBarUpText = mTv;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Creates a new fragment of the stored class with the stored arguments; the base
			// adapter keeps created pages and calls this only for pages it has not yet made.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}
		
		@Override
		public void onTabChanged(String tabId) {
			// Tab selection drives the pager, the reverse of onPageSelected.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			TabWidget widget = mTabHost.getTabWidget();
			// Descendant focus is blocked while the tab changes so the tab widget cannot take
			// focus from the swiped page, then the old setting is restored.
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			this.position = position;

			// Each index sets the title and highlights the one button for that page's kind; pages
			// n and n+4 look the same.
			switch (position) {
			case 0:
				mMenuBarUpText.setText(R.string.shop);
				mShopBt.setSelected(true);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(false);
				// Landing on edge page 0 after a swipe schedules a silent jump to page 4, the
				// matching Shop in the middle.
				if(mPageThread != null) mPageThread.interrupt();
				mPageThread = null;
				mPageThread = new PageScrollThread(4);
				mPageThread.start();
				break;
			case 1:
				mMenuBarUpText.setText(R.string.setting);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(true);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(false);
				break;
			case 2:
				mMenuBarUpText.setText(R.string.music_off);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(true);
				mHelpBt.setSelected(false);
				break;
			case 3:
				mMenuBarUpText.setText(R.string.help);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(true);
				break;
			case 4:
				mMenuBarUpText.setText(R.string.shop);
				mShopBt.setSelected(true);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(false);
				break;
			case 5:
				mMenuBarUpText.setText(R.string.setting);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(true);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(false);
				break;
			case 6:
				mMenuBarUpText.setText(R.string.music_off);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(true);
				mHelpBt.setSelected(false);
				break;
			case 7:
				mMenuBarUpText.setText(R.string.help);
				mShopBt.setSelected(false);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(true);
				break;
			case 8:
				mMenuBarUpText.setText(R.string.shop);
				mShopBt.setSelected(true);
				mSettingBt.setSelected(false);
				mMusicOffBt.setSelected(false);
				mHelpBt.setSelected(false);
				// Page 8 is the other edge; it also jumps back to page 4, so swiping right past
				// Help wraps to Shop.
				if(mPageThread != null) mPageThread.interrupt();
				mPageThread = null;
				mPageThread = new PageScrollThread(4);
				mPageThread.start();
				break;
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		/**
		 * Called from PageScrollThread, so the view changes are posted to the UI thread; no
		 * animation hides the jump.
		 */
		private void handle(final int position)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mViewPager.setCurrentItem(position, false);
					mTabHost.setCurrentTab(position);
				}
			});
		}
		
		/**
		 * true replaces any running poll with a new one; false interrupts the running poll and
		 * drops it.
		 */
		public void facebookLikeUpdate(boolean on) {
			if (on)
			{
				if(mLikeThread != null) mLikeThread.interrupt();
				mLikeThread = null;
				mLikeThread = new Thread(new Runnable() {
					public void run() {
						try {
							String result;
							// Repeats until interrupted: fetch, parse and post, then sleep an
							// hour.
							while(true)
							{
								result = RestClient
										.connect("http://graph.facebook.com/examplepage");
								Gson gson = new Gson();
								// A parse failure is swallowed and the loop still sleeps and
								// retries; an interrupt during the sleep reaches the outer catch
								// and ends the thread.
								try {
									final PageJson pageJson = gson.fromJson(result, PageJson.class);
									if(mActivity == null) break;
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Null page data leaves both the text and the stored
											// count unchanged.
											if (mFacebookLikeTv != null
													&& pageJson != null) {
												mFacebookLikeTv.setText(""
														+ pageJson.likes);
												MOSharedPref
														.setFacebookLikeCount(
																mActivity,
																pageJson.likes);
											}
										}
									});
								} catch (Exception e) {

								}
								// 3,600,000 ms is one hour between fetches.
								Thread.sleep(3600000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mLikeThread.start();
			}else if(mLikeThread != null)
			{
				mLikeThread.interrupt();
				mLikeThread = null;
			}
		}
		
		/**
		 * Waits 250 ms so the animated scroll can settle, then jumps to its page; an interrupt
		 * during the wait cancels the jump.
		 */
		class PageScrollThread extends Thread
		{
			int position;
			
			public PageScrollThread(int position)
			{
				this.position = position;
			}
			@Override
			public void run() {
				try {
					Thread.sleep(250);
					handle(position);
				} catch (InterruptedException e) {
					// The interrupt is expected whenever a newer jump replaces this one.
					MODebug.error("FragmentTabsPager : PageScrollThread : Interrupted Exception Occured");
				}
			}
			
		}
	}

	/**
	 * Reads the owned SKUs, sets the matching unlock flags, and restarts the screen if either item
	 * is owned so onStart sees the new flags.
	 */
	@Override
	public void onRestoreMyFeatures() {
		ArrayList<String> ownedSkus = MOGIAPurchase.getPurchasedItem(this);
		if(ownedSkus.contains(MOGIAPurchase.SETTING)) 
		{
			MOSharedPref.setIsSettingUnlocked(this, true);
		}
		if(ownedSkus.contains(MOGIAPurchase.WIDGET)) 
		{
			MOSharedPref.setIsWidgetUnlocked(this, true);
		}
		if(ownedSkus.contains(MOGIAPurchase.SETTING) || ownedSkus.contains(MOGIAPurchase.WIDGET)) refresh();
	}

	@Override
	public void onShopWidgetPurchase() {
		// When the purchase flow is not shown, this falls back to restoring items already owned.
		if(!MOGIAPurchase.showInAppPurchase(this, MOGIAPurchase.WIDGET))
		{
			onRestoreMyFeatures();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the billing request code are handled; a result other than RESULT_OK
		// changes nothing.
		if (requestCode == MOGIAPurchase.REQUEST_CODE) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == RESULT_OK) {
				try {
					// Unparsable purchase data is ignored, leaving the flags unchanged.
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					if(MOGIAPurchase.SETTING.equals(sku)) 
					{
						MOSharedPref.setIsSettingUnlocked(this, true);
					}
					if(MOGIAPurchase.WIDGET.equals(sku)) 
					{
						MOSharedPref.setIsWidgetUnlocked(this, true);
					}
					// Restarts only for a recognised product so the ad banner and unlocked
					// features update.
					if(MOGIAPurchase.SETTING.equals(sku) || MOGIAPurchase.WIDGET.equals(sku)) refresh();
				} catch (JSONException e) {
				}
			}
		}
	}
	
	/**
	 * Launches ReloadActivity with a fade and finishes this instance, giving a full rebuild
	 * instead of refreshing views in place.
	 */
	protected void refresh()
	{
		Intent intent = new Intent(this, ReloadActivity.class);
		startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}
	
	/**
	 * Builds a new translucent full-screen dialog on each call and keeps it in the field so the
	 * cancel handlers can close it.
	 */
	void showPurchaseWidgetDialog()
	{
		purchaseWidgetDialog = null;
		purchaseWidgetDialog = new Dialog(FragmentTabsPager.this, android.R.style.Theme_Translucent_NoTitleBar );
		purchaseWidgetDialog.setContentView(R.layout.dialog_purchase_widget);
		final Button purchaseWidgetAD = (Button) purchaseWidgetDialog.findViewById(R.id.dialog_widget_ad);
		final Button purchaseWidgetPurchase = (Button) purchaseWidgetDialog.findViewById(R.id.dialog_widget_purchase);
		final Button purchaseWidgetCancel = (Button) purchaseWidgetDialog.findViewById(R.id.dialog_widget_cancel);
		final Button purchaseWidgetBacground = (Button) purchaseWidgetDialog.findViewById(R.id.dialog_widget_background);
		// The ad and purchase buttons behave identically: both log the same event and open the
		// store listing.
		purchaseWidgetAD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent("Purchase", "Button Press", "Purchase Widget", null);
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("market://details?id=asia.utopia.musicoff.payed")); 
				startActivity(intent);
			}
		});
		purchaseWidgetPurchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent("Purchase", "Button Press", "Purchase Widget", null);
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("market://details?id=asia.utopia.musicoff.payed")); 
				startActivity(intent);
			}
		});
		purchaseWidgetCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				purchaseWidgetDialog.cancel();
			}
		});
		// Tapping the background behaves like cancel.
		purchaseWidgetBacground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				purchaseWidgetDialog.cancel();
			}
		});
		purchaseWidgetDialog.show();
	}
}
