/*
 * Asks on creation whether to send a crash report, with MinidumpSendDialogListener handling both
 * buttons, and after a successful upload deletes the files that were attached to it. The report
 * field is not assigned in this class; while it stays null, onDestroy deletes nothing.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.util.Iterator;

public class MinidumpSendActivity extends Activity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minidumpsend);
		MinidumpSendDialogListener listener = new MinidumpSendDialogListener(this);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		Resources res = getResources();
		sendDialog = b.setMessage(res.getString(R.string.minidump_send_query))
		.setPositiveButton(res.getString(R.string.minidump_send), listener)
		.setNegativeButton(res.getString(R.string.minidump_not_send), listener)
		.create();
		sendDialog.setOwnerActivity(this);
		// Touches outside the dialog don't dismiss it, so one of the two buttons must be chosen.
		sendDialog.setCanceledOnTouchOutside(false);
		sendDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
 		if (report != null && report.resultCode == RESULT_OK) {
 			// ファイルの削除
 			Iterator<String> it = report.formData.keySet().iterator();
 			while (it.hasNext()) {
 				String key = it.next();
 				Object o = report.formData.get(key);
 				// Only File values are deleted; other form entries are left alone.
 				if (o instanceof File) {
 					((File)o).delete();
 				}
 			}
 		}
	}
 	
	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onRestart() {
		super.onRestart();
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
	public void onStop() {
    	super.onStop();
    }

	MinidumpUploadTask report;
	AlertDialog sendDialog;
}
