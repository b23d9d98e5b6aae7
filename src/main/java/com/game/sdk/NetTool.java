/*
 * Builds, signs and sends the SDK's passport and payment requests as form-encoded HTTP POSTs, and
 * hands each reply to a Callback on the UI thread. One shared instance holds the Context,
 * InitParam, keys and secrets that init stores, so init must run before any request method. Each
 * request method adds device and channel fields to the caller's map. A sign-and-request method
 * then builds a base string from a secret, the HTTP method, the URL and the sorted parameters, and
 * adds its MD5 as oauth_signature. A worker thread posts the map. recharge signs with PAYSECRET
 * and the other request methods with SECRET; notify retries on connection failure instead of
 * reporting it.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.pojo.InitParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/** 联网请求必用的类 */
public class NetTool
{
	public static final String BASE_URL = "http://us.p1.gamesdk.example/service/sdk";
	/** 支付根路径 */
	public static final String PAY_URL = "http://us.p2.gamesdk.example/payment";
	/** 用户协议地址 */
	public static final String USER_PROTOCOL_URL = "http://us.p1.gamesdk.example/policies_terms.html";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NetTool netTool = null;
	/**
	 * Must be an Activity, because the submit methods cast it to run callbacks on the UI thread.
	 * It also serves toasts, the connectivity and Wi-Fi services, and DeviceUuidFactory.
	 */
	private Context context;
	private InitParam initParam;

	/**
	 * Defaults that init replaces with the values from InitParam. PAYKEY and PAYSECRET sign
	 * recharge; KEY and SECRET sign every other request.
	 */
	String PAYSECRET = "secrettest", PAYKEY = "keytest";
	String SECRET = "secret", KEY = "key", APPID = "appid";
	/**
	 * Goes into every signature base string, so it must match the POST that the submit methods
	 * actually send.
	 */
	String method = "POST";

	/**
	 * Receives the raw response body on HTTP 200. Otherwise it receives a JSON object with code
	 * and message, built by the submit methods. Calls run on the UI thread.
	 */
	public interface Callback
	{
		public void doBack(String result);
	}

	public static NetTool getInstance()
	{
		if (netTool == null)
		{
			netTool = new NetTool();
		}
		return netTool;
	}

	/**
	 * Copies the keys, secrets and app id from parm, overwriting the defaults. Request methods
	 * also read context and initParam later, so this must be called first.
	 */
	public void init(Context context, InitParam parm)
	{
		this.context = context;
		this.initParam = parm;
		KEY = initParam.getPassportKey();
		SECRET = initParam.getPassportSecret();
		PAYKEY = initParam.getPayKey();
		PAYSECRET = initParam.getPaySecret();
		APPID = initParam.getAppId();
	}

