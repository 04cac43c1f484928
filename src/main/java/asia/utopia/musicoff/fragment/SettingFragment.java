/*
 * Runs the settings screen of a sleep-time music app: it loads each stored choice from
 * MOSharedPref, draws the matching button states, and writes every change straight back to the
 * preferences. Two optional test runs live here as worker threads. The walk-through thread posts
 * numbered steps to handle(), which applies them on the UI thread. The sensor thread only times a
 * three-minute window while an accelerometer listener beeps on shakes. A broadcast receiver, the
 * running-service scan in onResume, and the purchase flags stored in MOSharedPref together decide
 * through setSettingButtonClickable whether the controls are locked. The tests stop on pause, on
 * the receiver's messages, or by the user.
 */
package asia.utopia.musicoff.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.customview.GuideTextView;
import asia.utopia.musicoff.model.MOSharedPref;
import asia.utopia.musicoff.service.RadioService;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Fragment for the settings page. The host activity must implement OnSettingInAppListener, which
 * onAttach enforces. View fields are filled in onCreateView and used by every listener, by
 * handle() and by the receiver afterwards.
 */
public class SettingFragment extends Fragment {

	/**
	 * mSensitivityBar is the draggable bar. mSensitivityBarUnclickable is the one shown while
	 * settings are locked. Both are always given the same progress so that swapping their
	 * visibility shows no jump. testVolumeBar mirrors the live music volume during the
	 * walk-through test.
	 */
	private SeekBar mSensitivityBar, mSensitivityBarUnclickable, testVolumeBar;
	/**
	 * Cached in onCreateView and used by the worker threads through handle(), because
	 * getActivity() would have to be called from off the UI thread.
	 */
	private Activity mActivity;
	private AudioManager mAM;
	/**
	 * Alarm icon that flashes while the sensitivity test detects a shake. Its normal drawable is
	 * restored 450 ms after the last hit.
	 */
	private ImageView mAlarm;
	private TextView mIsThisAppWorking, testAirplaneTv;
	private Button mSleepBed, mSleepCouch, mSleepFloor, mVolumeTerm0, mVolumeTerm1, mVolumeTerm2, mVolumeTerm3,
			mVolumeTerm4, mSensitivityTestStartStopBt, mMusicOffTestBt, mMusicOffPlusBt, mRadioOffBt,
			mTransparentWidgetBt, mTransparentHalfWidgetBt, mTransparentUnWidgetBt, mRestoreBt;
	private FrameLayout testLayout;
	private LinearLayout testTimerFiveLayout, testTimerFourLayout, testTimerThreeLayout, testTimerTwoLayout,
			testTimerOneLayout, testVolumeLayout, testMusicOffLayout, testMusicOffPlusLayout, testAirplaneLayout,
			testThreegWifiLayout;
	/**
	 * Plays the beep resource on each detected shake. It is created in onCreateView and released
	 * in onDestroyView.
	 */
	private MediaPlayer mMP;
	/**
	 * Null whenever no sensitivity test is running. Besides marking a running test, handle()
	 * compares it with the calling thread so that a stopped test's late end call cannot reset a
	 * newer test.
	 */
	private SensitivityTestThread sensitivityTestThread;
	/**
	 * Null whenever no walk-through test is running. It is used by handle() in the same way as
	 * sensitivityTestThread, and by setSettingButtonClickable to keep the test's own button usable
	 * while everything else is locked.
	 */
	private MusicOffTestThread musicOffTestThread;
	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;
	/**
	 * volumeDownTerm indexes one of the five volume-term buttons, 0 to 4. sensitivity is the seek
	 * bar value, and a quarter of it is subtracted from the shake threshold. startSensitivity is
	 * the bar value at touch-down. sensitivityTestLastVolume is the music volume to restore when
	 * the sensitivity test ends. transparent holds one of the three widget transparency constants.
	 */
	private int volumeDownTerm, sensitivity, startSensitivity, sensitivityTestLastVolume, transparent;
	private ScrollView mSettingScrollView;
	/**
	 * Saved vertical scroll offset, read once in onCreateView and applied after the first layout
	 * pass.
	 */
	private int mSettingScrollViewY;
	private int sleepPlace;
	/**
	 * isStarted is true while a MusicOff service is running. It is set by the service scan in
	 * onResume and by the receiver, and it keeps the controls locked after a test ends.
	 * isProgressChanging and isProgressChangingStarted decide, per touch on the sensitivity bar,
	 * whether the drag is accepted.
	 */
	private boolean isStarted, musicOffPlus, radioOff, isProgressChanging, isProgressChangingStarted;

	/**
	 * Time of the last accelerometer sample used for a speed reading. Samples closer than 50 ms to
	 * it are skipped.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Time of the last detected shake. It drives how long the alarm icon stays highlighted.
	 */
	private long lastAlarmTime = System.currentTimeMillis();
	private float speed;
	/**
	 * The previous sample's axis values. They start at 0 and are never reset between tests, so the
	 * first sample of a test is compared against zero or against the previous test's last sample.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private float x;
	private float y;
	private float z;
	/**
	 * Music volume that the walk-through restores at its end or on interrupt. It is first taken at
	 * thread start, so an interrupt before the volume is lowered raises nothing.
	 */
	private int testLastVolume;
	/**
	 * Wall-clock time at which the walk-through's airplane countdown reaches zero.
	 * handle(TESTAIRPLANE) reads it to draw the remaining time.
	 */
	private long testAirplaneOffTime;
	/**
	 * Digits of the countdown text as m:ss, where Time3 is minutes, Time4 tens of seconds and
	 * Time5 seconds. They are recomputed on every TESTAIRPLANE step.
	 */
	private int testAirplaneTime3, testAirplaneTime4, testAirplaneTime5;
	/**
	 * Open or closed state of each of the nine help panels. Each one is restored from preferences,
	 * toggled by its guide button and saved back on every toggle.
	 */
	private boolean isIsThisAppWorking, isMyMusicStillPlaying, isHowAboutTheRadio, isISleepInOnThe,
			isTurnTheVolumeDownSlowlyMin, isDoesMySensorWorkWell, isSetSensorSensitivity, isMakeMyWidget,
			isRestoreMyFeatures;

	/**
	 * Shake speed limit for the chosen sleep place, taken from Constant. The shake check lowers it
	 * by sensitivity / 4, so a higher sensitivity detects gentler movement.
	 */
	private int SHAKE_THRESHOLD;

	private Button GuideIsThisAppWorkingBt, GuideMyMusicStillPlayingBt, GuideHowAboutTheRadioBt,
			GuideISleepInOnTheBt, GuideTurnTheVolumeDownSlowlyMinBt, GuideDoesMySensorWorkWellBt,
			GuideSetSensorSensitivityBt, GuideMakeMyWidgetBt, GuideRestoreMyFeaturesBt;
	private GuideTextView GuideIsThisAppWorkingTv, GuideMyMusicStillPlayingTv, GuideHowAboutTheRadioTv,
			GuideISleepInOnTheTv, GuideTurnTheVolumeDownSlowlyMinTv, GuideDoesMySensorWorkWellTv,
			GuideSetSensorSensitivityTv, GuideMakeMyWidgetTv, GuideRestoreMyFeaturesTv;

	/**
	 * Distance from the top edge for the test-end toasts. It is converted to pixels in
	 * onCreateView, so at a density of 2.0 it becomes 170 px.
	 */
	private static final float TOAST_OFFSET_Y_DIP = 85f;
	private static int TOAST_OFFSET_Y_PiXEL;
	

	/**
	 * Fails fast with a ClassCastException naming the activity if it does not implement
	 * OnSettingInAppListener. This way mCallback can be called in the restore button without a
	 * null or type check.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//	make sure that activity implements OnSettingInAppListener for callback
		try {
			mCallback = (OnSettingInAppListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSettingInAppListener");
		}
	}
	
	// make interface for callback
	OnSettingInAppListener mCallback;

	/**
	 * Callback to the host activity. The only call site is the restore button.
	 */
	public interface OnSettingInAppListener {
		public void onRestoreMyFeatures();
	}

