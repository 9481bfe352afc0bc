/*
 * Handles the answer to MinidumpSendActivity's crash-dump dialog. It first lists the .dmp files in
 * the minidump directory. On OK it builds form data with the package name, version name, device
 * model, product, OS release and one upfile entry per dump, fetches the upload url, and starts a
 * MinidumpUploadTask that finishes the activity later. Cancel, any other button and a failed
 * package lookup all go on to delete every listed dump, set RESULT_OK and finish the activity.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class MinidumpSendDialogListener
implements DialogInterface.OnClickListener
{
	final MinidumpSendActivity activity;
	MinidumpSendDialogListener(MinidumpSendActivity _activity) {
		activity = _activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		int i;
		// 回収するdumpファイルのリストを取得
		File[] fileList = GunntamaActivity.minidumpDirectory().listFiles(GunntamaActivity.suffixFilter(".dmp"));

		switch( which ) {
		case DialogInterface.BUTTON_NEGATIVE:
			// [キャンセル]
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// [OK]
			// dumpファイルをサーバーにアップロードする
			// アップロードURLを取得
			Context context = activity.getApplicationContext();
			Resources resources = activity.getResources();
			String packageName = context.getPackageName();
			String versionName;
			{
				PackageInfo packageInfo = null;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// break leaves the switch, so a missing package takes the same path as cancel.
					break;
				}
				versionName = packageInfo.versionName;
			}
			// アップロード先URLを返すJNI関数を呼び出す
			System.loadLibrary("Gunntama");
			// The library has to be loaded before GetMinidumpUploadURL is called on this new jni
			// object.
			GunntamaJni jni = new GunntamaJni(activity, null, context);
			String uploadUrl = jni.GetMinidumpUploadURL();
			{
				Map<String, Object> formData = new HashMap<String, Object>();
				formData.put("package", packageName);
				formData.put("packver", versionName);
				formData.put("devtype", Build.MODEL);
				formData.put("devmodel", Build.PRODUCT);
				formData.put("osver", Build.VERSION.RELEASE);

				// Keys are upfile0, upfile1 and so on, in listing order; the File values become
				// file parts in MinidumpUploadTask.
				for(int idx=0;idx<fileList.length;++idx){
					formData.put("upfile"+idx, fileList[idx]);
				}

				activity.report = MinidumpUploadTask.startUpload(uploadUrl, formData, activity);
			}
			dialog.dismiss();
			// Returning here skips the deletion below, so on OK the dumps stay on disk while the
			// upload runs.
			return;
		default:
			break;
		}
		dialog.dismiss();
		// dumpファイルを削除
		for(i=0;i<fileList.length;++i){
			fileList[i].delete();
		}
		activity.setResult(Activity.RESULT_OK,null);
		activity.finish();
	}
}
