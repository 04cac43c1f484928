package asia.utopia.musicoff;

/**
 * Shared constants. Integer codes are unique only within their own group: 5, for example, is
 * TESTMUSICOFFPLUSSHOW, STOPSERVICE and MUSICOFF at once, so a receiver must know which group a
 * code comes from.
 */
public class Constant {
	/**常量定义区*/
	//提示框位置偏移量
	public static final float TOAST_OFFSET_Y_DIP = 85;
	//包名
	public static final String PACKAGE_NAME = "asia.utopia.musicoff";
	//自定义广播
	public static final String MusicOffReceiver =PACKAGE_NAME+ ".receiver";
	public static final String DB_INITIALIZED = "db_initialized";
	public static final String SETTING="setting";
	public static final String SERVICESTATE="serviceState";
	//左右两个方向
	public static final int PHONERIGHT=0;
	public static final int PHONELEFT=1;
	//service的标签
	public static final String TAG="MusicOff";
	//测试倒计时计数
	public static final int TESTTIMERFIVE=9;
	/**
	 * The countdown codes rise as the count falls: FIVE is 9, FOUR is 10 and ONE is 13.
	 * TESTTIMERFIVE's 9 also equals VOLUMEBACKSTART.
	 */
	public static final int TESTTIMERFOUR=10;
	public static final int TESTTIMERTHREE=11;
	public static final int TESTTIMERTWO=12;
	public static final int TESTTIMERONE=13;
	//测试功能列表
	public static final int TESTLAYOUTSHOW=2;//测试数据层，显示各种数据信息
	public static final int TESTMUSICOFFSHOW=3;//显示听歌识曲弹出框
	public static final int TESTMUSICOFFUNSHOW=4;//隐藏听歌识曲弹出框
	public static final int TESTMUSICOFFPLUSSHOW=5;//显示MusicOffPlus
	public static final int TESTMUSICOFFPLUSUNSHOW=6;//隐藏MusicOffPlus	
	public static final int TESTAIRPLANESHOW=7;//显示飞行模式弹出框
	public static final int TESTAIRPLANEUNSHOW=8;//隐藏飞行模式弹出框
	public static final int TESTAIRPLANE=15;//显示飞行模式弹出框
	public static final int TESTVOLUMESHOW=16;//显示弹出框
	public static final int TESTVOLUMEUNSHOW=17;//隐藏弹出框
	public static final int TESTTHREEGANDWIFISHOW=18;//3/4g&WiFi信号圈显示
	public static final int TESTTHREEGANDWIFIUNSHOW=19;//3/4g&WiFi信号圈隐藏	
	public static final int TESTVOLUMESET=14;//电话音量设置
	public static final int STOPSERVICE=5;
	//常量定义区
	public static final int FLOOR=3;
	public static final int COUCH=2;
	public static final int BED=1;
	//临时抽数字点完结
	public static final int VOLUMEDOWNSTART=3;
	public static final int VOLUMEDOWNEND=4;
	public static final int TIME=1;
	//倒计时开始
	public static final int TIMERSTART=1;
	//倒计时结束
	public static final int TIMEREND=2;
	/**
	 * END has the same value as TIMEREND (2), so either name matches that code.
	 */
	public static final int END=2;
	//临时抽数字,按键按下
	public static final int BUTTONCLICK=11;
	//临时抽数字，按键抬起
	public static final int BUTTONUNCLICK=12;
	//service定义：透明小部件
	public static final int TRANSPARENTWIDGET=0;
	public static final int HALFTRANSPARENTWIDGET=1;
	public static final int UNTRANSPARENTWIDGET=2;
	public static final String WIDGET="widget";
	//widget的onUpdate()
	public static final String WIDGET_ONUPDATE=PACKAGE_NAME+".widget.onupdate";
	//widget的update()
	public static final String WIDGET_UPDATE=PACKAGE_NAME+".widget.update";
	//widget的update()
	public static final String WIDGET_UPDATE_START=PACKAGE_NAME+".widget.update.start";
	//serviceEnd
	public static final String SERVICE_END=PACKAGE_NAME+".service.end";
	//serviceVolume
	public static final String SERVICE_VOLUME=PACKAGE_NAME+".service.volume";
	//serviceRadio
	public static final String SERVICE_RADIO=PACKAGE_NAME+".service.radio";
	//按键自动调整音量,按下
	public static final int VOLUMEBACKSTART=9;
	//按键自动调整音量，抬起
	public static final int VOLUMEBACKEND=10;
	//调整音量前的实时状态
	public static final int VOLUME=3;
	//飞行模式
	public static final int AIRPLANE=4;
	//听歌识曲
	public static final int MUSICOFF=5;
	//听歌识曲增强版
	public static final int MUSICOFFPLUS=6;
	//听FM
	public static final int RADIOSTART=7;
	public static final int RADIOEND=8;
	//测试开始和结束都用此标识
	public static final int MUSICOFF_TEST_END=1;
	public static final int SENSITIVITY_TEST_END=0;
	public static final int SETTINGVIEWONPAUSE=13;
	//调整摇一摇数值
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
