/*
 * Builds paths for internal, app-specific external, shared external and alternate external
 * storage, keeps two OBB paths set by callers, and wraps File and StatFs for directory checks,
 * creation, free space, listing and size. Init stores the context that the internal, external-1
 * and cache lookups depend on, then logs each path and its free space in megabytes.
 */
package com.galdarel.silver_arrow;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/*--------------------------------------------------
	StorageUtil
--------------------------------------------------*/
public final class StorageUtil
{
	static final String TAG = "StorageUtil";

	static Context m_hContext		= null;
	static String m_strPathOBB0		= null;
	static String m_strPathOBB1		= null;

	public static void Init(Context hContext)
	{
		m_hContext = hContext;

		LOG.i(TAG, "internal   path = [" + GetIntPath() + "]");
		LOG.i(TAG, "external 1 path = [" + GetExt1Path() + "]");
		LOG.i(TAG, "external 2 path = [" + GetExt2Path() + "]");

		long lFree;

		lFree = DirGetFree(GetIntPath());
		LOG.i(TAG, "internal   free = " + (lFree / 1024 / 1024) + " MB");
		lFree = DirGetFree(GetExt1Path());
		LOG.i(TAG, "external 1 free = " + (lFree / 1024 / 1024) + " MB");
		lFree = DirGetFree(GetExt2Path());
		LOG.i(TAG, "external 2 free = " + (lFree / 1024 / 1024) + " MB");
	}

	// ----- Internal
	public static String GetIntPath()
	{
		String str = m_hContext.getFilesDir().getPath();
		return(str);
	}

	// ----- External 1
	public static String GetExt1Path()
	{
		String str = null;

		try {
			// getExternalFilesDir can return null when external storage is unavailable; the
			// resulting exception is caught and null is returned.
			str = m_hContext.getExternalFilesDir(null).getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return(str);
	}
	public static String GetExt1RootPath()
	{
		String str = Environment.getExternalStorageDirectory().getPath();
		return(str);
	}
	public static String GetExt1OBBPath_Src(boolean isOBBPath, String strPackageName, String strFileName)
	{
		StringBuilder sb = new StringBuilder();

		if(isOBBPath == false){
			sb.append(GetExt1Path());
		}else{
			File dir = Environment.getExternalStorageDirectory();
			sb.append(dir.getAbsolutePath());
			sb.append("/Android/obb/");
			sb.append(strPackageName);
		}
		sb.append("/");
		sb.append(strFileName);

		return(sb.toString());
	}

	public static String GetExt1OBBPath(int isPatch)
	{
		String str = isPatch != 0 ? m_strPathOBB1 : m_strPathOBB0;
		return(str);
	}
	public static void SetExt1OBBPath(int isPatch, String strPath)
	{
		if(isPatch != 0){
			m_strPathOBB1 = strPath;
		}else{
			m_strPathOBB0 = strPath;
		}
	}

	// ----- External 2
	public static String GetExt2Path()
	{
		// Environment variables are tried in order. Only when the first two are unset is an ext_sd
		// subfolder checked. For example, with EXTERNAL_STORAGE=/sdcard and /sdcard/ext_sd
		// present, the result is /sdcard/ext_sd.
		String str = System.getenv("EXTERNAL_ALT_STORAGE");
		if(str == null){
			str = System.getenv("EXTERNAL_STORAGE2");
			if(str == null){
				str = System.getenv("EXTERNAL_STORAGE");
				if(str == null){
					str = Environment.getExternalStorageDirectory().getPath();
				}
				File file = new File(str + "/ext_sd");
				if(file.exists()){
					str = file.getPath();
				}
			}
		}
		return(str);
	}

	// ----- Cache
	public static String getCacheDir()
	{
		String str = m_hContext.getCacheDir().getPath();
		return(str);
	}
	// ----- Pictures
	public static String GetUserPicturesPath()
	{
		String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		return(str);
	}

	// ----- Check File/Directory
	public static boolean IsDir(String pPath)
	{
		boolean isDir = false;

		try {
			File file = new File(pPath);
			isDir = file.isDirectory();
		} catch (Exception e) {

		}

		return(isDir);
	}
	public static boolean DirCreate(String pPath)
	{
		boolean result = true;

		File file = new File(pPath);

		// An existing path counts as success even if it is a file; mkdir creates only the last
		// level, so a missing parent makes this return false.
		if (file.exists() == false) {
			if (file.mkdir() == false) {
				result = false;
			}else{
				if(file.exists() == false){
					result = false;
				}
			}
		}

		return(result);
	}
	public static long DirGetFree(String pPath)
	{
		long lSize = 0;

		try {
			StatFs fs = new StatFs(pPath);
			long lBlockSize = fs.getBlockSize();
			long lBlockNum = fs.getAvailableBlocks();

			// An invalid path makes StatFs throw and 0 is returned; 4096-byte blocks times 262144
			// free blocks give 1073741824 bytes, logged by Init as 1024 MB.
			lSize = lBlockNum * lBlockSize;
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}

		return(lSize);
	}
	/**
	 * The path must be a listable directory, since listFiles returns null otherwise. FileEnum
	 * indexes the same listing, whose order is not guaranteed, and returns null for
	 * subdirectories.
	 */
	public static int FileEnumCount	(String pPath)	{return(new File(pPath).listFiles().length);}
	public static String FileEnum	(String pPath, int iIndex)
	{
		File dir = new File(pPath);
		File[] files = dir.listFiles();
		File file = files[iIndex];

		return (file.isDirectory() == false ? file.getName() : null);
	}
	public static long FileGetSize(String pPath)
	{
		File file = new File(pPath);
		return file.length();
	}
}
