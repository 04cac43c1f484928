package asia.utopia.musicoff;

/**
 * Shared constants. Integer codes are unique only within their own group: 5, for example, is
 * TESTMUSICOFFPLUSSHOW, STOPSERVICE and MUSICOFF at once, so a receiver must know which group a
 * code comes from.
 */
public class Constant {
	// Top offset of the end-of-test toasts
	public static final float TOAST_OFFSET_Y_DIP = 85;
	// The app's package
	public static final String PACKAGE_NAME = "asia.utopia.musicoff";
	// Action of the run's state broadcasts
	public static final String MusicOffReceiver =PACKAGE_NAME+ ".receiver";
	public static final String DB_INITIALIZED = "db_initialized";
	public static final String SETTING="setting";
	public static final String SERVICESTATE="serviceState";
	// The help screen's phone shakes right or left
	public static final int PHONERIGHT=0;
	public static final int PHONELEFT=1;
	// Log tag
	public static final String TAG="MusicOff";
	// App test steps: the 5 to 1 countdown
	public static final int TESTTIMERFIVE=9;
	/**
	 * The countdown codes rise as the count falls: FIVE is 9, FOUR is 10 and ONE is 13.
	 * TESTTIMERFIVE's 9 also equals VOLUMEBACKSTART.
	 */
	public static final int TESTTIMERFOUR=10;
	public static final int TESTTIMERTHREE=11;
	public static final int TESTTIMERTWO=12;
	public static final int TESTTIMERONE=13;
	// App test steps: panels shown and hidden
	public static final int TESTLAYOUTSHOW=2;
	public static final int TESTMUSICOFFSHOW=3;
	public static final int TESTMUSICOFFUNSHOW=4;
	public static final int TESTMUSICOFFPLUSSHOW=5;
	public static final int TESTMUSICOFFPLUSUNSHOW=6;
	public static final int TESTAIRPLANESHOW=7;
	public static final int TESTAIRPLANEUNSHOW=8;
	public static final int TESTAIRPLANE=15;// the airplane countdown's time
	public static final int TESTVOLUMESHOW=16;
	public static final int TESTVOLUMEUNSHOW=17;
	public static final int TESTTHREEGANDWIFISHOW=18;
	public static final int TESTTHREEGANDWIFIUNSHOW=19;
	public static final int TESTVOLUMESET=14;// the volume bar follows the music volume
	public static final int STOPSERVICE=5;// Music Off's handler: stop all services
	// Sleep places
	public static final int FLOOR=3;
	public static final int COUCH=2;
	public static final int BED=1;
	// The run's states, sent as serviceState
	public static final int VOLUMEDOWNSTART=3;
	public static final int VOLUMEDOWNEND=4;
	public static final int TIME=1;// Music Off's handler: a countdown tick
	public static final int TIMERSTART=1;
	public static final int TIMEREND=2;
	/**
	 * END has the same value as TIMEREND (2), so either name matches that code.
	 */
	public static final int END=2;// Music Off's handler: reset the timer display
	public static final int BUTTONCLICK=11;// sent on stop: the controls unlock
	public static final int BUTTONUNCLICK=12;// sent on start: the controls lock
	// The widget's looks
	public static final int TRANSPARENTWIDGET=0;
	public static final int HALFTRANSPARENTWIDGET=1;
	public static final int UNTRANSPARENTWIDGET=2;
	public static final String WIDGET="widget";
	// Widget broadcasts
	public static final String WIDGET_ONUPDATE=PACKAGE_NAME+".widget.onupdate";
	public static final String WIDGET_UPDATE=PACKAGE_NAME+".widget.update";
	public static final String WIDGET_UPDATE_START=PACKAGE_NAME+".widget.update.start";
	public static final String SERVICE_END=PACKAGE_NAME+".service.end";
	public static final String SERVICE_VOLUME=PACKAGE_NAME+".service.volume";
	public static final String SERVICE_RADIO=PACKAGE_NAME+".service.radio";
	// More of the run's states
	public static final int VOLUMEBACKSTART=9;
	public static final int VOLUMEBACKEND=10;
	public static final int VOLUME=3;// Music Off's handler: refresh the volume bar
	public static final int AIRPLANE=4;// Music Off's handler: redraw the airplane countdown
	public static final int MUSICOFF=5;
	public static final int MUSICOFFPLUS=6;
	public static final int RADIOSTART=7;
	public static final int RADIOEND=8;
	// Ends of the two tests in the Setting tab
	public static final int MUSICOFF_TEST_END=1;
	public static final int SENSITIVITY_TEST_END=0;
	public static final int SETTINGVIEWONPAUSE=13;// sent by Help: the Setting tab's tests stop
	// Shake thresholds per sleep place
	public static final int SHAKE_THRESHOLD_FLOOR = 30;
	/**
	 * The shake thresholds rise from floor to couch to bed: 30, 35, 40.
	 */
	public static final int SHAKE_THRESHOLD_COUCH = 35;
	public static final int SHAKE_THRESHOLD_BED = 40;
	/**BroadcastIntent*/
	public final static int APP_TEST_BROADCAST_START =   -1;
	/**
	 * The broadcast codes run from -1 to -6. Every other int code here is zero or above, so these
	 * cannot clash with them.
	 */
	public final static int APP_TEST_BROADCAST_STOP =   -2;
	public final static int SENSITIVITY_TEST_BROADCAST_START =  -3;
	public final static int SENSITIVITY_TEST_BROADCAST_STOP =  -4;
	public final static int MUSIC_OFF_BROADCAST_START =  -5;
	public final static int MUSIC_OFF_BROADCAST_STOP =  -6;
	/**
	 * These action strings are written out in full rather than built from PACKAGE_NAME, so
	 * changing PACKAGE_NAME leaves them unchanged.
	 */
	public final static String BUTTON_AUTO_CHECKED="asia.utopia.musicoff.button.auto.checked";
	public final static String BUTTON_AUTO_UNCHECKED="asia.utopia.musicoff.button.auto.unchecked";
	public final static String BUTTON_UP_HOUR="asia.utopia.musicoff.button.up.hour";
	public final static String BUTTON_DOWN_HOUR="asia.utopia.musicoff.button.down.hour";
	public final static String BUTTON_UP_MIN_1="asia.utopia.musicoff.button.up.min.1";
	public final static String BUTTON_DOWN_MIN_1="asia.utopia.musicoff.button.down.min.1";
	public final static String BUTTON_UP_MIN_2="asia.utopia.musicoff.button.up.min.2";
	public final static String BUTTON_DOWN_MIN_2="asia.utopia.musicoff.button.down.min.2";
	public final static String BUTTON_STOP="asia.utopia.musicoff.button.stop";
	public final static String BUTTON_START="asia.utopia.musicoff.button.start";
}
