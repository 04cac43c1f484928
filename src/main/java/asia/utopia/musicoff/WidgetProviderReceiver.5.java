package asia.utopia.musicoff;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetProviderReceiver extends AppWidgetProvider {
  
  SharedPreferences options;
  
 
  /**
   * Service that rebuilds the whole widget from saved options and pushes it to every widget id it
   * has stored. Each control exists in white, gray and brown copies, and every change here is
   * applied to all three so the one the layout shows behaves the same.
   */
  public static class UpdateService extends Service {

    /**
     * Reassigned on every UpdateWidget call from the shared preferences file.
     */
    SharedPreferences options;

    /**
     * Builds one RemoteViews and applies it to all stored widget ids. Because updateAppWidget
     * replaces the whole view, each branch below sets both the shown and the hidden side of every
     * pair, and anything left unset falls back to the layout's own defaults.
     */
    public void UpdateWidget(Context context) {
      
      Log.i("MusicOff",
      "Widget : UpdateService : UpdateWidget()");
    
      try {
        // The preferences come from a context for this package name, so the values match what the
        // rest of the app writes under "MusicOffOption".
        Context remoteContext = context.createPackageContext(
        "asia.utopia.musicoff",
        0);

        options = remoteContext.getSharedPreferences(
        "MusicOffOption",
        0);
      } catch (PackageManager.NameNotFoundException e) {
        // The exception is only logged; execution continues to the reads below.
        e.printStackTrace();
      }

      // Widget ids are stored as a count plus one key per index, "widgetId0" to "widgetId" +
      // (count - 1). A count of 0 gives an empty array, so the final update touches no widget.
      int widgetLength = options.getInt(
      "widgetLength",
      0);
      int[] widgetId = new int[widgetLength];
      for (int i = 0; i < widgetLength; i++) {
        widgetId[i] = options.getInt(
        "widgetId" + i,
        0);
      }

      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
      
      // Defaults to 1, half transparent, when never set. Any value other than 0, 1 or 2 leaves the
      // three background layouts as the layout file has them.
      int transparent = options.getInt(
      "transparent",
      1);
      
      // 0 = transparent, 1 = half transparent, 2 = opaque
      if (transparent == 0) {

        views.setViewVisibility(R.id.widget_transparent_layout, View.VISIBLE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
                
      } else if (transparent == 1) {

        views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.VISIBLE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
        
      } else if (transparent == 2) {

        views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.VISIBLE);
        
      }
      
      
      // Tapping the icon always opens WidgetActivity, whichever branch runs below.
      Intent intent_activity = new Intent(context.getApplicationContext(), WidgetActivity.class);
  
      PendingIntent pendingIntent_activity = PendingIntent.getActivity(context.getApplicationContext(), 0, intent_activity, 0);
      views.setOnClickPendingIntent(R.id.widget_icon_white, pendingIntent_activity);
      views.setOnClickPendingIntent(R.id.widget_icon_gray, pendingIntent_activity);
      views.setOnClickPendingIntent(R.id.widget_icon_brown, pendingIntent_activity);
      
      // When isWidgetUnlocked() returns false, the else branch wires start and stop to
      // DialogActivity instead and sends no button broadcasts.
      if (isWidgetUnlocked()) {

        Intent intent_button_up_hour = new Intent("asia.utopia.musicoff.button.up.hour");

        // Every broadcast below uses request code 0 with FLAG_UPDATE_CURRENT. They stay separate
        // PendingIntents only because each has a different action string; giving two of them the
        // same action would make them share one PendingIntent.
        PendingIntent pendingIntent_button_up_hour = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_hour, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_white, pendingIntent_button_up_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_gray, pendingIntent_button_up_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_brown, pendingIntent_button_up_hour);

        
        Intent intent_button_down_hour = new Intent("asia.utopia.musicoff.button.down.hour");

        PendingIntent pendingIntent_button_down_hour = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_hour, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_white, pendingIntent_button_down_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_gray, pendingIntent_button_down_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_brown, pendingIntent_button_down_hour);
        
  
        Intent intent_button_up_min_1 = new Intent("asia.utopia.musicoff.button.up.min.1");

        PendingIntent pendingIntent_button_up_min_1 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_min_1, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_white, pendingIntent_button_up_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_gray, pendingIntent_button_up_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_brown, pendingIntent_button_up_min_1);
        
        
        Intent intent_button_down_min_1 = new Intent("asia.utopia.musicoff.button.down.min.1");

        PendingIntent pendingIntent_button_down_min_1 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_min_1, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_white, pendingIntent_button_down_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_gray, pendingIntent_button_down_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_brown, pendingIntent_button_down_min_1);
        
        
        Intent intent_button_up_min_2 = new Intent("asia.utopia.musicoff.button.up.min.2");

        PendingIntent pendingIntent_button_up_min_2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_min_2, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_white, pendingIntent_button_up_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_gray, pendingIntent_button_up_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_brown, pendingIntent_button_up_min_2);
        
        
        Intent intent_button_down_min_2 = new Intent("asia.utopia.musicoff.button.down.min.2");

        PendingIntent pendingIntent_button_down_min_2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_min_2, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_white, pendingIntent_button_down_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_gray, pendingIntent_button_down_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_brown, pendingIntent_button_down_min_2);

        
        Intent intent_auto_checked = new Intent("asia.utopia.musicoff.button.auto.checked");
        
        PendingIntent pendingIntent_checked = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_auto_checked, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_white, pendingIntent_checked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_gray, pendingIntent_checked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_brown, pendingIntent_checked);
        
  
        Intent intent_auto_unchecked = new Intent("asia.utopia.musicoff.button.auto.unchecked");
  
        PendingIntent pendingIntent_unchecked = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_auto_unchecked, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_white, pendingIntent_unchecked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_gray, pendingIntent_unchecked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_brown, pendingIntent_unchecked);
     
  
        Intent intent_start = new Intent("asia.utopia.musicoff.button.start");
  
        PendingIntent pendingIntent_start = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_start, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_start_button_white, pendingIntent_start);
        views.setOnClickPendingIntent(R.id.widget_start_button_gray, pendingIntent_start);
        views.setOnClickPendingIntent(R.id.widget_start_button_brown, pendingIntent_start);
     
      
        Intent intent_stop = new Intent("asia.utopia.musicoff.button.stop");
  
        PendingIntent pendingIntent_stop = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_stop, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_stop_button_white, pendingIntent_stop);
        views.setOnClickPendingIntent(R.id.widget_stop_button_gray, pendingIntent_stop);
        views.setOnClickPendingIntent(R.id.widget_stop_button_brown, pendingIntent_stop);

        
        boolean isAutoPlaying = false;
        
        // Looked up on the service itself, not on the context argument.
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE keeps the list from being cut short, so a matching service late in the
        // list is still seen.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
          
            // Any one of these four service classes running counts as a timer in progress; the
            // loop stops at the first match.
            if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName())){
                  
              isAutoPlaying = true;              
              break;
                
            } else if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;              
            } else if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;               
            } else if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;               
            }
            
          }
        
              
        // While a timer is in progress, start is swapped for stop and every active arrow and
        // toggle is swapped for its "noevent" copy. No click intent is set on the noevent ids
        // here, so taps on them do nothing. The timebox digits are not written in this branch.
        if(isAutoPlaying){
          
          views.setViewVisibility(R.id.widget_start_button_white, View.GONE);
          views.setViewVisibility(R.id.widget_start_button_gray, View.GONE);
          views.setViewVisibility(R.id.widget_start_button_brown, View.GONE);          
          
          views.setViewVisibility(R.id.widget_stop_button_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_stop_button_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_stop_button_brown, View.VISIBLE);
          
          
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
        
          
          // The noevent toggle still mirrors the saved "isChecked" value so the user sees the
          // current mode without being able to change it.
          if(options.getBoolean("isChecked", false))
          {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.VISIBLE);
            
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

          } 

          else { 

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);

          }
          
        } else {

          // Idle display of the saved duration in minutes, defaulting to 30. The seconds digits
          // are always "00" because the setting is whole minutes.
          int timebox = options.getInt(
            "musicPlayingTime",
            30);
  
          // Same as timebox / 60 for non-negative values. Example: 95 gives hour 1.
          int hour = (timebox - timebox % 60) / 60;
  
          // A zero hour is left blank rather than shown as "0".
          if (hour == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_hour_white,
              "");
            views.setTextViewText(
              R.id.widget_timebox_hour_gray,
              "");
            views.setTextViewText(
              R.id.widget_timebox_hour_brown,
              "");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_hour_white,
              "" + hour);
            views.setTextViewText(
              R.id.widget_timebox_hour_gray,
              "" + hour);
            views.setTextViewText(
              R.id.widget_timebox_hour_brown,
              "" + hour);
  
          }
  
          // Tens digit of the minutes within the hour. Example: 95 gives 95 % 60 = 35, so min_1 is
          // 3.
          int min_1 = (timebox % 60 - timebox % 60 % 10) / 10;
  
          // The tens digit is blanked only when the hour is also blank, so 5 shows as "5" but 65
          // shows as "1 05".
          if (hour == 0 && min_1 == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_min_1_white,
              "");
            views.setTextViewText(
              R.id.widget_timebox_min_1_gray,
              "");
            views.setTextViewText(
              R.id.widget_timebox_min_1_brown,
              "");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_min_1_white,
              "" + min_1);
            views.setTextViewText(
              R.id.widget_timebox_min_1_gray,
              "" + min_1);
            views.setTextViewText(
              R.id.widget_timebox_min_1_brown,
              "" + min_1);
  
          }
  
          // Units digit of the minutes. Example: 95 gives 5, so the full display reads 1 35 00.
          int min_2 = timebox % 60 % 10;
  
          // When the whole value is 0, this digit still shows "0" so the display is never fully
          // empty.
          if (hour == 0 && min_1 == 0 && min_2 == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_min_2_white,
              "0");
            views.setTextViewText(
              R.id.widget_timebox_min_2_gray,
              "0");
            views.setTextViewText(
              R.id.widget_timebox_min_2_brown,
              "0");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_min_2_white,
              "" + min_2);
            views.setTextViewText(
              R.id.widget_timebox_min_2_gray,
              "" + min_2);
            views.setTextViewText(
              R.id.widget_timebox_min_2_brown,
              "" + min_2);
  
          }
  
          views.setTextViewText(
            R.id.widget_timebox_sec_1_white,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_1_gray,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_1_brown,
            "0");
  
          views.setTextViewText(
            R.id.widget_timebox_sec_2_white,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_2_gray,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_2_brown,
            "0");
                  

          // Idle state: the active arrows come back and their noevent copies are hidden, the
          // reverse of the running branch.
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
          
          
          // All noevent toggle copies are hidden here; only the active pair below is shown.
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);          

          // Exactly one of checked and unchecked is visible, chosen by the saved "isChecked" value
          // (false when absent).
          if(!options.getBoolean("isChecked", false)) {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);

          } else {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);

          }
        }
        
      } else {

        // Locked state: both start and stop open DialogActivity, and every arrow and toggle is
        // shown only as its non-clickable noevent copy.
        Intent intent_widget_dialog = new Intent(context.getApplicationContext(), DialogActivity.class);

        // Request code 0 and flags 0, like the WidgetActivity intent. The two target different
        // activity classes, so they remain separate PendingIntents.
        PendingIntent pendingIntent_widget_dialog = PendingIntent.getActivity(context.getApplicationContext(), 0, intent_widget_dialog, 0);
        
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
        
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);        

        
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
        
        // In this branch the toggle always shows unchecked, whatever "isChecked" holds.
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);          

        
        // Start and stop visibility is not set in this branch, so whichever one the layout shows
        // opens the dialog.
        views.setOnClickPendingIntent(R.id.widget_start_button_white, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_start_button_gray, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_start_button_brown, pendingIntent_widget_dialog);
     
        views.setOnClickPendingIntent(R.id.widget_stop_button_white, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_stop_button_gray, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_stop_button_brown, pendingIntent_widget_dialog);
        
      }
      
      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
      // One call applies the same views to every stored id, so all placed widgets look identical.
      widgetManager.updateAppWidget(widgetId, views);
      
    }
  
  }
 
}
