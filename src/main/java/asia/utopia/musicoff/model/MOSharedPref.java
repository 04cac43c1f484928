/*
 * Keeps the app's options and flags in one private SharedPreferences file and exposes them through
 * static getter and setter pairs. Every method goes through getInstance, which opens the file on
 * the first call that has a non-null Context and caches it in a static field for all later calls.
 * Each setter opens an editor, writes one key and calls commit, which writes to disk before
 * returning. Each getter reads its key and falls back to a fixed default while the key is absent.
 * Keys with a "Service" suffix are stored apart from their plain counterparts, so writing one
 * never changes the other.
 */
package asia.utopia.musicoff.model;

import android.content.Context;
import android.content.SharedPreferences;

import asia.utopia.musicoff.Constant;

public class MOSharedPref {

	/**
	 * Renaming this points every getter at a different, empty file, so all stored values would
	 * read back as their defaults.
	 */
	public static final String SHARED_PREFERENCE_NAME="MusicOffOption";
	
	/**
	 * Cached handle shared by every method; it stays null until getInstance receives a non-null
	 * Context.
	 */
	private static SharedPreferences mPref = null;
	/**
	 * Guards the lazy open in getInstance so that concurrent first calls see and set the cache one
	 * at a time.
	 */
	private static Object mSingletonLock = new Object();
	
	/**
	 * Returns the cached handle when there is one, and ignores ctx in that case. Otherwise it
	 * opens the file from ctx. With no cache and a null ctx it returns null, and every caller in
	 * this class dereferences the result directly, so that first call ends in a
	 * NullPointerException.
	 */
	private static SharedPreferences getInstance(Context ctx) {
		synchronized(mSingletonLock) {
			if (mPref != null)
				return mPref;
			if (ctx != null) {
				// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
				mPref = ctx.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
			}
			return mPref;
		}
	}
	
	/**
	 * Takes no value and adds one to the stored count instead. An absent key reads as 0, so the
	 * first call stores 1 and the next stores 2.
	 */
	public static void setDialogCount(Context ctx){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		int count = getDialogCount(ctx) + 1;
		editor.putInt("dialogCount",count);
		editor.commit();
	}
	public static int getDialogCount(Context ctx) {
		return getInstance(ctx).getInt("dialogCount",0);
	}
	
	/**
	 * Stored as a long under "likeCount". The getter below falls back to 1000, not 0, when this
	 * has never been written.
	 */
	public static void setFacebookLikeCount(Context ctx, long likeCount){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putLong("likeCount",likeCount);
		editor.commit();
	}
	
	public static long getFacebookLikeCount(Context ctx) {
		return getInstance(ctx).getLong("likeCount",1000);
	}
	
	
	/**
	 * Writes only while the stored date is still 0, so the first non-zero date is kept for good.
	 * For example, a call with 5000 stores 5000, and a later call with 9000 leaves 5000 in place.
	 * Passing 0 keeps the slot open for the next call.
	 */
	public static void setJoinedDate(Context ctx, long dateValue){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		if(getJoinedDate(ctx)==0){
			editor.putLong("joinedDate",dateValue);
		}
		// Runs even when nothing was put, which then commits an empty edit.
		editor.commit();
	}
	
	public static long getJoinedDate(Context ctx) {
		return getInstance(ctx).getLong("joinedDate",0);
	}
	
	public static void setIsSettingUnlocked(Context ctx, boolean isSettingUnlocked){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isSettingUnlocked", isSettingUnlocked);
	    editor.commit();
	}
	public static boolean getIsSettingUnlocked(Context ctx){
		return getInstance(ctx).getBoolean("isSettingUnlocked", false);
	}
	public static void setIsFreeSettingUnlocked(Context ctx, boolean isFreeSettingUnlocked){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isFreeSettingUnlocked", isFreeSettingUnlocked);
	    
	    editor.commit();
	}
	/**
	 * Defaults to true when unset, while the other unlock flags here default to false.
	 */
	public static boolean getIsFreeSettingUnlocked(Context ctx){
		return getInstance(ctx).getBoolean("isFreeSettingUnlocked", true);
	}
	public static void setIsWidgetUnlocked(Context ctx, boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isWidgetUnlocked", bool);
		editor.commit();
	}
	
