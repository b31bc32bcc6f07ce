/*
 * Shows asset audio names as a numbered list and gives each row a popup menu that copies the
 * chosen file from assets/mp3 to external storage, then sets it as the ringtone, notification or
 * alarm sound, shares it, or only saves it. Each row's menu reads its file name and title from
 * AppConstantApo.Mediaisim and Mediabaslik at the row's position, so those lists must line up with
 * the list given to the adapter. Every action starts with copyMsAssets and stops when it returns
 * null. The three sound setters also need write-settings permission, checked by
 * checkSystemWritePermission, and register the copy in MediaStore before using it.
 */
package com.midarel.docdev.apache207a;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MainAdapterApo extends ArrayAdapter<String> {
    private List<String> media_ms_name;
	private final Context context;
	
	/**
	 * Caches a row's two child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
        public TextView textMsViewMP3Name;
        public ImageView buttonMsConfig;
    }

	/**
	 * The same list backs both the ArrayAdapter's count and the row labels in getView.
	 */
	public MainAdapterApo(Context context, List<String> media_ms_name) {
        super(context, R.layout.main_adapter, media_ms_name);
        this.context = context;
        this.media_ms_name = media_ms_name;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // reuse views
        final ViewHolder holder;
        // A null rowView means the list has no recycled row to offer, so one is inflated and its
        // holder is attached; otherwise the holder stored in the tag is reused.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.main_adapter, null, true);
            holder = new ViewHolder();
            holder.textMsViewMP3Name = rowView.findViewById(R.id.textView1MP3Name);
            holder.buttonMsConfig = rowView.findViewById(R.id.buttonConfig);
            
            rowView.setTag(holder);
        } else {
        	holder = (ViewHolder) rowView.getTag();
        }

        String media = media_ms_name.get(position);
        if (media != null) {
        	
        	// Labels are one-based, so position 0 with name "a.mp3" shows "1  a.mp3".
        	holder.textMsViewMP3Name.setText((1+position) + "  " + media);
        }

        // The listener is set again on every bind so that it captures this call's position and not
        // the position the recycled row last showed.
        holder.buttonMsConfig.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String sesName = AppConstantApo.Mediaisim.get(position);
					String sesContent = AppConstantApo.Mediabaslik.get(position);
					PopupMenu popupMenu = new PopupMenu(context, holder.buttonMsConfig);
					try {
						// Looks for the popup's private mPopup helper by reflection and calls its
						// setForceShowIcon(true) so the menu items show their icons; if any step
						// throws, the trace is printed and the menu opens without icons.
						Field[] fields = popupMenu.getClass().getDeclaredFields();
						for (Field field : fields) {
							if ("mPopup".equals(field.getName())) {
								field.setAccessible(true);
								Object menuPopupHelper = field.get(popupMenu);
								Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
								Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
								setForceIcons.invoke(menuPopupHelper, true);
								break;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					popupMenu.getMenuInflater().inflate(R.menu.main_activity_menu, popupMenu.getMenu());
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									int menuId = item.getItemId();
									// When permission is missing, checkSystemWritePermission opens
									// the system settings screen and the action is skipped, but
									// the click is still reported as handled.
									if (menuId == R.id.ringtone){
										if(checkSystemWritePermission()) {
											setMsRingtone(sesName, sesContent);
										}
										return true;
									}else if(menuId == R.id.notification){
										if(checkSystemWritePermission()){
											setMsNotification(sesName, sesContent);
										}
										return true;
									}else if(menuId == R.id.alarm){
										if(checkSystemWritePermission()){
											setMsAlarm(sesName, sesContent);
										}
										return true;
									}else if(menuId == R.id.share){
										// Sharing only reads the copied file, so it does not go
										// through the write-settings check.
										share(sesName, sesContent);
										return true;
									}else if(menuId == R.id.save){
										// Saving only copies the asset to external storage; once the
										// copy succeeds, the toast shows the relative folder plus file name.
										if(copyMsAssets(sesName, sesContent) != null)
											Toast.makeText(context, sesContent+" "+context.getString(R.string.downloadComplete)+" "+AppConstantApo.aMusicPath+sesName, Toast.LENGTH_LONG).show();
										return true;
									}
									return onMenuItemClick(item);
								}
						});
						popupMenu.show();
				}
		});
		
		return rowView;
    }
    
    /**
     * Copies the asset, registers it in MediaStore as a sound, and applies it as the ringtone; on
     * Android O and later it sets it as the sound of this app's notification channel instead and
     * opens the sound settings.
     */
    private void setMsRingtone(String sesName, String sesContent){
		String fullPath = copyMsAssets(sesName, sesContent);
		if (fullPath == null) return;
		ContentValues param = new ContentValues();
		param.put( MediaStore.Audio.Media.DATA, fullPath );
		param.put( MediaStore.MediaColumns.TITLE, sesContent );
		param.put( MediaStore.MediaColumns.MIME_TYPE, "audio/mp3" );
		// The size is read after the copy, so it is the length of the file written to storage.
		param.put( MediaStore.MediaColumns.SIZE, new File(fullPath).length() );
		param.put( MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.uygulama_isim) );
		// All three sound flags are set on every row, whichever menu entry was chosen.
		param.put( MediaStore.Audio.AudioColumns.IS_RINGTONE, true );
	    param.put( MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true );
        param.put( MediaStore.Audio.AudioColumns.IS_ALARM, true );
        param.put( MediaStore.Audio.AudioColumns.IS_MUSIC, false );				
		// Picks the MediaStore audio table that matches the storage holding fullPath.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath( fullPath );
		// Removes any row already pointing at this path, so saving the same sound again replaces
		// the entry instead of adding a second one.
		getContext().getApplicationContext().getContentResolver().delete( uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ fullPath });
		Uri newUri = context.getContentResolver().insert( uri, param );
		// From Android O the channel id is the package name, and the user finishes the choice in
		// the system sound settings; no success toast is shown on this branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.uygulama_isim), NotificationManager.IMPORTANCE_DEFAULT);
			AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
			mChannel.setSound(newUri, attributes);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);
			Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
		    context.startActivity(intent);
		}else{
			try{
	    	// Any Throwable, such as a refused settings write, is shown to the user as a toast and
	    	// not rethrown.
	    	RingtoneManager.setActualDefaultRingtoneUri( getContext().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri );
	    	Toast.makeText(context, context.getString(R.string.setSuccess), Toast.LENGTH_LONG).show();
		}catch(Throwable e){
			e.printStackTrace();
		Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		}
    }
    
    /**
     * Follows the same copy, delete and insert steps as setMsRingtone, but has no version branch:
     * it always writes the default notification sound through RingtoneManager and Settings.System.
     */
    private void setMsNotification(String sesName, String sesContent){
    	String fullPath = copyMsAssets(sesName, sesContent);
    	if (fullPath == null) return;
		ContentValues param = new ContentValues();
		param.put( MediaStore.Audio.Media.DATA, fullPath );
		param.put( MediaStore.MediaColumns.TITLE, sesContent );
		param.put( MediaStore.MediaColumns.MIME_TYPE, "audio/mp3" );
		param.put( MediaStore.MediaColumns.SIZE, new File(fullPath).length() );
		param.put( MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.uygulama_isim) );
		param.put( MediaStore.Audio.AudioColumns.IS_RINGTONE, true );
		param.put( MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true );
		param.put( MediaStore.Audio.AudioColumns.IS_ALARM, true );
		param.put( MediaStore.Audio.AudioColumns.IS_MUSIC, false );				
		Uri uri = MediaStore.Audio.Media.getContentUriForPath( fullPath );
		getContext().getApplicationContext().getContentResolver().delete( uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ fullPath });
		Uri newUri = context.getContentResolver().insert( uri, param );
		try {
			RingtoneManager.setActualDefaultRingtoneUri( getContext().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri );
			// If insert returned null, newUri.toString() throws here, and the catch below turns
			// that into a toast.
			Settings.System.putString( context.getContentResolver(), 
			Settings.System.NOTIFICATION_SOUND, 
			newUri.toString() );
			Toast.makeText(context, context.getString(R.string.setSuccess), Toast.LENGTH_LONG).show();
			
		}catch(Throwable e){
			Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		
    }
    
    /**
     * Same flow as setMsRingtone with alarm usage: a notification channel on Android O and later,
     * and the default alarm sound below it.
     */
    private void setMsAlarm(String sesName, String sesContent){
    	String fullPath = copyMsAssets(sesName, sesContent);
    	if (fullPath == null) return;
		ContentValues param = new ContentValues();
		param.put( MediaStore.Audio.Media.DATA, fullPath );
		param.put( MediaStore.MediaColumns.TITLE, sesContent );
		param.put( MediaStore.MediaColumns.MIME_TYPE, "audio/mp3" );
		param.put( MediaStore.MediaColumns.SIZE, new File(fullPath).length() );
		param.put( MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.uygulama_isim) );
		param.put( MediaStore.Audio.AudioColumns.IS_RINGTONE, true );
	    param.put( MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true );
        param.put( MediaStore.Audio.AudioColumns.IS_ALARM, true );
        param.put( MediaStore.Audio.AudioColumns.IS_MUSIC, false );				
		Uri uri = MediaStore.Audio.Media.getContentUriForPath( fullPath );
		getContext().getApplicationContext().getContentResolver().delete( uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ fullPath });
		Uri newUri = context.getContentResolver().insert( uri, param );
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.uygulama_isim), NotificationManager.IMPORTANCE_DEFAULT);
			AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ALARM)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
			mChannel.setSound(newUri, attributes);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);
			Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
		    context.startActivity(intent);
		}else{
			try {
				// The alarm sound is written twice, through RingtoneManager and directly to
				// Settings.System.ALARM_ALERT.
				RingtoneManager.setActualDefaultRingtoneUri( getContext().getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri );
				Settings.System.putString( context.getContentResolver(), 
				Settings.System.ALARM_ALERT, 
				newUri.toString() );
				Toast.makeText(context, context.getString(R.string.setSuccess), Toast.LENGTH_LONG).show();
				
			}catch(Throwable e){
				e.printStackTrace();
				Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		}
    }
    
    private void share(String sesName, String sesContent){
    	String fullPath = copyMsAssets(sesName, sesContent);
    	if (fullPath == null) return;
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		Uri uri = Uri.parse("file://"+ fullPath);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.uygulama_isim)));
	}
    
    /**
     * Copies assets/mp3/<sesName> into the external storage folder from AppConstantApo.aMusicPath
     * and returns the full target path. On an IOException the error is logged and shown, and null
     * is returned.
     */
    private String copyMsAssets(String sesName, String sesContent){
    	InputStream in = null;
		OutputStream out = null;
		// fullPath starts empty and gets its value inside the try, so the catch can return null
		// before it is complete.
		String fullPath = "";
		try {
	        // aMusicPath is appended directly, so it must start and end with a separator.
	        fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstantApo.aMusicPath;
			File file = new File(fullPath);
			// The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
			// throws and the IOException path returns null.
			file.mkdirs();
			fullPath = fullPath+sesName;
			in = context.getAssets().open("mp3/"+sesName);
			out = new FileOutputStream(fullPath);
			copyMsFile(in, out);
		}catch(IOException e) {
			Log.e("tag", "Failed to copy asset file: " + sesName, e);
			Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			return null;
		}finally{
			// Both streams are closed here whether or not the copy failed; errors from close are
			// ignored.
			if (in != null) {
				try {
					in.close();
				}catch(IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				}catch(IOException e) {
				}
			}
		}
		// Reached only after a full copy, e.g. external root plus aMusicPath plus "a.mp3".
		return fullPath;
	}
	
	private void copyMsFile(InputStream in, OutputStream out)throws IOException{
		// Copies in 1024-byte chunks and writes only the count read, so a 2500-byte file goes out
		// as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Returns true below API 23, where write-settings is granted at install, and on API 23+ only
	 * when it is granted.
	 */
	private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Settings.System.canWrite(context)){
                retVal = true;
			}else{
                retVal = false;
                // The caller gets false at once; the user has to grant the setting and then pick
                // the menu entry again.
                openAndroidPermissionsMenu();
                
			}
        }
        return retVal;
    }
	
    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: data URI opens the write-settings page for this app only.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
			context.startActivity(intent);
		}
	}
}
