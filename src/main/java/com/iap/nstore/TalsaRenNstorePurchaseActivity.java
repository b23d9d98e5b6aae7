/*
 * A transparent Activity that runs one consumable in-app purchase through NIAPHelper: onCreate
 * reads the product code, order number and server id from the launching Intent into static fields,
 * picks a public key and initializes the helper. A successful init starts two parallel requests:
 * one consumes purchases already owned for the same product, the other fetches product details and
 * then calls requestPayment. A successful payment is checked for payload and signature, marked
 * through TalsaRenNstorePayMark, then consumed, and the consume callback hands off to
 * TalsaRenNstoreConsumeFinish. Most failure paths report -1 with a message through
 * TalsaRen.nstoreListener. onActivityResult must forward to the helper, and onDestroy terminates
 * it.
 */
package com.iap.nstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.unionconfig.TalsaRenUnionConfig;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * 透明的activiy，完成购买流程。
 */
public class TalsaRenNstorePurchaseActivity extends Activity 
{
	
	/**
	 * Static, so all instances share it. Each valid product in the details callback overwrites it
	 * with getProductPrice(), and the pay-mark and consume-finish calls read it later, so it holds
	 * whatever the last details callback stored.
	 */
	static int pay_amount;//金额
	LinearLayout  layout;	
	/**
	 * Set from the "productId" extra on every launch. It is the only code sent to the details
	 * query and the payment request, and it filters which purchases are consumed and handed off.
	 */
	private static String PRODUCT_CODE_CONSUMABLE;// 商品名称
	/**
	 * Together with NServerId, this is read from the Intent and passed unchanged to the pay-mark
	 * and consume-finish helpers.
	 */
	private static String NPayExt; // 支付LM的单号
	private static String NServerId; // 区服ID
	/**
	 * Rebuilt with one entry on each successful init and cleared in onDestroy.
	 */
	private static ArrayList<String> PRODUCT_CODE_LIST;
	/**
	 * loadNiapHelper fills this in, and the same value builds the helper, verifies signatures in
	 * isValidSignature and rebuilds the helper in onRestart.
	 */
	private static String BASE64_PUBLIC_KEY = "";
	private static String TAG = TalsaRenNstorePurchaseActivity.class.getSimpleName();
	/**
	 * requestPayment uses this code, and handleActivityResult matches the returned result against
	 * it.
	 */
	private static final int NIAP_REQUEST_CODE = 100;
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final String   KEY_ALGORITHM = "RSA";
	NIAPHelper niapHelper = null;
	/**
	 * Copied from the static login field when the Activity is constructed, so a login that changes
	 * later does not affect this instance's payload.
	 */
	private final String userId = TalsaRen.LOGIN_AUTH_USERID;// 用户id

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Android requires window features to be requested before setContentView, or it throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    layout=new LinearLayout(this);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    setContentView(layout);		
		// 说明一新生成一个透明的activity
		TalsaRenLogUtil.i(TAG, "new出来的透明的activity："+this);
			