	public static boolean getIsWidgetUnlocked(Context ctx){
		return getInstance(ctx).getBoolean("isWidgetUnlocked", false);
	}
	/**
	 * Stored as a long timestamp-sized value, and the getter returns 0 until it is first written.
	 */
	public static void setNotiV3(Context ctx, long time){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putLong("NotiV3",time);
		editor.commit();
	}
	public static long getNotiV3(Context ctx){
		return getInstance(ctx).getLong("NotiV3", 0);
	}
	
	public static void setCurrentTime(Context ctx, long time){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putLong("currentTime", time);
	    
	    editor.commit();
	}
	/**
	 * The fallback is the clock at the moment of reading. An unset key therefore returns a
	 * different value on each call, and the getter never returns 0 unless 0 was stored.
	 */
	public static long getCurrentTime(Context ctx){
		return getInstance(ctx).getLong("currentTime", System.currentTimeMillis());
	}
	public static void setMusicPlayingTime(Context ctx, int time){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putInt("musicPlayingTime", time);
	    editor.commit();
	}
	public static int getMusicPlayingTime(Context ctx){
		return getInstance(ctx).getInt("musicPlayingTime", 30);  //default value is 30
	}
	public static void setIsChecked(Context ctx, boolean isCheckedTime){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isChecked", isCheckedTime);
		editor.commit();
	}
	public static boolean getIsChecked(Context ctx){
		return getInstance(ctx).getBoolean("isChecked", false);
	}
	public static void setMusicOffPlus(Context ctx, boolean isMusicOffPlus){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("musicOffPlus", isMusicOffPlus);
		editor.commit();
	}
	public static boolean getMusicOffPlus(Context ctx){
		return getInstance(ctx).getBoolean("musicOffPlus", false);
	}
	public static void setRadioOff(Context ctx, boolean isRadioOff){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("radioOff", isRadioOff);
		editor.commit();
	}
	
	public static boolean getRadioOff(Context ctx){
		return getInstance(ctx).getBoolean("radioOff", false);
	}
	public static void setSleepPlace(Context ctx, int sleepPlace){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("sleepPlace", sleepPlace);
		editor.commit();
	}
	
	public static int getSleepPlace(Context ctx){
		// Defaults when unset: sleepPlace BED, sensitivity 10, transparent 1, and 0 for the
		// volume-down term.
		return getInstance(ctx).getInt("sleepPlace", Constant.BED);
	}
	/**
	 * Read back as 0 until set, matching the existing default note on getSleepPlace.
	 */
	public static void setVolumeDownTerm(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("volumeDownTerm", value);
		editor.commit();
	}
	public static int getVolumeDownTerm(Context ctx){
		return getInstance(ctx).getInt("volumeDownTerm", 0);
	}
	public static void setSensitivity(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("sensitivity", value);
		editor.commit();
	}
	public static int getSensitivity(Context ctx){
		return getInstance(ctx).getInt("sensitivity", 10);
	}
	/**
	 * Plain long slot with a default of 0. Nothing in this class relates it to radioOff.
	 */
	public static void setRadioOffTime(Context ctx, long value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putLong("radioOffTime", value);
		editor.commit();
	}
	public static long getRadioOffTime(Context ctx){
		return getInstance(ctx).getLong("radioOffTime", 0);
	}
	public static void setTransparent(Context context, int transparent){
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putInt("transparent", transparent);
		editor.commit();
	}
	public static int getTransparent(Context context){
		// Falls back to Constant.HALFTRANSPARENTWIDGET when unset. Any value written through
		// setTransparent replaces that fallback.
		return getInstance(context).getInt("transparent", Constant.HALFTRANSPARENTWIDGET);
	}
	
