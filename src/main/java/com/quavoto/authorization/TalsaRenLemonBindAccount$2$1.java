package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenLemonBindAccount$2$1 implements TalsaRen.IRequestListener {
    final TalsaRenLemonBindAccount$2 outer;
    private final String username;
    private final String userpwd;
    private final Context context;
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    TalsaRenLemonBindAccount$2$1(TalsaRenLemonBindAccount$2 outer, String username, String userpwd,
            Context context, TalsaRen.ILemonLoginCenterListener listener) {
        this.outer = outer;
        this.username = username;
        this.userpwd = userpwd;
        this.context = context;
        this.lemonloginCenterListener = listener;
    }

    public void onComplete(int code, String message, String data) {
        try {
            JSONObject jsonObject = TalsaRenUtil.parseJson(data);
            jsonObject.getString("user_id");
            String token = jsonObject.getString("sign");
            Bundle bundle = new Bundle();
            bundle.putString("username", this.username);
            bundle.putString("password", this.userpwd);
            String mobId;
            if (TalsaRenUtil.getLocalDeviceId(this.context) != null) {
                mobId = TalsaRenUtil.getLocalDeviceId(this.context);
                bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(this.context));
            } else {
                mobId = TalsaRenUtil.getLocalMacAddress(this.context);
                bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(this.context));
            }
            bundle.putString("mob_id", mobId);
            bundle.putString("udid2", TalsaRen.LMGooggleID);
            bundle.putString("sign", token);
            bundle.putString("product_id", TalsaRen.GAME_ID);
            bundle.putString("union_id", TalsaRen.UNION_ID);
            bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
            bundle.putString("game_code", TalsaRen.GAMECODE);
            bundle.putString("v", "Android2.0.2");
            TalsaRen.asyncRequest(TalsaRen.BIND_ACCOUNT, bundle, "POST", new TalsaRenLemonBindAccount$2$1$1(this,
                    this.context,
                    this.username, this.userpwd,
                    this.lemonloginCenterListener));
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            this.lemonloginCenterListener.onComplete("login", code == 0 ? -1 : code, message, data);
        }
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
