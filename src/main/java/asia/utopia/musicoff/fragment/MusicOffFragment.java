/*
 * Lets the user set a run length in whole minutes (0 to 599) with six arrow buttons, stores it and
 * other settings through MOSharedPref, and starts TimerService when Start is pressed. Services
 * report each stage on the "asia.utopia.musicoff.receiver" broadcast action. The receiver swaps
 * the visible panels and starts or interrupts three poller threads, which post messages to
 * mMusicOffHandler so that views are redrawn on the main thread. Stop stops the six services at
 * once and schedules a second stop one second later. onResume rebuilds the screen from whichever
 * service is found running, and onPause unregisters the receiver and stops the pollers.
 */
package asia.utopia.musicoff.fragment;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.customview.GuideTextView;
import asia.utopia.musicoff.model.MOSharedPref;
import asia.utopia.musicoff.service.MusicOffPlusService;
import asia.utopia.musicoff.service.MusicOffService;
import asia.utopia.musicoff.service.RadioService;
import asia.utopia.musicoff.service.TimerService;
import asia.utopia.musicoff.service.VolumeBackService;
import asia.utopia.musicoff.service.VolumeDownService;

import com.google.analytics.tracking.android.EasyTracker;

public class MusicOffFragment extends Fragment {
	/**
	 * Poller threads. Each is replaced only after the old one has been interrupted, and each is
	 * set to null straight after its interrupt, so a null field means no poller of that kind is
	 * posting.
	 */
	private VolumeThread mVolumeThread;
	private TimeThread mTimeThread;
	private AirplaneThread mAirplaneThread;
	/**
	 * Pending delayed stop. It is non-null from Stop until it fires or is interrupted by the next
	 * Start or Stop.
	 */
	private StopServiceThread mStopServiceThread;
	
	/**
	 * Timer digit backgrounds. They switch to white drawables while the controls are locked during
	 * a run.
	 */
	private ImageView mTimeSlider1, mTimeSlider2;
	private Button up1, up2, up3, down1, down2, down3, mSensorCB, mStartStopBt, GuideAutoMusicOffModeBt;
	private ScrollView mMusicOffScrollView;
	/**
	 * tv1..tv5 show the hour digit, the two minute digits and the two second digits (H MM SS).
	 * Leading digits are blanked while every digit to their left is zero.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5, airplaneTv;
	private AudioManager mAM;
	
	private GuideTextView GuideAutoMusicOffModeTv;
	
	private LinearLayout timerLayout, volumeLayout, musicOffLayout, musicOffPlusLayout, airplaneLayout, threegWifiLayout;
	/**
	 * musicPlayingTime is the chosen length in minutes, held between 0 and 599 by the arrow
	 * handlers, so the hour digit never needs more than one place. time1..time5 hold the digits
	 * last drawn.
	 */
	private int time1, time2, time3, time4, time5, airplaneTime3, airplaneTime4, airplaneTime5, musicPlayingTime, mMusicOffScrollY, sensitivity, volumeDownTerm, sleepPlace;
	/**
	 * currentTime is the wall-clock start of the current run in ms. airplaneOffTime is an absolute
	 * ms deadline that is reread from preferences on each AIRPLANE tick.
	 */
	private long airplaneOffTime, currentTime;
	/**
	 * isStarted selects the branch of the Start/Stop button. Start, Stop, onResume and
	 * VOLUMEBACKEND set it.
	 */
	private boolean isChecked, musicOffPlus, radioOff, isAutoMusicOffMode, isStarted;
	
	/**
	 * Used only for the notification built on STOPSERVICE.
	 */
	String contentTitle = "";
	String contentText = "";
	
	private Activity mActivity;
	private SeekBar volumeBar;
	private NotificationCompat.Builder mNotification;
	/**
	 * Notification id passed to notify on STOPSERVICE.
	 */
	static final int APP_ID = 7;
	private NotificationManager mNotificationManager;
	/**
	 * Opens FragmentTabsPager when the notification is tapped. It is built once in onCreateView
	 * with request code 0 and no flags.
	 */
	private PendingIntent contentIntent;
	private Intent notificationIntent;
	
