/*
 * Resolves images, colours, layouts and strings either from a separately installed skin package or
 * from the app's own resources. The constructor decides once which package to use: it opens the
 * skin package's context and compares its skin_compatibility_version string with the app's. On a
 * mismatch or a failure it switches to the app's own package, and can also rewrite the saved
 * "skin" preference. Each lookup maps the app's resource id to its field name in the R classes by
 * reflection, then asks the skin package for a resource with that type and name, and uses the
 * app's own id when the skin has none. getList builds the list of installed, version-compatible
 * skins by querying activities that answer a discovery intent.
 */
package dje073.android.audiorecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinManager
{
	/**
	 * Context whose resources are read: the skin package's context while an external skin is
	 * active, the app's own context after fallback, and null for a null constructor context or
	 * after Destroy.
	 */
	Context skinPackageContext_;
	Context appContext_;
	List<Drawable> drawableCache;
	/**
	 * After construction this is true only when a different package was opened and its version
	 * matched; it makes the identifier methods translate ids into the skin package.
	 */
	public boolean isExternResource_;
	String skinPackageName_;
	/**
	 * True for the built-in choice or a matching version string; false for a null context, a
	 * mismatch or a failed load.
	 */
	public boolean isVersionOk_;
	
	public SkinManager(Context ctx, String pkgName, boolean updateSettings)
	{
		skinPackageName_ = pkgName;
		appContext_ = ctx;
		if (ctx == null)
		{
			isExternResource_ = false;
			skinPackageContext_ = null;
			isVersionOk_ = false;
		}
		else 
		{
			// An empty name or the app's own name selects the built-in skin directly; control
			// still reaches the fallback assignments at the end, which point everything at the app
			// context.
			if (skinPackageName_.equalsIgnoreCase(ctx.getPackageName()) || skinPackageName_.equalsIgnoreCase(""))
				isVersionOk_ = true;
			else
			{
				try
				{
					skinPackageContext_ = ctx.createPackageContext(skinPackageName_, Context.CONTEXT_IGNORE_SECURITY);
					// Set before the version check so GetSkinStringIdentifier translates the id
					// into the skin package instead of returning the app's own id.
					isExternResource_ = true;
					// A missing string makes getIdentifier return 0 and getString throw, which the
					// catch blocks below absorb, leaving isVersionOk_ false.
					if (skinPackageContext_.getString(GetSkinStringIdentifier(R.string.skin_compatibility_version)).equalsIgnoreCase(ctx.getString(R.string.skin_compatibility_version)))
					{
						isVersionOk_ = true;
						// Returning here skips the fallback below and keeps the external context.
						return;
					}
					else
					{
						isVersionOk_ = false;
					}
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Skin unusable: fall back to the built-in skin
				if (updateSettings)
				{
					// Replaces the saved "skin" value with the app's own package name; getList
					// passes false, so listing skins leaves the setting alone.
					SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.preference_file), Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = settings.edit();
			        editor.putString("skin", ctx.getPackageName());
			        editor.commit();
				}
			}
			
			// Reached for the built-in choice and for every rejected skin; from here on, lookups
			// use the app's resources and ids unchanged.
			skinPackageName_ = ctx.getPackageName();
			isExternResource_ = false;
			skinPackageContext_ = ctx;
		}
	}
	
	/**
	 * Afterwards every method that tests skinPackageContext_ returns its default (null, the
	 * fallback colour or the input id) and the Load methods do nothing.
	 */
	public void Destroy()
	{
		skinPackageName_ = null;
		skinPackageContext_ = null;
		appContext_ = null;
	}
	
	/**
	 * Only while the external skin named dje073.android.audiorecorder.skin.old is active does an
	 * id map to its variant, e.g. R.drawable.notifplay becomes R.drawable.notifplay1; the result
	 * is still an id in the app's own resources, and any other id or skin returns the input
	 * unchanged.
	 */
	public int GetNotifIcon(int notifIcon)
	{
		if ((skinPackageContext_ != null) && (isExternResource_))
		{
			if (skinPackageName_.equalsIgnoreCase("dje073.android.audiorecorder.skin.old"))
			{
				switch (notifIcon)
				{
					case R.drawable.notifbigrecord:
						notifIcon = R.drawable.notifbigrecord1;
					break;
					
					case R.drawable.notifconvert:
						notifIcon = R.drawable.notifconvert1;
					break;
					
					case R.drawable.notifdonate:
						notifIcon = R.drawable.notifdonate1;
					break;
					
					case R.drawable.notifpause:
						notifIcon = R.drawable.notifpause1;
					break;
					
					case R.drawable.notifplay:
						notifIcon = R.drawable.notifplay1;
					break;
					
					case R.drawable.notifrecord:
						notifIcon = R.drawable.notifrecord1;
					break;
					
					case R.drawable.notifstop:
						notifIcon = R.drawable.notifstop1;
					break;
				}
			}
		}
		
		return notifIcon;
	}
	
	public int GetSkinColor(int colorResid)
	{
		// Returned when there is no context or when both the skin lookup and the built-in lookup
		// fail.
		int color = 0xFFFFAAAA;
		if (skinPackageContext_ != null)
		{
			if (isExternResource_)
			{
				try
				{
					int colorIdentifier = GetSkinColorIdentifier(colorResid);
					// 0 means the skin defines no colour of that name, so control falls through to
					// the app's own colour.
					if (colorIdentifier != 0)
						return skinPackageContext_.getResources().getColor(colorIdentifier);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				color = appContext_.getResources().getColor(colorResid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return color;
	}
	
	/**
	 * Same skin-then-built-in order as GetSkinColor; null only when there is no context or both
	 * lookups fail.
	 */
	public XmlPullParser GetSkinLayout(int layoutResid)
	{
		XmlPullParser result = null;
		if (skinPackageContext_ != null)
		{
			if (isExternResource_)
			{
				try
				{
					int layoutIdentifier = GetSkinLayoutIdentifier(layoutResid);
					if (layoutIdentifier != 0)
						return skinPackageContext_.getResources().getLayout(layoutIdentifier);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				result = appContext_.getResources().getLayout(layoutResid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Draws the resolved drawable at its intrinsic size into a new ARGB_8888 bitmap; a drawable
	 * without an intrinsic size reports -1, createBitmap then throws and the result is null.
	 */
	public Bitmap GetSkinBitmap(int imgResid)
	{
		Bitmap bitmap = null; 
		Drawable drawable = GetSkinDrawable(imgResid);
	    if (drawable != null)
	    {
	    	try
	    	{
			    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(bitmap);
			    // Without bounds the drawable would draw into an empty rectangle.
			    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			    drawable.draw(canvas);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		bitmap = null;
	    	}
	    }
	    
	    return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	public Drawable GetSkinDrawable(int drawableResid)
	{
		Drawable result = null;
		if (skinPackageContext_ != null)
		{
			if (isExternResource_)
			{
				try
				{
					int drawableIdentifier = GetSkinDrawableIdentifier(drawableResid);
					if (drawableIdentifier != 0)
						return skinPackageContext_.getResources().getDrawable(drawableIdentifier);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				result = appContext_.getResources().getDrawable(drawableResid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the skin's drawable of the same name when it exists; otherwise, or on any exception,
	 * sets the app's icon by id. A null item or null context does nothing.
	 */
	public void LoadSkinImageView(MenuItem menuItem, int drawableResid)
	{
		if (menuItem != null)
		{
			if (skinPackageContext_ != null)
			{
				if (isExternResource_)
				{
					try
					{
						int drawableIdentifier = GetSkinDrawableIdentifier(drawableResid);
						if (drawableIdentifier != 0)
						{
							menuItem.setIcon(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
							return;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				menuItem.setIcon(drawableResid);
			}
		}
	}
	
	/**
	 * Same rule as the MenuItem overload, applied to an ImageButton.
	 */
	public void LoadSkinImageView(ImageButton imageButton, int drawableResid)
	{
		if (imageButton != null)
		{
			if (skinPackageContext_ != null)
			{
				if (isExternResource_)
				{
					try
					{
						int drawableIdentifier = GetSkinDrawableIdentifier(drawableResid);
						if (drawableIdentifier != 0)
						{
							imageButton.setImageDrawable(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
							return;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				imageButton.setImageResource(drawableResid);
			}
		}
	}
	
	public void LoadSkinImageView(ImageView imageView, int drawableResid)
	{
		if (imageView != null)
		{
			if (skinPackageContext_ != null)
			{
				if (isExternResource_)
				{
					try
					{
						int drawableIdentifier = GetSkinDrawableIdentifier(drawableResid);
						if (drawableIdentifier != 0)
						{
							imageView.setImageDrawable(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
							return;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				imageView.setImageResource(drawableResid);
			}
		}
	}
	
	/**
	 * Passing -1 for any of the three ids leaves that part of the seek bar untouched.
	 */
	public void LoadSkinSeekbar(SeekBar seekBar, int drawableResidBg, int drawableResidProgressbar, int drawableResidThumb)
	{
		if (seekBar != null)
		{
			if (skinPackageContext_ != null)
			{
				if (isExternResource_)
				{
					try
					{
						if (drawableResidBg != -1)
						{
							int drawableIdentifier = GetSkinDrawableIdentifier(drawableResidBg);
							if (drawableIdentifier != 0)
								seekBar.setBackgroundDrawable(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
						}
						if (drawableResidProgressbar != -1)
						{
							int drawableIdentifier = GetSkinDrawableIdentifier(drawableResidProgressbar);
							if (drawableIdentifier != 0)
								seekBar.setProgressDrawable(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
						}
						if (drawableResidThumb != -1)
						{
							int drawableIdentifier = GetSkinDrawableIdentifier(drawableResidThumb);
							if (drawableIdentifier != 0)
								seekBar.setThumb(skinPackageContext_.getResources().getDrawable(drawableIdentifier));
						}
						// With an external skin, a part the skin lacks (identifier 0) keeps its
						// current drawable rather than taking the built-in one, because control
						// returns here.
						return;
					}
					catch (Exception e)
					{
						// An exception from any part, including an id that is not in R.drawable,
						// drops to the block below, which applies every requested part again.
						e.printStackTrace();
					}
				}
				
				// Built-in skin, or the external skin failed
				if (drawableResidBg != -1)
					seekBar.setBackgroundDrawable(skinPackageContext_.getResources().getDrawable(drawableResidBg));
				if (drawableResidProgressbar != -1)
					seekBar.setProgressDrawable(skinPackageContext_.getResources().getDrawable(drawableResidProgressbar));
				if (drawableResidThumb != -1)
					seekBar.setThumb(skinPackageContext_.getResources().getDrawable(drawableResidThumb));
			}
		}
	}
	
	/**
	 * Example: R.drawable.notifplay gives field name "notifplay", then "drawable/notifplay" is
	 * looked up in the skin package; the result is 0 if the skin lacks it, and the id is returned
	 * unchanged when no external skin is active. The IllegalArgumentException for an id outside
	 * R.drawable propagates to the caller.
	 */
	public int GetSkinDrawableIdentifier(int drawableResid)
	{
		if (isExternResource_)
		{
			String drawableName = getResourceNameFromClassByID(R.drawable.class, drawableResid);
	    	drawableResid = skinPackageContext_.getResources().getIdentifier("drawable/" + drawableName, null, skinPackageName_);
		}
		
		return drawableResid;
	}
	
	/**
	 * Same translation for view ids; the layout, string, colour and style variants below differ
	 * only in the R class and the type prefix.
	 */
	public int GetSkinIdIdentifier(int idResid)
	{
		if (isExternResource_)
		{
			String idName = getResourceNameFromClassByID(R.id.class, idResid);
	    	idResid = skinPackageContext_.getResources().getIdentifier("id/" + idName, null, skinPackageName_);
		}
		
		return idResid;
	}
	
	public int GetSkinLayoutIdentifier(int layoutResid)
	{
		if (isExternResource_)
		{
			String layoutName = getResourceNameFromClassByID(R.layout.class, layoutResid);
	    	layoutResid = skinPackageContext_.getResources().getIdentifier("layout/" + layoutName, null, skinPackageName_);
		}
		
		return layoutResid;
	}
	
	public int GetSkinStringIdentifier(int stringResid)
	{
		if (isExternResource_)
		{
			String stringName = getResourceNameFromClassByID(R.string.class, stringResid);
	    	stringResid = skinPackageContext_.getResources().getIdentifier("string/" + stringName, null, skinPackageName_);
		}
		
		return stringResid;
	}
	
	public int GetSkinColorIdentifier(int colorResid)
	{
		if (isExternResource_)
		{
			String colorName = getResourceNameFromClassByID(R.color.class, colorResid);
	    	colorResid = skinPackageContext_.getResources().getIdentifier("color/" + colorName, null, skinPackageName_);
		}
		
		return colorResid;
	}
	
	public int GetSkinStyleIdentifier(int styleResid)
	{
		if (isExternResource_)
		{
			String styleName = getResourceNameFromClassByID(R.style.class, styleResid);
	    	styleResid = skinPackageContext_.getResources().getIdentifier("style/" + styleName, null, skinPackageName_);
		}
		
		return styleResid;
	}
	
	/**
	 * Scans the public fields and returns the name of the first whose static int value equals the
	 * id; a field that cannot be read as an int is logged and skipped. No match throws
	 * IllegalArgumentException.
	 */
	public String getResourceNameFromClassByID(Class<?> aClass, int resourceID) throws IllegalArgumentException 
	{   
		Field[] drawableFields = aClass.getFields(); 
		String resourceName = ""; 
		
	    for (Field f : drawableFields) 
	    { 
	    	try
	    	{
		        if (resourceID == f.getInt(null)) 
		        {
		            resourceName = f.getName(); 
		            return resourceName;
		        }
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    } 
	    
	    throw new IllegalArgumentException(); 
	} 
	
	
	/**
	 * Each candidate is checked through a throw-away SkinManager that never writes settings.
	 */
	static List<Skin> getList(Context ctx) 
    {
    	Intent intent = new Intent ("dje073.android.audiorecorderskins.DISCOVER");       
    	PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		List<Skin> lSkin = new ArrayList<Skin>();
        
        for (ResolveInfo match : matches) 
        {
            ApplicationInfo appInfo = match.activityInfo.applicationInfo;
            SkinManager skinManager = new SkinManager(ctx, appInfo.packageName, false);
            // A rejected skin has already fallen back to the app context, so this reads the app's
            // own name; the isVersionOk_ test below then excludes it.
            String sName = skinManager.skinPackageContext_.getString(skinManager.GetSkinStringIdentifier(R.string.app_name));;
            String sPackage = appInfo.packageName;
            int iIcon = R.drawable.bigrecord;
            
            // Listed only with a non-empty name and a matching version; the app itself, if it
            // answers the intent, passes with its own name.
            if ((sName.contentEquals("")) || (iIcon == 0) || (!skinManager.isVersionOk_))
            {
        		//nothing
            }
            else
            {
        		lSkin.add(new Skin(sName, sPackage, iIcon));
            }
        }
        
        return lSkin;
    }
}
