/*
 * Handles the exit dialog's button. It shows a leave-battle notice while a battle is running, then
 * dismisses the dialog, finishes the activity and kills the app's own process.
 */
package com.telvinex.masm;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final
class ExitDialogClickListener implements DialogInterface.OnClickListener{
	 final GunntamaActivity activity;
	 ExitDialogClickListener(final GunntamaActivity activity) {
		 this.activity = activity;
	 }
     @Override
     public final void onClick(DialogInterface dialog, int which){
         if (GunntamaActivity.inBattle) {
             //ゲーム中ならメッセージを表示
        	final Context ctx = activity.getApplicationContext();
             Toast toast = Toast.makeText(ctx , R.string.finish_dialog_leave_battle_msg , Toast.LENGTH_LONG);
             toast.show();
         }
         dialog.dismiss();
         activity.finish();
         // finish() alone would leave the process and its threads alive; killProcess on the
         // current pid ends them as well.
         final int pid = android.os.Process.myPid();
         android.os.Process.killProcess(pid);
	}
}