	/**
	 * Loads the saved settings, finds every view, draws the stored duration and wires all
	 * listeners. Runs, poller threads and the receiver are left to the button handlers and
	 * onResume.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.music_off, null);
		
		// These seed the fields for display only. The Start handler reads most of them again, so
		// changes saved after this point still reach a new run.
		currentTime = MOSharedPref.getCurrentTime(getActivity());
		musicPlayingTime = MOSharedPref.getMusicPlayingTime(getActivity());
		isChecked = MOSharedPref.getIsChecked(getActivity());
		musicOffPlus = MOSharedPref.getMusicOffPlus(getActivity());
		radioOff = MOSharedPref.getRadioOff(getActivity());
		sleepPlace = MOSharedPref.getSleepPlace(getActivity());
		volumeDownTerm = MOSharedPref.getVolumeDownTerm(getActivity());
		sensitivity = MOSharedPref.getSensitivity(getActivity());
		airplaneOffTime = MOSharedPref.getRadioOffTime(getActivity());
		mMusicOffScrollY = MOSharedPref.getMusicOffScrollY(getActivity());
		isAutoMusicOffMode = MOSharedPref.getIsAutoMusicOffMode(getActivity());
		
		mActivity = getActivity();
		// Used only by the VOLUME message to read the music stream level.
		mAM = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) mActivity.getSystemService(ns);
		
		notificationIntent = new Intent(mActivity, FragmentTabsPager.class);
		// Held for the cancel notification built in mMusicOffHandler.
		contentIntent = PendingIntent.getActivity(mActivity, 0, notificationIntent, 0);
		
		up1 = (Button) root.findViewById(R.id.arrow_up_hour);
		up2 = (Button) root.findViewById(R.id.arrow_up_min_1);
		up3 = (Button) root.findViewById(R.id.arrow_up_min_2);
		down1 = (Button) root.findViewById(R.id.arrow_down_hour);
		down2 = (Button) root.findViewById(R.id.arrow_down_min_1);
		down3 = (Button) root.findViewById(R.id.arrow_down_min_2);
		tv1 = (TextView) root.findViewById(R.id.time_hour);
		tv2 = (TextView) root.findViewById(R.id.time_min_1);
		tv3 = (TextView) root.findViewById(R.id.time_min_2);
		tv4 = (TextView) root.findViewById(R.id.time_sec_1);
		tv5 = (TextView) root.findViewById(R.id.time_sec_2);
		mTimeSlider1 = (ImageView) root.findViewById(R.id.time_slider_1);
		mTimeSlider2 = (ImageView) root.findViewById(R.id.time_slider_2);
		
		// Must come after tv1..tv5 are found, because initializeTimer writes to them.
		initializeTimer();
		
		mSensorCB = (Button) root.findViewById(R.id.checkbox);
		
		// The checkbox is a plain Button. Its checked state is shown only by swapping the
		// background drawable.
		if (isChecked == true) {
			mSensorCB.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			mSensorCB.setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		
		mStartStopBt = (Button) root.findViewById(R.id.start_stop_button);
		timerLayout = (LinearLayout) root.findViewById(R.id.timer_layout);
		volumeLayout = (LinearLayout) root.findViewById(R.id.volume_layout);
		musicOffLayout = (LinearLayout) root.findViewById(R.id.music_off_layout);
		musicOffPlusLayout = (LinearLayout) root.findViewById(R.id.music_off_plus_layout);
		airplaneLayout = (LinearLayout) root.findViewById(R.id.airplane_layout);
		threegWifiLayout = (LinearLayout) root.findViewById(R.id.threeg_wifi_layout);
		
		volumeBar = (SeekBar) root.findViewById(R.id.volume_bar);
		airplaneTv = (TextView) root.findViewById(R.id.airplane_text);
		
		GuideAutoMusicOffModeBt = (Button) root.findViewById(R.id.auto_music_off_mode_guide_button);
		GuideAutoMusicOffModeTv = (GuideTextView) root.findViewById(R.id.auto_music_off_mode_guide);
		
		// The guide panel starts open or closed as last saved by the guide button below.
		if (isAutoMusicOffMode == true) {
			GuideAutoMusicOffModeTv.setVisibility(View.VISIBLE);
			GuideAutoMusicOffModeBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideAutoMusicOffModeTv.setVisibility(View.GONE);
			GuideAutoMusicOffModeBt.setBackgroundResource(R.drawable.guide_open);
		}
		
		mMusicOffScrollView = (ScrollView) root.findViewById(R.id.music_off_scroll_view);
		
		// The scroll is posted so that it runs after the first layout pass. Before layout the
		// content has no height and scrollTo would have nothing to scroll.
		mMusicOffScrollView.post(new Runnable() {
            public void run() {
            	mMusicOffScrollView.scrollTo(0, mMusicOffScrollY);
            }
        });
		
		// Each touch saves the scroll offset at that moment, so the position after the last touch
		// is what onCreateView restores. Returning false lets the ScrollView still handle the
		// gesture.
		mMusicOffScrollView.setOnTouchListener (new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				MOSharedPref.setMusicOffScrollY(getActivity(), v.getScrollY());
				
				return false;
			}
		});
		
		// Adds one hour and saves the result before redrawing. Example: 570 + 60 = 630 is clamped
		// to 599, which draws as 9, 5, 9, 0, 0 (9:59:00).
		up1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime + 60;
				if (musicPlayingTime > 599) {
					musicPlayingTime = 599;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				// Splits minutes into digits. For 599: time1 = (599 - 59) / 60 = 9, time2 = (59 -
				// 9) / 10 = 5, time3 = 9.
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				// Blanking cascades from the left. Example: 5 minutes draws "", "", "5", "0", "0".
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				// At zero every minute digit would be blank, so the units-of-minute digit is
				// forced to "0" and the display reads 0 0 0.
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				// Sent after the value is saved, so anything reacting to the widget update action
				// reads the new duration.
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Adds ten minutes with the same 599 ceiling. Example: 595 + 10 gives 599. Redraw and
		// broadcast match the hour button.
		up2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime + 10;
				if (musicPlayingTime > 599) {
					musicPlayingTime = 599;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Adds one minute. 599 + 1 stays at 599.
		up3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime + 1;
				if (musicPlayingTime > 599) {
					musicPlayingTime = 599;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Removes one hour with a floor of 0. Example: 45 - 60 = -15 becomes 0 and takes the zero
		// branch below.
		down1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime - 60;
				if (musicPlayingTime < 0) {
					musicPlayingTime = 0;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Removes ten minutes, floored at 0. Example: 7 - 10 gives 0.
		down2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime - 10;
				if (musicPlayingTime < 0) {
					musicPlayingTime = 0;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Removes one minute, floored at 0.
		down3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musicPlayingTime = musicPlayingTime - 1;
				if (musicPlayingTime < 0) {
					musicPlayingTime = 0;
				}
				MOSharedPref.setMusicPlayingTime(getActivity(), musicPlayingTime);
				
				time1 = (musicPlayingTime - musicPlayingTime%60)/60;
				if (time1 == 0) 
						tv1.setText("");
				else
						tv1.setText("" + time1);
				
				time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (musicPlayingTime%60)%10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
						tv3.setText("" + time3);
				time4 = 0;
				tv4.setText("" + time4);
				time5 = 0;
				tv5.setText("" + time5);
				
				if (musicPlayingTime == 0) {
					tv1.setText("");
					tv2.setText("");
					tv3.setText("0");
					tv4.setText("0");
					tv5.setText("0");
				}
				
				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		
		// Toggles the sensor flag, saves it and redraws the checkbox. The saved value is copied
		// into the run's own key only when Start is next pressed, so a toggle does not reach a run
		// already in progress.
		mSensorCB.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(isChecked == false) {
					MOSharedPref.setIsChecked(getActivity(), true);
					mSensorCB.setBackgroundResource(R.drawable.checkbox_checked);
					isChecked = true;
					
					Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
					mActivity.sendBroadcast(intent_updateWidget);
			
				} else {
					MOSharedPref.setIsChecked(getActivity(), false);
					mSensorCB.setBackgroundResource(R.drawable.checkbox_unchecked);
					isChecked = false;
					
					Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
					mActivity.sendBroadcast(intent_updateWidget);
				}
				
			}
		});
		
		// Opens or closes the guide panel and saves the new state. The analytics event is sent
		// only when the panel opens.
		GuideAutoMusicOffModeBt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isAutoMusicOffMode = !isAutoMusicOffMode;
				if (isAutoMusicOffMode == true) {
					GuideAutoMusicOffModeTv.setVisibility(View.VISIBLE);
					GuideAutoMusicOffModeBt.setBackgroundResource(R.drawable.guide_close);
					
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Auto Music Off Mode Check", null);
				} else {
					GuideAutoMusicOffModeTv.setVisibility(View.GONE);
					GuideAutoMusicOffModeBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsAutoMusicOffMode(getActivity(), isAutoMusicOffMode);
			}
		});

		// One button serves both actions, chosen by isStarted. While a run is active,
		// setMusicOffButtonClickable(false) locks the arrows and checkbox but leaves this button
		// live.
		mStartStopBt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (isStarted == false) {
					// A stop pressed less than a second ago leaves a StopServiceThread pending.
					// Interrupting it keeps its STOPSERVICE from tearing down the run being
					// started now.
					if (mStopServiceThread != null) {
						mStopServiceThread.interrupt();
					}
					mStopServiceThread = null;
					// The start time and settings are read again from preferences, not taken from
					// the fields. musicOffPlus, radioOff, sleepPlace, volumeDownTerm and
					// sensitivity are never written in this file.
					currentTime = System.currentTimeMillis();
					musicPlayingTime = MOSharedPref.getMusicPlayingTime(getActivity());
					isChecked = MOSharedPref.getIsChecked(getActivity());
					musicOffPlus = MOSharedPref.getMusicOffPlus(getActivity());
					radioOff = MOSharedPref.getRadioOff(getActivity());
					sleepPlace = MOSharedPref.getSleepPlace(getActivity());
					volumeDownTerm = MOSharedPref.getVolumeDownTerm(getActivity());
					sensitivity = MOSharedPref.getSensitivity(getActivity());
					
					// The deadline is the start plus minutes × 60,000 ms. Example: 30 minutes adds
					// 1,800,000 ms. The int product peaks at 599 × 60,000 = 35,940,000, well
					// inside int range.
					MOSharedPref.setMusicOffTimeService(getActivity(), currentTime + (musicPlayingTime * 60 * 1000));
					// The settings are copied into the separate ...Service keys, so later edits to
					// the editable keys leave this run's copy unchanged.
					MOSharedPref.setIsCheckedService(getActivity(), isChecked);
					MOSharedPref.setMusicOffPlusService(getActivity(), musicOffPlus);
					MOSharedPref.setRadioOffService(getActivity(), radioOff);
					MOSharedPref.setVolumeDownTermService(getActivity(), volumeDownTerm);
					MOSharedPref.setSensitivityService(getActivity(), sensitivity);
					MOSharedPref.setSleepPlaceService(getActivity(), sleepPlace);
					// TIMERSTART and onResume rebuild the countdown from this stored start, and
					// Stop reads it back to measure how long the run lasted.
					MOSharedPref.setCurrentTime(getActivity(), currentTime);
					
					mStartStopBt.setBackgroundResource(R.drawable.stop_button);
					mStartStopBt.setText(R.string.stop);
					isStarted = true;

					// Locks the controls only. The run's stage panels appear later, as the service
					// broadcasts arrive.
					setMusicOffButtonClickable(false);
					
					// Started on the application context.
					Intent musicoffTimerService = new Intent(mActivity.getApplicationContext(), TimerService.class);
					mActivity.getApplicationContext().startService(musicoffTimerService);
					
					Intent intent_updateWidgetStart = new Intent("asia.utopia.musicoff.widget.update.start");
					mActivity.sendBroadcast(intent_updateWidgetStart);
					
					// Announces the running state on the same action this fragment's receiver
					// listens to.
					Intent intent = new Intent("asia.utopia.musicoff.receiver");
					intent.putExtra("serviceState", Constant.BUTTONUNCLICK);
					mActivity.sendBroadcast(intent);
					
				} else {
					
					// Stops every stage service whatever stage the run has reached. Stopping a
					// service that is not running has no effect.
					Intent musicoffTimerService = new Intent(mActivity.getApplicationContext(), TimerService.class);
					mActivity.stopService(musicoffTimerService);
					Intent musicoffVolumeDownService = new Intent(mActivity.getApplicationContext(), VolumeDownService.class);
					mActivity.stopService(musicoffVolumeDownService);
					Intent musicoffMusicOffService = new Intent(mActivity.getApplicationContext(), MusicOffService.class);
					mActivity.stopService(musicoffMusicOffService);
					Intent musicoffMusicOffPlusService = new Intent(mActivity.getApplicationContext(), MusicOffPlusService.class);
					mActivity.stopService(musicoffMusicOffPlusService);
					Intent musicoffRadioService = new Intent(mActivity.getApplicationContext(), RadioService.class);
					mActivity.stopService(musicoffRadioService);
					Intent musicoffVolumeBackService = new Intent(mActivity.getApplicationContext(), VolumeBackService.class);
					mActivity.stopService(musicoffVolumeBackService);
					
					// After this the countdown, volume and airplane pollers no longer post
					// messages.
					stopPollers();
					
					if (mStopServiceThread != null) {
						mStopServiceThread.interrupt();
					}
					mStopServiceThread = null;

					// The services were already stopped above. STOPSERVICE, one second later, stops
					// the same services again, resets the timer, broadcasts state 11 and clears
					// notifications. Anything started in between is therefore also stopped.
					mStopServiceThread = new StopServiceThread(mMusicOffHandler);
					mStopServiceThread.setDaemon(true);
					mStopServiceThread.start();

					mStartStopBt.setBackgroundResource(R.drawable.start_button);
					mStartStopBt.setText(R.string.start);
					isStarted = false;
					
					// Returns to the idle look: only the timer panel is visible and the arrows are
					// unlocked.
					setMusicOffButtonClickable(true);
					
					// A stored start of 0 skips the timing report. Otherwise the time from Start
					// to Stop is sent as the service duration.
					long s_now = MOSharedPref.getCurrentTime(getActivity());
					if (s_now != 0) {
						long f_now = System.currentTimeMillis();
						EasyTracker.getTracker().sendTiming("Timing", f_now-s_now, "Service Time", null);
					}
				}
				
			}

		});

		return root;
	}
	
	/**
	 * Draws the saved duration with the seconds at 0. Start, the END and STOPSERVICE messages,
	 * VOLUMEBACKEND and the idle branch of onResume call it to return the display to the chosen
	 * length.
	 */
	private void initializeTimer() {
		musicPlayingTime = MOSharedPref.getMusicPlayingTime(getActivity());
		// Same digit split as the arrow handlers. Example: 75 minutes gives time1 = 1, time2 = 1,
		// time3 = 5, drawn as 1 1 5 0 0.
		time1 = (musicPlayingTime - musicPlayingTime%60)/60;
		if (time1 == 0) 
				tv1.setText("");
		else
				tv1.setText("" + time1);
		
		time2 = ((musicPlayingTime%60) - (musicPlayingTime%60)%10)/10;
		if (time1 == 0 && time2 == 0)
				tv2.setText("");
		else
				tv2.setText("" + time2);

		time3 = (musicPlayingTime%60)%10;
		if (time1 == 0 && time2 == 0 && time3 == 0)
				tv3.setText("");
		else
				tv3.setText("" + time3);
		time4 = 0;
		tv4.setText("" + time4);
		time5 = 0;
		tv5.setText("" + time5);
		
		if (musicPlayingTime == 0) {
			tv1.setText("");
			tv2.setText("");
			tv3.setText("0");
			tv4.setText("0");
			tv5.setText("0");
		}
	}
	