		// 获取传过来的值
		Intent intent=getIntent();
		// These static fields are overwritten on each launch, so a new purchase replaces the
		// values of the previous one.
		PRODUCT_CODE_CONSUMABLE = intent.getStringExtra("productId");//目前只传一个值
		NPayExt = intent.getStringExtra("pay_ext");//支付LM的单号
		NServerId = intent.getStringExtra("serverId");//区ID
		// The helper must exist before initialization. If no key was found, niapHelper stays null
		// and loadNiapInit does nothing.
		loadNiapHelper();// 准备helper
		loadNiapInit();// 进行初始化
		/** 点击结束该透明的activity */
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty layout closes the Activity, and onDestroy then terminates the
				// helper.
				finish();
			}
		});		
	}
	
	
	/** 支付helper */
	private void loadNiapHelper() {
		// The helper is created at most once per instance. onRestart handles re-creation after
		// onDestroy has cleared it.
		if (niapHelper == null && niapHelper == null)
		{
			
			//优先使用网络下发的BASE64_PUBLIC_KEY，没有就使用本地缓存的
			if(!TextUtils.isEmpty(TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY))
			{
				// A key delivered over the network takes priority over the cached key.
				BASE64_PUBLIC_KEY=TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY;
				TalsaRenLogUtil.i(TAG, "Nstore的网络请求key："+BASE64_PUBLIC_KEY);
				
			}
			else
			{
				//本地缓存LMCache获取Nstore_channelKey
				TalsaRenCache LMCache = TalsaRenCache.get(this);
				// The cached key is looked up under the TalsaRenUnionConfig.Nstore_channel cache
				// key.
				String Nstore_Key=LMCache.getAsString(TalsaRenUnionConfig.Nstore_channel);
				if(!TextUtils.isEmpty(Nstore_Key))
				{
					TalsaRenLogUtil.i(TAG, "Nstore的缓存key："+BASE64_PUBLIC_KEY);
					BASE64_PUBLIC_KEY= Nstore_Key;
				}else{
					//缓存没取到，直接退出
					TalsaRenMyToast.showMessage(this, "Nstore init fail.");
					// Returning here leaves niapHelper null, so no purchase flow starts and no
					// listener callback is made.
					return;					
				}
			}
			
			TalsaRenLogUtil.i(TAG, "niaphelper开始初始化.");
			// The same key is later used for this class's own signature check.
			niapHelper = new NIAPHelper(this, BASE64_PUBLIC_KEY);

		}
	}
	
	/**  支付初始化*/
	private  void loadNiapInit()
	{
		// The result arrives asynchronously through onInitializeFinishedListener.
		if(niapHelper!=null){
			niapHelper.initialize(onInitializeFinishedListener);			
		}

	}
	
	// initialize listener
	NIAPHelper.OnInitializeFinishedListener onInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
		@Override
		public void onSuccess() {
			// initialization success
			// NIAPHelper can be used
			if (niapHelper != null) {
				// This query and the details query below run concurrently. Their callbacks can
				// arrive in either order.
				niapHelper.getPurchasesAsync(getPurchasesListener);

				// A fresh list is built each time, so re-initializing in onRestart does not add
				// duplicate codes.
				PRODUCT_CODE_LIST=new ArrayList<String>();
				PRODUCT_CODE_LIST.add(PRODUCT_CODE_CONSUMABLE);
				niapHelper.getProductDetailsAsync(PRODUCT_CODE_LIST, getProductDetailsListener);

				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"NIAPHelper initialize finished");
				Log.d(TAG,"initialize finished.");
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// initialization failed
			// NIAPHelper.getPurchasesAsync & .requestPayment will not work
			if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) { // Need update or install APPSTORE
				// For a missing or outdated store app, the install or update flow is launched, but
				// failure is still reported below.
				niapHelper.updateOrInstallAppstore(TalsaRenNstorePurchaseActivity.this); // update or  APPSTORE
			} else {
				// error
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"NIAPHelper initialize failed:" + errorType);
			}
			// Every init failure reports -1 once, including the install/update case.
			TalsaRen.nstoreListener.onComplete(-1, "Initialization has failed.");
		}
	};

	// query product details
	NIAPHelper.GetProductDetailsListener getProductDetailsListener = new NIAPHelper.GetProductDetailsListener() {
		@Override
		public void onSuccess(List<Product> validProductList, List<InvalidProduct> inValidProductList) {
			// Only one code is queried, so this list normally holds zero or one product.
			for( Product validProduct : validProductList) {
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,validProduct.getProductName()+"(KRW"+validProduct.getSellPrice()+") ");
			}
			
			TalsaRenLogUtil.i(TAG, "查找物品相关信息成功.");
			TalsaRenLogUtil.i(TAG, "查找物品相关信息成功."+"validProductList.size()"+validProductList.size());
			TalsaRenLogUtil.i(TAG, "查找物品相关信息成功."+"inValidProductList.size()"+inValidProductList.size());
		
			for(InvalidProduct tempInvalidProduct:inValidProductList){
				TalsaRenLogUtil.i(TAG, tempInvalidProduct.getProductCode());
				TalsaRenLogUtil.i(TAG, tempInvalidProduct.getErrorMessage());
				TalsaRenLogUtil.i(TAG, tempInvalidProduct.getErrorCode());
			}
			
			for(Product validProduct:validProductList){
				// Each valid product sets the amount and starts a payment. If the product comes
				// back only as invalid, the list is empty, no payment is requested and the
				// listener is not called.
				pay_amount = validProduct.getProductPrice();
				TalsaRenLogUtil.i(TAG, "validProduct.getProductCode():"+validProduct.getProductCode());
				TalsaRenLogUtil.i(TAG, "validProduct.getProductPrice():"+validProduct.getProductPrice());
				TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():"+validProduct.getSellPrice());
				TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():"+validProduct.getProductName());
				TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():"+validProduct.getAdvantage());
				TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():"+validProduct.getProductStatus());
				TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():"+validProduct.getProductType());
       		
				//开始购买流程。
				LMNIapBuy();
				
			}
		}
		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// error has occurred
			TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
					"error has occurred on getProductDetails:" + errorType);
			// Failing to fetch details reports -1 and the Activity stays open.
			TalsaRen.nstoreListener.onComplete(-1, "error has occurred on getProductDetails:" + errorType);

		}
	};

	//getPurchasesListener ConsumeableItem
	NIAPHelper.GetPurchasesListener getPurchasesListener = new NIAPHelper.GetPurchasesListener() {
		@Override
		public void onSuccess(List<Purchase> purchases) {
			if (niapHelper != null) {
				// check ownership of purchase.
				// If you see purchase (usually consumable item)
				for (Purchase purchase : purchases) {
					/** assume all item is consumable item */
					// check developer payload(userId) of purchase is same as current userId
					if (!verifyDeveloperPayload(userId, purchase)) {
						// A payload mismatch stops the loop, skips the remaining purchases and
						// makes no listener call.
						TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
								"Error has occurred while getting purchased list. Payload verification failed.");
						return;
					}
					// pass purchase to user app
		 			if (purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
						// A previously bought but unconsumed unit of the same product is consumed
						// here, and it goes through the same consume-finish path as a new
						// purchase.
						niapHelper.consumeAsync(purchase, consumeListener);
					}
				}
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// error has occurred
			if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				// signature verification has been failed. app must not give item to user
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"Purchase signature verification has been failed:" + errorType);
				// Each getPurchases failure branch reports -1 with its own message.
				TalsaRen.nstoreListener.onComplete(-1, "Purchase signature verification has been failed:" + errorType);
			}
			else if( errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN){
				// user does not log in to NAVER APPSTORE. 
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"getPurchasesListener - Please login NAVER APPSTORE.:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "getPurchasesListener - Please login NAVER APPSTORE" + errorType);
			}
			else {
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"getPurchasesAsync failed:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "getPurchasesAsync failed:" + errorType);
				
			}
		}
	};

	// consume listener
	NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {
		@Override
		public void onSuccess(Purchase purchase) {
			// user owned purchase has been transaction-finished
			if( purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
				
				// Only purchases of the current product code are handed on, together with the
				// server id, order number and the static amount.
				Log.e("kakao", "TalsaRenNstoreConsumeFinish------!!!!!");
				//消耗成功，交给LemonGameNstoreConsumeFinish完成后续处理
				TalsaRenNstoreConsumeFinish.LMNstoreConsumeFinish(TalsaRenNstorePurchaseActivity.this, NServerId, purchase,NPayExt,pay_amount);
			}
		}
		
		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// error has occurred. consuming not working
			if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
				// You just tried to consume item you don't have. You should check consumeAsync procedure.
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"You don't have product:" + errorType);
				// A consume failure reports -1. A purchase that was already marked stays marked.
				TalsaRen.nstoreListener.onComplete(-1, "You don't have product:" + errorType);
			} else {
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"consumeAsync failed:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "consumeAsync failed:" + errorType);
			}
		}
	
	};
	
	// RequestPaymentListener request payment ConsumeableItem
	NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
		@Override
		public void onSuccess(Purchase purchase) {
			// payment
			if (niapHelper != null) {
				// check DEVELOPER PAYLOAD of purchase.
				if (!verifyDeveloperPayload(userId, purchase)) {
					// A payload mismatch only shows a toast. Nothing is consumed or marked, and
					// the listener is not called.
					TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
							"Error has occurred while purchasing. Payload verification failed.");
				} else { // check signature of purchase
					// This is a local RSA check of the raw purchase JSON against its signature,
					// using the same key the helper was built with.
					boolean isSignatureVerified = isValidSignature(
							purchase.getSignature(),
							purchase.getOriginalPurchaseAsJsonText()
					);
					if (!isSignatureVerified) {
						TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
								"Error has occurred while purchasing. Signature verification failed.");
					} else{
						if( purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
							// The mark is written before consumeAsync starts, so it exists even if
							// consumption later fails.
							TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Thank you for buying.");
							//支付成功，在这里作标记，检测是否支付成功
							TalsaRenNstorePayMark.talsarenPurchasePayMark(TalsaRenNstorePurchaseActivity.this, NPayExt, String.valueOf(pay_amount), "KER",NServerId,purchase);
							// 进入消耗环节					
							niapHelper.consumeAsync(purchase,consumeListener);
						}
					}
				}
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// error has occurred
			if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				// Every payment failure branch logs the error and reports -1 to the listener. All
				// except the signature branch also show a toast.
				TalsaRenLogUtil.i(TAG,"Purchase signature verification has been failed:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "Purchase signature verification has been failed:" + errorType);
			}else if(errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED){
				TalsaRenLogUtil.i(TAG,"There is some problem on NAVER APPSTORE:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "There is some problem on NAVER APPSTORE:" + errorType);
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"There is some problem on NAVER APPSTORE:" + errorType);
				
			}else if(errorType == NIAPHelperErrorType.NETWORK_ERROR){
				TalsaRenLogUtil.i(TAG,"There is some network problem on purchasing. Please retry:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "There is some network problem on purchasing. Please retry:" + errorType);
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"There is some network problem on purchasing. Please retry:" + errorType);			
				
			}else if(errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED){
				TalsaRenLogUtil.i(TAG,"You already owned same product:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "You already owned same product:" + errorType);
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"You already owned same product:" + errorType);
				
			}else {
				TalsaRenLogUtil.i(TAG,"requestPayment fail:" + errorType);
				TalsaRen.nstoreListener.onComplete(-1, "requestPayment fail:" + errorType);
				TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
						"requestPayment fail:" + errorType);
			}
		}

		// Cancelling only shows a toast, and nstoreListener is not called.
		@Override
		public void onCancel() {
			// user canceled purchase
			TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,
					"Purchase has been canceled.");
		}
	};
	
	// 进入购买流程.
	private void LMNIapBuy()
	{   
		
		// Payment is requested only after a successful init. The payload binds the purchase to
		// userId so it can be checked by verifyDeveloperPayload.
		if (niapHelper != null && niapHelper.isInitialized()){
			niapHelper.requestPayment(TalsaRenNstorePurchaseActivity.this,
						PRODUCT_CODE_CONSUMABLE, getPayLoad(userId), NIAP_REQUEST_CODE,requestPaymentListener);
		}
	}
	
	/** 支付回调处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (niapHelper != null) {

			// handleActivityResult returns true when the result belongs to the helper's payment
			// flow. Other results go to the default handling.
			if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "NIAP Helper does not handle onActivityResult");
				super.onActivityResult(requestCode, resultCode, data);
			 
				
			}else{
				Log.d(TAG, "NIAP Helper handles onActivityResult");
			}
		} 

	}

	/** 结束支付退出 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (niapHelper != null) {
			Log.d(TAG, "release helper");
			// terminate releases the helper, and nulling the field lets onRestart know to create a
			// new one.
			niapHelper.terminate();
			niapHelper = null;
		}
		// The other static fields keep their values until the next launch overwrites them.
		PRODUCT_CODE_LIST=null;

	}
	
	/** 
	 * 暂停之后重新启动会走
	 */
	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart Activity");
		
		super.onRestart();
		
		// The helper is rebuilt with the key stored by the earlier loadNiapHelper call.
		if (niapHelper == null) { /** if helper is null, create again */
			Log.d(TAG, "onRestart - Recreate helper");
			niapHelper = new NIAPHelper(this, BASE64_PUBLIC_KEY);
		}
		if (!niapHelper.isInitialized()) { /** if helper is not initialized */
			Log.d(TAG, "onRestart - Initialize helper");
			// Re-initializing fires onSuccess again, which repeats the owned-purchase query and
			// the details lookup, and therefore requests payment again.
			niapHelper.initialize(onInitializeFinishedListener);
		}
	}
	
	/**
	 * This builds the payload from String.valueOf(userId) plus a fixed suffix. For example, "u1"
	 * gives "u1PayLoad!@#$%", and a null userId gives "nullPayLoad!@#$%".
	 */
	private String getPayLoad(String userId) {
		StringBuilder sb=new StringBuilder(String.valueOf(userId));
		sb.append("PayLoad!@#$%");
		return sb.toString();
	}
	
	boolean verifyDeveloperPayload(String userId, Purchase purchase) {
		
		String payload = purchase.getDeveloperPayload();
		
		// Calling equals on the built string means a null payload from the purchase returns false
		// instead of throwing.
		return getPayLoad(userId).equals(payload);
	}
	
	/**
	 * Generate public key from encoded string.
	 *
	 * @param encodedPublicKeyString
	 *            Base64 encoded public key string
	 * @return PublicKey
	 * @throws Exception Fail to create RSA public key
	 */
	private PublicKey generatePublicKey(String encodedPublicKeyString) throws Exception {
		// Malformed Base64 throws IllegalArgumentException, which is not wrapped below and
		// propagates to the caller as-is.
		byte[] decodedKey = Base64.decode(encodedPublicKeyString, Base64.DEFAULT);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
		try {
			// Only GeneralSecurityException from key creation is wrapped into a generic Exception.
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			return keyFactory.generatePublic(x509KeySpec);
		} catch (GeneralSecurityException e) {
			throw new Exception("Fail to create public RSA key.", e);
		}
	}

	/**
	 * Check signature.
	 *
	 * @param signatureStr
	 *            Base64 encoded signature
	 * @param signedDataStr
	 *            signed original data
	 * @return returns true if signature is valid
	 */
	private boolean isValidSignature(String signatureStr, String signedDataStr) {
		// The result stays false unless verify succeeds. Any exception during key building,
		// decoding or verification is logged and returns false.
		boolean verified = false;
		try {
			// check public key generation step is successful
			PublicKey publicKey = generatePublicKey(BASE64_PUBLIC_KEY);
			
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(publicKey);
			// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
			signature.update(signedDataStr.getBytes());
			// The signature arrives Base64-encoded and must be decoded to raw bytes before verify.
			byte[] signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT);

			verified = signature.verify(signatureBytes);
			Log.d(TAG, "Signature Veryfied - " + verified);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return verified;
	}

}
