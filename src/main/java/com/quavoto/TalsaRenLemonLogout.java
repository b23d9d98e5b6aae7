/*
 * Logs out by deleting both local account tables and then reading the account table back to
 * confirm. The listener gets 0 and a Google sign-out follows when no row remains; it gets 1
 * otherwise.
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;

public class TalsaRenLemonLogout{
	private static final String TAG = "TalsaRenLemonLogout";

	private static String logout_type, logout_name, logout_pwd;
	private static Cursor db_account;


	public static void logout(final Context context, TalsaRen.ILogoutListener Logout_Listener) {
		// The fields are cleared first so that a value left from an earlier logout cannot count as
		// a remaining row.
		logout_type = logout_name = logout_pwd = null;
		TalsaRen.db.delete_lemonaccount();
		TalsaRen.db.delete_lemonaccountTwice();

		try {
			// After the deletes, any row read here means the deletion did not take effect, and the
			// last row's values decide the result.
			db_account = TalsaRen.db.select_lemonaccount_Cursor();

			for (int i = 0; i < db_account.getCount(); i++) {
				if (db_account != null)
				while (db_account.moveToNext()) {
					int nameColumnIndex_type = db_account.getColumnIndex("type");
					int nameColumnIndex_name = db_account.getColumnIndex("account");
					int nameColumnIndex_pwd = db_account.getColumnIndex("pwd");

					logout_type = db_account.getString(nameColumnIndex_type);
					logout_name = db_account.getString(nameColumnIndex_name);
					logout_pwd = db_account.getString(nameColumnIndex_pwd);

					Log.d(TAG, logout_type);
					Log.d(TAG, logout_name);
				}

			}
			
			// The name and pwd are reset above, so only rows found by this call count.
			if (logout_name==null&&logout_pwd==null) {

				Logout_Listener.onComplete(0, "注销成功");
				TalsaRenLemonBtnGoogle.signOut();
			} else {

				Logout_Listener.onComplete(1, "注销失败");
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}finally{
			// The cursor is closed on both the success and the exception paths.
			if(db_account!=null){
				db_account.close();
			}
		}
	}

}