	/**
	 * true gives the idle layout: the timer panel is shown, every stage panel is hidden and the
	 * controls are unlocked. false only locks and whitens the controls and leaves panel visibility
	 * to the receiver.
	 */
	private void setMusicOffButtonClickable(boolean b) {
		if (b == true) {
			timerLayout.setVisibility(View.VISIBLE);
			volumeLayout.setVisibility(View.GONE);
			musicOffLayout.setVisibility(View.GONE);
			musicOffPlusLayout.setVisibility(View.GONE);
			airplaneLayout.setVisibility(View.GONE);
			threegWifiLayout.setVisibility(View.GONE);
			
			up1.setClickable(true);
			up2.setClickable(true);
			up3.setClickable(true);
			down1.setClickable(true);
			down2.setClickable(true);
			down3.setClickable(true);
			mSensorCB.setClickable(true);
			
			up1.setBackgroundResource(R.drawable.arrow_up);
			up2.setBackgroundResource(R.drawable.arrow_up);
			up3.setBackgroundResource(R.drawable.arrow_up);
			down1.setBackgroundResource(R.drawable.arrow_down);
			down2.setBackgroundResource(R.drawable.arrow_down);
			down3.setBackgroundResource(R.drawable.arrow_down);
			mTimeSlider1.setBackgroundResource(R.drawable.time);
			mTimeSlider2.setBackgroundResource(R.drawable.time);
			
			// The sensor flag is read from preferences rather than the field, so the checkbox
			// matches the saved value in both looks.
			isChecked = MOSharedPref.getIsChecked(getActivity());
			if (isChecked == true) {
				mSensorCB.setBackgroundResource(R.drawable.checkbox_checked);
			} else {
				mSensorCB.setBackgroundResource(R.drawable.checkbox_unchecked);
			}
		} else {
			
			// The locked branch keeps the panels as they are, so a run's visible stage stays on
			// screen.
			up1.setClickable(false);
			up2.setClickable(false);
			up3.setClickable(false);
			down1.setClickable(false);
			down2.setClickable(false);
			down3.setClickable(false);
			mSensorCB.setClickable(false);
			
			up1.setBackgroundResource(R.drawable.arrow_up_focused_white);
			up2.setBackgroundResource(R.drawable.arrow_up_focused_white);
			up3.setBackgroundResource(R.drawable.arrow_up_focused_white);
			down1.setBackgroundResource(R.drawable.arrow_down_focused_white);
			down2.setBackgroundResource(R.drawable.arrow_down_focused_white);
			down3.setBackgroundResource(R.drawable.arrow_down_focused_white);
			mTimeSlider1.setBackgroundResource(R.drawable.time_slider_white);
			mTimeSlider2.setBackgroundResource(R.drawable.time_slider_white);
			
			isChecked = MOSharedPref.getIsChecked(getActivity());
			if (isChecked == true) {
				mSensorCB.setBackgroundResource(R.drawable.checkbox_checked_white);
			} else {
				mSensorCB.setBackgroundResource(R.drawable.checkbox_unchecked_white);
			}
			
		}
	}
	
