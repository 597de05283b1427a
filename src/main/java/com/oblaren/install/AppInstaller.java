/*
 * Static helpers for installing and locating apps: building store and APK install intents,
 * checking whether a package is present, and running shell commands. installApk and
 * apkInstallIntent both call grantAccess first, which runs chmod through runCommand so an APK
 * under /data gets new permissions before the view intent is started.
 */
package com.oblaren.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppInstaller {
	public static final Intent marketIntent(final Context context, final String pkgName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
    }

    public static final Intent apkInstallIntent(final String app) {
    	grantAccess(app);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets the intent start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(app)), "application/vnd.android.package-archive");
        return intent;
    }
    
    /**
     * Returns the combined output as text, or an empty string if starting or reading the process
     * throws.
     */
    public static String runCommand(final String[] cmdString) {
    	String retString = "";

    	InputStream errorInputStream = null;
    	InputStream inputStream = null;
    	Process process = null;
    	
    	final ProcessBuilder builder = new ProcessBuilder(cmdString);
    	
    	try {
    		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    		
            /* stderr output first, then stdout */
    		process = builder.start();
    		errorInputStream = process.getErrorStream();

    		// Stderr is read to its end before stdout; a newline always separates the two, even
    		// when stderr is empty.
    		int onech = errorInputStream.read();
    		while  (onech != -1) {
    			outputStream.write(onech);
    			onech = errorInputStream.read();
    		}
    		// Add newline separator
    		outputStream.write('\n');
    		
    		inputStream = process.getInputStream();
    		onech = inputStream.read();
    		while (onech != -1) {
    			outputStream.write(onech);
    			onech = inputStream.read();
    		}
    		// Decoded with the platform default charset.
    		retString = new String(outputStream.toByteArray()); 
    	} catch(IOException e) {
    		e.printStackTrace();
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if (errorInputStream != null) {
    				errorInputStream.close();
    			}
    			if (inputStream != null) {
    				inputStream.close();
    			}
    		} catch(IOException e) {
                e.printStackTrace();
    		}
    		
    		if (process != null) {
    			// Destroyed on every path once started.
    			process.destroy();
    		}
    	}
    	return retString;
    }
    
    
    public static void grantAccess(final String app) {
    	// Only /data/* is in need of setting access.
    	if (app.startsWith("/data")) {
    		String cmdString[] = new String[3];
    		cmdString[0] = "chmod";
    		cmdString[1] = "705";
    		// The parent directory gets 705 and the file 644; for /data/app/x.apk the first chmod
    		// targets /data/app.
    		cmdString[2] = app.substring(0, app.lastIndexOf("/"));
    		runCommand(cmdString);
    		cmdString = new String[3];
    		cmdString[0] = "chmod";
    		cmdString[1] = "644";
    		cmdString[2] = app;
    		runCommand(cmdString);
    	}
    }
    
    public static boolean isPackageInstalled(final Context context, final String pkgName) {
        try {
        	// Any exception, including a missing package, yields false.
        	context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch(final Exception e) {
            return false;
        }
    }
    
    public final static void installApk(final Context context, final String app) {
		try {
			grantAccess(app);
			context.startActivity(apkInstallIntent(app));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
