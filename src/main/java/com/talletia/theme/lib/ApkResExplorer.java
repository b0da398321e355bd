/*
 * Reads named resources from another installed package through a package context created for it.
 * The shared instance is cached in a static field and replaced whenever a different package name
 * is requested. Each getter resolves a name plus a resource type to an id, then fetches the value
 * from the other package's Resources. The package name used for id lookup is static, so the most
 * recently constructed instance sets it for every instance.
 */
package com.talletia.theme.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ApkResExplorer {

	private Context mRemoteContext;
	private Resources mRemoteRes;

	private static ApkResExplorer mExplorer = null; // 单例化ApkResExplorer
	private static String mRemotePackageName;		// 包名改变时重新创建一个新实例

	/**
	 * Throws NameNotFoundException when no package with apkName is installed, so no instance is
	 * created for a missing package.
	 */
	public ApkResExplorer(Context content, String apkName)
			throws PackageManager.NameNotFoundException {
		mRemotePackageName = apkName;
		// 创建外部apk的包上下文
		mRemoteContext = content.createPackageContext(apkName,
				Context.CONTEXT_IGNORE_SECURITY
						| Context.CONTEXT_INCLUDE_CODE);
		// 拿到外部apk中的资源区对象
		mRemoteRes = mRemoteContext.getResources();

		// 测试打印
		Log.i("LoaderApkRes",
				"mRemotePackageName=" + mRemotePackageName
						+ ", mRemoteContext=" + mRemoteContext + ",mRemoteRes="
						+ mRemoteRes);
	}

	public static ApkResExplorer getInstance(Context content, String apkName)
			throws PackageManager.NameNotFoundException {

		// apkName must be non-null, because equals is called on it; repeated calls with the same
		// name return the same object.
		if (mExplorer == null || apkName.equals(mRemotePackageName) == false) {
			// Clearing both fields first means a failed construction leaves no stale instance, so
			// the next call tries to build one again.
			mRemotePackageName = null;
			mExplorer = null;
			mExplorer = new ApkResExplorer(content, apkName);
		}
		return mExplorer;
	}

	// 根据资源的名字以及资源的类型锁定id
	public int getResourceId(String resName, String resType) {
		// getIdentifier returns 0 when no resource matches, and the getters below pass that 0 on,
		// where Resources raises NotFoundException.
		int id = mRemoteRes.getIdentifier(resName, resType, mRemotePackageName);
		return id;
	}

	// 取出Drawable对象
	public Drawable getDrawable(String drawableName) {
		int resId = getResourceId(drawableName, "drawable");
		Drawable drawable = mRemoteRes.getDrawable(resId);
		return drawable;
	}

	// 取出9图
	public NinePatch getNinePatch(String drawableName) {
		int id = getResourceId(drawableName, "drawable");
		Bitmap fillBmp = BitmapFactory.decodeResource(mRemoteRes, id);
		// Builds the nine-patch from the decoded bitmap's own chunk data, with no source name.
		NinePatch ninePatch = new NinePatch(fillBmp, fillBmp.getNinePatchChunk(), null);
		return ninePatch;
	}

	// 根据名字取出string数组
	public String[] getStringArray(String arrayName) {
		int arrayId = getResourceId(arrayName, "array");
		String[] strArray = mRemoteRes.getStringArray(arrayId);
		return strArray;
	}
	
	/**
	 * 根据名字取出一个color;
	 * @param colorName 颜色资源名称
	 * @return  颜色值
	 */
	public int getColor(String colorName)
	{
	    int colorId=getResourceId(colorName, "color");
	    int ret = mRemoteRes.getColor(colorId);
	    return ret;
	}

	/**
	 * 根据名字取出一个integer;
	 * @param integerName integer资源名称
	 * @return integer值
	 */
	public int getInteger(String integerName)
	{
	    int resourceId = getResourceId(integerName, "integer");
	    return mRemoteRes.getInteger(resourceId);
	}
}
