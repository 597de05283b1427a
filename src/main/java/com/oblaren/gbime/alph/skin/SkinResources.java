/*
 * Holds process-wide skin state and looks up drawables, colors and integers by name, trying the
 * selected skin package first and the app's own resources second. init stores the context,
 * reloadSkin reads the chosen skin from Settings and points the skin fields at that package or
 * back at the app, and lookups use whatever reloadSkin last set, so it must run before them.
 * loadSkinList scans installed packages to fill the parallel name and value lists returned by
 * getSkinNames and getSkinValues.
 */
package com.oblaren.gbime.alph.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.oblaren.gbime.alph.R;
import com.oblaren.gbime.alph.Refreshable;
import com.oblaren.gbime.alph.ta.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public final class SkinResources
{
	public static Context context;

	private static String       appPackage      = null;
	private static String       skinPackage     = null;
	private static Resources    appResources    = null;
	private static Resources    skinResources   = null;

	/**
	 * Parallel lists: the name at an index in skinNames belongs to the package name at the same
	 * index in skinValues.
	 */
	private static ArrayList skinNames      = new ArrayList();
	private static ArrayList skinValues     = new ArrayList();

	static Refreshable inputMethod = null;

	public static Handler handler = new ExitHandler();

	/**
	 * Returns null instead of throwing when the name is not found or the lookup fails, which lets
	 * getDrawable fall back.
	 */
	public static Drawable loadDrawable(Resources res,String packageName,String key)
	{
		Drawable d = null;
		
		try
		{
			d = res.getDrawable(res.getIdentifier(key,"drawable",packageName));
		}
		catch(Exception e)
		{
			if(key.endsWith("_blk")==false && key.lastIndexOf('_')>0)
			{
			}
		}

		return d;
	}

	public static Drawable getDrawable(String key)
	{
		Drawable d = loadDrawable(skinResources,skinPackage,key);

		// Fall back to the application's own resources.
		return d == null ? loadDrawable(appResources,appPackage,key) : d;
	}
	
	public static int getColor(String key)
	{
		int color = 0;
		
		try
		{
			int identifier = skinResources.getIdentifier(key,"color",skinPackage);
			
			color = skinResources.getColor(identifier);
			
		}
		catch(Exception e)
		{
			int identifier = appResources.getIdentifier(key,"color",appPackage);
			
			color = appResources.getColor(identifier);
		}

		return color;
	}

	public static int getInteger(String key)
	{
		int integer = 0;
		
		try
		{
			int identifier = skinResources.getIdentifier(key,"integer",skinPackage);
			
			integer = skinResources.getInteger(identifier);
		}
		catch(Exception e)
		{
			// Same fallback as getColor; an app-side failure propagates.
			int identifier = appResources.getIdentifier(key,"integer",appPackage);
			
			integer = appResources.getInteger(identifier);
		}

		return integer;
	}

	public static void reloadSkin()
	{
		String skinType = Settings.getSkinType();

		appResources = context.getResources();
		appPackage   = context.getPackageName();

		// "default" selects the app itself as the skin, so both lookup stages read the same
		// resources.
		if(skinType.equals("default"))
		{
			skinPackage = appPackage;
			skinResources = appResources;
		}
		else
		{
			try
			{
				Context skinContext = context.createPackageContext(skinType,Context.CONTEXT_IGNORE_SECURITY);
				skinResources = skinContext.getResources();
				skinPackage   = skinContext.getPackageName();
			}
			catch(Exception e)
			{
				// If the skin package can't be opened, lookups fall back to the app resources.
				skinResources = appResources;
				skinPackage   = null;
			}
		}
	}

	public static void init(Context context)
	{
		// Only the first context is kept; later calls are ignored.
		if(SkinResources.context == null)
		{
			SkinResources.context = context;
		}
	}

	public static void setInputMethod(Refreshable inputMethod)
	{
		SkinResources.inputMethod = inputMethod;
	}

	public static void loadSkinList()
	{
		Context context = SkinResources.context;

		ArrayList names   = skinNames;
		ArrayList values  = skinValues;

		names.clear();
		values.clear();

		// Index 0 is always the built-in default skin.
		names.add(context.getString(R.string.default_skin_name));
		values.add("default");

		PackageManager pm = context.getPackageManager();

		List<PackageInfo> packages = pm.getInstalledPackages(0);

		for(int i = 0, size = packages.size();i < size;i++)
		{
			PackageInfo pi = packages.get(i);

			// Only packages whose name contains this prefix are offered as skins.
			if(pi.packageName.contains("oblaren.gbime.alph.skins."))
			{
				try
				{
					Context skinContext = context.createPackageContext(pi.packageName,Context.CONTEXT_IGNORE_SECURITY);

					Resources skinResources = skinContext.getResources();

					// A package whose display-name lookup throws is skipped before either list is
					// added to, so the lists stay aligned.
					int id = skinResources.getIdentifier("SkinEntries","string",skinContext.getPackageName());
					names.add(skinResources.getString(id));
					id = skinResources.getIdentifier("SkinEntryValues","string",skinContext.getPackageName());
					values.add(pi.packageName);
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	public static CharSequence[] getSkinNames()
	{
		String[] skins = new String[skinNames.size()];

		return (CharSequence[])skinNames.toArray(skins);
	}

	public static String[] getSkinValues()
	{
		String[] values = new String[skinValues.size()];

		return (String[])skinValues.toArray(values);
	}

	public static void scheduleExit()
	{
		Handler handler = SkinResources.handler;

		// Both messages go to the same handler, so the refresh runs before the exit queued one
		// second later.
		handler.sendMessage(handler.obtainMessage(ExitHandler.MSG_REFRESH));

		handler.sendMessageDelayed(handler.obtainMessage(ExitHandler.MSG_EXIT),1000);
	}
}
