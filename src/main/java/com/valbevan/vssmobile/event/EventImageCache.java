/*
 * Chooses a directory for cached event images when constructed, creates it, and stores its path in
 * AppState's server-address slot. The directory is the app's external "eventImg" files dir when
 * storage is mounted, otherwise a path under the data directory. The static save and lookup
 * methods read the path back from that slot, so an instance must be constructed before either is
 * called. Failures are only printed: saving then leaves no file, and lookup falls back to
 * returning the URL.
 */
package com.valbevan.vssmobile.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EventImageCache {
	public static String PACKAGE_NAME ;  //  package
	public static String  imageDir; //  filepath
	
	
	public EventImageCache(Context context) {

		PACKAGE_NAME = context.getPackageName();
		String path;
		
		  // getExternalFilesDir can return null even while storage reports mounted, so both
		  // conditions are needed before using it.
		  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&
				    context.getExternalFilesDir("eventImg")!=null)
		  {
			  //  external files dir "eventImg"
			  imageDir = context.getExternalFilesDir("eventImg").getPath();
		  }
		  else 
		  {
			  // can not get sd card, use app data folder
			  path = Environment.getDataDirectory().getPath()+ "/data/"+PACKAGE_NAME;		       
			  imageDir = path + "/VssPath/eventImg";
		  } 
		  
		  //  global
		  AppState.getInstance().setServerAddress(imageDir);		    
		  // The directory is created once here, so later saves into it need no mkdirs unless the
		  // name passed in contains subfolders.
		  File dataDir = new File(imageDir);
		  if (!dataDir.exists())
			    dataDir.mkdirs();
	}

	
//  get eventImg dir
	private static String getBaseDir()
	{
	    // Returns whatever the constructor last stored in AppState, so every instance shares one
	    // base directory.
	    return AppState.getInstance().getServerAddress();
	}
	
	//  save bitmap image to sd card
	public static void saveBitmap(Bitmap bm, String eventImageUrl)
	{
	    	String baseDir = getBaseDir();
		        
		// The name is resolved against the base dir, so a name containing slashes lands in
		// subdirectories; getImagePath only looks up the MiscUtils.getFileName form of a URL, so
		// callers must save under that name for lookups to hit.
		File myCaptureFile = new File(baseDir, eventImageUrl);
		
		try {
			// createNewFile throws when the parent folder is missing; the exception is only
			// printed, and the mkdirs below then creates the parents so the stream can create the
			// file.
			myCaptureFile.createNewFile();		    
			} catch (IOException e) {
			    e.printStackTrace();
			}
		
		if (!myCaptureFile.exists() && myCaptureFile.getParentFile() != null)
			 myCaptureFile.getParentFile().mkdirs();
			
			try {
				//save
			      FileOutputStream out = new FileOutputStream(myCaptureFile);
			      // Any existing file with this name is overwritten with a JPEG encoded at quality
			      // 80.
			      bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			      out.flush();
			      out.close();
			    } catch (Exception e) {
			       e.printStackTrace();
			       }
	}
//  if file exits ->get image path	
	public static String getImagePath(String url)
	{ 
		String baseDir = getBaseDir();
		 // Looks for the file derived from the URL in the base dir and returns its local path if
		 // present, otherwise the URL unchanged.
		 String imagePath = baseDir + "/" + MiscUtils.getFileName(url);
		 //  get path
		File localFile = new File(imagePath);
		if (localFile.exists()){
			return imagePath;
		}
		
		 return url;	
	}
	
}