	/**
	 * Message codes: TIME carries the remaining countdown in ms as a String. END resets the timer
	 * display, VOLUME refreshes the volume bar and AIRPLANE redraws the airplane countdown.
	 * STOPSERVICE stops all services and returns to idle. The handler binds to the looper of the
	 * thread that constructs the fragment. The worker threads post here so that views are touched
	 * only on that thread.
	 */
	Handler mMusicOffHandler = new Handler() {
		public void handleMessage(Message msg) {

			long musicPlayingTime_long;
			int temp, time1, time2, time3, time4, time5;
			if (msg.what == Constant.TIME) {
				// TimeThread sends the remaining ms as a decimal String, so parsing it back is the
				// only decoding needed.
				musicPlayingTime_long = Long.parseLong((String) msg.obj);
				
				// temp is the whole minutes left. Example: 1,234,567 ms gives temp = 20, so time1
				// = 0, time2 = 2, time3 = 0.
				temp = (int) musicPlayingTime_long / 60000;
				time1 = (temp - temp % 60) / 60;
				if (time1 == 0) {
					tv1.setText("");
				} else {
				tv1.setText("" + time1);
				}
				
				time2 = ((temp % 60) - (temp % 60) % 10) / 10;
				if (time1 == 0 && time2 == 0)
						tv2.setText("");
				else
						tv2.setText("" + time2);

				time3 = (temp % 60) % 10;
				if (time1 == 0 && time2 == 0 && time3 == 0)
						tv3.setText("");
				else
							tv3.setText("" + time3);
				
				// Tens of seconds within the current minute. For 1,234,567 ms, 1,234,567 % 60,000
				// = 34,567, which gives 3.
				time4 = (int) (musicPlayingTime_long % 60000 - musicPlayingTime_long % 60000 % 10) / 10000;
				if (time1 == 0 && time2 == 0 && time3 == 0 && time4 == 0)
					tv4.setText("");
				else
					tv4.setText("" + time4);
				
				// Units of seconds. For 1,234,567 ms, 1,234,567 % 10,000 = 4,567, which gives 4,
				// so the display reads "", 2, 0, 3, 4. In the final second every digit is blank.
				time5 = (int) (musicPlayingTime_long % 10000) / 1000;
				if (time1 == 0 && time2 == 0 && time3 == 0 && time4 == 0
						&& time5 == 0)
					tv5.setText("");
				else
					tv5.setText("" + time5);

			} else if(msg.what == Constant.END) {
				// Redraws the saved duration in place of the countdown.
				initializeTimer();
			} else if(msg.what == Constant.VOLUME) {
				// The bar is given the raw music stream level. Its maximum is not set in this
				// file.
				volumeBar.setProgress(mAM.getStreamVolume(AudioManager.STREAM_MUSIC));
			} else if(msg.what == Constant.AIRPLANE) {
				
				// Remaining time is the saved deadline minus now, clamped to 0 to 5 minutes and
				// drawn as M:SS. Example: 125,000 ms gives 2, then (5,000 - 0) / 10,000 = 0, then
				// 5,000 / 1,000 = 5, so the text is "2:05".
				airplaneOffTime = MOSharedPref.getRadioOffTime(getActivity());
				long temp_airplaneOffTime = airplaneOffTime - System.currentTimeMillis();
				if(temp_airplaneOffTime > 5 * 60 * 1000) {
					temp_airplaneOffTime = 5 * 60 * 1000;
				}
				if(temp_airplaneOffTime < 0) {
					temp_airplaneOffTime = 0;
				}
				String tempt = "";
				
				airplaneTime3 = (int) (temp_airplaneOffTime/60000)%60%10;
				tempt = tempt + airplaneTime3 + ":";
				
				airplaneTime4 = (int) (temp_airplaneOffTime%60000 - temp_airplaneOffTime%60000%10)/10000;
				tempt = tempt + airplaneTime4;
				
				airplaneTime5 = (int) (temp_airplaneOffTime%10000)/1000;
				tempt = tempt + airplaneTime5;
				
				airplaneTv.setText(tempt);
				
				
			} else if(msg.what == Constant.STOPSERVICE) {
				// Repeats the stop sequence from the Stop button. It also covers a service started
				// between the button press and this message.
				Intent musicoffTimerService = new Intent(mActivity.getApplicationContext(), TimerService.class);
				mActivity.stopService(musicoffTimerService);
				Intent musicoffVolumeDownService = new Intent(mActivity.getApplicationContext(), VolumeDownService.class);
				mActivity.stopService(musicoffVolumeDownService);
				Intent musicoffMusicOffService = new Intent(mActivity.getApplicationContext(), MusicOffService.class);
				mActivity.stopService(musicoffMusicOffService);
				Intent musicoffMusicOffPlusService = new Intent(mActivity.getApplicationContext(), MusicOffPlusService.class);
				mActivity.stopService(musicoffMusicOffPlusService);
				Intent musicoffRadioService = new Intent(mActivity.getApplicationContext(), RadioService.class);
				mActivity.stopService(musicoffRadioService);
				Intent musicoffVolumeBackService = new Intent(mActivity.getApplicationContext(), VolumeBackService.class);
				mActivity.stopService(musicoffVolumeBackService);
				
				stopPollers();

				// Announces the idle state to every receiver of the shared action, including this
				// fragment's own.
				Intent intent = new Intent("asia.utopia.musicoff.receiver");
				intent.putExtra("serviceState", Constant.BUTTONCLICK);
				mActivity.sendBroadcast(intent);

				// The timer is redrawn after the unlock, so the display shows the saved duration,
				// not the last countdown value.
				setMusicOffButtonClickable(true);
				initializeTimer();
				
				contentTitle = "MUSIC OFF";
				contentText = "Cancel Music Off Service";
				
				// The notification is built as ongoing. NotificationManager.cancelAll then removes
				// every notification this app has posted, this one included.
				mNotification = new NotificationCompat.Builder(mActivity);
				mNotification.setTicker("Music Off Service Canceled");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText(contentText);
				mNotification.setContentIntent(contentIntent);
				mNotification.setOngoing(true);
				
				// From API 11 a separate small icon is used, plus a large icon taken from the app
				// icon when that resolves to a BitmapDrawable. Older versions get a single icon.
				if (Build.VERSION.SDK_INT >= 11) {
					mNotification.setSmallIcon(R.drawable.notification_icon_small);
					Drawable drawable = mActivity.getResources().getDrawable(R.drawable.icon);
					if (drawable instanceof BitmapDrawable) {
						mNotification.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
			    	}
				} else {
					mNotification.setSmallIcon(R.drawable.notification_icon);
				}

				mNotificationManager.notify(APP_ID, mNotification.build());
				mNotificationManager.cancelAll();
				
			}
		}
	};