	/**
	 * The Service-suffixed keys from here on hold their own copies of values, separate from
	 * musicOffPlus, radioOff, sleepPlace, volumeDownTerm and sensitivity above.
	 */
	public static void setMusicOffTimeService(Context ctx, long musicOffTimeService){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putLong("musicOffTimeService", musicOffTimeService);
		editor.commit();
	}
	public static long getMusicOffTimeService(Context ctx){
		return getInstance(ctx).getLong("musicOffTimeService", 0);
	}
	public static void setIsCheckedService(Context ctx, boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isCheckedService", bool);
		editor.commit();
	}
	public static boolean getIsCheckedService(Context ctx){
		return getInstance(ctx).getBoolean("isCheckedService", false);
	}
	public static void setMusicOffPlusService(Context ctx, boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("musicOffPlusService", bool);
		editor.commit();
	}
	public static boolean getMusicOffPlusService(Context ctx){
		return getInstance(ctx).getBoolean("musicOffPlusService", false);
	}
	public static void setRadioOffService(Context ctx, boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("radioOffService", bool);
		editor.commit();
	}
	public static boolean getRadioOffService(Context ctx){
		return getInstance(ctx).getBoolean("radioOffService", false);
	}
	public static void setSleepPlaceService(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("sleepPlaceService", value);
		editor.commit();
	}
	/**
	 * Uses the same Constant.BED fallback as getSleepPlace, so both read alike until either one is
	 * written.
	 */
	public static int getSleepPlaceService(Context ctx){
		return getInstance(ctx).getInt("sleepPlaceService", Constant.BED);
	}
	public static void setVolumeDownTermService(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("volumeDownTermService", value);
		editor.commit();
	}
	public static int getVolumeDownTermService(Context ctx){
		return getInstance(ctx).getInt("volumeDownTermService", 0);
	}
	public static void setSensitivityService(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("sensitivityService", value);
		editor.commit();
	}
	/**
	 * Defaults to 10, the same as getSensitivity, though the two keys are stored independently.
	 */
	public static int getSensitivityService(Context ctx){
		return getInstance(ctx).getInt("sensitivityService", 10);
	}
	/**
	 * Has no plain counterpart. It reads 0 until first written.
	 */
	public static void setLastVolumeService(Context ctx, int volume){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("lastVolumeService", volume);
		editor.commit();
	}
	public static int getLastVolumeService(Context ctx){
		return getInstance(ctx).getInt("lastVolumeService", 0);
	}
	
	/**
	 * The screen scroll offsets below are plain ints keyed by the parameter names, and each reads
	 * 0 until saved.
	 */
	public static void setShopScrollY(Context ctx, int mShopScrollY){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("mShopScrollY", mShopScrollY);
		editor.commit();
	}
	public static int getShopScrollY(Context ctx){
		return getInstance(ctx).getInt("mShopScrollY", 0);
	}
	
	public static void setMusicOffScrollY(Context ctx, int mMusicOffScrollY){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("mMusicOffScrollY", mMusicOffScrollY);
		editor.commit();
	}
	
	public static int getMusicOffScrollY(Context ctx){
		return getInstance(ctx).getInt("mMusicOffScrollY", 0);
	}
	
	public static void setSettingScrollViewY(Context ctx, int mSettingScrollViewY){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("mSettingScrollViewY", mSettingScrollViewY);
		editor.commit();
	}
	
	public static int getSettingScrollViewY(Context ctx){
		return getInstance(ctx).getInt("mSettingScrollViewY", 0);
	}
	
	public static void setHelpScrollY(Context ctx, int mHelpScrollY){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("mHelpScrollY", mHelpScrollY);
		editor.commit();
	}
	
	public static int getHelpScrollY(Context ctx){
		return getInstance(ctx).getInt("mHelpScrollY", 0);
	}
	
	/**
	 * Takes a boxed Boolean. putBoolean unboxes it, so passing null throws a NullPointerException
	 * before anything is written.
	 */
	public static void setIsAutoMusicOffMode(Context ctx, Boolean value){
		SharedPreferences.Editor editor=getInstance(ctx).edit();
		editor.putBoolean("isAutoMusicOffMode",value);
		editor.commit();
	}
	
	/**
	 * Boxes the primitive from getBoolean, so the result is never null.
	 */
	public static Boolean getIsAutoMusicOffMode(Context ctx){
		return getInstance(ctx).getBoolean("isAutoMusicOffMode", false);
	}
	
	/**
	 * The flags from here to getIsHowItWorks each live under their own key and read false until
	 * set. Setting one never touches another.
	 */
	public static void setIsIsThisAppWorking(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isIsThisAppWorking", value);
		editor.commit();
	}
	public static boolean getIsIsThisAppWorking(Context ctx){
		return getInstance(ctx).getBoolean("isIsThisAppWorking", false);
	}
	
