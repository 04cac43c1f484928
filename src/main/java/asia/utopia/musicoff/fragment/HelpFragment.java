/*
 * Builds the help screen. It has contact buttons that open social, blog and mail links, three
 * collapsible guide sections, and a phone image that shakes in a repeating cycle. The scroll
 * offset and each section's open flag are read from MOSharedPref when the view is created and
 * written back on touch or toggle, so the screen reopens as it was left. A HelpThread started with
 * each view calls handle to post shake animations to the UI thread, and onDestroyView interrupts
 * it. Creating the view also sends a serviceState broadcast.
 */
package asia.utopia.musicoff.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.customview.GuideTextView;
import asia.utopia.musicoff.model.MOSharedPref;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class HelpFragment extends Fragment
{
	//==========================================================================================
//  Viewable Element
//==========================================================================================

    private Activity mActivity;
    /**
     * Scrolled to once the view is laid out, and updated as the user touches it.
     */
    private ScrollView mHelpScrollView;
    private int mHelpScrollY;
	private ImageView phone;
	
	private Button facebookBt, facebooklBt;
	private Button naverBlogBt, naverBlogMTBt;
	private Button gmailUtopiaBt;
	
	private Button GuideWhatItDoesBt;
	private GuideTextView GuideWhatItDoesTv;
	private Button GuideHowToUseBt;
	private RelativeLayout GuideHowToUseTv;
	private Button GuideHowItWorksBt;
	private RelativeLayout GuideHowItWorksTv;
	
	/**
	 * These mirror whether each guide section is visible and are saved to MOSharedPref on every
	 * toggle.
	 */
	private boolean isWhatItDoes;
	private boolean isHowToUse;
	private boolean isHowItWorks;
	
	/**
	 * A new thread is created on every onCreateView and is stopped by onDestroyView.
	 */
	private HelpThread mHelpThread;
	
    Dialog widgetDialog;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the fragment manager attaches the returned root to the
		// container.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.help, null);
		//========================================================================
//	Declare Variables & Getting Saved instances
//========================================================================

	    mActivity = getActivity();

		isWhatItDoes = MOSharedPref.getIsWhatItDoes(mActivity);
		isHowToUse = MOSharedPref.getIsHowToUse(mActivity);
		isHowItWorks = MOSharedPref.getIsHowItWorks(mActivity);
		mHelpScrollY = MOSharedPref.getHelpScrollY(mActivity);
		
		mHelpScrollView = (ScrollView)root.findViewById(R.id.help_scroll_view);
		// Posting the scroll defers it until the ScrollView has been laid out. Before layout the
		// content has no height, so an immediate scrollTo would stay at 0.
		mHelpScrollView.post(new Runnable() {
			
			@Override
			public void run()
			{
				mHelpScrollView.scrollTo(0, mHelpScrollY);				
			}
		});
		
		mHelpScrollView.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stores the offset as of the latest touch event. Returning false leaves the event
				// to the ScrollView so it still scrolls.
				MOSharedPref.setHelpScrollY(mActivity, v.getScrollY());
				return false;
			}
		});
				
		//======================================================================
		//	Find View By ID
		//======================================================================

		facebooklBt = (Button)root.findViewById(R.id.facebook_developer);
		naverBlogBt = (Button)root.findViewById(R.id.naver_blog);
		naverBlogMTBt = (Button)root.findViewById(R.id.naver_blog_marketer);
		
		//======================================================================
		//	Add Listener
		//======================================================================

		facebooklBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    try {
			        getActivity().getApplicationContext().getPackageManager()
			                .getPackageInfo("com.facebook.katana",
			                        0); // Checks if FB is even installed.

			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                .parse("fb://profile/100000000000001"));
			        startActivity(intent);
			    } catch (Exception e) {
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                .parse("http://m.facebook.com/example.developer"));
			        startActivity(intent);
			    }
				
				// Sent after either branch, so the event counts presses whether the app or the
				// browser opened.
				EasyTracker.getTracker().sendEvent("Name Card", "Button Press", "Alex Example", null);
			}
		});
		
		naverBlogBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://m.blog.naver.com/example_designer");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				
				EasyTracker.getTracker().sendEvent("Name Card", "Button Press", "Sam Example", null);
			}
		});
		
        naverBlogMTBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri uri;
                // Chooses the post by the default locale's language: Korean gets the first,
                // Japanese the second, and any other, such as English, the third.
                if ("ko".equals(Locale.getDefault().getLanguage())) {
                    uri = Uri
                            .parse("http://m.blog.naver.com/example_marketer/100000001");
                } else if ("ja".equals(Locale.getDefault().getLanguage())) {
                    uri = Uri
                            .parse("http://m.blog.naver.com/example_marketer/100000002");
                } else {
                    uri = Uri
                            .parse("http://m.blog.naver.com/example_marketer/100000003");
                }
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

                EasyTracker.getTracker().sendEvent("Name Card", "Button Press", "Jo Example", null);
            }
        });
		
		facebookBt = (Button)root.findViewById(R.id.facebook);
		gmailUtopiaBt = (Button)root.findViewById(R.id.gmail_utopia);
		phone = (ImageView)root.findViewById(R.id.phone);
		
		//======================================================================
		//	Add Listener
		//======================================================================
		
		facebookBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
			    try {
			        getActivity().getApplicationContext().getPackageManager()
			                .getPackageInfo("com.facebook.katana",
			                        0); // Checks if FB is even installed.

			        // This branch opens a page id through the app, where the other Facebook button
			        // opens a profile.
			        final String FBPage = "100000000000002";
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                .parse("fb://page/" + FBPage));
			        startActivity(intent);
			    } catch (Exception e) {
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                .parse("http://m.facebook.com/example.app"));
			        startActivity(intent);
			    }
				
				EasyTracker.getTracker().sendEvent("Name Card", "Button Press", "Utopia", null);
			}
		});
		
		gmailUtopiaBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_SENDTO with a mailto URI limits the chooser to mail apps and pre-fills
				// the address and subject.
				Uri emailUri = Uri.parse("mailto:support@mail.example");
				Intent returnIt = new Intent(Intent.ACTION_SENDTO, emailUri);
				returnIt.putExtra(Intent.EXTRA_SUBJECT, "Questions & Suggestions");
				startActivity(returnIt);
				
				EasyTracker.getTracker().sendEvent("Name Card", "Button Press", "Mail", null);
			}
		});
		
		// Started before the phone view is used on the UI thread. Each handle call posts to the UI
		// thread, so the animation runs only after this method has returned the view.
		mHelpThread = new HelpThread();
		mHelpThread.start();
		
		//=====================================================================
		//	Find View by ID
		//=====================================================================

		GuideWhatItDoesBt = (Button)root.findViewById(R.id.what_it_does_guide_button);
		GuideWhatItDoesTv = (GuideTextView)root.findViewById(R. id.what_it_does_guide);
		GuideHowToUseBt = (Button)root.findViewById(R.id.how_to_use_guide_button);
		GuideHowToUseTv = (RelativeLayout)root.findViewById(R. id.how_to_use_guide);
		GuideHowItWorksBt = (Button)root.findViewById(R.id.how_it_works_guide_button);
		GuideHowItWorksTv = (RelativeLayout)root.findViewById(R. id.how_it_works_guide);
		
		// Restores each section from its saved flag. An open section is visible and shows the
		// close icon, and a closed one is gone and shows the open icon.
		if(isWhatItDoes)
		{
			GuideWhatItDoesTv.setVisibility(View.VISIBLE);
			GuideWhatItDoesBt.setBackgroundResource(R.drawable.help_guide_close);
		}
		else
		{
			GuideWhatItDoesTv.setVisibility(View.GONE);
			GuideWhatItDoesBt.setBackgroundResource(R.drawable.help_guide_open);
		}
		
		if(isHowToUse)
		{
			GuideHowToUseTv.setVisibility(View.VISIBLE);
			GuideHowToUseBt.setBackgroundResource(R.drawable.help_guide_close);
		}
		else
		{
			GuideHowToUseTv.setVisibility(View.GONE);
			GuideHowToUseBt.setBackgroundResource(R.drawable.help_guide_open);
		}
		
		if(isHowItWorks)
		{
			GuideHowItWorksTv.setVisibility(View.VISIBLE);
			GuideHowItWorksBt.setBackgroundResource(R.drawable.help_guide_close);
		}
		else
		{
			GuideHowItWorksTv.setVisibility(View.GONE);
			GuideHowItWorksBt.setBackgroundResource(R.drawable.help_guide_open);
		}
		
		GuideWhatItDoesBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Flips the flag, then updates the view to match. An analytics event is sent only
				// when a section opens, not when it closes.
				isWhatItDoes = !isWhatItDoes;
				
				if(isWhatItDoes)
				{
					GuideWhatItDoesTv.setVisibility(View.VISIBLE);
					GuideWhatItDoesBt.setBackgroundResource(R.drawable.help_guide_close);
					
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "What It Does", null);
				}
				else
				{
					GuideWhatItDoesTv.setVisibility(View.GONE);
					GuideWhatItDoesBt.setBackgroundResource(R.drawable.help_guide_open);
				}
				
				// Saved right away, so the state survives even if the view is destroyed without
				// another callback.
				MOSharedPref.setIsWhatItDoes(mActivity, isWhatItDoes);
			}
		});
		
		GuideHowToUseBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				isHowToUse = !isHowToUse;
				
				if(isHowToUse)
				{
					GuideHowToUseTv.setVisibility(View.VISIBLE);
					GuideHowToUseBt.setBackgroundResource(R.drawable.help_guide_close);
					
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "How To Use", null);
				}
				else
				{
					GuideHowToUseTv.setVisibility(View.GONE);
					GuideHowToUseBt.setBackgroundResource(R.drawable.help_guide_open);
				}
				
				MOSharedPref.setIsHowToUse(mActivity, isHowToUse);
			}
		});
		
		GuideHowItWorksBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isHowItWorks = !isHowItWorks;
				
				if(isHowItWorks)
				{
					GuideHowItWorksTv.setVisibility(View.VISIBLE);
					GuideHowItWorksBt.setBackgroundResource(R.drawable.help_guide_close);
					
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "How it Works", null);
				}
				else
				{
					GuideHowItWorksTv.setVisibility(View.GONE);
					GuideHowItWorksBt.setBackgroundResource(R.drawable.help_guide_open);
				}
				
				MOSharedPref.setIsHowItWorks(mActivity, isHowItWorks);
			}
		});
		
		// Each time the help view is created, this broadcasts the app's receiver action with
		// Constant.SETTINGVIEWONPAUSE as the serviceState extra.
		Intent intent = new Intent("asia.utopia.musicoff.receiver");
		intent.putExtra("serviceState", Constant.SETTINGVIEWONPAUSE);
		mActivity.sendBroadcast(intent);
		
		return root;
	}
	
	
	
	/**
	 * Runs the shake on the UI thread: PHONERIGHT swings right, PHONELEFT left, and any other value
	 * does nothing. Skipped while detached, when getActivity() is null.
	 */
	private void handle(final int message)
	{		
		Activity activity = getActivity();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{	
				@Override
				public void run()
				{
					if(message == Constant.PHONERIGHT)
					{
						// Uses the application context of the activity captured in onCreateView,
						// while the getActivity check above decides whether to run.
						phone.startAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
								R.anim.vibrate_right));
					}
					else if(message == Constant.PHONELEFT)
					{
						phone.startAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
								R.anim.vibrate_left));
					}
				}
			});
		}
	}
	
	/**
	 * Loops forever: shake right, sleep 500 ms, shake left, sleep 2500 ms, so one cycle lasts 3
	 * seconds. An interrupt during either sleep, or one set just before a sleep starts, throws
	 * InterruptedException. That logs the error and breaks the loop, which is the only way it
	 * ends.
	 */
	class HelpThread extends Thread
	{
		public HelpThread()
		{
			
		}
		
		@Override
		public void run()
		{
			while(true)
			{
				try
				{
					handle(Constant.PHONERIGHT);
					Thread.sleep(500);
					handle(Constant.PHONELEFT);
					Thread.sleep(2500);
				}
				catch(InterruptedException e)
				{			
					// Logged on every normal stop, since onDestroyView always ends the thread this
					// way.
					MODebug.error("HelpThread : Interrupted Exception Occured");	
					break;
				}
			}
		}
	}

    /** The shaking thread of this view ends with it; the next view starts its own. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting wakes whichever sleep is running, or makes the next one throw at once, so
        // the thread exits within one step of the loop.
        mHelpThread.interrupt();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // The tracker's context must be set before sendView. The "Help" screen view is sent on
        // every start, not just on the first creation.
        EasyTracker.getInstance().setContext(getActivity());
        EasyTracker.getTracker().sendView("Help"); 
    }
}