	/**
	 * The purchase dialog last shown. Each call to showPurchaseSettingDialog replaces it with a
	 * new one.
	 */
	Dialog purchaseSettingDialog;
	/**
	 * Builds the whole page. It reads every stored setting first, then looks up the views and
	 * paints them to match, then wires all listeners. The fields must be loaded before the views
	 * are painted, because the paint steps branch on them. The returned root is inflated without a
	 * parent.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.setting, null);

		musicOffPlus = MOSharedPref.getMusicOffPlus(getActivity());
		radioOff = MOSharedPref.getRadioOff(getActivity());
		sleepPlace = MOSharedPref.getSleepPlace(getActivity());
		volumeDownTerm = MOSharedPref.getVolumeDownTerm(getActivity());
		sensitivity = MOSharedPref.getSensitivity(getActivity());
		transparent = MOSharedPref.getTransparent(getActivity());
		isIsThisAppWorking = MOSharedPref.getIsIsThisAppWorking(getActivity());
		isMyMusicStillPlaying = MOSharedPref.getIsMyMusicStillPlaying(getActivity());
		isHowAboutTheRadio = MOSharedPref.getIsHowAboutTheRadio(getActivity());
		isISleepInOnThe = MOSharedPref.getIsISleepInOnThe(getActivity());
		isTurnTheVolumeDownSlowlyMin = MOSharedPref.getIsTurnTheVolumeDownSlowlyMin(getActivity());
		isDoesMySensorWorkWell = MOSharedPref.getIsDoesMySensorWorkWell(getActivity());
		isSetSensorSensitivity = MOSharedPref.getIsSetSensorSensitivity(getActivity());
		isMakeMyWidget = MOSharedPref.getIsMakeMyWidget(getActivity());
		isRestoreMyFeatures = MOSharedPref.getIsRestoreMyFeatures(getActivity());
		mSettingScrollViewY = MOSharedPref.getSettingScrollViewY(getActivity());
		mActivity = getActivity();

		// Converts the 85 dp toast offset to pixels for this screen's density. Both toast methods
		// use it.
		TOAST_OFFSET_Y_PiXEL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOAST_OFFSET_Y_DIP,
				getResources().getDisplayMetrics());

		sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		// May be null on devices without an accelerometer. The sensitivity test start checks for
		// that before registering the listener.
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mMP = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.beep);
		mAM = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

		mSettingScrollView = (ScrollView) root.findViewById(R.id.setting_scroll_view);

		// Restore the saved scroll position once the view is laid out
		mSettingScrollView.post(new Runnable() {
			@Override
			public void run() {
				mSettingScrollView.scrollTo(0, mSettingScrollViewY);
			}
		});

		// Saves the scroll offset on every touch event so that the next creation of this view can
		// return to it. Returning false leaves the event to the ScrollView, so scrolling still
		// works.
		mSettingScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MOSharedPref.setSettingScrollViewY(getActivity(), v.getScrollY());
				return false;
			}
		});

		mIsThisAppWorking = (TextView) root.findViewById(R.id.is_this_app_working);
		// The status text depends on both switches: neither, plus only, radio only, or both. The
		// same four-way choice is repeated in both checkbox listeners after each toggle.
		if (!musicOffPlus && !radioOff)
			mIsThisAppWorking.setText(R.string.is_this_app_working_music);
		else if (musicOffPlus && !radioOff)
			mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus);
		else if (!musicOffPlus && radioOff)
			mIsThisAppWorking.setText(R.string.is_this_app_working_music_radio);
		else
			mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus_radio);

		mMusicOffTestBt = (Button) root.findViewById(R.id.musicoff_test_button);

		mMusicOffPlusBt = (Button) root.findViewById(R.id.checkbox_music_off_plus);
		if (!musicOffPlus)
			mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_unchecked);
		else
			mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_checked);

		mRadioOffBt = (Button) root.findViewById(R.id.checkbox_radio);
		if (!radioOff)
			mRadioOffBt.setBackgroundResource(R.drawable.checkbox_unchecked);
		else
			mRadioOffBt.setBackgroundResource(R.drawable.checkbox_checked);

		mSleepBed = (Button) root.findViewById(R.id.bed_button);
		mSleepCouch = (Button) root.findViewById(R.id.couch_button);
		mSleepFloor = (Button) root.findViewById(R.id.floor_button);
		// Highlights exactly one sleep place. Any stored value other than BED or COUCH highlights
		// the floor button.
		if (sleepPlace == Constant.BED) {
			mSleepBed.setBackgroundResource(R.drawable.place_button_choosed);
			mSleepCouch.setBackgroundResource(R.drawable.place_button);
			mSleepFloor.setBackgroundResource(R.drawable.place_button);
		} else if (sleepPlace == Constant.COUCH) {
			mSleepBed.setBackgroundResource(R.drawable.place_button);
			mSleepCouch.setBackgroundResource(R.drawable.place_button_choosed);
			mSleepFloor.setBackgroundResource(R.drawable.place_button);
		} else {
			mSleepBed.setBackgroundResource(R.drawable.place_button);
			mSleepCouch.setBackgroundResource(R.drawable.place_button);
			mSleepFloor.setBackgroundResource(R.drawable.place_button_choosed);
		}
		// Chooses the shake limit from the sleep place. Unlike the highlight above, an unknown
		// value falls back to the bed limit here.
		switch (sleepPlace) {
		case Constant.BED:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_BED;
			break;
		case Constant.COUCH:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_COUCH;
			break;
		case Constant.FLOOR:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_FLOOR;
			break;
		default:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_BED;
			break;
		}

		mVolumeTerm0 = (Button) root.findViewById(R.id.volume_term_0);
		mVolumeTerm1 = (Button) root.findViewById(R.id.volume_term_1);
		mVolumeTerm2 = (Button) root.findViewById(R.id.volume_term_2);
		mVolumeTerm3 = (Button) root.findViewById(R.id.volume_term_3);
		mVolumeTerm4 = (Button) root.findViewById(R.id.volume_term_4);
		// All five term buttons are reset first and then the stored index alone is highlighted. A
		// stored value outside 0 to 4 leaves none highlighted.
		mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
		mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
		mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
		mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
		mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
		switch (volumeDownTerm) {
		case 0:
			mVolumeTerm0.setBackgroundResource(R.drawable.volume_term_choosed);
			break;
		case 1:
			mVolumeTerm1.setBackgroundResource(R.drawable.volume_term_choosed);
			break;
		case 2:
			mVolumeTerm2.setBackgroundResource(R.drawable.volume_term_choosed);
			break;
		case 3:
			mVolumeTerm3.setBackgroundResource(R.drawable.volume_term_choosed);
			break;
		case 4:
			mVolumeTerm4.setBackgroundResource(R.drawable.volume_term_choosed);
			break;
		}

		mSensitivityTestStartStopBt = (Button) root.findViewById(R.id.sensitivity_test_button);
		mSensitivityTestStartStopBt.setText(R.string.test_start);
		mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);

		mAlarm = (ImageView) root.findViewById(R.id.alarm);

		mSensitivityBar = (SeekBar) root.findViewById(R.id.sensitivity_bar);
		// Set before the seek bar listener is attached below, so this initial value does not pass
		// through the drag filter.
		mSensitivityBar.setProgress(sensitivity);
		mSensitivityBarUnclickable = (SeekBar) root.findViewById(R.id.sensitivity_bar_unclickable);
		mSensitivityBarUnclickable.setProgress(sensitivity);

		mTransparentWidgetBt = (Button) root.findViewById(R.id.transparent_widget);
		mTransparentHalfWidgetBt = (Button) root.findViewById(R.id.transparent_half_widget);
		mTransparentUnWidgetBt = (Button) root.findViewById(R.id.transparent_un_widget);
		if (transparent == Constant.TRANSPARENTWIDGET) {
			mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button_choosed);
			mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button);
			mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button);
		} else if (transparent == Constant.HALFTRANSPARENTWIDGET) {
			mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button);
			mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button_choosed);
			mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button);
		} else {
			mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button);
			mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button);
			mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button_choosed);
		}

		mRestoreBt = (Button) root.findViewById(R.id.restore_button);

		testLayout = (FrameLayout) root.findViewById(R.id.test_layout);
		testTimerFiveLayout = (LinearLayout) root.findViewById(R.id.test_five_layout);
		testTimerFourLayout = (LinearLayout) root.findViewById(R.id.test_four_layout);
		testTimerThreeLayout = (LinearLayout) root.findViewById(R.id.test_three_layout);
		testTimerTwoLayout = (LinearLayout) root.findViewById(R.id.test_two_layout);
		testTimerOneLayout = (LinearLayout) root.findViewById(R.id.test_one_layout);
		testVolumeLayout = (LinearLayout) root.findViewById(R.id.test_volume_layout);
		testMusicOffLayout = (LinearLayout) root.findViewById(R.id.test_music_off_layout);
		testMusicOffPlusLayout = (LinearLayout) root.findViewById(R.id.test_music_off_plus_layout);
		testAirplaneLayout = (LinearLayout) root.findViewById(R.id.test_airplane_layout);
		testThreegWifiLayout = (LinearLayout) root.findViewById(R.id.test_threeg_wifi_layout);
		testVolumeBar = (SeekBar) root.findViewById(R.id.test_volume_bar);
		testAirplaneTv = (TextView) root.findViewById(R.id.test_airplane_text);

		GuideIsThisAppWorkingBt = (Button) root.findViewById(R.id.is_this_app_working_guide_button);
		GuideIsThisAppWorkingTv = (GuideTextView) root.findViewById(R.id.is_this_app_working_guide);
		GuideMyMusicStillPlayingBt = (Button) root.findViewById(R.id.my_music_still_playing_guide_button);
		GuideMyMusicStillPlayingTv = (GuideTextView) root.findViewById(R.id.my_music_still_playing_guide);
		GuideHowAboutTheRadioBt = (Button) root.findViewById(R.id.how_about_the_radio_guide_button);
		GuideHowAboutTheRadioTv = (GuideTextView) root.findViewById(R.id.how_about_the_radio_guide);
		GuideISleepInOnTheBt = (Button) root.findViewById(R.id.i_sleep_in_on_the_guide_button);
		GuideISleepInOnTheTv = (GuideTextView) root.findViewById(R.id.i_sleep_in_on_the_guide);
		GuideTurnTheVolumeDownSlowlyMinBt = (Button) root.findViewById(R.id.turn_the_volume_down_slowly_min_guide_button);
		GuideTurnTheVolumeDownSlowlyMinTv = (GuideTextView) root.findViewById(R.id.turn_the_volume_down_slowly_min_guide);
		GuideDoesMySensorWorkWellBt = (Button) root.findViewById(R.id.does_my_sensor_work_well_guide_button);
		GuideDoesMySensorWorkWellTv = (GuideTextView) root.findViewById(R.id.does_my_sensor_work_well_guide);
		GuideSetSensorSensitivityBt = (Button) root.findViewById(R.id.set_sensor_sensitivity_guide_button);
		GuideSetSensorSensitivityTv = (GuideTextView) root.findViewById(R.id.set_sensor_sensitivity_guide);
		GuideMakeMyWidgetBt = (Button) root.findViewById(R.id.make_my_widget_guide_button);
		GuideMakeMyWidgetTv = (GuideTextView) root.findViewById(R.id.make_my_widget_guide);
		GuideRestoreMyFeaturesBt = (Button) root.findViewById(R.id.restore_my_features_guide_button);
		GuideRestoreMyFeaturesTv = (GuideTextView) root.findViewById(R.id.restore_my_features_guide);

		if (isIsThisAppWorking) {
			GuideIsThisAppWorkingTv.setVisibility(View.VISIBLE);
			GuideIsThisAppWorkingBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideIsThisAppWorkingTv.setVisibility(View.GONE);
			GuideIsThisAppWorkingBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isMyMusicStillPlaying) {
			GuideMyMusicStillPlayingTv.setVisibility(View.VISIBLE);
			GuideMyMusicStillPlayingBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideMyMusicStillPlayingTv.setVisibility(View.GONE);
			GuideMyMusicStillPlayingBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isHowAboutTheRadio) {
			GuideHowAboutTheRadioTv.setVisibility(View.VISIBLE);
			GuideHowAboutTheRadioBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideHowAboutTheRadioTv.setVisibility(View.GONE);
			GuideHowAboutTheRadioBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isISleepInOnThe) {
			GuideISleepInOnTheTv.setVisibility(View.VISIBLE);
			GuideISleepInOnTheBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideISleepInOnTheTv.setVisibility(View.GONE);
			GuideISleepInOnTheBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isTurnTheVolumeDownSlowlyMin) {
			GuideTurnTheVolumeDownSlowlyMinTv.setVisibility(View.VISIBLE);
			GuideTurnTheVolumeDownSlowlyMinBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideTurnTheVolumeDownSlowlyMinTv.setVisibility(View.GONE);
			GuideTurnTheVolumeDownSlowlyMinBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isDoesMySensorWorkWell) {
			GuideDoesMySensorWorkWellTv.setVisibility(View.VISIBLE);
			GuideDoesMySensorWorkWellBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideDoesMySensorWorkWellTv.setVisibility(View.GONE);
			GuideDoesMySensorWorkWellBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isSetSensorSensitivity) {
			GuideSetSensorSensitivityTv.setVisibility(View.VISIBLE);
			GuideSetSensorSensitivityBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideSetSensorSensitivityTv.setVisibility(View.GONE);
			GuideSetSensorSensitivityBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isMakeMyWidget) {
			GuideMakeMyWidgetTv.setVisibility(View.VISIBLE);
			GuideMakeMyWidgetBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideMakeMyWidgetTv.setVisibility(View.GONE);
			GuideMakeMyWidgetBt.setBackgroundResource(R.drawable.guide_open);
		}

		if (isRestoreMyFeatures) {
			GuideRestoreMyFeaturesTv.setVisibility(View.VISIBLE);
			GuideRestoreMyFeaturesBt.setBackgroundResource(R.drawable.guide_close);
		} else {
			GuideRestoreMyFeaturesTv.setVisibility(View.GONE);
			GuideRestoreMyFeaturesBt.setBackgroundResource(R.drawable.guide_open);
		}

		// Toggles the walk-through test. The thread is marked as a daemon, so it cannot keep the
		// process alive. The lock is applied after the thread field is set, so
		// setSettingButtonClickable leaves this button clickable as the stop control.
		mMusicOffTestBt.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (musicOffTestThread == null) {
					musicOffTestThread = null;
					musicOffTestThread = new MusicOffTestThread();
					musicOffTestThread.setDaemon(true);
					musicOffTestThread.start();
					mMusicOffTestBt.setText(R.string.test_stop);
					mMusicOffTestBt.setBackgroundResource(R.drawable.musicoff_test_button_re);
					setSettingButtonClickable(false);
					EasyTracker.getTracker().sendEvent("Setting", "Button Press", "App Test Start", null);
				} else {
					// Stopping only interrupts the thread. The thread's catch block then restores
					// the volume, turns airplane mode off and calls handle(MUSICOFF_TEST_END).
					// Because the field is already null, that late call still passes handle's
					// identity check.
					if (musicOffTestThread != null)
						musicOffTestThread.interrupt();
					musicOffTestThread = null;
					mMusicOffTestBt.setText(R.string.test_start);
					mMusicOffTestBt.setBackgroundResource(R.drawable.musicoff_test_button);
					setSettingButtonClickable(true);
				}
			}
		});

		// Flips the music-off-plus switch, saves it immediately, swaps the checkbox drawable and
		// refreshes the status text. While settings are not purchased, setSettingButtonClickable
		// replaces this listener with one that opens the purchase dialog.
		mMusicOffPlusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (musicOffPlus == false) {
					musicOffPlus = true;
					MOSharedPref.setMusicOffPlus(getActivity(), musicOffPlus);
					mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_checked);

					if (!musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music);
					else if (musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus);
					else if (!musicOffPlus && radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_radio);
					else
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus_radio);
				} else {
					musicOffPlus = false;
					MOSharedPref.setMusicOffPlus(getActivity(), musicOffPlus);
					mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_unchecked);

					if (!musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music);
					else if (musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus);
					else if (!musicOffPlus && radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_radio);
					else
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus_radio);
				}
			}
		});

		// Same toggle, save and text refresh as the plus switch, for the radio switch. It is also
		// replaced by the purchase prompt while settings are not purchased.
		mRadioOffBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radioOff == false) {
					radioOff = true;
					MOSharedPref.setRadioOff(getActivity(), radioOff);
					mRadioOffBt.setBackgroundResource(R.drawable.checkbox_checked);

					if (!musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music);
					else if (musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus);
					else if (!musicOffPlus && radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_radio);
					else
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus_radio);
				} else {
					radioOff = false;
					MOSharedPref.setRadioOff(getActivity(), radioOff);
					mRadioOffBt.setBackgroundResource(R.drawable.checkbox_unchecked);

					if (!musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music);
					else if (musicOffPlus && !radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus);
					else if (!musicOffPlus && radioOff)
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_radio);
					else
						mIsThisAppWorking.setText(R.string.is_this_app_working_music_plus_radio);
				}
			}
		});

		// Selecting a sleep place saves it, moves the highlight, and changes SHAKE_THRESHOLD at
		// once, so a sensitivity test already listening uses the new limit on its next sample.
		mSleepBed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sleepPlace = Constant.BED;
				MOSharedPref.setSleepPlace(getActivity(), sleepPlace);
				mSleepBed.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepCouch.setBackgroundResource(R.drawable.place_button);
				mSleepFloor.setBackgroundResource(R.drawable.place_button);
				SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_BED;
			}
		});

		mSleepCouch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sleepPlace = Constant.COUCH;
				MOSharedPref.setSleepPlace(getActivity(), sleepPlace);
				mSleepBed.setBackgroundResource(R.drawable.place_button);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepFloor.setBackgroundResource(R.drawable.place_button);
				SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_COUCH;
			}
		});

		mSleepFloor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sleepPlace = Constant.FLOOR;
				MOSharedPref.setSleepPlace(getActivity(), sleepPlace);
				mSleepBed.setBackgroundResource(R.drawable.place_button);
				mSleepCouch.setBackgroundResource(R.drawable.place_button);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_choosed);
				SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_FLOOR;
			}
		});

		// Each of the five term listeners saves its own index, 0 to 4, and redraws all five
		// buttons so that exactly one is highlighted.
		mVolumeTerm0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term_choosed);
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
				volumeDownTerm = 0;
				MOSharedPref.setVolumeDownTerm(getActivity(), volumeDownTerm);
			}
		});

		mVolumeTerm1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term_choosed);
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
				volumeDownTerm = 1;
				MOSharedPref.setVolumeDownTerm(getActivity(), volumeDownTerm);
			}
		});

		mVolumeTerm2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term_choosed);
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
				volumeDownTerm = 2;
				MOSharedPref.setVolumeDownTerm(getActivity(), volumeDownTerm);
			}
		});

		mVolumeTerm3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term_choosed);
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
				volumeDownTerm = 3;
				MOSharedPref.setVolumeDownTerm(getActivity(), volumeDownTerm);
			}
		});

		mVolumeTerm4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term_choosed);
				volumeDownTerm = 4;
				MOSharedPref.setVolumeDownTerm(getActivity(), volumeDownTerm);
			}
		});

		// Toggles the sensor test. On start it saves the music volume, forces it to exactly 5 by
		// first stepping down to 0 and then stepping up, registers the accelerometer listener at
		// game rate, and starts a three-minute timer thread. The beep therefore plays at a known
		// level during the test.
		mSensitivityTestStartStopBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sensitivityTestThread == null) {
					// save volume prev test
					sensitivityTestLastVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);

					// set volume to 0
					while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
						mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					// set volume to 5
					while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) < 5) {
						mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					// Without an accelerometer the timer still runs and the buttons still lock,
					// but no shake is ever reported.
					if (accelerormeterSensor != null) {
						sensorManager.registerListener(mSL, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
					}
					sensitivityTestThread = new SensitivityTestThread();
					sensitivityTestThread.setDaemon(true);
					sensitivityTestThread.start();
					mSensitivityTestStartStopBt.setText(R.string.test_stop);
					mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button_re);
					setSettingButtonClickable(false);
					EasyTracker.getTracker().sendEvent("Setting", "Button Press", "Sensitivity Test Start", null);
				} else {
					// The volume is not restored here. Interrupting the thread makes it call
					// handle(SENSITIVITY_TEST_END), which restores it.
					if (sensorManager != null)
						sensorManager.unregisterListener(mSL);
					// Interrupting makes the thread's catch block call
					// handle(SENSITIVITY_TEST_END). Since this field is set to null first, that
					// call passes handle's identity check and restores the volume.
					sensitivityTestThread.interrupt();
					sensitivityTestThread = null;
					mSensitivityTestStartStopBt.setText(R.string.test_start);
					mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);
					mAlarm.setBackgroundResource(R.drawable.alarm);
					setSettingButtonClickable(true);
				}
			}
		});

		// Accepts a drag only when it begins at the thumb. At touch-down the start value is
		// recorded. If the first change of that touch lands within 2 of it, the whole touch is
		// accepted. Otherwise every change in that touch is undone. For example, starting at 50
		// and first moving to 52 is accepted, while a tap that jumps straight to 80 snaps back to
		// 50.
		mSensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startSensitivity = seekBar.getProgress();
				isProgressChanging = false;
				isProgressChangingStarted = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the first change after touch-down decides the outcome.
				// isProgressChangingStarted then stays true until the next onStartTrackingTouch.
				if (isProgressChangingStarted == false) {
					if (Math.abs(progress - startSensitivity) <= 2)
						isProgressChanging = true;
				}
				isProgressChangingStarted = true;
				if (isProgressChanging) {
					sensitivity = progress;
					// An accepted value is stored on each step of the drag, not only at release,
					// and is copied to the locked bar so the two stay equal.
					MOSharedPref.setSensitivity(getActivity(), progress);
					mSensitivityBarUnclickable.setProgress(progress);
				} else {
					// A rejected jump is undone by writing the stored sensitivity back to both
					// bars.
					mSensitivityBar.setProgress(sensitivity);
					mSensitivityBarUnclickable.setProgress(sensitivity);
				}
			}
		});

		// Each transparency button saves its constant, moves the highlight, and broadcasts the
		// widget update action so that any receiver of that action can read the new value.
		mTransparentWidgetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transparent = Constant.TRANSPARENTWIDGET;
				MOSharedPref.setTransparent(getActivity(), transparent);
				mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button_choosed);
				mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button);
				mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button);

				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		mTransparentHalfWidgetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transparent = Constant.HALFTRANSPARENTWIDGET;
				MOSharedPref.setTransparent(getActivity(), transparent);
				mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button);
				mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button_choosed);
				mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button);

				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});
		mTransparentUnWidgetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transparent = Constant.UNTRANSPARENTWIDGET;
				MOSharedPref.setTransparent(getActivity(), transparent);
				mTransparentWidgetBt.setBackgroundResource(R.drawable.transparent_widget_button);
				mTransparentHalfWidgetBt.setBackgroundResource(R.drawable.transparent_half_widget_button);
				mTransparentUnWidgetBt.setBackgroundResource(R.drawable.transparent_un_widget_button_choosed);

				Intent intent_updateWidget = new Intent("asia.utopia.musicoff.widget.update");
				mActivity.sendBroadcast(intent_updateWidget);
			}
		});

		// Delegates the restore to the host activity through the callback checked in onAttach,
		// then logs the press.
		mRestoreBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onRestoreMyFeatures();
				EasyTracker.getTracker().sendEvent("Setting", "Button Press", "Restore", null);
				
			}
		});

		// The nine guide listeners share one pattern. Each flips its flag, shows or hides its help
		// text with the matching open or close icon, logs only the opening, and saves the flag
		// after either change.
		GuideIsThisAppWorkingBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isIsThisAppWorking = !isIsThisAppWorking;
				if (isIsThisAppWorking) {
					GuideIsThisAppWorkingTv.setVisibility(View.VISIBLE);
					GuideIsThisAppWorkingBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Is this app working", null);
				}
				else {
					GuideIsThisAppWorkingTv.setVisibility(View.GONE);
					GuideIsThisAppWorkingBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsIsThisAppWorking(getActivity(), isIsThisAppWorking);
			}
		});

		GuideMyMusicStillPlayingBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isMyMusicStillPlaying = !isMyMusicStillPlaying;
				if (isMyMusicStillPlaying) {
					GuideMyMusicStillPlayingTv.setVisibility(View.VISIBLE);
					GuideMyMusicStillPlayingBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "My music still playing", null);
				}
				else {
					GuideMyMusicStillPlayingTv.setVisibility(View.GONE);
					GuideMyMusicStillPlayingBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsMyMusicStillPlaying(getActivity(), isMyMusicStillPlaying);
			}
		});

		GuideHowAboutTheRadioBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isHowAboutTheRadio = !isHowAboutTheRadio;
				if (isHowAboutTheRadio) {
					GuideHowAboutTheRadioTv.setVisibility(View.VISIBLE);
					GuideHowAboutTheRadioBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "How about the radio", null);
				}
				else {
					GuideHowAboutTheRadioTv.setVisibility(View.GONE);
					GuideHowAboutTheRadioBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsHowAboutTheRadio(getActivity(), isHowAboutTheRadio);
			}
		});

		GuideISleepInOnTheBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isISleepInOnThe = !isISleepInOnThe;
				if (isISleepInOnThe) {
					GuideISleepInOnTheTv.setVisibility(View.VISIBLE);
					GuideISleepInOnTheBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "I sleep on the", null);
				}
				else {
					GuideISleepInOnTheTv.setVisibility(View.GONE);
					GuideISleepInOnTheBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsISleepInOnThe(getActivity(), isISleepInOnThe);
			}
		});

		GuideTurnTheVolumeDownSlowlyMinBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isTurnTheVolumeDownSlowlyMin = !isTurnTheVolumeDownSlowlyMin;
				if (isTurnTheVolumeDownSlowlyMin) {
					GuideTurnTheVolumeDownSlowlyMinTv.setVisibility(View.VISIBLE);
					GuideTurnTheVolumeDownSlowlyMinBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Turn the Volume down slowly", null);
				}
				else {
					GuideTurnTheVolumeDownSlowlyMinTv.setVisibility(View.GONE);
					GuideTurnTheVolumeDownSlowlyMinBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsTurnTheVolumeDownSlowlyMin(getActivity(), isTurnTheVolumeDownSlowlyMin);
			}
		});

		GuideDoesMySensorWorkWellBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDoesMySensorWorkWell = !isDoesMySensorWorkWell;
				if (isDoesMySensorWorkWell) {
					GuideDoesMySensorWorkWellTv.setVisibility(View.VISIBLE);
					GuideDoesMySensorWorkWellBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Does my Sensor work well", null);
				}
				else {
					GuideDoesMySensorWorkWellTv.setVisibility(View.GONE);
					GuideDoesMySensorWorkWellBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsDoesMySensorWorkWell(getActivity(), isDoesMySensorWorkWell);
			}
		});

		GuideSetSensorSensitivityBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSetSensorSensitivity = !isSetSensorSensitivity;
				if (isSetSensorSensitivity) {
					GuideSetSensorSensitivityTv.setVisibility(View.VISIBLE);
					GuideSetSensorSensitivityBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Set Sensor Sensitivity", null);
				}
				else {
					GuideSetSensorSensitivityTv.setVisibility(View.GONE);
					GuideSetSensorSensitivityBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsSetSensorSensitivity(getActivity(), isSetSensorSensitivity);
			}
		});

		GuideMakeMyWidgetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isMakeMyWidget = !isMakeMyWidget;
				if (isMakeMyWidget) {
					GuideMakeMyWidgetTv.setVisibility(View.VISIBLE);
					GuideMakeMyWidgetBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Make my Widget", null);
				}
				else {
					GuideMakeMyWidgetTv.setVisibility(View.GONE);
					GuideMakeMyWidgetBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsMakeMyWidget(getActivity(), isMakeMyWidget);
			}
		});

		GuideRestoreMyFeaturesBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isRestoreMyFeatures = !isRestoreMyFeatures;
				if (isRestoreMyFeatures) {
					GuideRestoreMyFeaturesTv.setVisibility(View.VISIBLE);
					GuideRestoreMyFeaturesBt.setBackgroundResource(R.drawable.guide_close);
					EasyTracker.getTracker().sendEvent("Guide", "Button Press", "Restore My Features", null);
				}
				else {
					GuideRestoreMyFeaturesTv.setVisibility(View.GONE);
					GuideRestoreMyFeaturesBt.setBackgroundResource(R.drawable.guide_open);
				}
				MOSharedPref.setIsRestoreMyFeatures(getActivity(), isRestoreMyFeatures);
			}
		});

		return root;
	}	
	
	/**
	 * Shows a full-screen translucent dialog offering the purchase. The ad and purchase buttons
	 * both send the same analytics event. The cancel button and the background button both close
	 * the dialog.
	 */
	void showPurchaseSettingDialog() {
		purchaseSettingDialog = null;
		// The translucent, title-less theme lets the background button cover the screen behind the
		// dialog content, so a tap outside the content cancels it.
		purchaseSettingDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		purchaseSettingDialog.setContentView(R.layout.dialog_purchase_setting);

		Button purchaseSettingAD = (Button) purchaseSettingDialog.findViewById(R.id.dialog_setting_ad);
		Button purchaseSettingPurchase = (Button) purchaseSettingDialog.findViewById(R.id.dialog_setting_purchase);
		Button purchaseSettingCancel = (Button) purchaseSettingDialog.findViewById(R.id.dialog_setting_cancel);
		Button purchaseSettingBacground = (Button) purchaseSettingDialog.findViewById(R.id.dialog_setting_background);

		purchaseSettingAD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent("Purchase", "Button Press", "Purchase Setting", null);
			}
		});
		purchaseSettingPurchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent("Purchase", "Button Press", "Purchase Setting", null);
			}
		});

		purchaseSettingCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseSettingDialog.cancel();
			}
		});

		purchaseSettingBacground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseSettingDialog.cancel();
			}
		});

		purchaseSettingDialog.show();
	}

	/**
	 * Locks or unlocks the settings controls and repaints them. Locked controls use the white
	 * drawables, while the chosen place and term keep their chosen style. Locking is applied
	 * during a test and while isStarted is true. Afterwards, in either mode, the purchase block
	 * makes the paid controls clickable again and points them at the purchase dialog when neither
	 * unlock flag is set.
	 */
	public void setSettingButtonClickable(boolean clickable) {
		if (clickable) {
			mMusicOffTestBt.setClickable(true);
			mMusicOffPlusBt.setClickable(true);
			mRadioOffBt.setClickable(true);
			mSleepBed.setClickable(true);
			mSleepCouch.setClickable(true);
			mSleepFloor.setClickable(true);
			mVolumeTerm0.setClickable(true);
			mVolumeTerm1.setClickable(true);
			mVolumeTerm2.setClickable(true);
			mVolumeTerm3.setClickable(true);
			mVolumeTerm4.setClickable(true);
			mSensitivityTestStartStopBt.setClickable(true);

			// Unlocking always paints the test button in its idle style. Callers unlock only after
			// a test has ended or has been stopped.
			mMusicOffTestBt.setBackgroundResource(R.drawable.musicoff_test_button);

			if (!musicOffPlus)
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_unchecked);
			else
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_checked);

			if (!radioOff)
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_unchecked);
			else
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_checked);

			if (sleepPlace == Constant.BED) {
				mSleepBed.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepCouch.setBackgroundResource(R.drawable.place_button);
				mSleepFloor.setBackgroundResource(R.drawable.place_button);
			} else if (sleepPlace == Constant.COUCH) {
				mSleepBed.setBackgroundResource(R.drawable.place_button);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepFloor.setBackgroundResource(R.drawable.place_button);
			} else {
				mSleepBed.setBackgroundResource(R.drawable.place_button);
				mSleepCouch.setBackgroundResource(R.drawable.place_button);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_choosed);
			}
			mVolumeTerm0.setBackgroundResource(R.drawable.volume_term);
			mVolumeTerm1.setBackgroundResource(R.drawable.volume_term);
			mVolumeTerm2.setBackgroundResource(R.drawable.volume_term);
			mVolumeTerm3.setBackgroundResource(R.drawable.volume_term);
			mVolumeTerm4.setBackgroundResource(R.drawable.volume_term);
			switch (volumeDownTerm) {
			case 0:
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 1:
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 2:
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 3:
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 4:
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			}
			mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);
			mAlarm.setBackgroundResource(R.drawable.alarm);

			// The draggable bar is shown only while unlocked. The locked state shows the
			// non-draggable twin, which holds the same value.
			mSensitivityBar.setVisibility(View.VISIBLE);
			mSensitivityBarUnclickable.setVisibility(View.GONE);
		} else {
			// A running walk-through keeps its button clickable and its stop style, so the user
			// can still end it.
			if (musicOffTestThread == null)
				mMusicOffTestBt.setClickable(false);

			mMusicOffPlusBt.setClickable(false);
			mRadioOffBt.setClickable(false);
			mSleepBed.setClickable(false);
			mSleepCouch.setClickable(false);
			mSleepFloor.setClickable(false);
			mVolumeTerm0.setClickable(false);
			mVolumeTerm1.setClickable(false);
			mVolumeTerm2.setClickable(false);
			mVolumeTerm3.setClickable(false);
			mVolumeTerm4.setClickable(false);
			// A running sensitivity test likewise keeps its stop button live, and the alarm icon
			// keeps showing shakes.
			if (sensitivityTestThread == null)
				mSensitivityTestStartStopBt.setClickable(false);

			if (musicOffTestThread == null)
				mMusicOffTestBt.setBackgroundResource(R.drawable.musicoff_test_button_unfocussed_white);
			if (!musicOffPlus)
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_unchecked_white);
			else
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_checked_white);

			if (!radioOff)
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_unchecked_white);
			else
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_checked_white);

			if (sleepPlace == Constant.BED) {
				mSleepBed.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_unchoosed_white);
			} else if (sleepPlace == Constant.COUCH) {
				mSleepBed.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_unchoosed_white);
			} else {
				mSleepBed.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_choosed);
			}
			mVolumeTerm0.setBackgroundResource(R.drawable.volume_term_unchoosed_white);
			mVolumeTerm1.setBackgroundResource(R.drawable.volume_term_unchoosed_white);
			mVolumeTerm2.setBackgroundResource(R.drawable.volume_term_unchoosed_white);
			mVolumeTerm3.setBackgroundResource(R.drawable.volume_term_unchoosed_white);
			mVolumeTerm4.setBackgroundResource(R.drawable.volume_term_unchoosed_white);
			switch (volumeDownTerm) {
			case 0:
				mVolumeTerm0.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 1:
				mVolumeTerm1.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 2:
				mVolumeTerm2.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 3:
				mVolumeTerm3.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			case 4:
				mVolumeTerm4.setBackgroundResource(R.drawable.volume_term_choosed);
				break;
			}

			if (sensitivityTestThread == null) {
				mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button_unchoosed_white);
				mAlarm.setBackgroundResource(R.drawable.alarm_white);
			}

			mSensitivityBar.setVisibility(View.GONE);
			mSensitivityBarUnclickable.setVisibility(View.VISIBLE);
		}
		// Applied after either branch above. When neither the paid nor the free unlock flag is
		// set, the two switches and three place buttons stay clickable even while locked. Their
		// listeners are then replaced for the rest of this view's life, so any tap on them opens
		// the purchase dialog instead of changing the setting.
		if (MOSharedPref.getIsSettingUnlocked(getActivity()) == false && MOSharedPref.getIsFreeSettingUnlocked(getActivity()) == false) {
			mMusicOffPlusBt.setClickable(true);
			mRadioOffBt.setClickable(true);
			mSleepBed.setClickable(true);
			mSleepCouch.setClickable(true);
			mSleepFloor.setClickable(true);
			
			// These controls are always painted in the white style here, whether the rest of the
			// page is locked or not.
			if (!musicOffPlus)
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_unchecked_white);
			else
				mMusicOffPlusBt.setBackgroundResource(R.drawable.checkbox_checked_white);

			if (!radioOff)
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_unchecked_white);
			else
				mRadioOffBt.setBackgroundResource(R.drawable.checkbox_checked_white);

			if (sleepPlace == Constant.BED) {
				mSleepBed.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_unchoosed_white);
			} else if (sleepPlace == Constant.COUCH) {
				mSleepBed.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_choosed);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_unchoosed_white);
			} else {
				mSleepBed.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepCouch.setBackgroundResource(R.drawable.place_button_unchoosed_white);
				mSleepFloor.setBackgroundResource(R.drawable.place_button_choosed);
			}
			
			mMusicOffPlusBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchaseSettingDialog();
				}
			});
			mRadioOffBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchaseSettingDialog();
				}
			});
			mSleepBed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchaseSettingDialog();
				}
			});
			mSleepCouch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchaseSettingDialog();
				}
			});
			mSleepFloor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchaseSettingDialog();
				}
			});
		}		

	}

	/**
	 * Runs the numbered UI step on the main thread, because both test threads call it from their
	 * worker threads. SENSITIVITY_TEST_END and MUSICOFF_TEST_END end the tests. The other codes
	 * show or hide single test panels.
	 */
	private void handle(final int msg) {
		// Captured on the calling worker thread. Inside the Runnable, currentThread would be the
		// UI thread, and the identity checks below need to know which test thread sent the
		// message.
		final Thread caller = Thread.currentThread();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A stopped test's late end leaves a test started since then alone.
				if (msg == Constant.SENSITIVITY_TEST_END && (sensitivityTestThread == null || sensitivityTestThread == caller)) {
					// stop test
					if (sensorManager != null)
						sensorManager.unregisterListener(mSL);
					mSensitivityTestStartStopBt.setText(R.string.test_start);
					mAlarm.setBackgroundResource(R.drawable.alarm);
					sensitivityTestThread = null;
					// The test's own end unlocks here; the other ends have done so already.
					if (!isStarted)
						setSettingButtonClickable(true);
					// restore volume to sensitivityTestLastVolume
					while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
						mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) < sensitivityTestLastVolume) {
						mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
				} else if (msg == Constant.MUSICOFF_TEST_END && (musicOffTestThread == null || musicOffTestThread == caller)) {
					// stop test and hide all test layouts
					testLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testLayout.setVisibility(View.GONE);
					testTimerFiveLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerFiveLayout.setVisibility(View.GONE);
					testTimerFourLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerFourLayout.setVisibility(View.GONE);
					testTimerThreeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerThreeLayout.setVisibility(View.GONE);
					testTimerTwoLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerTwoLayout.setVisibility(View.GONE);
					testTimerOneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerOneLayout.setVisibility(View.GONE);
					testVolumeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testVolumeLayout.setVisibility(View.GONE);
					testMusicOffLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testMusicOffLayout.setVisibility(View.GONE);
					testMusicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testMusicOffPlusLayout.setVisibility(View.GONE);
					testAirplaneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testAirplaneLayout.setVisibility(View.GONE);
					testThreegWifiLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testThreegWifiLayout.setVisibility(View.GONE);
					
					// The button text is always reset. Its idle background and the unlock are
					// applied only when no service is running, because a running service keeps the
					// page locked.
					mMusicOffTestBt.setText(R.string.test_start);
					if (!isStarted) {
						mMusicOffTestBt.setBackgroundResource(R.drawable.musicoff_test_button);
						setSettingButtonClickable(true);	
					}
					
					// Clearing the field lets the start button create a fresh thread. On the
					// normal path the interrupt reaches the caller itself, which returns right
					// after this call.
					if (musicOffTestThread != null)
						musicOffTestThread.interrupt();
					musicOffTestThread = null;
				} else if (msg == Constant.TESTLAYOUTSHOW) {
					// show test layout
					testLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTMUSICOFFSHOW) {
					// show test LLmusicoff
					testMusicOffLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testMusicOffLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTMUSICOFFUNSHOW) {
					// hide test LLmusicoff
					testMusicOffLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testMusicOffLayout.setVisibility(View.GONE);
				} else if (msg == Constant.TESTMUSICOFFPLUSSHOW) {
					// show test LLmusicoffplus
					testMusicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testMusicOffPlusLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTMUSICOFFPLUSUNSHOW) {
					// hide test LLmusicoffplus
					testMusicOffPlusLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testMusicOffPlusLayout.setVisibility(View.GONE);
				} else if (msg == Constant.TESTAIRPLANESHOW) {
					// show test airplane layout
					testAirplaneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_in));
					testAirplaneLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTAIRPLANEUNSHOW) {
					// hide test airplane layout
					testAirplaneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_out));
					testAirplaneLayout.setVisibility(View.GONE);
				} else if (msg == Constant.TESTTIMERFIVE) {
					// show test LLtimerfive
					testTimerFiveLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testTimerFiveLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTTIMERFOUR) {
					// hide test LLtimerfive and show test LLtimerfour
					testTimerFiveLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerFiveLayout.setVisibility(View.GONE);
					testTimerFourLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testTimerFourLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTTIMERTHREE) {
					// hide test LLtimerfour and show test LLtimerthree
					testTimerFourLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerFourLayout.setVisibility(View.GONE);
					testTimerThreeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testTimerThreeLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTTIMERTWO) {
					// hide test LLtimerthree and show test LLtimertwo
					testTimerThreeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerThreeLayout.setVisibility(View.GONE);
					testTimerTwoLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testTimerTwoLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTTIMERONE) {
					// hide test LLtimertwo and show test LLtimerone
					testTimerTwoLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerTwoLayout.setVisibility(View.GONE);
					testTimerOneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.pop_up));
					testTimerOneLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTVOLUMESET) {
					// show test volume layout
					testVolumeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.yes_anim));
					testVolumeLayout.setVisibility(View.VISIBLE);
					// Mirrors the real stream volume on the test bar. The thread posts this before
					// every one-step volume change, so the bar follows each step.
					testVolumeBar.setProgress(mAM.getStreamVolume(AudioManager.STREAM_MUSIC));
				} else if (msg == Constant.TESTAIRPLANE) {
					// show airplane layout with the remaining time
					testAirplaneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.yes_anim));
					testAirplaneLayout.setVisibility(View.VISIBLE);

					// The remaining time is clamped to 0 to 300000 ms, that is, zero to five
					// minutes. The loop in the thread keeps posting for up to 500 ms past zero,
					// and the clamp keeps those late posts from showing negative digits.
					long timeLeft = testAirplaneOffTime - System.currentTimeMillis();
					if (timeLeft > 300000)
						timeLeft = 300000;
					if (timeLeft < 0)
						timeLeft = 0;

					String contentText = "";
					// Builds m:ss from milliseconds. For 125400 ms, minutes are 125400 / 60000 =
					// 2. The remainder 5400 gives 5400 / 10000 = 0 tens of seconds, and 125400 %
					// 10000 = 5400 gives 5400 / 1000 = 5 seconds, so the text reads "2:05". A full
					// 300000 ms reads "5:00".
					testAirplaneTime3 = (int) ((timeLeft / 60000) % 60) % 10;
					contentText += testAirplaneTime3 + ":";
					testAirplaneTime4 = (int) ((timeLeft % 60000) - (timeLeft % 60000 % 10)) / (10000);
					contentText += testAirplaneTime4;
					testAirplaneTime5 = (int) ((timeLeft % 10000) / 1000);
					contentText += testAirplaneTime5;

					testAirplaneTv.setText(contentText);
				} else if (msg == Constant.TESTVOLUMESHOW) {
					// hide test LLtimerone and show test volume layout
					testTimerOneLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.no_anim));
					testTimerOneLayout.setVisibility(View.GONE);
					testVolumeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_in));
					testVolumeLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTVOLUMEUNSHOW) {
					// hide test volume layout
					testVolumeLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_out));
					testVolumeLayout.setVisibility(View.GONE);
				} else if (msg == Constant.TESTTHREEGANDWIFISHOW) {
					// show test threeg wifi layout
					testThreegWifiLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_in));
					testThreegWifiLayout.setVisibility(View.VISIBLE);
				} else if (msg == Constant.TESTTHREEGANDWIFIUNSHOW) {
					// hide test threeg wifi layout
					testThreegWifiLayout.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_out));
					testThreegWifiLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Tells the user the sensor test stopped. Called when pausing or a service start ends the
	 * test.
	 */
	void showSensitivityTestToast() {
		Toast toast = new Toast(mActivity.getApplicationContext());
		View vToast = mActivity.getLayoutInflater().inflate(R.layout.sensitivity_test_end_toast, null);
		toast.setView(vToast);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, TOAST_OFFSET_Y_PiXEL);
		toast.show();
	}

	/**
	 * Same toast for the walk-through test, using its own layout at the same offset.
	 */
	void showMusicOffTestToast() {
		Toast toast = new Toast(mActivity.getApplicationContext());
		View vToast = mActivity.getLayoutInflater().inflate(R.layout.music_off_test_end_toast, null);
		toast.setView(vToast);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, TOAST_OFFSET_Y_PiXEL);
		toast.show();
	}
	
	/**
	 * Receives the service state broadcasts registered in onResume. The int extra serviceState
	 * picks the action. BUTTONUNCLICK stops any running test with a toast, sets isStarted and
	 * locks the page. VOLUMEBACKEND and BUTTONCLICK clear isStarted and unlock. SETTINGVIEWONPAUSE
	 * stops the tests and unlocks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			int serviceState = b.getInt("serviceState");

			switch (serviceState) {
			case Constant.VOLUMEBACKEND:
				isStarted = false;
				setSettingButtonClickable(true);
				break;
			case Constant.BUTTONCLICK:
				isStarted = false;
				setSettingButtonClickable(true);
				break;
			case Constant.BUTTONUNCLICK:
				// The field is cleared before handle(MUSICOFF_TEST_END) runs on the UI thread.
				// That call then passes its identity check, but because isStarted is set below
				// first, it leaves the page locked.
				if (musicOffTestThread != null) {
					musicOffTestThread.interrupt();
					musicOffTestThread = null;
					showMusicOffTestToast();
				}
				if (sensitivityTestThread != null) {
					sensitivityTestThread.interrupt();
					sensitivityTestThread = null;
					mSensitivityTestStartStopBt.setText(R.string.test_start);
					mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);
					mAlarm.setBackgroundResource(R.drawable.alarm);
					showSensitivityTestToast();
				}
				// Set after the tests are stopped and before locking. Any end calls already posted
				// by the stopped threads then see isStarted true and do not unlock.
				isStarted = true;
				setSettingButtonClickable(false);
				break;
			case Constant.SETTINGVIEWONPAUSE:
				// Unlocks only when a test was actually stopped. If no test was running, this
				// message leaves the lock state unchanged.
				if (musicOffTestThread != null) {
					musicOffTestThread.interrupt();
					musicOffTestThread = null;
					showMusicOffTestToast();
					setSettingButtonClickable(true);
				}
				if (sensitivityTestThread != null) {
					sensitivityTestThread.interrupt();
					sensitivityTestThread = null;
					mSensitivityTestStartStopBt.setText(R.string.test_start);
					mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);
					mAlarm.setBackgroundResource(R.drawable.alarm);
					showSensitivityTestToast();
					setSettingButtonClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shake detector used only during the sensitivity test. It reads one accelerometer sample at
	 * most every 50 ms, computes a speed from the change in the sum of the three axes, and beeps
	 * and highlights the alarm when that speed passes the place limit minus sensitivity / 4.
	 */
	SensorEventListener mSL = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long currentTime = System.currentTimeMillis();
				long gabOfTime = (currentTime - lastTime);

				// Runs on every event, including skipped ones, so the highlight clears about 450
				// ms after the last shake even though readings are thinned.
				if (currentTime - lastAlarmTime > 450) {
					mAlarm.setBackgroundResource(R.drawable.alarm);
				}

				// Thins the stream to at most one reading per 50 ms. Because lastTime is not
				// updated for skipped events, gabOfTime is always above 50 in the formula below,
				// and the divisor is never zero.
				if (gabOfTime > 50) {
					lastTime = currentTime;

					x = event.values[SensorManager.DATA_X];
					y = event.values[SensorManager.DATA_Y];
					z = event.values[SensorManager.DATA_Z];

					// Scales the change in the summed axes per millisecond by 10000. For example,
					// a sum change of 3 over 60 ms gives 3 / 60 × 10000 = 500.
					speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;

					// sensitivity / 4 is integer division, so values 40 to 43 all lower the
					// threshold by 10.
					if (speed > SHAKE_THRESHOLD - (sensitivity / 4)) {
						mAlarm.setBackgroundResource(R.drawable.alarm_choosed);

						lastAlarmTime = currentTime;
						// Calling start again while the beep is still playing does not replay it
						// from the beginning. Rapid shakes therefore do not stack sounds.
						mMP.start();
					}

					lastX = x;
					lastY = y;
					lastZ = z;
				}
			}
		}
	};

	/**
	 * Registers the receiver and rebuilds isStarted from scratch. The receiver is not registered
	 * while paused, so any broadcasts sent during the pause were missed. The scan stops at the
	 * first of six service class names found running and locks the page. Otherwise the page is
	 * unlocked.
	 */
	public void onResume() {
		super.onResume();
		// listen for service state broadcasts and check whether any service is already running
		mActivity.registerReceiver(receiver, new IntentFilter("asia.utopia.musicoff.receiver"));
		isStarted = false;
		// Integer.MAX_VALUE asks for every running service, so none of the six can be missed
		// because of a list limit.
		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			} else if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			} else if ("asia.utopia.musicoff.service.MusicOffService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			} else if ("asia.utopia.musicoff.service.MusicOffPlusService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			} else if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			} else if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName())) {
				isStarted = true;
				break;
			}
		}
		if (isStarted) {
			setSettingButtonClickable(false);
		} else {
			setSettingButtonClickable(true);
		}
	}

	/**
	 * Undoes onResume and stops both tests, so no thread or sensor listener keeps working while
	 * the page is hidden. Interrupted threads still post their end steps, which restore the
	 * volume.
	 */
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// caught and only logged, so the rest of the pause cleanup still runs.
		try {
			mActivity.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			MODebug.error("SettingFragment : receiver not registered");
		}

		if (sensorManager != null)
			sensorManager.unregisterListener(mSL);

		if (musicOffTestThread != null) {
			musicOffTestThread.interrupt();
			musicOffTestThread = null;
			showMusicOffTestToast();
		}
		if (sensitivityTestThread != null) {
			sensitivityTestThread.interrupt();
			sensitivityTestThread = null;
			mSensitivityTestStartStopBt.setText(R.string.test_start);
			mSensitivityTestStartStopBt.setBackgroundResource(R.drawable.sensitivity_test_button);
			mAlarm.setBackgroundResource(R.drawable.alarm);
			showSensitivityTestToast();
		}
	}
	
	/**
	 * Points the analytics tracker at the current activity before logging the screen view, so the
	 * view is reported for this activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Setting");
	}

	/** The beep's player belongs to this view; the next view creates its own. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next onCreateView creates a new player, so releasing this one here does not leave
		// the next view without a player.
		mMP.release();
	}


	/**
	 * Walks through the app's shutdown sequence step by step. Each step posts a code to handle()
	 * and sleeps between codes so the user can see it. Settings buttons stay locked while this
	 * runs, so musicOffPlus and radioOff keep the values shown when the test started. An interrupt
	 * at any point jumps to handle(MUSICOFF_TEST_END), which resets the UI.
	 */
	@SuppressLint("NewApi")
	class MusicOffTestThread extends Thread {
		/**
		 * Has no state of its own. It reads the fragment's fields, including musicOffPlus and
		 * radioOff at the moment it reaches those steps.
		 */
		public MusicOffTestThread() {
		}

		@Override
		public void run() {
			try {
				// the volume that an interrupt brings back, until the test saves it below
				testLastVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The pauses between steps set the visible pace: 0.9 s before the countdown, then
				// one second for each of five, four, three, two and one.
				handle(Constant.TESTLAYOUTSHOW);
				Thread.sleep(900);
				handle(Constant.TESTTIMERFIVE);
				Thread.sleep(1000);
				handle(Constant.TESTTIMERFOUR);
				Thread.sleep(1000);
				handle(Constant.TESTTIMERTHREE);
				Thread.sleep(1000);
				handle(Constant.TESTTIMERTWO);
				Thread.sleep(1000);
				handle(Constant.TESTTIMERONE);
				Thread.sleep(1000);
				handle(Constant.TESTVOLUMESHOW);
				// TESTVOLUMESHOW swaps the last countdown panel for the volume panel, and
				// TESTVOLUMESET then fills its bar with the current volume.
				handle(Constant.TESTVOLUMESET);
				Thread.sleep(1000);
				// save volume prev test
				testLastVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				// set volume to 0
				while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
					Thread.sleep(500);
					handle(Constant.TESTVOLUMESET);
					mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				handle(Constant.TESTVOLUMEUNSHOW);
				Thread.sleep(1000);
				handle(Constant.TESTMUSICOFFSHOW);
				Thread.sleep(1000);
				// Requests permanent audio focus on the music stream. On the platform, this tells
				// players that hold focus that they have lost it. The listener ignores any later
				// change of focus.
				mAM.requestAudioFocus(new OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
					}
				}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				handle(Constant.TESTMUSICOFFUNSHOW);
				// With the plus option on, the test also sends a media stop key, as a down event
				// followed by an up event. Each is sent as an ordered media button broadcast.
				if (musicOffPlus) {
					handle(Constant.TESTMUSICOFFPLUSSHOW);
					Thread.sleep(1000);
					long eventtime = SystemClock.uptimeMillis();
					Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
					KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_STOP, 0);
					downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
					mActivity.sendOrderedBroadcast(downIntent, null);
					Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
					KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_MEDIA_STOP, 0);
					upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
					mActivity.sendOrderedBroadcast(upIntent, null);
					handle(Constant.TESTMUSICOFFPLUSUNSHOW);
				}

				if (radioOff) {
					handle(Constant.TESTAIRPLANESHOW);
					Thread.sleep(1000);

					// The run's own switch; where it is refused, the test goes on without it.
					RadioService.setAirplaneMode(mActivity, true);
					testAirplaneOffTime = System.currentTimeMillis() + 300500;
					// The countdown text is refreshed every 200 ms. An interrupt here skips the
					// switch-off below; the interrupt path turns airplane mode off itself for that
					// reason, whichever way the test was stopped.
					while (testAirplaneOffTime - System.currentTimeMillis() > -500) {
						Thread.sleep(200);
						handle(Constant.TESTAIRPLANE);
					}
					RadioService.setAirplaneMode(mActivity, false);

					handle(Constant.TESTAIRPLANEUNSHOW);
					Thread.sleep(1000);
				}

				handle(Constant.TESTVOLUMESHOW);
				handle(Constant.TESTVOLUMESET);
				Thread.sleep(1000);

				// Raises the volume one step per half second back to the level saved before it was
				// lowered, refreshing the bar before each step.
				while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) < testLastVolume) {
					Thread.sleep(500);
					handle(Constant.TESTVOLUMESET);
					mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				handle(Constant.TESTVOLUMEUNSHOW);
				Thread.sleep(1000);
				// The normal end and the interrupted end both go through
				// handle(MUSICOFF_TEST_END), so the UI reset lives in one place.
				handle(Constant.MUSICOFF_TEST_END);
			} catch (InterruptedException e) {
				// turn airplane mode back off and the volume back up in case the test had changed
				// them
				RadioService.setAirplaneMode(mActivity, false);
				// Here the volume is raised with no pauses, since the user has already stopped the
				// test. Airplane mode is switched off unconditionally, because the catch block
				// cannot tell whether it had been turned on.
				while (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) < testLastVolume) {
					mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				handle(Constant.MUSICOFF_TEST_END);
			}
		}
	}

	/**
	 * Timer for the sensor test. The shake detection runs in mSL on sensor callbacks, and this
	 * thread only ends the test after 180000 ms, three minutes. Whether it times out or is
	 * interrupted, it calls handle(SENSITIVITY_TEST_END), which removes the listener and restores
	 * the volume.
	 */
	class SensitivityTestThread extends Thread {

		public SensitivityTestThread() {
		}

		@Override
		public void run() {
			try {
				// Sleeping for the full window lets a single interrupt from any stop path end the
				// wait at once.
				Thread.sleep(180000);
				handle(Constant.SENSITIVITY_TEST_END);
			} catch (InterruptedException e) {
				MODebug.error("SettingFragment : SensitivityTestThread : Interrupted Exception Occured");
				// An interrupt from the stop button, onPause or the receiver also reaches
				// handle(SENSITIVITY_TEST_END), so the listener is removed and the volume
				// restored on every path.
				handle(Constant.SENSITIVITY_TEST_END);
			}
		}
	}
}