	public static void setIsMyMusicStillPlaying(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isMyMusicStillPlaying", value);
		editor.commit();
	}
	public static boolean getIsMyMusicStillPlaying(Context ctx){
		return getInstance(ctx).getBoolean("isMyMusicStillPlaying", false);
	}
	
	
	public static void setIsHowAboutTheRadio(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isHowAboutTheRadio", value);
		editor.commit();
	}
	public static boolean getIsHowAboutTheRadio(Context ctx){
		return getInstance(ctx).getBoolean("isHowAboutTheRadio", false);
	}
	
	public static void setIsISleepInOnThe(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isISleepInOnThe", value);
		editor.commit();
	}
	public static boolean getIsISleepInOnThe(Context ctx){
		return getInstance(ctx).getBoolean("isISleepInOnThe", false);
	}
	
	public static void setIsTurnTheVolumeDownSlowlyMin(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isTurnTheVolumeDownSlowlyMin", value);
		editor.commit();
	}
	public static boolean getIsTurnTheVolumeDownSlowlyMin(Context ctx){
		return getInstance(ctx).getBoolean("isTurnTheVolumeDownSlowlyMin", false);
	}
	
	public static void setIsDoesMySensorWorkWell(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isDoesMySensorWorkWell", value);
		editor.commit();
	}
	public static boolean getIsDoesMySensorWorkWell(Context ctx){
		return getInstance(ctx).getBoolean("isDoesMySensorWorkWell", false);
	}
	
	public static void setIsSetSensorSensitivity(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isSetSensorSensitivity", value);
		editor.commit();
	}
	public static boolean getIsSetSensorSensitivity(Context ctx){
		return getInstance(ctx).getBoolean("isSetSensorSensitivity", false);
	}
	
	public static void setIsMakeMyWidget(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isMakeMyWidget", value);
		editor.commit();
	}
	public static boolean getIsMakeMyWidget(Context ctx){
		return getInstance(ctx).getBoolean("isMakeMyWidget", false);
	}
	
	public static void setIsRestoreMyFeatures(Context ctx, boolean value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
	    editor.putBoolean("isRestoreMyFeatures", value);
		editor.commit();
	}
	public static boolean getIsRestoreMyFeatures(Context ctx){
		return getInstance(ctx).getBoolean("isRestoreMyFeatures", false);
	}
	
	/**
	 * Boxed parameter, as in setIsAutoMusicOffMode, so a null argument throws when it is unboxed
	 * by putBoolean.
	 */
	public static void setIsWhatItDoes(Context ctx, Boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isWhatItDoes", bool);
		editor.commit();
	}
	
	public static Boolean getIsWhatItDoes(Context ctx){
		return getInstance(ctx).getBoolean("isWhatItDoes", false);
	}
	
	public static void setIsHowToUse(Context ctx, Boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isHowToUse", bool);
		editor.commit();
	}
	
	public static Boolean getIsHowToUse(Context ctx){
		return getInstance(ctx).getBoolean("isHowToUse", false);
	}
	
	public static void setIsHowItWorks(Context ctx, Boolean bool){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putBoolean("isHowItWorks", bool);
		editor.commit();
	}
	
	public static Boolean getIsHowItWorks(Context ctx){
		return getInstance(ctx).getBoolean("isHowItWorks", false);
	}
	
	/**
	 * A single int, 0 when unset. This class does not link it to the widgetId slots, so callers
	 * must keep the two consistent themselves.
	 */
	public static void setWidgetLength(Context ctx, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("widgetLength", value);
		editor.commit();
	}
	
	public static int getWidgetLength(Context ctx){
		return getInstance(ctx).getInt("widgetLength", 0);
	}
	
	/**
	 * The key is "widgetId" followed by the decimal position, so position 3 is stored under
	 * "widgetId3". Every position gets its own key, and negative positions work too, giving keys
	 * such as "widgetId-1".
	 */
	public static void setWidgetId(Context ctx,int position, int value){
		SharedPreferences.Editor editor = getInstance(ctx).edit();
		editor.putInt("widgetId" + position, value);
		editor.commit();
	}
	
	/**
	 * Reads the same concatenated key as setWidgetId. A position that was never written returns 0.
	 */
	public static int getWidgetId(Context ctx,int position){
		return getInstance(ctx).getInt("widgetId" + position, 0);
	}
	/**
	 * Private constructor, so the class cannot be instantiated and is used only through its static
	 * methods.
	 */
	private MOSharedPref() {}
}
