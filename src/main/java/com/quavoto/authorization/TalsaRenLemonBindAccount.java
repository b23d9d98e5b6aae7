package com.quavoto.authorization;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Binds this device's guest account to an email account: a popup with the email, the password,
 * the password again, a bind button and a close. The bind button registers the device's guest
 * (API_FREGIST_URL) and then binds it (BIND_ACCOUNT) with the sign that answer gives.
 */
public class TalsaRenLemonBindAccount {
    public static PopupWindow popup_bind;

    public static void lemonBindAccount(final Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
        View root = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_bind"), null);
        popup_bind = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        EditText edtAccount = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_account"));
        EditText edtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_pwd"));
        EditText reedtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_repwd"));
        root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_btn")).setOnClickListener(
                new TalsaRenLemonBindAccount$2(edtAccount, edtPassword, reedtPassword, context, lemonloginCenterListener));
        root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bind_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup_bind.dismiss();
            }
        });
        popup_bind.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
