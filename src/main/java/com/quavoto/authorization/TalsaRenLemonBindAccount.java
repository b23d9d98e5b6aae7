/*
 * Shows a full-screen popup where a guest binds an email and password to the device's account. It
 * then chains two asynchronous requests: a guest registration built from the device id, whose
 * answer supplies a sign, and a bind request that sends that sign. Input is checked before any
 * network call, and a progress dialog covers both requests. Each path after a request ends by
 * calling the login-center listener with "login" and a code. Any bind answer that carries user_id
 * and sign is stored in TalsaRen's globals and in two local tables.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Binds this device's guest account to an email account: a popup with the email, the password,
 * the password again, a bind button and a close. The bind button registers the device's guest
 * (API_FREGIST_URL) and then binds it (BIND_ACCOUNT) with the sign that answer gives.
 */
public class TalsaRenLemonBindAccount {
    /**
     * Static so that BindResponseListener can post the current popup to TalsaRen's handler; each
     * call to lemonBindAccount replaces it, so only the latest popup can be reached here.
     */
    public static PopupWindow popup_bind;

    /**
     * The context must be an Activity, because the popup is anchored to its window's decor view;
     * the popup is created focusable so its text fields can take input.
     */
    public static void lemonBindAccount(final Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
        View root = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_bind"), null);
        popup_bind = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        EditText edtAccount = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_account"));
        EditText edtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_pwd"));
        EditText reedtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_repwd"));
        root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_btn")).setOnClickListener(
                new BindClickListener(edtAccount, edtPassword, reedtPassword, context, lemonloginCenterListener));
        root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing only dismisses the popup; the listener is not called, so the caller
                // hears nothing when the user backs out.
                popup_bind.dismiss();
            }
        });
        popup_bind.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    static class BindClickListener implements View.OnClickListener {
        private final EditText edtAccount;
        private final EditText edtPassword;
        private final EditText reedtPassword;
        private final Context context;
        private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

        BindClickListener(EditText edtAccount, EditText edtPassword, EditText reedtPassword, Context context,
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
                if (new TalsaRenConnectionDetector(this.context).isConnectingToInternet()) {
                    TalsaRenProgressDialogUtil.getInstance().startProgressDialog(this.context);
                    Bundle bundle = new Bundle();
                    // The device id is used when there is one, otherwise the MAC address; that
                    // same value fills mob_id and udid and goes into the md5 sign.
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
                    bundle.putString("udid2", TalsaRen.LMGoogleID);
                    bundle.putString("product_id", TalsaRen.GAME_ID);
                    bundle.putString("union_id", TalsaRen.UNION_ID);
                    bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                    bundle.putString("game_code", TalsaRen.GAMECODE);
                    bundle.putString("clientVersion", "Android2.0.2");
                    bundle.putString("sign", TalsaRenUtil.md5(mobId + TalsaRen.GAMECODE + TalsaRen.KEY));
                    // The progress dialog started above stays up until one of the listeners below
                    // stops it, and the popup stays open meanwhile.
                    TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle, "POST", new GuestRegistResponseListener(
                            username, userpwd, this.context,
                            this.lemonloginCenterListener));
                    return;
                }
                // Reached only when there is no connection, because the connected branch returns.
                TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "当前网络不通，请检查网络");
                TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWorkIsError(
                        this.context));
            } else {
                TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage
                        .TalsaRenLanguageManageAccountPwdIsNotSame(this.context));
            }
        }
    }

    /**
     * Carries the entered email and password from the registration answer into the bind request.
     * It does not check the registration code, only whether the answer parses.
     */
    static class GuestRegistResponseListener implements TalsaRen.IRequestListener {
        private final String username;
        private final String userpwd;
        private final Context context;
        private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

        GuestRegistResponseListener(String username, String userpwd,
                Context context, TalsaRen.ILemonLoginCenterListener listener) {
            this.username = username;
            this.userpwd = userpwd;
            this.context = context;
            this.lemonloginCenterListener = listener;
        }

        public void onComplete(int code, String message, String data) {
            try {
                // The registration answer must parse and contain both user_id and sign; if either
                // is missing, the exception path ends the flow.
                JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                jsonObject.getString("user_id");
                // The sign from the registration answer is sent unchanged as the bind request's
                // sign.
                String token = jsonObject.getString("sign");
                Bundle bundle = new Bundle();
                bundle.putString("username", this.username);
                bundle.putString("password", this.userpwd);
                String mobId;
                if (TalsaRenUtil.getLocalDeviceId(this.context) != null) {
                    // Same choice between device id and MAC address as in BindClickListener, so
                    // both requests carry the same device value.
                    mobId = TalsaRenUtil.getLocalDeviceId(this.context);
                    bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(this.context));
                } else {
                    mobId = TalsaRenUtil.getLocalMacAddress(this.context);
                    bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(this.context));
                }
                bundle.putString("mob_id", mobId);
                bundle.putString("udid2", TalsaRen.LMGoogleID);
                bundle.putString("sign", token);
                bundle.putString("product_id", TalsaRen.GAME_ID);
                bundle.putString("union_id", TalsaRen.UNION_ID);
                bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                bundle.putString("game_code", TalsaRen.GAMECODE);
                // This request sends the version as "v", where the registration request sent it as
                // "clientVersion".
                bundle.putString("v", "Android2.0.2");
                TalsaRen.asyncRequest(TalsaRen.BIND_ACCOUNT, bundle, "POST", new BindResponseListener(
                        this.context,
                        this.username, this.userpwd,
                        this.lemonloginCenterListener));
            } catch (Exception e) {
                // On a parse failure the flow ends here with the dialog stopped. A code of 0 is
                // reported as -1, so the listener never sees success when no bind was sent; for
                // example, code 0 with data lacking "sign" reports -1.
                TalsaRenExceptionUtil.handle(e);
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                this.lemonloginCenterListener.onComplete("login", code == 0 ? -1 : code, message, data);
            }
        }

        /**
         * Transport failures map to fixed codes: -2 for I/O, -3 for file not found and -4 for a
         * malformed URL, each with the exception's message and empty data.
         */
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

    /**
     * Finishes the bind: it reacts to the code on screen, stores whatever user data the answer
     * carries, and then passes the server's code on unchanged.
     */
    static class BindResponseListener implements TalsaRen.IRequestListener {
        private final Context context;
        private final String username;
        private final String userpwd;
        private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

        BindResponseListener(Context context,
                String username, String userpwd, TalsaRen.ILemonLoginCenterListener listener) {
            this.context = context;
            this.username = username;
            this.userpwd = userpwd;
            this.lemonloginCenterListener = listener;
        }

        public void onComplete(int code, String message, String data) {
            // Code 0 counts as success: it calls TalsaRenADPurchase.adLogin, then posts the popup
            // (what 1) and the context (what 7) to TalsaRen's handler. Any other code only shows
            // the server's message as a toast, and the popup is not posted.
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
            // Parsing runs for every code. When the data lacks user_id or sign, nothing is stored
            // and only a log line is written; the listener call below still runs.
            try {
                JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                String userid = jsonObject.getString("user_id");
                String token = jsonObject.getString("sign");
                // Later requests read these globals; for example, the purchase verification sends
                // LOGIN_AUTH_USERID as uid and LOGIN_AUTH_TOKEN as sign.
                TalsaRen.LOGIN_AUTH_USERID = userid;
                TalsaRen.LOGIN_AUTH_TOKEN = token;
                // When isMissingLemonColumn reports true for this user id a row is inserted;
                // otherwise the existing row is updated with the same values.
                if (TalsaRen.db.isMissingLemonColumn(userid)) {
                    TalsaRen.db.insert_lemonaccount_pwd("lemon", this.username, this.username, this.userpwd, userid);
                } else if (!TalsaRen.db.isMissingLemonColumn(userid)) {
                    TalsaRen.db.updateLemonData("lemon", this.username, this.username, this.userpwd, userid);
                }
                // The second table is only checked for being empty: with no rows it gets an
                // insert, otherwise an update. The cursor is closed right after counting so it is
                // not left open.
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
            // The listener gets the server's own code and data, so 0 means bound. It runs after
            // the storage step, so a listener that reads the globals sees the new user.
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
}
