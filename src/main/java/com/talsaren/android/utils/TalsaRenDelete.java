/*
 * Deletes a user account through a signed POST and reports the outcome to a person-center
 * listener, tagged "deleteusername". When the server returns code 0, it also dismisses rootView,
 * starts a logout whose result is ignored, and writes the dialog's mShowing flag through
 * reflection. For any other code it only reports the result and writes the flag. The response and
 * error callbacks stop the shared progress dialog after reporting.
 */
package com.talsaren.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.TalsaRenLemonLogout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenDelete {
	private static final String TAG = "TalsaRen";
	
	/**
	 * Asks the server to delete the account and passes the server's code and message (on a
	 * failure, a negative code and the error's message) to personCenterListener, tagged
	 * "deleteusername".
	 */
	public static void deleteAccount(final Context context,final Dialog rootView,String username,String userId,String mob_id,
			String gameCode,final DialogInterface dialogInterface,final TalsaRen.IPersonCenterListener personCenterListener) {
			
				Bundle parameters = new Bundle();
				parameters.putString("username", username);
				parameters.putString("userId", userId);
				parameters.putString("mob_id", mob_id);
				parameters.putString("gameCode", gameCode);
				// sign is the MD5 of mob_id, gameCode and KEY concatenated; username and userId
				// are sent but are not part of the sign.
				parameters.putString("sign",MD5Util.GetMD5Code(mob_id+gameCode+TalsaRen.KEY ));
				Log.i(TAG,username+"...." +userId+"...."+mob_id+"...."+gameCode);
				TalsaRen.asyncRequestWithoutTicket(TalsaRen.DELETE_USERNAME, parameters,
						"POST", new TalsaRen.IRequestWithoutTicketListener() {
							@Override
							public void onComplete(String response) {
								
									JSONObject jsonentity = null;
									int code;
									String message;
									try {
										// A body that is not JSON, or a missing or non-integer
										// code, or a missing message throws JSONException and is
										// reported as -1.
										jsonentity = new JSONObject(
												response);
										code = jsonentity
												.getInt("code");
										message = jsonentity
												.getString("message");
										if(code == 0){
											// The listener hears of success before rootView is
											// dismissed and logout starts.
											personCenterListener.oncomplete("deleteusername", code, message);
											rootView.dismiss();
											TalsaRenLemonLogout.logout(context, new TalsaRen.ILogoutListener(){
												public void onComplete(int code, String message) {
													
												}			
											});	
											// Let the dialog close after the button press
											try {
												// Reads the field from the superclass of
												// dialogInterface's runtime class; if that lookup or
												// write fails, the exception is printed and the flow
												// continues.
												Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialogInterface,false);
											} catch (Exception e) {
												e.printStackTrace();
											}	
										}else{
											// A nonzero code passes the server's code and message
											// through; rootView stays up and no logout happens.
											personCenterListener.oncomplete("deleteusername", code, message);
											
											// Keep the dialog open after the button press
											try {
												Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialogInterface,true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										TalsaRenLogUtil.i(TAG, "非init广告请求：" + response);
										// Runs after either branch, so the progress dialog stops
										// once the response has been handled.
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();	
									} catch (JSONException e) {
										e.printStackTrace();
										personCenterListener.oncomplete("deleteusername", -1, e.getMessage());
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									}			
								
							}

							// Network failures reach the listener with -2, -3 or -4 and stop the
							// progress dialog.
							public void onIOException(IOException e) {
								personCenterListener.oncomplete("deleteusername", -2, e.getMessage());
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							}

							public void onFileNotFoundException(
									FileNotFoundException e) {
								personCenterListener.oncomplete("deleteusername", -3, e.getMessage());
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							}

							public void onMalformedURLException(
									MalformedURLException e) {
								personCenterListener.oncomplete("deleteusername", -4, e.getMessage());
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							}
						});

	}

		
	
}
