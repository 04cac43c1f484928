package asia.utopia.musicoff;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Keeps the list of placed widget ids in the "MusicOffOption" preferences as "widgetLength" plus
 * keys "widgetId0" to "widgetId(n-1)". Every method that redraws or edits widgets reads from that
 * list.
 */
public class WidgetProviderReceiver extends AppWidgetProvider{
	SharedPreferences options;
	
	/**
	 * Shows the active arrows and mode button and hides every "noevent" counterpart, on all
	 * widgets in the stored list.
	 */
	private void clickableButtons(Context context){
		try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A missing count gives an empty array, so updateAppWidget below touches no widget. A
		// missing "widgetIdN" key reads as 0.
		int widgetLength = options.getInt("widgetLength", 0);
		int widgetIds [] = new int [widgetLength];
		for(int i = 0; i < widgetLength; i++)
			widgetIds[i] = options.getInt("widgetId" + i, 0);
		
		// updateAppWidget with a full RemoteViews replaces the previous one, so any view not set
		// here falls back to its visibility in the layout. That is why every variant is set
		// explicitly, both shown and hidden.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Every control comes in white, gray and brown variants, and all three are always switched
		// together.
		views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);
		
		// Exactly one of the checked and unchecked mode buttons is visible, chosen by "isChecked",
		// which defaults to unchecked.
		if(options.getBoolean("isChecked",false)){
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
		}
		else{
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
		}
		
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);
		
		manager.updateAppWidget(widgetIds, views);
	}
	
	/**
	 * Mirror of clickableButtons: it hides every active control and shows the "noevent" variants
	 * instead. The two methods must toggle the same set of ids to stay consistent.
	 */
	private void unclickableButtons(Context context){
		try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int widgetLength = options.getInt("widgetLength", 0);
		int widgetIds [] = new int [widgetLength];
		for(int i = 0; i < widgetLength; i++)
			widgetIds[i] = options.getInt("widgetId" + i, 0);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
		
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.VISIBLE);
		
		// Keeps the same checked or unchecked state as clickableButtons, so switching modes does
		// not change which mode button appears.
		if(options.getBoolean("isChecked",false)){
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);
		}
		else{
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);
		}
		
		manager.updateAppWidget(widgetIds, views);
		
	}
	
	/**
	 * Removes the deleted ids from the stored widget list so that later redraws do not address
	 * them.
	 */
	@Override  
    public void onDeleted(Context context, int[] appWidgetIds) {  
        super.onDeleted(context, appWidgetIds);  
        Log.i("MusicOff","Widget : onDeleted()");
        int length = appWidgetIds.length;
        try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        SharedPreferences.Editor editor = options.edit();
        
        // Insertion order is kept so the surviving ids stay in their old relative order, and a
        // duplicate stored id collapses to one entry.
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        
        int widgetLength = options.getInt("widgetLength", 0);
        
        for (int i = 0; i < widgetLength; i++)
			set.add(options.getInt("widgetId" + i, 0));
			
        // Ids that are not in the stored list are ignored by remove.
        for (int i = 0; i < length; i++)
        	set.remove(appWidgetIds[i]);
		
        int i;
        // The count is rewritten from the set, so it always matches the number of ids written
        // below.
        widgetLength = set.size();
        editor.putInt("widgetLength", widgetLength);
        Iterator<Integer> iter = set.iterator();
        // Survivors are renumbered from widgetId0. For example, stored 5, 7, 9 with 7 deleted
        // gives widgetLength 2, widgetId0 = 5 and widgetId1 = 9. A leftover widgetId2 key remains
        // but is never read, because readers stop at widgetLength.
        for (i = 0; iter.hasNext(); i++) {
			editor.putInt("widgetId" + i, iter.next());
		}
        // commit writes synchronously, so the shortened list is on disk before this callback
        // returns.
        editor.commit();
    }
	
    /**
     * Nested service. Its options field is separate from the provider's field.
     */
    public static class UpdateService extends Service{
    	SharedPreferences options;
    	
        /**
         * Runs on every start request, so a repeated start redraws again.
         */
        @Override 
        public void onStart(Intent intent, int startId){  
        	UpdateWidget(this);
        }
        
        @Override
    	public void onConfigurationChanged(Configuration newConfig){
    		super.onConfigurationChanged(newConfig);
    		// Only a definite landscape or portrait change triggers a redraw. Other orientation
    		// values leave the widget as it is.
    		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    			UpdateWidget(this);
    	}
    	
    	private boolean isWidgetUnlocked() {
			if (options.getBoolean("isSettingUnlocked", false) || options.getBoolean("isWidgetUnlocked", false))
				return true;
			else
				return false;
		}
    }

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("MusicOff", "Widget : onEnabled()");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.i("MusicOff", "Widget : onDisabled");
	}
}
