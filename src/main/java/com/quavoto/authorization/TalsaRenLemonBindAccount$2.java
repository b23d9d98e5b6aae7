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

class TalsaRenLemonBindAccount$2 implements View.OnClickListener {
    private final EditText edtAccount;
    private final EditText edtPassword;
    private final EditText reedtPassword;
    private final Context context;
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    TalsaRenLemonBindAccount$2(EditText edtAccount, EditText edtPassword, EditText reedtPassword, Context context,
            TalsaRen.ILemonLoginCenterListener listener) {
        this.edtAccount = edtAccount;
        this.edtPassword = edtPassword;
        this.reedtPassword = reedtPassword;
        this.context = context;
        this.lemonloginCenterListener = listener;
    }

    public void onClick(View view) {
        String username = this.edtAccount.getText().toString().trim();
        String userpwd = this.edtPassword.getText().toString().trim();
        String reuserpwd = this.reedtPassword.getText().toString().trim();
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", username);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userpwd) || TextUtils.isEmpty(reuserpwd)) {
            TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(
                    this.context));
        } else if (userpwd.equals(reuserpwd)) {
            if (!TalsaRenUtil.isEmail(username)) {
                TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage
                        .TalsaRenLanguageManageAccountIsNotEmail(this.context));
                return;
            }
            TalsaRenConnectionDetector talsaRenConnectionDetector = new TalsaRenConnectionDetector(this.context);
            if (talsaRenConnectionDetector.isConnectingToInternet()) {
                TalsaRenProgressDialogUtil.getInstance().startProgressDialog(this.context);
                Bundle bundle = new Bundle();
                String mobId;
                if (TalsaRenUtil.getLocalDeviceId(this.context) != null) {
                    mobId = TalsaRenUtil.getLocalDeviceId(this.context);
                    bundle.putString("mob_id", TalsaRenUtil.getLocalDeviceId(this.context));
                } else {
                    mobId = TalsaRenUtil.getLocalMacAddress(this.context);
                    bundle.putString("mob_id", TalsaRenUtil.getLocalMacAddress(this.context));
                }
                bundle.putString("ip", TalsaRenUtil.getLocalIpAddress(this.context));
                if (TalsaRenUtil.getLocalDeviceId(this.context) != null) {
                    bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(this.context));
                } else {
                    bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(this.context));
                }
                bundle.putString("udid2", TalsaRen.LMGooggleID);
                bundle.putString("product_id", TalsaRen.GAME_ID);
                bundle.putString("union_id", TalsaRen.UNION_ID);
                bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                bundle.putString("game_code", TalsaRen.GAMECODE);
                bundle.putString("clientVersion", "Android2.0.2");
                bundle.putString("sign", TalsaRenUtil.md5(new StringBuilder(String.valueOf(mobId)).append(TalsaRen
                        .GAMECODE).append(TalsaRen.KEY).toString()));
                TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle, "POST", new TalsaRenLemonBindAccount$2$1(
                        this, username, userpwd, this.context,
                        this.lemonloginCenterListener));
                return;
            }
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "当前网络不通，请检查网络");
            TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(
                    this.context));
        } else {
            TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage
                    .TalsaRenLanguageManageAccountPwdIsNotSame(this.context));
        }
    }
}
