/*
 * Handles the email/password login button. It checks that both fields are filled, that the account
 * is an email and that the network is up, then posts the credentials with device and game
 * identifiers to the login API. The response goes to TalsaRenLemonLoginResponseListener along with
 * the entered username, password and the caller's listener. Each failed check shows a localized
 * toast and sends no request.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

class TalsaRenLemonLoginClickListener implements View.OnClickListener {
    private final EditText edtAccount;
    private final EditText edtPassword;
    private final Context context;
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    /**
     * The EditText references are kept, not their text, so the values used are whatever the fields
     * hold at click time.
     */
    TalsaRenLemonLoginClickListener(final EditText edtAccount, final EditText edtPassword, Context layoutContext, TalsaRen.ILemonLoginCenterListener listener) {
    	super();
        this.edtAccount = edtAccount;
        this.edtPassword = edtPassword;
        this.context = layoutContext;
        this.lemonloginCenterListener = listener;
    }

	@Override
	public void onClick(View v) {
        String username = edtAccount.getText().toString();
        String userpwd = edtPassword.getText().toString();
        // The emptiness check comes first, so an email account with an empty password gets the
        // account-is-null message rather than an email error.
        if(TextUtils.isEmpty(username)||TextUtils.isEmpty(userpwd)){
        	TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
        }
        else if(!TalsaRenUtil.isEmail(username)){
        	TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
        }else {
            boolean connected = new TalsaRenConnectionDetector(context).isConnectingToInternet();
			if(connected==false)
			{
				TalsaRenLogUtil.i("TalsaRenLemonLoginCenterLogin", "当前网络不通，请检查网络");
				TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWorkIsError(context));
			}else{
				// The progress dialog is started here but never stopped in this class, even on
				// failure.
				TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
				Bundle parameters = new Bundle();
				parameters.putString("username", username);
				parameters.putString("password", userpwd);
				// udid falls back to the MAC address when no device id is available, matching the
				// Facebook registration request.
				if(TalsaRenUtil.getLocalDeviceId(context)!=null){
					parameters.putString("udid", 
			                TalsaRenUtil.getLocalDeviceId(context));
				}else{
					parameters.putString("udid", 
							TalsaRenUtil.getLocalMacAddress(context));
				}
				parameters.putString("udid2",TalsaRen.LMGoogleID); 
				parameters.putString("product_id",TalsaRen.GAME_ID);
				parameters.putString("union_id",TalsaRen.UNION_ID);
				parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
				parameters.putString("game_code",TalsaRen.GAMECODE);
				parameters.putString("v", "Android2.0.2");  
				// The same username and password are passed on to the response listener so it can
				// use them after a successful login.
				TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, parameters, "POST",
						new TalsaRenLemonLoginResponseListener(context, username, userpwd, lemonloginCenterListener));
			}
        }
	}
}