	/**
	 * Posts to the sdk.server system property (or a built-in default host) plus
	 * /service/sdk/bridging/ and loginKey. It adds u1 (the device UUID), u2 (a JSON object holding
	 * the Wi-Fi MAC address), os=1 and the channel id ch. The caller's map is changed in place. If
	 * encoding or JSON building throws, the later puts in the try block are skipped, but the
	 * request is still signed and sent.
	 */
	public void bridging(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10").concat("/service/sdk").concat("/bridging/").concat(loginKey);
		try
		{
			params.put("u1", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
			params.put("os", "1");
			params.put("u2", passportEncodeUtf8(new JSONObject().put("mac", NetTool.this.getLocalMacAddress(context))
					.toString()));
			params.put("ch", initParam.getDwChannelId());
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequest(params, url, callback);
	}

	/**
	 * Same fields and flow as bridging, on the quicklog/ path with loginKey appended.
	 */
	public void quicklog(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10").concat("/service/sdk").concat("/quicklog/").concat(loginKey);
		try
		{
			params.put("u1", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
			params.put("os", "1");
			params.put("u2", passportEncodeUtf8(new JSONObject().put("mac", NetTool.this.getLocalMacAddress(context))
					.toString()));
			params.put("ch", initParam.getDwChannelId());
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequest(params, url, callback);
	}

	/**
	 * Like bridging, but sends r=1 instead of os=1, on the auth/ path.
	 */
	public void auth(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10").concat("/service/sdk").concat("/auth/").concat(loginKey);
		try
		{
			params.put("u1", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
			params.put("u2", passportEncodeUtf8(new JSONObject().put("mac", NetTool.this.getLocalMacAddress(context))
					.toString()));
			params.put("ch", initParam.getDwChannelId());
			params.put("r", "1");
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequest(params, url, callback);
	}

	/**
	 * Like auth with l=1 added, on the register/ path.
	 */
	public void register(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10").concat("/service/sdk").concat("/register/").concat(loginKey);
		try
		{
			params.put("u1", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
			params.put("u2", passportEncodeUtf8(new JSONObject().put("mac", NetTool.this.getLocalMacAddress(context))
					.toString()));
			params.put("ch", initParam.getDwChannelId());
			params.put("l", "1");
			params.put("r", "1");
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequest(params, url, callback);
	}

	/**
	 * Sends only u1 and pm, the platform channel from InitParam. The URL carries no loginKey
	 * segment.
	 */
	public void bindplatment(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10").concat("/service/sdk").concat("/bindplatment");
		try
		{
			params.put("u1", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
			params.put("pm", initParam.getPbChannel());
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequest(params, url, callback);
	}
	
	/**
	 * Its default host uses port 81, and the device UUID travels as udid rather than u1. It is
	 * signed with SECRET but sent through the retrying sender, so its callback runs only once some
	 * HTTP response arrives.
	 */
	public void notify(String loginKey, Map<String, String> params, Callback callback)
	{
		String url = System.getProperty("sdk.server", "http://203.0.113.10:81").concat("/payment/notify");
		try
		{
			params.put("udid", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		productSignAndRequestnotify(params, url, callback);
	}

	/**
	 * Common fields for passport requests. The nonce is the MD5 hex of the current millisecond
	 * clock, and the timestamp is also in milliseconds, not seconds.
	 */
	public Map<String, String> productParams()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", KEY);
		params.put("oauth_nonce", NetTool.this.encryptMd5(String.valueOf(System.currentTimeMillis())));
		params.put("oauth_signature_method", "MD5");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("oauth_version", "1.0");
		params.put("pj", APPID);
		return params;
	}

	/**
	 * Places an order at the sdk.server host plus /payment/recharge. Fields: p is the pay channel,
	 * pu the game role, a the amount, pt the pay type, pn the SKU, ta the money unit, gs the game
	 * server, is and ra are passed through, and os is fixed at 1.
	 */
	public void recharge(String token, String paychannel, String gamerole, String paymoney, String money_unit,
			String payType, String productNum, String productName, String gameServer, String cburl,
			String extra_param, String custom, String isvalue, String rausd, Callback callback)
	{
		final String url = System.getProperty("sdk.server", "http://203.0.113.10:81").concat("/payment").concat("/recharge");
		final Map<String, String> params = productPayParams();
		params.put("token", token);
		// Added here because productPayParams, unlike productParams, leaves pj out.
		params.put("pj", APPID);
		params.put("p", paychannel);
		try
		{
			params.put("udid", passportEncodeUtf8(new DeviceUuidFactory(context).getDeviceUuid().toString()));
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		params.put("pu", gamerole);
		params.put("a", paymoney);
		params.put("pt", payType);
		// 支付是需要的参数，SKU
		params.put("pn", productNum);
		params.put("ta", money_unit);
		try
		{
			// tl and cburl use plain URLEncoder, so a space becomes '+'. e3 uses
			// passportEncodeUtf8, so a space becomes %20. If one encode throws, the puts after it
			// in this block are skipped.
			params.put("tl", URLEncoder.encode(productName, "utf-8"));
			params.put("e", "");
			params.put("cburl", URLEncoder.encode(cburl, "utf-8"));
			params.put("e3", passportEncodeUtf8(extra_param));
			params.put("c", custom);
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		params.put("gs", gameServer);
		params.put("is", isvalue);
		params.put("ra", rausd);
		params.put("os", "1");
		Util.log(url);
		productPaySignAndRequest(params, url, callback);
	}

	/** 支付请求的公共参数 */
	public Map<String, String> productPayParams()
	{
		// Same shape as productParams, but keyed with PAYKEY and without pj.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", PAYKEY);
		params.put("oauth_nonce", NetTool.this.encryptMd5(String.valueOf(System.currentTimeMillis())));
		params.put("oauth_signature_method", "MD5");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("oauth_version", "1.0");
		return params;
	}

	/** 支付签名 */
	public void productPaySignAndRequest(Map<String, String> params, String url, Callback callback)
	{
		try
		{
			// Base string is encode(PAYSECRET)&POST&encode(url)&encode(sorted params). URLEncoder
			// output is then adjusted: '+' becomes %20, '*' becomes %2A, and %7E returns to '~'.
			String signBase = "";
			signBase = signBase + URLEncoder.encode(PAYSECRET, "utf-8") + "&";
			signBase = signBase + method + "&";
			signBase = signBase + URLEncoder.encode(url, "utf-8") + "&";
			signBase = signBase + URLEncoder.encode(sortParams(params), "utf-8");
			signBase = signBase.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			String oauth_signature = encryptMd5(signBase);
			// Added only after hashing, so oauth_signature is not part of the signed string.
			// Putting it earlier would change the signature.
			params.put("oauth_signature", oauth_signature);
			Util.log("--recharge--【url】" + url + "【params】" + params.toString());
			submitPostData(url, params, callback);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** request请求以及签名 */
	public void productSignAndRequest(Map<String, String> params, String url, Callback callback)
	{
		try
		{
			// Same base string as the pay variant, keyed with SECRET. For example, params {b=2,
			// a=1} sort to a=1&b=2, which is appended as a%3D1%26b%3D2.
			String signBase = "";
			signBase = signBase + URLEncoder.encode(SECRET, "utf-8") + "&";
			signBase = signBase + method + "&";
			signBase = signBase + URLEncoder.encode(url, "utf-8") + "&";
			signBase = signBase + URLEncoder.encode(sortParams(params), "utf-8");
			signBase = signBase.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			String oauth_signature = encryptMd5(signBase);
			params.put("oauth_signature", oauth_signature);
			Util.log("--bridging--【url】" + url + "【params】" + params.toString());
			submitPostData(url, params, callback);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void productSignAndRequestnotify(Map<String, String> params, String url, Callback callback)
	{
		try
		{
			// Signs exactly like productSignAndRequest; only the sender differs, using the
			// retrying submitPostDatanotify.
			String signBase = "";
			signBase = signBase + URLEncoder.encode(SECRET, "utf-8") + "&";
			signBase = signBase + method + "&";
			signBase = signBase + URLEncoder.encode(url, "utf-8") + "&";
			signBase = signBase + URLEncoder.encode(sortParams(params), "utf-8");
			signBase = signBase.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			String oauth_signature = encryptMd5(signBase);
			params.put("oauth_signature", oauth_signature);
			Util.log("--bridging--【url】" + url + "【params】" + params.toString());
			submitPostDatanotify(url, params, callback);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络状态
	 * 
	 * @return int -1不可用， 其它对应网络类型
	 */
	private int getNetStatus()
	{
		// Returns the ConnectivityManager type constant of the active network, such as TYPE_WIFI
		// or TYPE_MOBILE. Returns -1 when there is no active network or it is unavailable.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		int type = -1;
		if (ni != null && ni.isAvailable())
		{
			Log.d("activity net work: ", ni.getTypeName());
			type = ni.getType();
		}
		return type;
	}

	/**
	 * 检测网络
	 */
	private boolean checkNetwork()
	{
		// Returns false and shows a long toast when getNetStatus reports -1.
		boolean netState = true;
		if (getNetStatus() == -1)
		{
			netState = false;
			Toast.makeText(context, "请检查是否开启网络", Toast.LENGTH_LONG).show();
		}
		return netState;
	}

	/**
	 * 用HttpURLConnection提交带参数的POST
	 */
	private void submitPostData(final String urlString, final Map<String, String> params, final Callback callback)
	{
		// Posts on a new thread. On HTTP 200 the callback gets the body; on any other code or an
		// exception it gets a code/message JSON object.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] data = null;
				// 失败时回调的码与信息：HTTP响应码（没有响应时为-1）及响应信息或异常提示
				int response = -1;
				String message = "未知错误！";
				try
				{
					URL url = new URL(urlString);
					// 将请求参数以字节流的方式提交，各值按UTF-8做URL编码
					Map<String, String> form = new HashMap<String, String>();
					for (String key : params.keySet())
					{
						// Every value is URL-encoded again here, so an already-encoded u1 value
						// a%20b goes out as a%2520b. Keys are left as they are. String.valueOf
						// turns a null value into the text "null".
						form.put(key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8"));
					}
					// The body is the sorted key=value pairs joined by '&', with the same ordering
					// used for the signature.
					data = NetTool.this.sortParams(form).toString().getBytes();
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(3000);
					// 设置是否向HttpURLConnection输出，设置是否从httpUrlConnection读入，此外发送post请求必须设置这两个
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					// Post请求不能使用缓存
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setUseCaches(false);
					// 配置请求Content-Type
					httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// 配置请求Content-Length
					httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
					// Posts the request data
					OutputStream outputStream = httpURLConnection.getOutputStream();
					outputStream.write(data);
					outputStream.close();
					response = httpURLConnection.getResponseCode(); // 获得服务器的响应码
					Util.log("--http response code--" + String.valueOf(response));
					message = httpURLConnection.getResponseMessage();
					if (response == HttpURLConnection.HTTP_OK)
					{
						InputStream inptStream = httpURLConnection.getInputStream();
						final byte[] bytes = NetTool.read(inptStream);
						httpURLConnection.disconnect();
						Util.log("--passport response result--" + new String(bytes));
						((Activity) context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								callback.doBack(new String(bytes));
							}
						});
						// Returning here keeps the failure callback below from also running after
						// a success.
						return;
					}
					// A non-200 reply falls through to here and then to the failure callback. For
					// example, 404 gives {"code":404,"message":"Not Found"}.
					httpURLConnection.disconnect();
				}
				catch (ConnectTimeoutException e)
				{
					// Catch order follows the class hierarchy: HttpHostConnectException extends
					// ConnectException, which extends SocketException, so subclasses must come
					// first. Each branch shows a toast and stores its text as the failure message.
					showToast(message = "连接服务器超时！");
				}
				catch (HttpHostConnectException e)
				{
					showToast(message = "连接服务器异常！");
				}
				catch (ConnectException e)
				{
					showToast(message = "连接服务器异常！");
				}
				catch (SocketTimeoutException e)
				{
					// A timeout before any reply leaves response at -1, giving
					// {"code":-1,"message":"连接服务器超时！"}; JSONObject.quote escapes the text.
					showToast(message = "连接服务器超时！");
				}
				catch (SocketException se)
				{
					showToast(message = "连接服务器异常！");
					se.printStackTrace();
				}
				catch (UnknownHostException e)
				{
					showToast(message = "服务器解析异常！");
					e.printStackTrace();
				}
				catch (Exception e)
				{
					showToast(message = "未知错误！");
					e.printStackTrace();
				}
				// 非200或异常时也回调，与服务器的错误回复同样为code与message
				final String failure = "{\"code\":" + response + ",\"message\":" + JSONObject.quote(message) + "}";
				((Activity) context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						callback.doBack(failure);
					}
				});
				return;
			}
		}).start();
	}
	
	/** 提交POST，连接失败时3秒后重试；服务器回复非200时回调其响应码与信息 */
	private void submitPostDatanotify(final String urlString, final Map<String, String> params, final Callback callback)
	{
		// Builds the body as submitPostData does. A non-200 reply is reported with its code and
		// reason phrase. Any exception shows a toast and calls this method again 3 seconds later,
		// and this repeats for as long as failures continue.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] data = null;
				try
				{
					URL url = new URL(urlString);
					// 将请求参数以字节流的方式提交，各值按UTF-8做URL编码
					Map<String, String> form = new HashMap<String, String>();
					for (String key : params.keySet())
					{
						form.put(key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8"));
					}
					data = NetTool.this.sortParams(form).toString().getBytes();
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(3000);
					// 设置是否向HttpURLConnection输出，设置是否从httpUrlConnection读入，此外发送post请求必须设置这两个
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					// Post请求不能使用缓存
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setUseCaches(false);
					// 配置请求Content-Type
					httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// 配置请求Content-Length
					httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
					// Posts the request data
					OutputStream outputStream = httpURLConnection.getOutputStream();
					outputStream.write(data);
					outputStream.close();
					int response = httpURLConnection.getResponseCode(); // 获得服务器的响应码
					Util.log("--http response code--" + String.valueOf(response));
					final String message = httpURLConnection.getResponseMessage();
					if (response == HttpURLConnection.HTTP_OK)
					{
						InputStream inptStream = httpURLConnection.getInputStream();
						final byte[] bytes = NetTool.read(inptStream);
						Util.log("--passport response result--" + new String(bytes));
						((Activity) context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								callback.doBack(new String(bytes));
							}
						});
					}
					else
					{
						// For example, a 503 reply becomes {"code":503,"message":"Service
						// Unavailable"}.
						final String failure = "{\"code\":" + response + ",\"message\":" + JSONObject.quote(message) + "}";
						((Activity) context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								callback.doBack(failure);
							}
						});
					}
					// Runs after either callback has been queued, since runOnUiThread does not
					// wait for doBack.
					httpURLConnection.disconnect();
				}
				catch (ConnectTimeoutException e)
				{
					showToast("连接服务器超时！");
					// Uses a one-shot Timer per failure. The task cancels its own timer, ending
					// that timer's thread, and then re-enters, which starts a new worker thread.
					// The same signed params are resent, so the nonce and timestamp stay
					// unchanged.
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
				}
				catch (HttpHostConnectException e)
				{
					showToast("连接服务器异常！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
				}
				catch (ConnectException e)
				{
					showToast("连接服务器异常！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
				}
				catch (SocketTimeoutException e)
				{
					showToast("连接服务器超时！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
				}
				catch (SocketException se)
				{
					showToast("连接服务器异常！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
					se.printStackTrace();
				}
				catch (UnknownHostException e)
				{
					showToast("服务器解析异常！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
					e.printStackTrace();
				}
				catch (Exception e)
				{
					showToast("未知错误！");
					final Timer timer = new Timer();  
					TimerTask task = new TimerTask(){  
						public void run(){
							timer.cancel();
							submitPostDatanotify(urlString, params, callback); 
						}   
						};   
						timer.schedule(task, 3000);
					e.printStackTrace();
				}
				return;
			}
		}).start();
	}

	/**
	 * Handler() binds to the looper of the thread that constructs NetTool, so the first
	 * getInstance call must run on a looper thread, normally the main thread. Toasts requested
	 * from worker threads are then shown there.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Acts only on the tag that showToast sets; any other what value is ignored.
			case 0x111:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lets worker threads request a short toast by passing the text to handler.
	 */
	public void showToast(String msg)
	{
		Message m = new Message();
		m.obj = msg;
		m.what = 0x111;
		handler.sendMessage(m);
	}

	/**
	 * 从输入流中获取字节数组
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private static byte[] read(InputStream inputStream) throws IOException
	{
		// Copies the stream in 1024-byte chunks until read returns -1, then closes the stream.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream arrayBuffer = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1)
		{
			arrayBuffer.write(buffer, 0, len);
		}
		inputStream.close();
		arrayBuffer.close();
		return arrayBuffer.toByteArray();
	}

	private String sortParams(Map<String, String> params)
	{
		// Keys are sorted in natural String order, so uppercase comes before lowercase, and values
		// are used as given. For example, {pj=7, a=1} gives a=1&pj=7. The map must be non-empty,
		// because the trailing '&' is cut with substring at length - 1.
		String prestr = "";
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys); // 排序
		for (String key : keys)
		{ // 拼接字符串
			String value = params.get(key);
			prestr += key + "=" + value + "&";
		}
		prestr = prestr.substring(0, prestr.length() - 1);
		return prestr;
	}

	private String encryptMd5(String secret_key)
	{
		// Returns the lowercase hex MD5 of the UTF-8 bytes. If MD5 is not available, the process
		// ends through System.exit.
		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(secret_key.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			System.exit(-1);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++)
		{
			// Pads single-digit bytes so the result is always 32 characters; for example, 0x0a
			// gives "0a", not "a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
			{
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			}
			else
			{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		return md5StrBuff.toString();
	}

	/**
	 * 获取网络状态类型
	 */
	private String checkNetworkInfo(Context context)
	{
		// Returns "wwan" for a mobile active network, "wifi" for Wi-Fi, and null for any other
		// type or when there is none.
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String result = null;
		// mobile 3G Data Network
		boolean isMobile = conMan.getActiveNetworkInfo() != null
				&& conMan.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
		// wifi
		boolean isWifi = conMan.getActiveNetworkInfo() != null
				&& conMan.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		if (isMobile)
		{
			result = "wwan";
		}
		if (isWifi)
		{
			result = "wifi";
		}
		return result;
	}

	public static String passportEncodeUtf8(String param) throws UnsupportedEncodingException
	{
		// Null or blank input is encoded as "". Otherwise, for example, "a b*~" becomes a+b*%7E
		// from URLEncoder and then a%20b%2A~ after the replacements.
		String paramEncoded = "";
		if (param == null || "".equals(param.trim()))
			param = "";

		paramEncoded = URLEncoder.encode(param, "utf-8");
		paramEncoded = paramEncoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		return paramEncoded;
	}

	/** 获取设置的MAC地址 */
	private String getLocalMacAddress(Context context)
	{
		// The Wi-Fi MAC address from the current connection info; bridging, quicklog, auth and
		// register put it inside the u2 JSON.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

}
