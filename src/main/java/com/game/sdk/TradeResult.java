/*
 * Sends form parameters by HTTP POST to a billing endpoint on a background thread and returns the
 * response body as text. The endpoint is fixed when the task is created, and any failure is logged
 * and turned into a null result instead of an exception.
 */
package com.game.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TradeResult extends AsyncTask<List<NameValuePair>, Integer, String> {
    /**
     * Built once per instance: the base is the sdk.server system property, or a built-in default
     * host when it is unset, followed by a fixed API path.
     */
    String Url = System.getProperty("sdk.server", "https://test.b2b.mycard520.com.tw") + "/MyBillingPay/api/AuthGlobal";

    /**
     * The istest argument is not stored or read, so it has no effect on the endpoint.
     */
    public TradeResult(boolean istest) {
    }

    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        // Stays null if encoding, sending or reading the body throws, so callers must treat null
        // as failure.
        String strResult = null;
        Log.e("URL", Url);
        try {

            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost(Url);
            try {
                // Only the first list passed to execute is sent, form-encoded as UTF-8.
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params[0],
                        "UTF-8");
                post.setEntity(ent);
                HttpResponse responsePOST = client.execute(post);
                // The body is read as text whatever the HTTP status, so an error page is returned
                // like a normal reply.
                strResult = EntityUtils.toString(responsePOST.getEntity());
                Log.e("strResult", strResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return strResult;
    }
}