	/**
	 * Dispatches on the "serviceState" extra. It is registered only between onResume and onPause,
	 * so broadcasts sent while the fragment is paused are not seen and onResume rebuilds the state
	 * from the running services instead.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int serviceState = intent.getExtras().getInt("serviceState");
			
			switch (serviceState) {
			// First stage panel. It pops up on top of the panels already shown.
			case Constant.MUSICOFF:
				musicOffLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.pop_up));
				musicOffLayout.setVisibility(View.VISIBLE);
				break;

			// Swaps the music-off panel for the plus panel. The outgoing panel gets the
			// no-animation resource so that only the new one animates.
			case Constant.MUSICOFFPLUS:
				musicOffLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				musicOffLayout.setVisibility(View.GONE);

				musicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.pop_up));
				musicOffPlusLayout.setVisibility(View.VISIBLE);
				break;
				
			case Constant.VOLUMEDOWNSTART:
				// Any previous poller is interrupted first, so at most one VolumeThread posts
				// VOLUME.
				if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				
				mVolumeThread = new VolumeThread(mMusicOffHandler);
				mVolumeThread.setDaemon(true);
				mVolumeThread.start();

				// Shown after the poller has started, so the bar begins tracking the volume within
				// about 200 ms.
				volumeLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				volumeLayout.setVisibility(View.VISIBLE);
				
				break;

			// Hides the volume panel and ends its poller, so no further VOLUME messages arrive.
			case Constant.VOLUMEDOWNEND:
				volumeLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_out));
				volumeLayout.setVisibility(View.GONE);

				if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				break;

			// Starts the airplane countdown poller, replacing any earlier one, then hides both
			// music-off panels and fades in the airplane panel.
			case Constant.RADIOSTART:

				if (mAirplaneThread != null) {
					mAirplaneThread.interrupt();
				}
				mAirplaneThread = null;

				mAirplaneThread = new AirplaneThread(mMusicOffHandler);
				mAirplaneThread.setDaemon(true);
				mAirplaneThread.start();

				musicOffLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				musicOffLayout.setVisibility(View.GONE);

				musicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				musicOffPlusLayout.setVisibility(View.GONE);

				airplaneLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				airplaneLayout.setVisibility(View.VISIBLE);

				break;

			// The airplane countdown ends and the 3G/Wi-Fi panel fades in in its place.
			case Constant.RADIOEND:
				airplaneLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_out));
				airplaneLayout.setVisibility(View.GONE);

				if (mAirplaneThread != null) {
					mAirplaneThread.interrupt();
				}
				mAirplaneThread = null;

				threegWifiLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				threegWifiLayout.setVisibility(View.VISIBLE);
				break;

			// Clears the earlier stage panels and restarts the volume poller for the
			// volume-restore stage.
			case Constant.VOLUMEBACKSTART:
				musicOffLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				musicOffLayout.setVisibility(View.GONE);

				musicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				musicOffPlusLayout.setVisibility(View.GONE);

				threegWifiLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.no_anim));
				threegWifiLayout.setVisibility(View.GONE);
				
				if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				
				mVolumeThread = new VolumeThread(mMusicOffHandler);
				mVolumeThread.setDaemon(true);
				mVolumeThread.start();

				volumeLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				volumeLayout.setVisibility(View.VISIBLE);
				
				break;

			// The countdown is rebuilt from the stored start and duration, so it shows the same
			// remaining time however late this broadcast arrives.
			case Constant.TIMERSTART:
				timerLayout.setVisibility(View.VISIBLE);
				currentTime = MOSharedPref.getCurrentTime(getActivity());
				musicPlayingTime = MOSharedPref.getMusicPlayingTime(getActivity());
				
				if (mTimeThread != null) {
					mTimeThread.interrupt();
				}
				mTimeThread = null;
				
				mTimeThread = new TimeThread(currentTime, musicPlayingTime, mMusicOffHandler);
				mTimeThread.setDaemon(true);
				mTimeThread.start();
				
				break;

			// Fades out the timer panel and stops its poller, so no more TIME messages can redraw
			// the digits.
			case Constant.TIMEREND:
				timerLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_out));
				timerLayout.startLayoutAnimation();
				timerLayout.setVisibility(View.GONE);
				
				if (mTimeThread != null) {
					mTimeThread.interrupt();
				}
				mTimeThread = null;
				break;

			// End of a full run: the volume poller stops, the saved duration is redrawn, the
			// controls unlock and the button returns to Start.
			case Constant.VOLUMEBACKEND:
				volumeLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_out));
				volumeLayout.setVisibility(View.GONE);
				
				if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				
				initializeTimer();
				
				timerLayout.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				timerLayout.setVisibility(View.VISIBLE);
				
				mStartStopBt.setAnimation(AnimationUtils.loadAnimation(
						mActivity.getApplicationContext(), R.anim.fade_in));
				mStartStopBt.setBackgroundResource(R.drawable.start_button);
				mStartStopBt.setText(R.string.start);
				
				setMusicOffButtonClickable(true);
				
				isStarted = false;
				
				break;

			}
		}
	};
	
	/**
	 * Registers the receiver first, then scans the running services to find the stage a run has
	 * reached. The first matching entry in the list returned by ActivityManager decides the stage.
	 * If none matches, the screen falls back to idle.
	 */
	public void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, so stage broadcasts update the views only
		// while the fragment is resumed.
		mActivity.registerReceiver(receiver, new IntentFilter("asia.utopia.musicoff.receiver"));
		
