/*
 * Resolves storage locations. These are an app folder with five media subfolders on external
 * storage, the root of a USB drive found under /mnt, and the external storage path with emulated
 * paths rewritten to the sdcard form. The two sdcard path getters cache their first lookup in
 * static fields shared by all callers.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageManager
{
	public static final String CT_S_Sdcard_Sign_Storage_sdcard = "storage/sdcard";
	public static final String CT_S_Sdcard_Sign_Storage_emulated = "storage/emulated/";

	// ==== private fields to hold state ====
	private static String CD_S_SdcardPath = "";
	private static String CD_S_SdcardPathAbsolute = "";

	/**
	 * mkdir creates only one level, so the external storage directory must already exist. A failed
	 * mkdir just returns false, and that result is not checked here or in createDirs.
	 */
	public String getPath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/HCB409";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		createDirs(path);
		return path;
	}

	private void createDirs(String path) {
		new File(path+"/Video").mkdir();
		new File(path+"/Voice").mkdir();
		new File(path+"/Music").mkdir();
		new File(path+"/Local").mkdir();
		new File(path+"/Pic").mkdir();
	}

	/**
	 * 得到usb根目录
	 */
	public String getUSBPath() {
		File mnt = new File("/mnt");
		File[] dirs = mnt.listFiles(fileFilter);
		// listFiles returns null when /mnt cannot be listed, and then no drive is reported.
		if (dirs == null) {
			return null;
		}
		// The first matching drive that has a Voice folder wins. Drives without one are skipped,
		// and null means none matched.
		for (File dir : dirs) {
			File file = new File(dir.getPath()+"/Voice");
			if (file.exists()){
				return dir.getPath();
			}
		}
		return null;
	}
	FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			// Only mount entries whose names begin with "sda" or "usb" are scanned.
			return pathname.getName().startsWith("sda")||pathname.getName().startsWith("usb");
		}
	};

	/**
	 * 获取sdcard根目录
	 */
	public static String getSdcardPath()
	{
		// The lookup runs only while the cache is empty, but the rewrite below runs on every call.
		if (TextUtils.isEmpty(CD_S_SdcardPath))
		{
			CD_S_SdcardPath = Environment.getExternalStorageDirectory().getPath();// 获取SdCard目录
		}
		CD_S_SdcardPath = checkAndReplaceEmulatedPath(CD_S_SdcardPath);
		return CD_S_SdcardPath;
	}

	/**
	 * 获取sdcard绝对路径
	 */
	public static String getAbsoluteSdcardPath()
	{
		if (TextUtils.isEmpty(CD_S_SdcardPathAbsolute))
		{
			CD_S_SdcardPathAbsolute = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取SdCard目录
		}
		CD_S_SdcardPathAbsolute = checkAndReplaceEmulatedPath(CD_S_SdcardPathAbsolute);
		return CD_S_SdcardPathAbsolute;
	}

	/**
	 * @return sdcard directory
	 */
	public static File getSdcardPathFile()
	{
		return new File(getSdcardPath());
	}

	// 将 storage/emulated/ 路径替换为 storage/sdcard
	public static String checkAndReplaceEmulatedPath(String stringPathWithStorageEmulated)
	{
		// The pattern needs one or two digits after "storage/emulated/", so "/storage/emulated/0"
		// matches while "/storage/emulated/" alone does not.
		String regex = "/?storage/emulated/\\d{1,2}";
		Matcher matcher = Pattern.compile(regex).matcher(stringPathWithStorageEmulated);
		boolean flag = matcher.find();
		// Replacing the prefix turns "/storage/emulated/0" into "/storage/sdcard0". That result no
		// longer matches, so rewriting an already cached value leaves it unchanged.
		if (flag)
		{
			// found /storage/emulated/ sign
			return stringPathWithStorageEmulated.replace(CT_S_Sdcard_Sign_Storage_emulated,
					CT_S_Sdcard_Sign_Storage_sdcard);
		}
		else
		{
			// not found
			return stringPathWithStorageEmulated;
		}
	}

}
