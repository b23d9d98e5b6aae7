/*
 * Shows a terms-of-use consent dialog for two LANG values, "ko-kr" and "us".
 * talsaRenUserAgreeNotice posts the building and sizing of the dialog to the UI thread. If a
 * UserAgree URL is set, it also requests the agreement titles and HTML bodies, stores them in the
 * static map and sends message 2 to the main-thread handler, which shows the dialog at full
 * display size. Each list row pairs a checkbox with a tappable description that opens a second
 * dialog rendering the stored HTML in a WebView, while checkbox changes go into isCheckMap and
 * decide which of two decline buttons is visible. Either answer button sends message 3, which
 * dismisses the dialog, starts a tracking call and stores true through
 * TalsaRenUserAgreeSharedPreferences; all state is static, so one dialog flow runs at a time and
 * mContext must be an Activity.
 */
package com.quavoto.useragree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.UtiUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出使用条款
 *
 */
public class TalsaRenUserAgrees {

    /**
     * Set on every call to talsaRenUserAgreeNotice. The handler and the sizing methods cast it to
     * Activity, so the caller must pass an Activity.
     */
    private static Context mContext;
    /**
     * Log tag passed to every TalsaRenLogUtil call in this class.
     */
    private static String TAG = TalsaRenUserAgrees.class.getSimpleName();

    /**
     * These view fields point at whichever layout the last init inflated, because both language
     * branches assign the same fields. The checkbox listener reads com_funapps_buttonno and
     * com_funapps_close_buttonno through them.
     */
    static TextView base_header_main_tv;
    static TextView com_funapps_texts;
    static Button com_funapps_buttonyes;
    static Button com_funapps_buttonno;
    static Button com_funapps_close_buttonno;
    static ListView listview;
    static boolean flag1 = true;
    static boolean flag2 = true;
    /**
     * Views of the description viewer, looked up again on every description tap because each tap
     * calls setContentView again.
     */
    static TextView linear1_text_title;
    static ScrollView linear1_scrol;
    static WebView linear1_webview;

