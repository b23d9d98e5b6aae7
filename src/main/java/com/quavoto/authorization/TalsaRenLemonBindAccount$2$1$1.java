package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenLemonBindAccount$2$1$1 implements TalsaRen.IRequestListener {
    final TalsaRenLemonBindAccount$2$1 outer;
    private final Context context;
    private final String username;
    private final String userpwd;
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    TalsaRenLemonBindAccount$2$1$1(TalsaRenLemonBindAccount$2$1 outer, Context context,
            String username, String userpwd, TalsaRen.ILemonLoginCenterListener listener) {
        this.outer = outer;
        this.context = context;
        this.username = username;
        this.userpwd = userpwd;
        this.lemonloginCenterListener = listener;
    }

    public void onComplete(int code, String message, String data) {
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        if (code == 0) {
            TalsaRenADPurchase.adLogin(this.context);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = TalsaRenLemonBindAccount.popup_bind;
            TalsaRen.TalsaRenHandler.sendMessage(msg);
            Message noticeMsg = new Message();
            noticeMsg.what = 7;
            noticeMsg.obj = this.context;
            TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
        } else {
            TalsaRenMyToast.showMessage(this.context, message);
        }
        try {
            JSONObject jsonObject = TalsaRenUtil.parseJson(data);
            String userid = jsonObject.getString("user_id");
            String token = jsonObject.getString("sign");
            TalsaRen.LOGIN_AUTH_USERID = userid;
            TalsaRen.LOGIN_AUTH_TOKEN = token;
            if (TalsaRen.db.isHaveLemonColumn(userid)) {
                TalsaRen.db.insert_lemonaccount_pwd("lemon", this.username, this.username, this.userpwd, userid);
            } else if (!TalsaRen.db.isHaveLemonColumn(userid)) {
                TalsaRen.db.updateLemonData("lemon", this.username, this.username, this.userpwd, userid);
            }
            Cursor twice = TalsaRen.db.select_lemonaccountTwice();
            int twiceCount = twice.getCount();
            twice.close();
            if (twiceCount == 0) {
                TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", this.username, this.username, this.userpwd, userid);
            } else {
                TalsaRen.db.updateLemonDataTwice("lemon", this.username, this.username, this.userpwd, userid);
            }
        } catch (Exception e) {
            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            TalsaRenUtil.logd("TalsaRenLemonLoginCenterBindaccount", ":Parse Json error:" + e.getMessage());
        }
        this.lemonloginCenterListener.onComplete("login", code, message, data);
    }

    public void onIOException(IOException ex) {
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        this.lemonloginCenterListener.onComplete("login", -2, ex.getMessage(), "");
    }

    public void onFileNotFoundException(FileNotFoundException ex) {
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        this.lemonloginCenterListener.onComplete("login", -3, ex.getMessage(), "");
    }

    public void onMalformedURLException(MalformedURLException ex) {
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        this.lemonloginCenterListener.onComplete("login", -4, ex.getMessage(), "");
    }
}
