/*
 * Keeps one shared static MediaPlayer that plays files from assets/mp3, with static helpers to
 * start it, toggle pause, stop it, format times and post the playback notification. startPlayer
 * builds the player on first use and later reuses it through reset. stopPlayer saves the position
 * to preferences, releases the player and sets the field to null, so the next start builds a new
 * one.
 */
package com.midarel.docdev.apache207a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public class PlayerServiceApo{
	
	public static MediaPlayer mediaMsPlayer;
	
	public static void pausePlayer() {
    		
    		// Acts as a toggle: a playing player is paused, an idle one resumes, and a null player
    		// is left alone.
    		if(mediaMsPlayer != null && mediaMsPlayer.isPlaying()){
    			mediaMsPlayer.pause();
    		}else if(mediaMsPlayer != null){
    			mediaMsPlayer.start();
    		}
    		
    }
	
	public static void stopPlayer(Context context){
    	
    	if(mediaMsPlayer != null){
			try{
				// The position is saved under the key held in AppConstantApo.aPlayUrl; a failure
				// here is printed and does not block the release below.
				AppConstantApo.putIntPref(AppConstantApo.aPlayUrl, mediaMsPlayer.getCurrentPosition(), context);
			}catch(Exception e){
				e.printStackTrace();
			}
    		// stop() runs before reset(), while the player is still in a state that allows it.
	        mediaMsPlayer.stop();
    		mediaMsPlayer.reset();
			mediaMsPlayer.release();
			mediaMsPlayer = null;

    	}
    }
    
    /**
     * Returns true once playback starts; an IllegalStateException or IOException, such as a
     * missing asset, is printed and gives false.
     */
    public static boolean startPlayer(Context context, String filenameFs) {
    	try{
    		filenameFs = "mp3/"+filenameFs;

			if(mediaMsPlayer == null){
				AssetFileDescriptor descriptorFs = context.getAssets().openFd(filenameFs);
				if(descriptorFs != null){
					mediaMsPlayer = new MediaPlayer();
					mediaMsPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaMsPlayer.setDataSource(descriptorFs.getFileDescriptor(), descriptorFs.getStartOffset(), descriptorFs.getLength());
					// The descriptor is closed after setDataSource, which keeps its own reference.
					descriptorFs.close();
					mediaMsPlayer.prepare();
					mediaMsPlayer.start();
				}else{
					return false;
				}
			}else{
				if(mediaMsPlayer != null){
					// reset returns the existing player to its idle state, so a new data source
					// can be set without making another player.
					mediaMsPlayer.reset();
					AssetFileDescriptor descriptorFs = context.getAssets().openFd(filenameFs);
					if(descriptorFs != null){
						mediaMsPlayer.setDataSource(descriptorFs.getFileDescriptor(), descriptorFs.getStartOffset(), descriptorFs.getLength());
						descriptorFs.close();
						mediaMsPlayer.prepare();
						mediaMsPlayer.start();
                    }else{
                        return false;
					}
                }
			}		
			return true;
        }catch(IllegalStateException e){
			e.printStackTrace();
        }catch(IOException e){
			e.printStackTrace();
        }
        return false;
	}
    
    public static String getTimeString(long millis) {
    	StringBuffer buf = new StringBuffer();
    	// Hours are dropped and only minutes and seconds are shown: 3725000 ms leaves 125000,
    	// which gives 2 minutes and 5 seconds, so "02:05".
    	long milli = millis % 3600000;
    	int minutes = (int) (milli / 60000);
    	milli %= 60000;
    	int seconds = (int) (milli / 1000);
    	buf
    	.append(String.format("%02d",minutes))
    	.append(":")
    	.append(String.format("%02d",seconds));
		return buf.toString();
    }
    
    /**
     * Posts an ongoing notification under the fixed AppConstantApo.NOTIFICATION_ID, so each call
     * replaces the earlier one, and setOnlyAlertOnce keeps those updates silent. Tapping it brings
     * MainActivityApo back to the front.
     */
    public static void playerNotification(Context context){
		Intent intent = new Intent(context, MainActivityApo.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
		final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builderNot = new NotificationCompat.Builder(context.getApplicationContext(), "media_playback_channel");
		
		builderNot.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.holoDarkGreen))
		.setSmallIcon(R.mipmap.ic_launcher)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.setOnlyAlertOnce(true)
			.setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(AppConstantApo.aPlayTitle)
			.setContentText(context.getResources().getString(R.string.uygulama_isim))
			.setOngoing(true)
			.setAutoCancel(false);
		
		notificationManager.notify(AppConstantApo.NOTIFICATION_ID, builderNot.build());
	}
}