    /**
     * dialogUserAgree is used only for "ko-kr" and dialogusUserAgree only for "us". Each is
     * created once per Activity and then reused, and its content view is replaced on every init.
     */
    static Dialog dialogUserAgree;
    static Dialog dialogusUserAgree;
    /**
     * Viewer for one agreement text. It is created on the first tap of a row's description and
     * reused after that, until the entry point is called from another Activity.
     */
    static Dialog dialoglinear;
    /** 控件按钮*/
    static Button com_funapps_btnshut;
     /**
      * Keyed by list position. Only true is ever stored, because an uncheck removes the key, so a
      * present key means the row is checked. Each init clears it, as it builds the rows unchecked.
      */
     static Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();//check选中状态记录
    /**
     * Holds the titleA1..contentA3 entries written in onComplete and read by description taps.
     * Nothing in this class clears it, so entries stay across calls, and a tap before any response
     * arrives reads null.
     */
    static HashMap<String, String> map = new HashMap<String, String>();
    static HashMap<String, String> mapok = new HashMap<String, String>();
    static HashMap<String, String> mapno = new HashMap<String, String>();
    static List<String> list = new ArrayList<String>();
    /**
     * Bound to the main looper so that a message sent from the request callback or from a click
     * reaches the dialogs on the UI thread. Message 2 shows the agreement, 3 dismisses and records
     * the answer, and 4 shows the description viewer.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only after a response has been parsed, so the dialog appears only once map
                // holds the texts. It relies on the dialog already built by the init posted from
                // talsaRenUserAgreeNotice.
                case 2://显示协议弹框
                    // The dialog was sized to 80% at init, and this replaces that with the full
                    // display size, so 864x1536 on a 1080x1920 screen becomes 1080x1920.
                    if (TalsaRen.LANG.equals("ko-kr")) {
                        dialogUserAgree.show();
                        WindowManager manager = ((Activity) mContext).getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        WindowManager.LayoutParams params = dialogUserAgree.getWindow().getAttributes();
                        params.width = display.getWidth();
                        params.height = display.getHeight();
                        dialogUserAgree.getWindow().setAttributes(params);
                    } else if (TalsaRen.LANG.equals("us")) {
                        // Same full-display sizing as the ko-kr branch, applied to the "us" dialog
                        // after it is shown.
                        dialogusUserAgree.show();
                        WindowManager manager = ((Activity) mContext).getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        WindowManager.LayoutParams params = dialogusUserAgree.getWindow().getAttributes();
                        params.width = display.getWidth();
                        params.height = display.getHeight();
                        dialogusUserAgree.getWindow().setAttributes(params);
                    }
                    break;
                // Both the accept and the decline button send this message, so either answer leads
                // to the dismiss, the tracking call and the stored true.
                case 3:
                    if (TalsaRen.LANG.equals("ko-kr")) {
                        dialogUserAgree.dismiss();
                    } else if (TalsaRen.LANG.equals("us")) {
                        dialogusUserAgree.dismiss();
                    }
                    //发送日志记录
                    TalsaRenAdstrack.initGet_adsTrack(TalsaRen.LM_ctx, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameOpen, TalsaRen.icallbackListener);
                    // Uses mContext, which is the context from the most recent
                    // talsaRenUserAgreeNotice call and not necessarily the context that built the
                    // button.
                    TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(mContext, true);
                    break;
                // Sent from a description tap only after the viewer's title and WebView are
                // filled, so the dialog opens with its content in place.
                case 4://显示内容介绍
                    dialoglinear.show();
                    break;
            }
        }
    };


    /**
     * Builds the agreement dialog for the current LANG: layout, texts and list rows. It does not
     * show it. Any other LANG builds nothing and attaches no listeners.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void lemonInitUserAgreeNoticeView(final Context context) {
       // Runs before the adapter is set, so positions checked in an earlier dialog don't count
       // toward the all-checked test for the new rows.
       isCheckMap.clear();
       // LANG is compared with equals, so it must be non-null here and in every other branch of
       // this class.
       if(TalsaRen.LANG.equals("ko-kr")){
        if (dialogUserAgree == null) {
            // The style is resolved by name at run time. The dialog is created only when the field
            // is null, which happens at first use or after the entry point resets it for a new
            // Activity.
            dialogUserAgree = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
        }

        TalsaRen.Lemonkeys(context);

        // Non-cancelable, so Back and outside taps don't close it. Only message 3, from the two
        // buttons, dismisses it.
        dialogUserAgree.setCancelable(false);
        // setContentView replaces the previous views, so every view field below has to be looked
        // up again after it.
        dialogUserAgree.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_useragress"));
        listview=(ListView) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_listview"));
        base_header_main_tv = (TextView) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "base_header_main_tv"));
        com_funapps_texts = (TextView) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_texts"));
        com_funapps_buttonyes = (Button) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_buttonyes"));
        com_funapps_buttonno = (Button) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_buttonno"));
        com_funapps_close_buttonno=(Button) dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_close_buttonno"));

        // Wraps the game name in braces, for example "{Demo}".
        base_header_main_tv.setText("{" + TalsaRen.gamename + "}");
        com_funapps_texts.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_texts"));
        com_funapps_buttonyes.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_buttonyes"));
        com_funapps_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_buttonno"));
        com_funapps_close_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_buttonno"));
         // Each label is found by resource name. If a name is missing, getIdentifier gives 0 and
         // getString throws Resources.NotFoundException, which aborts the init.
         String[] listtext = new String[]{
                 context.getString(context.getResources().getIdentifier("ko_kr_base_header_text1", "string", context.getPackageName())),
                context.getString(context.getResources().getIdentifier("ko_kr_base_header_text2", "string", context.getPackageName())),
                 context.getString(context.getResources().getIdentifier("ko_kr_base_header_text3", "string", context.getPackageName())),
                 context.getString(context.getResources().getIdentifier("ko_kr_base_header_text4", "string", context.getPackageName())),
         };
        // Every row gets the same description text. The adapter takes its row count from this
        // array, so its four entries make four rows, and listtext must be at least as long.
        String[] textlist = new String[]{
                context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),
                context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),
                context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),
                context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),
        };

         // A new adapter is set on each init, so rows are rebuilt from scratch and start
         // unchecked.
         TalsaRenAdapter adapter = new TalsaRenAdapter(context, listtext, textlist);
         listview.setAdapter(adapter);


    }else if(TalsaRen.LANG.equals("us")){
           // Same reuse rule as the ko-kr dialog: it is created once per Activity and gets a new
           // content view on each init.
           if(dialogusUserAgree==null){
               dialogusUserAgree=new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
           }

           dialogusUserAgree.setCancelable(false);
           // The "us" layout uses its own view ids (com_us_*), but the views land in the same
           // static fields as the ko-kr ones.
           dialogusUserAgree.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_us_useragress"));
           listview=(ListView) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_us_listview"));
           base_header_main_tv=(TextView) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"base_us_main_tv"));
           com_funapps_texts=(TextView) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_us_texts"));
           com_funapps_buttonyes=(Button) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_us_buttonyes"));
           com_funapps_buttonno=(Button) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_us_buttonno"));
           com_funapps_close_buttonno=(Button) dialogusUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_us_close_buttonno"));
           base_header_main_tv.setText("{"+TalsaRen.gamename+"}");
           com_funapps_texts.setText(TalsaRenRhelper.getStringResIDByName(context,"us_com_funapps_texts"));
           com_funapps_buttonyes.setText(TalsaRenRhelper.getStringResIDByName(context,"us_com_funapps_buttonyes"));
           com_funapps_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context,"us_com_funapps_buttonno"));
           com_funapps_close_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context,"us_com_funapps_buttonno"));

           // Two labels and two descriptions, so the "us" list has two rows.
           String[] listtext=new String[] {
                   context.getString(context.getResources().getIdentifier("us_base_header_text1", "string", context.getPackageName())),
                   context.getString(context.getResources().getIdentifier("us_base_header_text2", "string", context.getPackageName()))
           };

           String[] textlist=new String[]{
                   context.getString(context.getResources().getIdentifier("us_com_funapps_hidetext","string",context.getPackageName())),
                   context.getString(context.getResources().getIdentifier("us_com_funapps_hidetext","string",context.getPackageName())),
           };

           TalsaRenAdapter adapter=new TalsaRenAdapter(context,listtext,textlist);
           listview.setAdapter(adapter);

       }else{
           return;
       }

        // The message is only queued, so putString runs before the handler dismisses the dialog
        // when the click arrives on the main thread.
        com_funapps_buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg3 = new Message();
                msg3.what = 3;
                handler.sendMessage(msg3);
                // Only the accept button writes this "yes" value. The decline button below sends
                // the same message 3 without it.
                UtiUtils.putString(context,"yes","yes");

            }
        });

        // The same dismiss-and-record path as accept, minus the "yes" string.
        com_funapps_buttonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg3 = new Message();
                msg3.what = 3;
                handler.sendMessage(msg3);

            }
        });
    }


    /**
     * Call from an Activity. It resets the dialogs when the Activity changes, posts init and then
     * sizing to the UI thread, and starts the request in parallel. Showing waits for message 2
     * from a parsed response, so with an empty UserAgree the dialog is built but this class never
     * shows it.
     */
    public static void talsaRenUserAgreeNotice(final Context context) {
        // Dialogs built on another Activity keep its window, so a new Activity gets new ones.
        if (context != mContext) {
            dialogUserAgree = dialogusUserAgree = dialoglinear = null;
        }
        mContext = context;
        flag1=false;
        flag2=false;
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lemonInitUserAgreeNoticeView(context);
                    lemonSetNoticeViewWidthHeight(context);
                }
            });
        }
        // The request carries gameId and lang as parameters and goes out as a GET to the UserAgree
        // URL.
        if (!TextUtils.isEmpty(TalsaRen.UserAgree)) {
            Bundle params = new Bundle();
            params.putString("gameId", TalsaRen.GAME_ID);
            params.putString("lang", TalsaRen.LANG);
            // The three exception callbacks do nothing, so a failed request leaves the dialog
            // built but never shown, with nothing logged.
            TalsaRen.asyncRequestWithoutTicket(TalsaRen.UserAgree, params, "GET", new TalsaRen.IRequestWithoutTicketListener() {
                @Override
                public void onMalformedURLException(MalformedURLException ex) {
                }
                @Override
                public void onIOException(IOException ex) {
                }
                @Override
                public void onFileNotFoundException(FileNotFoundException ex) {
                }
                @Override
                public void onComplete(final String response) {
                    // The full response body is logged before parsing.
                    TalsaRenLogUtil.i(TAG, response);
                    // The parsing branch is chosen by LANG at the moment the response arrives, and
                    // it decides how many keys are required.
                    if(TalsaRen.LANG.equals("ko-kr")){
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // isNull is true for a key that is absent or holds JSON null. Any such key
                        // among a1..a3 ends the callback before map is written or message 2 is
                        // sent.
                        if (jsonObj.isNull("a1")) {
                            return;
                        }

                        if (jsonObj.isNull("a2")) {
                            return;
                        }
                            if (jsonObj.isNull("a3")) {
                                return;
                            }

                                // Each of a1..a3 holds nested JSON read as text and parsed again
                                // by TalsaRenUtil.parseJson. A missing "title" or "content" makes
                                // getString throw, and the catch below drops the whole response.
                                String a1 = jsonObj.getString("a1");
                                String a2 = jsonObj.getString("a2");
                                String a3 = jsonObj.getString("a3");

                                    JSONObject jsonObjA1 = TalsaRenUtil.parseJson(a1);
                                    String titleA1 = jsonObjA1.getString("title");
                                    String contentA1 = jsonObjA1.getString("content");
                                    TalsaRenLogUtil.i(TAG, "a1.title:" + titleA1);
                                    TalsaRenLogUtil.i(TAG, "a1.content:" + contentA1);

                                    JSONObject jsonObjA2 = TalsaRenUtil.parseJson(a2);
                                    String titleA2 = jsonObjA2.getString("title");
                                    String contentA2 = jsonObjA2.getString("content");
                                    TalsaRenLogUtil.i(TAG, "a2.title:" + titleA2);
                                    TalsaRenLogUtil.i(TAG, "a2.content:" + contentA2);

                                        JSONObject jsonObjA3 = TalsaRenUtil.parseJson(a3);
                                        String titleA3 = jsonObjA3.getString("title");
                                        String contentA3 = jsonObjA3.getString("content");
                                        TalsaRenLogUtil.i(TAG, "a3.title:" + titleA3);
                                        TalsaRenLogUtil.i(TAG, "a3.content:" + contentA3);


                                        //存入数据
                                        map.put("titleA1",titleA1);
                                        // map is written only after all three entries parsed, so a
                                        // failure at any earlier step leaves map as it was.
                                        map.put("contentA1",contentA1);
                                        map.put("titleA2",titleA2);
                                        map.put("contentA2",contentA2);
                                        map.put("titleA3",titleA3);
                                        map.put("contentA3",contentA3);

                                        // Message 2 is sent only after map holds the texts for
                                        // every row that has a description.
                                        Message msg2 = new Message();
                                        msg2.what = 2;
                                        handler.sendMessage(msg2);



                    } catch (JSONException e) {
                        // A malformed response only prints its stack trace, and the dialog stays
                        // hidden.
                        e.printStackTrace();
                    }

                    } else if (TalsaRen.LANG.equals("us")) {
                        try {
                            JSONObject jsonObj =new JSONObject(response);
                            // "us" needs only a1 and a2. Otherwise it follows the same
                            // return-on-null rule as ko-kr.
                            if(jsonObj.isNull("a1")){
                                return;
                            }
                          if(jsonObj.isNull("a2")) {
                              return;
                          }

                              String a1 = jsonObj.getString("a1");
                              String a2 = jsonObj.getString("a2");


                              JSONObject jsa1 = TalsaRenUtil.parseJson(a1);
                              String titleA1 = jsa1.getString("title");
                              String contentA1 = jsa1.getString("content");
                              TalsaRenLogUtil.i(TAG, "a1.title:" + titleA1);
                              TalsaRenLogUtil.i(TAG, "a1.content:" + contentA1);

                              JSONObject jsonObjA2 = TalsaRenUtil.parseJson(a2);
                              String titleA2 = jsonObjA2.getString("title");
                              String contentA2 = jsonObjA2.getString("content");
                              TalsaRenLogUtil.i(TAG, "a2.title:" + titleA2);
                              TalsaRenLogUtil.i(TAG, "a2.content:" + contentA2);

                              // Only the A1 and A2 entries are written, so A3 entries from an
                              // earlier ko-kr response remain in map.
                              map.put("titleA1", titleA1);
                              map.put("contentA1", contentA1);
                              map.put("titleA2", titleA2);
                              map.put("contentA2", contentA2);

                              Message message = new Message();
                              message.what=2;
                              handler.sendMessage(message);
                               }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }


    /**
     * Builds one row per description entry. Each row shows listtext[position] as its label, may
     * show textlist[position] as a tappable description, and has a checkbox whose listener edits
     * the shared isCheckMap and the dialog's static buttons.
     */
    static class TalsaRenAdapter extends BaseAdapter{

        Context context;
        private String[] listtext;
        private String[] textlist;
        public TalsaRenAdapter(Context context,String[] listtext,String[] textlist){
            this.context=context;
            this.listtext=listtext;
            this.textlist=textlist;
        }

        /**
         * 有多少项
         */
        @Override
        public int getCount() {
            // Row count is the description array's length, for example 4 for ko-kr and 2 for us.
            return (textlist.length!=0 && textlist!=null)?textlist.length:0;
        }

        /**
         * 根据item获取数据
         */
        @Override
        public Object getItem(int position) {
            // Rows carry no data object, so the item is just its position.
            return position;
        }

        /**
         * 获取item的id
         */
        @Override
        public long getItemId(int position) {

            return position;
        }
        /**
         * item的布局
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder Holder;
            // The view is inflated only when there is no recycled one. The holder is cached in the
            // view's tag so that reused rows skip the findViewById calls.
            if(convertView==null) {
                //创建缓存
                Holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row's root layout parameters from the XML
                // are not applied against the ListView.
                convertView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funappsuseragare_adapter"), null);
                Holder.textview = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "textView1"));
                Holder.textView2 = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "textView2"));
                Holder.com_funapps_chexkboxno=(CheckBox)convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_chexkboxno"));
                convertView.setTag(Holder);
            }else{
                Holder= (ViewHolder) convertView.getTag();
            }
            //赋值
            Holder.textview.setText(listtext[position]);
             if(TalsaRen.LANG.equals("ko-kr")){


            // With four ko-kr entries, the positions length-2, -3 and -4 are 2, 1 and 0. Position
            // 3, the last row, gets no description text from this method.
            if(position==textlist.length-2){
                Holder.textView2.setText(textlist[position]);
            }
            if(position==textlist.length-3){
                Holder.textView2.setText(textlist[position]);
            }
           if(position==textlist.length-4){
                 Holder.textView2.setText(textlist[position]);
           }

            }else if(TalsaRen.LANG.equals("us")){

                // For "us", every row shows its description text.
                Holder.textView2.setText(textlist[position]);
            }


            // A new listener replaces the previous one on each getView and captures the current
            // position, so a recycled row reports the position it now shows.
            Holder.com_funapps_chexkboxno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                      // LANG is read at tap time, not when the row was built.
                      if(TalsaRen.LANG.equals("ko-kr")){

                          if(isChecked){
                              isCheckMap.put(position,isChecked);
                              // The null checks come first because comparing a null Boolean with
                              // == true unboxes it and would throw. Once rows 0, 1 and 2 are all
                              // checked, in any order, the visible decline button switches from
                              // the close one to com_funapps_buttonno, and row 3 is not part of
                              // this test.
                              if(isCheckMap.get(0)!=null && isCheckMap.get(1)!=null && isCheckMap.get(2)!=null){
                                  if(isCheckMap.get(0)==true && isCheckMap.get(1)==true && isCheckMap.get(2)==true){
                                      com_funapps_close_buttonno.setVisibility(View.GONE);
                                      com_funapps_buttonno.setVisibility(View.VISIBLE);
                                  }
                              }
                            // Runs on any check while row 3 is checked, not only on row 3 itself.
                            // It removes "no" from the "TrineaAndroidCommon" preferences with a
                            // synchronous commit, then writes "yes" through UtiUtils.
                            if(isCheckMap.get(3)!=null){
                                SharedPreferences sp = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.remove("no");
                                editor.commit();
                                UtiUtils.putString(context,"yes","yes");
                            }
                          }else{
                              // Unchecking any of rows 0 to 2 brings back the close button,
                              // because its key is now absent. Unchecking row 3 does too, since
                              // the three tests below check whether rows 0 to 2 are checked, not
                              // which row changed.
                              isCheckMap.remove(position);
                              if(isCheckMap.get(0)==null) {

                                  com_funapps_close_buttonno.setVisibility(View.VISIBLE);
                                  com_funapps_buttonno.setVisibility(View.GONE);
                              }
                              if(isCheckMap.get(1)==null) {

                                  com_funapps_close_buttonno.setVisibility(View.VISIBLE);
                                  com_funapps_buttonno.setVisibility(View.GONE);
                              }

                              if(isCheckMap.get(2)==null) {
                                  com_funapps_close_buttonno.setVisibility(View.VISIBLE);
                                  com_funapps_buttonno.setVisibility(View.GONE);
                              }

                            // Runs on any uncheck while row 3 is unchecked. For example,
                            // unchecking row 1 with row 3 unchecked also writes "no" and removes
                            // "yes".
                            if(isCheckMap.get(3)==null){
                                UtiUtils.putString(context,"no","no");
                                SharedPreferences sp1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp1.edit();
                                editor.remove("yes");
                                editor.commit();
                            }
                          }
                      }else if(TalsaRen.LANG.equals("us")){
                          // "us" requires both rows to be checked to swap the buttons, and it
                          // writes no preferences.
                          if (isChecked) {
                              isCheckMap.put(position, isChecked);
                              if (isCheckMap.get(0) != null && isCheckMap.get(1) != null) {
                                  if (isCheckMap.get(0) == true && isCheckMap.get(1) == true) {
                                      com_funapps_close_buttonno.setVisibility(View.GONE);
                                      com_funapps_buttonno.setVisibility(View.VISIBLE);

                                  }
                              }

                          }else{
                              isCheckMap.remove(position);
                              if(isCheckMap.get(0)==null) {

                                  com_funapps_close_buttonno.setVisibility(View.VISIBLE);
                                  com_funapps_buttonno.setVisibility(View.GONE);
                              }
                              if(isCheckMap.get(1)==null) {

                                  com_funapps_close_buttonno.setVisibility(View.VISIBLE);
                                  com_funapps_buttonno.setVisibility(View.GONE);
                              }


                          }
                      }
                }
           });





            // A description tap creates the viewer once, gives it a fresh content view, fills it
            // from map by position, then asks the handler to show it.
            Holder.textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                 if(dialoglinear==null){
                      dialoglinear=new Dialog(context,TalsaRenRhelper.getStyleableResIDByName(context,"UserAgreeTranslucent_NoTitle"));
                  }

                    // Not cancelable, so the shut button below is the only way this code closes
                    // the viewer.
                    dialoglinear.setCancelable(false);
                  dialoglinear.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_useragree_images"));

                    linear1_text_title=(TextView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_text_title"));
                    linear1_scrol=(ScrollView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_scollview"));
                    linear1_webview=(WebView)dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_webview"));
                    com_funapps_btnshut=(Button) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_btnshut"));


                    // Only ko-kr resizes the viewer to 80% of the display through SetNotice. The
                    // "us" viewer keeps the size its style and layout give it.
                    if(TalsaRen.LANG.equals("ko-kr")){
                    SetNotice(context);

                        // Positions 0 to 2 map to the A1 to A3 entries. Position 3 has no entry,
                        // so its viewer keeps the layout's default title and an empty WebView.
                        if(position==0){
                            String  text1=map.get("titleA1");
                            String  html1=map.get("contentA1");
                            linear1_text_title.setText(text1);
                            // The server's HTML is loaded with no base URL, so relative links or
                            // images in it have nothing to resolve against.
                            linear1_webview.loadDataWithBaseURL(null,html1,"text/html","UTF-8",null);

                                            }

                        if(position==1){
                            String  text2=map.get("titleA2");
                            String  html2=map.get("contentA2");
                            linear1_text_title.setText(text2);
                            linear1_webview.loadDataWithBaseURL(null,html2,"text/html","UTF-8",null);
                        }
                        if(position==2){
                            String  text3=map.get("titleA3");
                            String  html3=map.get("contentA3");
                            linear1_text_title.setText(text3);
                            linear1_webview.loadDataWithBaseURL(null,html3,"text/html","UTF-8",null);
                        }
                    } else if (TalsaRen.LANG.equals("us")){

                        if(position==0){
                            String text1=map.get("titleA1");
                            String html1=map.get("contentA1");
                            linear1_text_title.setText(text1);
                            linear1_webview.loadDataWithBaseURL(null,html1,"text/html","UTF-8",null);
                        }

                        if(position==1){
                            String text2=map.get("titleA2");
                            String html2=map.get("contentA2");
                            linear1_text_title.setText(text2);
                            linear1_webview.loadDataWithBaseURL(null,html2,"text/html","UTF-8",null);
                        }
                    }
                    // Showing goes through message 4 on the main looper, so it runs after this
                    // click handler returns and the shut listener below is attached.
                    Message msg4=new Message();
                    msg4.what=4;
                    handler.sendMessage(msg4);

                    // The listener is set on every tap because setContentView created a new
                    // button.
                    com_funapps_btnshut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialoglinear.dismiss();
                        }
                    });

                }
            });

            return convertView;
        }
        class ViewHolder{
            TextView textview;
            TextView textView2;
            CheckBox com_funapps_chexkboxno;
        }

    }

   // 动态设置内容弹框的宽高
    protected static void SetNotice(Context context) {

        // 获取Window管理器
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取到wmParams实例
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 类型
        wmParams.type = -1;
        // 设置窗口的显示位置。
        wmParams.gravity = Gravity.CENTER;
        // 设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;
        // Both orientation branches center the viewer and set it to 80% of the display, so
        // 1080x1920 portrait gives 864x1536 and 1920x1080 landscape gives 1536x864. Any other
        // orientation value leaves the size unchanged, and dialoglinear must already exist.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TalsaRenLogUtil.i(TAG, "当前是横屏");
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
            Window dialogWindow = dialoglinear.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // The cast truncates: a height of 1081 gives 864.8 and becomes 864.
            lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
            lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
            lp.alpha = 1.0f; // 设置本身透明度
            dialogWindow.setAttributes(lp);
        }else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TalsaRenLogUtil.i(TAG, "当前是竖屏");
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
            Window dialogWindow = dialoglinear.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
            lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
            lp.alpha = 1.0f; // 设置本身透明度
            dialogWindow.setAttributes(lp);
        }
    }


    /**
     * Sizes the agreement dialog of the current LANG to 80% of the display, the same way SetNotice
     * sizes the viewer. It must run after lemonInitUserAgreeNoticeView has created that dialog,
     * and handler message 2 later replaces this size with the full display.
     */
    protected static void lemonSetNoticeViewWidthHeight(Context context) {

        if (TalsaRen.LANG.equals("ko-kr")) {


            // 获取Window管理器
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 获取到wmParams实例
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // 类型
            wmParams.type = -1;
            // 设置窗口的显示位置。
            wmParams.gravity = Gravity.CENTER;
            // 设置x、y初始值
            wmParams.x = 0;
            wmParams.y = 0;
            // ko-kr sizes dialogUserAgree. Both orientation branches compute the same 80% width
            // and height.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                TalsaRenLogUtil.i(TAG, "当前是横屏");
                WindowManager m = ((Activity) context).getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
                Window dialogWindow = dialogUserAgree.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
                lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
                lp.alpha = 1.0f; // 设置本身透明度
                dialogWindow.setAttributes(lp);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TalsaRenLogUtil.i(TAG, "当前是竖屏");
                WindowManager m = ((Activity) context).getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
                Window dialogWindow = dialogUserAgree.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
                lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
                lp.alpha = 1.0f; // 设置本身透明度
                dialogWindow.setAttributes(lp);

            }
        }else if(TalsaRen.LANG.equals("us")){

            // 获取Window管理器
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 获取到wmParams实例
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // 类型
            wmParams.type = -1;
            // 设置窗口的显示位置。
            wmParams.gravity = Gravity.CENTER;
            // 设置x、y初始值
            wmParams.x = 0;
            wmParams.y = 0;
            // "us" sizes dialogusUserAgree with the same 80% rule. Any LANG besides these two
            // leaves every dialog unsized.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                TalsaRenLogUtil.i(TAG, "当前是横屏");
                WindowManager m = ((Activity) context).getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
                Window dialogWindow =dialogusUserAgree.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
                lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
                lp.alpha = 1.0f; // 设置本身透明度
                dialogWindow.setAttributes(lp);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TalsaRenLogUtil.i(TAG, "当前是竖屏");
                WindowManager m = ((Activity) context).getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕 宽、高
                Window dialogWindow = dialogusUserAgree.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.height = (int) (d.getHeight() * 0.8);// 高度设置为屏幕的0.8
                lp.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
                lp.alpha = 1.0f; // 设置本身透明度
                dialogWindow.setAttributes(lp);
            }
        }

    }

    /**
     * Returns true only for the first Back key event, so that press is consumed. Repeated Back
     * events and all other keys return false and pass on to normal handling.
     */
    static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 如果为Back事件则处理，true表示处理完毕,false-继续传递

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };



}