		// Cleared first; only a running stage service found below sets it again.
		isStarted = false;
		
		ActivityManager activityManager =(ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    for (ActivityManager.RunningServiceInfo service : services) {
	        // Matches on fully qualified class name strings, so renaming or moving a service class
	        // stops it from being recognised here.
	        if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName()) == true) {
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.VISIBLE);
	        	// The countdown resumes from the stored start, so time spent away from the screen
	        	// is already subtracted.
	        	currentTime = MOSharedPref.getCurrentTime(getActivity());
				musicPlayingTime = MOSharedPref.getMusicPlayingTime(getActivity());
				
				if (mTimeThread != null) {
					mTimeThread.interrupt();
				}
				mTimeThread = null;
				
				mTimeThread = new TimeThread(currentTime, musicPlayingTime, mMusicOffHandler);
				mTimeThread.setDaemon(true);
				mTimeThread.start();
	        	break;
	        } else if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName()) == true) {
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.GONE);
	        	
	        	if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				
				mVolumeThread = new VolumeThread(mMusicOffHandler);
				mVolumeThread.setDaemon(true);
				mVolumeThread.start();

				volumeLayout.setVisibility(View.VISIBLE);
	        	break;
	        } else if ("asia.utopia.musicoff.service.MusicOffService".equals(service.service.getClassName()) == true) {
	        	// The music-off stages have no poller. Only their panel is restored.
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.GONE);
	        	
	        	musicOffLayout.setVisibility(View.VISIBLE);
	        	break;
	        } else if ("asia.utopia.musicoff.service.MusicOffPlusService".equals(service.service.getClassName()) == true) {
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.GONE);
	        	
	        	musicOffPlusLayout.setVisibility(View.VISIBLE);
	        	break;
	        } else if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName()) == true) {
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.GONE);
	        	
	        	if (mAirplaneThread != null) {
					mAirplaneThread.interrupt();
				}
				mAirplaneThread = null;

				mAirplaneThread = new AirplaneThread(mMusicOffHandler);
				mAirplaneThread.setDaemon(true);
				mAirplaneThread.start();

				airplaneLayout.setVisibility(View.VISIBLE);
	        	break;
	        } else if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName()) == true) {
	        	isStarted = true;
	        	
	        	timerLayout.setVisibility(View.GONE);
	        	
	        	if (mVolumeThread != null) {
					mVolumeThread.interrupt();
				}
				mVolumeThread = null;
				
				mVolumeThread = new VolumeThread(mMusicOffHandler);
				mVolumeThread.setDaemon(true);
				mVolumeThread.start();

				volumeLayout.setVisibility(View.VISIBLE);
	        	break;
	        }
	    }
		
		// A running stage keeps the controls locked and the button on Stop. Otherwise any leftover
		// pollers are interrupted and the saved duration is drawn.
		if (isStarted == true) {
			mStartStopBt.setBackgroundResource(R.drawable.stop_button);
			mStartStopBt.setText(R.string.stop);
			
			setMusicOffButtonClickable(false);
		} else {
			if (mTimeThread != null) {
				mTimeThread.interrupt();
			}
			mTimeThread = null;
			
			if (mVolumeThread != null) {
				mVolumeThread.interrupt();
			}
			mVolumeThread = null;
			
			if (mAirplaneThread != null) {
				mAirplaneThread.interrupt();
			}
			mAirplaneThread = null;
			
			mStartStopBt.setBackgroundResource(R.drawable.start_button);
			mStartStopBt.setText(R.string.start);
			
			setMusicOffButtonClickable(true);
			
			initializeTimer();
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException. That case
	 * is caught and logged.
	 */
	public void onPause() {
		super.onPause();
        try{
            mActivity.unregisterReceiver(receiver);
        }catch(IllegalArgumentException e){
            MODebug.error("MusicOffActivity : receiver not registered");
        }
		// The pollers post to this screen only; onResume starts them again while a run goes on.
		stopPollers();
   	}

	/** Interrupts the countdown, volume and airplane pollers. */
	private void stopPollers() {
		if (mTimeThread != null) {
			mTimeThread.interrupt();
		}
		mTimeThread = null;
		if (mVolumeThread != null) {
			mVolumeThread.interrupt();
		}
		mVolumeThread = null;
		if (mAirplaneThread != null) {
			mAirplaneThread.interrupt();
		}
		mAirplaneThread = null;
	}
	
	/**
	 * Sends an analytics screen view each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Music Off");
	}
	
	/**
	 * Waits one second and then posts STOPSERVICE. An interrupt during the sleep cancels the stop.
	 */
	class StopServiceThread extends Thread {
		Handler mMusicOffHandler;

		public StopServiceThread(Handler mMusicOffHandler) {
			this.mMusicOffHandler = mMusicOffHandler;
		} 

		public void run() {
			try {
				// An interrupt during this sleep skips the send, which is how a new Start or Stop
				// cancels a pending stop.
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = Constant.STOPSERVICE;
				mMusicOffHandler.sendMessage(msg);
				
			} catch (InterruptedException e) {
				MODebug.error("MusicOffActivity : StopServiceThread : Interrupted Exception Occured");
			}
		}
	}

	/**
	 * Counts the run down from its stored start time and posts the remaining ms as TIME about
	 * every 200 ms until it reaches zero or is interrupted.
	 */
	class TimeThread extends Thread {
		Handler mMusicOffHandler;
		long currentTime;
		int musicPlayingTime;

		public TimeThread(long currentTime, int musicPlayingTime, Handler mMusicOffHandler) {
			this.currentTime = currentTime;
			this.musicPlayingTime = musicPlayingTime;
			this.mMusicOffHandler = mMusicOffHandler;
		}

		/**
		 * The elapsed time is measured from the wall clock on each pass, not assumed to be 200 ms.
		 * Late wake-ups therefore shorten the count correctly instead of letting it drift.
		 */
		public void run() {
			try {
				// The first pass subtracts everything since the stored start. Example: a 1-minute
				// run resumed 10 s after Start posts about 50,000 ms.
				long lastTime = currentTime;
				// Computed in int and then widened. The largest value, 599 × 60,000 = 35,940,000,
				// fits an int.
				long musicPlayingTime_long = musicPlayingTime * 60 * 1000;
				MODebug.log("MusicOffActivity : mTimeThread : started : musicPlayingTime_long : "+musicPlayingTime_long);
				MODebug.log("MusicOffActivity : mTimeThread : started : currentTime - lastTime : "+(System.currentTimeMillis() - lastTime));
				while (musicPlayingTime_long > 0) {
					Thread.sleep(200);
					currentTime = System.currentTimeMillis();
					musicPlayingTime_long = musicPlayingTime_long
							- (currentTime - lastTime);
					lastTime = currentTime;

					// A pass that overshoots below zero posts nothing and ends the loop, so the
					// last value shown is the final non-negative remainder.
					if (musicPlayingTime_long >= 0) {
						Message msg = new Message();
						msg.what = Constant.TIME;
						msg.obj = "" + musicPlayingTime_long;
						mMusicOffHandler.sendMessage(msg);
					}
				}
			} catch (InterruptedException e) {
				MODebug.error("MusicOffActivity : TimeThread : Interrupted Exception Occured");
			}
		}
	}
	
	/**
	 * Posts VOLUME every 200 ms so the volume bar follows the music stream volume. The only
	 * exit is an interrupt.
	 */
	class VolumeThread extends Thread {
		Handler mMusicOffHandler;
		public VolumeThread(Handler mMusicOffHandler) {
			this.mMusicOffHandler = mMusicOffHandler;
		}

		public void run() {
			try {
				while (true) {
					// Sleeping before each post makes the first VOLUME arrive about 200 ms after
					// start. An interrupt that lands between sleeps sets the flag, and the next
					// sleep throws at once, ending the loop.
					Thread.sleep(200);

					Message msg = new Message();
					msg.what = Constant.VOLUME;
					mMusicOffHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				MODebug.error("MusicOffActivity : VolumeThread : Interrupted Exception Occured");
			}
		}
	}
	
	/**
	 * Posts AIRPLANE every 200 ms to redraw the airplane countdown. The only exit is an
	 * interrupt.
	 */
	class AirplaneThread extends Thread {
		Handler mMusicOffHandler;
		public AirplaneThread(Handler mMusicOffHandler) {
			this.mMusicOffHandler = mMusicOffHandler;
		}

		public void run() {
			try {
				while (true) {
					// Same loop as VolumeThread: the first AIRPLANE arrives after about 200 ms,
					// and any interrupt ends the thread at its next sleep.
					Thread.sleep(200);

					Message msg = new Message();
					msg.what = Constant.AIRPLANE;
					mMusicOffHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				MODebug.error("MusicOffActivity : AirplaneThread : Interrupted Exception Occured");
			}
		}
	}
	
}
