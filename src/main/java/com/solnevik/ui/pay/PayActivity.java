/*
 * Hosts a payment web page and, after a purchase, reports it to advertising and attribution SDKs.
 * The activity reads the order, user and page address from its launching Intent, loads the page in
 * a BaseWebView and exposes PayJsInterface to the page's scripts; pay() then fills in the order
 * and hands it to PayManager, which also receives this activity's results. After payment,
 * upAllPurchase polls the order status through AccountManager, scheduling itself again every 60
 * seconds through rotationOrderStatus, and once the order counts as done it reports through the
 * channel log and uploadOtherChannel. The per-channel upPurchaseTo methods follow a similar
 * pattern: record the charge, fetch the user's rm value from the server, and report only when a
 * stored random number passes the pay_rm threshold. The static timer and poll counter are shared
 * by every instance of the activity.
 */
package com.solnevik.ui.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.PayInfo;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.anycore.otherchannel.Baidu;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.pay.PayManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceAnyUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Js.PayJsInterface;
import com.solnevik.ui.base.BaseActivity;
import com.solnevik.ui.base.BaseWebView;
import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.PayGismEvent;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys read by initVariable; PAY_INFO and PAY_USER_INFO carry Serializable
	 * objects and PAY_URL carries the page address.
	 */
	public static final String PAY_INFO = "pay_info";
	public static final String PAY_USER_INFO = "pay_user_info";
	public static final String PAY_URL = "pay_url";
	/**
	 * Set each time showDialog runs; onClick dismisses it and compares clicked ids against the two
	 * buttons stored with it.
	 */
	private Dialog dialog = null;
	private Button payCancelBtn;
	private Button payContinueBtn;
	private BaseWebView webView = null;
	private PayInfo mPayInfo;
	private UnionUserInfo mUnionUserInfo;
	/**
	 * Taken from UnionSDK.sPayInnerCallback when the intent is read, so it holds whatever callback
	 * was registered at that moment, and is handed on to PayManager.pay.
	 */
	private UnionCallBack mUnionCallBack;
	private String mUrl;
	private AccountManager accountManager;

	/**
	 * Static, so the latest poll round's timer is visible across instances; onDestroy cancels
	 * whatever this field points at.
	 */
	private static CountDownTimer countDownTimer;
	/**
	 * Counts poll rounds for upAllPurchase: pay() resets it to 1 and each finished timer adds one;
	 * no further round is scheduled once it reaches 19.
	 */
	private static int times = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVariable must run before initView, which loads the URL read from the intent.
		initVariable();
		initView();
		initListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets initVariable read the new order's extras; initView then builds
		// a fresh web view and sets it as content, replacing the old page.
		this.setIntent(intent);
		initVariable();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending round so its onFinish does not call upAllPurchase after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void initVariable() {
		// A new AccountManager per intent; every reporting method uses it for register checks,
		// charge records and server calls.
		accountManager = new AccountManager();
		mUnionCallBack = UnionSDK.sPayInnerCallback;
		// pay and all reporting methods read both objects, so both extras must be present for
		// those calls.
		mPayInfo = (PayInfo) getIntent().getSerializableExtra(PAY_INFO);
		mUnionUserInfo = (UnionUserInfo) getIntent().getSerializableExtra(PAY_USER_INFO);
		mUrl = getIntent().getStringExtra(PAY_URL);
	}

	@Override
	protected void initView() {
		webView = new BaseWebView(this);
		LogUtil.d("pay_ui = " + mUrl);
		webView.loadUrl(mUrl);
		PayJsInterface payJsInterface = new PayJsInterface(this);
		payJsInterface.setWebView(webView);
		// Scripts in the loaded page reach PayJsInterface under the global name UnionSDK; the
		// interface is given both this activity and the web view.
		webView.addJavascriptInterface(payJsInterface, "UnionSDK");
		setContentView(webView);
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Completes the order from mPayInfo and mUnionUserInfo and starts the payment through
	 * PayManager with the stored callback. The access token comes from the user info and total_fee
	 * is set from total_charge; payType 1 selects wechatOrder, while 2 and any other value select
	 * alipayOrder.
	 */
	public void pay(int payType) {
		// A new payment restarts the poll count used by upAllPurchase.
		times = 1;
		mPayInfo.setAccess_token(mUnionUserInfo.getAccess_token());
		mPayInfo.setOut_trade_no(mPayInfo.getOutTradeNo());
		mPayInfo.setProduct_amount(mPayInfo.getProduct_amount());
		mPayInfo.setServer_id(mPayInfo.getServer_id());
		mPayInfo.setRole_id(mPayInfo.getRole_id());
		mPayInfo.setRole_name(mPayInfo.getRole_name());
		mPayInfo.setProduct_id(mPayInfo.getProduct_id());
		mPayInfo.setExtend(mPayInfo.getExtend());
		mPayInfo.setTotal_fee(mPayInfo.getTotal_charge());
		if (payType == 1) {
			mPayInfo.setPay_type("wechatOrder");
		} else if (payType == 2) {
			mPayInfo.setPay_type("alipayOrder");
		} else {
			mPayInfo.setPay_type("alipayOrder");
		}
		PayManager.getInstance().pay(this, mPayInfo, mUnionUserInfo, mUnionCallBack);
	}

	/**
	 * 支付过程中按返回键
	 */
	@Override
	public void onBackPressed() {
		// Back first walks the page's own history; only at the first page does it ask whether to
		// quit the payment.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			showDialog();
		}
	}

	public void showDialog(){
		LogUtil.d("payActivity showDialog");
		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout and ids are looked up by name through UIManager at run time rather than
		// through generated R constants.
		View view = inflater.inflate(UIManager.getLayout(this,"by_dialog_pay_quit"), null);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would otherwise cover the inflated view.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		payCancelBtn = view.findViewById(UIManager.getID(this,"by_btn_pay_cancel"));
		payContinueBtn = view.findViewById(UIManager.getID(this,"by_btn_pay_continue"));
		payCancelBtn.setOnClickListener(this);
		payContinueBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the dialog and the whole activity; continue only closes the dialog and
		// stays on the page.
		int id = v.getId();
		if(id ==payCancelBtn.getId()){
			dialog.dismiss();
			finish();
		}else if(id == payContinueBtn.getId()){
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("===========","==onActivityResult==");
		// Every result is forwarded to PayManager whatever its request code.
		PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	/**
	 * 头条的逻辑
	 * 设置参数
	 * 当日充值触发自定义事件
	 */
	public void upPurchaseToTouTiao( ) {
		// Toutiao path: reports only for accounts registered today and not yet marked as reported.
		// The charge is recorded first on every call; an account already marked just finishes the
		// activity, otherwise user info is fetched and the activity stays open after the callback.
		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
		final boolean isNotUpdateBefore = !accountManager.findRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
                (mPayInfo.getTotal_charge()/100));
		// isNotUpdateBefore is final so the callback can read it; inside, it is tested again
		// together with isTodayRegister.
		if (isNotUpdateBefore) {
			//从服务器拿到不变的rm值，用于判断是否要数据上报
			accountManager.getUserInfo(mUnionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
				@Override
				public String onSuccess(UserCenter userCenter) {
					int pay_rm = PreferenceAnyUtil.getInt(UnionApplication.getContext(),"pay_rm");
					int payrandom = PreferenceUtil.getInt(PayActivity.this,"payrandom");
					// 0 doubles as not yet drawn, so a value is drawn and saved in preferences for
					// reuse; Math.random()*100 cast to int gives 0 to 99, and a drawn 0 is drawn
					// again on the next call.
					if(payrandom == 0){
						payrandom = (int)(Math.random()*100);
						PreferenceUtil.putInt(PayActivity.this,"payrandom",payrandom);
					}
					Log.e("=======payrandom",""+payrandom);
					LogUtil.d("UnionSDK random payrandom = "+payrandom +",pay_rm = " +pay_rm);
					// Report gate: with pay_rm 30, payrandom 0 to 69 passes, 70 of the 100
					// possible values, while pay_rm 0 lets every value pass; the server rm must
					// also be positive.
					if (userCenter.getRm() > 0 && payrandom < 100 - pay_rm ) {
						Log.e("=======TTpayrandom","数据上报");
						if (isTodayRegister && isNotUpdateBefore) {
							// The byChannelLog flag adds an upload to AccountManager's channel log
							// with event code 5 and the charge divided by 100 as text; its outcome
							// only affects logging.
							if( PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")){
								AccountManager accountManager = new AccountManager();
								accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"",""+mPayInfo.getTotal_charge()/100,new UnionCallBack() {
									@Override
									public String onSuccess(Object data) {
										LogUtil.d("ChannelAction onCreate ChannelPurchase==="+SdkInfo.getInstance().getTtAid()+",上报成功");

										return "";
									}

									@Override
									public void onFailure(String error) {

									}
								});
							}
							Log.e("=======PayTTpayrandom",""+payrandom);
							// The amount passed is getTotal_charge()/100, the same value recorded
							// by setTTCharge.
							GameReportHelper.onEventPurchase(""+mPayInfo.getProduct_id(), mPayInfo.getProduct_desc(), mPayInfo.getProduct_id(),
									mPayInfo.getProduct_amount(),mPayInfo.getPay_type(), "¥", true,mPayInfo.getTotal_charge() / 100);
							// Marking the account makes findRegisterBefore true, so later calls
							// for this account skip the fetch and finish at once.
							accountManager.setRegisterBefore(PayActivity.this,mUnionUserInfo.getUnion_user_account());
						}
					}
					return null;
				}

				@Override
				public void onFailure(String error) {

				}
			}, this);
		} else {
			finish();
		}
	}

	/**
	 * 快手逻辑
	 */
	public void upPurchaseToKS( ) {
		// The byKsRm string is parsed as a double inside the callback and compared with the server
		// rm.
		String latestRm = PreferenceUtil.getString(PayActivity.this,"byKsRm");

		LogUtil.d("upPurchaseToTouTiao latestRm = "+latestRm);
		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
		boolean isNotUpdateBefore = !accountManager.findRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
				(mPayInfo.getTotal_charge()/100));
		//从服务器拿到不变的rm值，用于判断是否要数据上报
		accountManager.getUserInfo(mUnionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
			@Override
			public String onSuccess(UserCenter userCenter) {
				// Reports only when the server rm is positive and differs from the stored byKsRm
				// value; the reported mark is not consulted, so repeat purchases by a same-day
				// account can each be reported.
				if ( userCenter.getRm() > 0 && userCenter.getRm()!=Double.parseDouble(latestRm)) {//波动
					int pay_rm = PreferenceAnyUtil.getInt(PayActivity.this,"pay_rm");
					int payrandom = PreferenceUtil.getInt(PayActivity.this,"payrandom");
					if(payrandom == 0){
						payrandom = (int)(Math.random()*100);
						PreferenceUtil.putInt(PayActivity.this,"payrandom",payrandom);
					}
					Log.e("=======payrandom",""+payrandom);
					LogUtil.d("UnionSDK random payrandom = "+payrandom +",pay_rm = " +pay_rm);

					// Here the same-day register test is applied together with the random gate
					// after the fetch, rather than before it.
					if ( payrandom < 100 - pay_rm  && isTodayRegister) {
						Log.e("=======KSpayrandom","数据上报");
						// This one charge value goes to both the channel log and TurboAgent.
						float charge = mPayInfo.getTotal_charge()/100;
						LogUtil.d("upPurchaseToTouTiao upPurchaseToKS ="+charge);
						if( PreferenceUtil.getBoolean(UnionApplication.getContext(),"byChannelLog")){
							AccountManager accountManager = new AccountManager();
							accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"",""+charge,new UnionCallBack() {
								@Override
								public String onSuccess(Object data) {
									LogUtil.d("ChannelAction onCreate ChannelPurchase==="+SdkInfo.getInstance().getTtAid()+",上报成功");

									return "";
								}

								@Override
								public void onFailure(String error) {
									LogUtil.d("ChannelAction onCreate ChannelActive==="+SdkInfo.getInstance().getTtAid()+",上报失败"+error);
								}
							});
						}
						Log.e("=======Paykspayrandom",""+payrandom);
						TurboAgent.onPay(charge);
					}
				}
				// The activity finishes after either outcome of the fetch, reported or not.
				finish();
				return null;
			}

			@Override
			public void onFailure(String error) {
				finish();
			}
		}, this);
	}

	/**
	 * uc逻辑
	 */
	public void upPurchaseToUC( ) {
		String latestRm = PreferenceUtil.getString(PayActivity.this,"byKsRm");

		LogUtil.d("upPurchaseToTouTiao latestRm = "+latestRm);
		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
		boolean isNotUpdateBefore = !accountManager.findRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
				(mPayInfo.getTotal_charge()/100));
		//从服务器拿到不变的rm值，用于判断是否要数据上报
		accountManager.getUserInfo(mUnionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
			@Override
			public String onSuccess(UserCenter userCenter) {
				// UC path: the Gism pay event is sent whenever the server rm is positive and the
				// random gate passes; registration date plays no part in the test.
				if ( userCenter.getRm() > 0 ) {
					int pay_rm = PreferenceAnyUtil.getInt(PayActivity.this,"pay_rm");
					int payrandom = PreferenceUtil.getInt(PayActivity.this,"payrandom");
					if(payrandom == 0){
						payrandom = (int)(Math.random()*100);
						PreferenceUtil.putInt(PayActivity.this,"payrandom",payrandom);
					}
					Log.e("=======payrandom",""+payrandom);
					LogUtil.d("UnionSDK random payrandom = "+payrandom +",pay_rm = " +pay_rm);

					if ( payrandom < 100 - pay_rm ) {
						Log.e("=======UCpayrandom","数据上报");
						// The builder is filled before the optional channel log and sent after it,
						// marking the payment successful with the amount the code's comment gives
						// in yuan.
						PayGismEvent.Builder builder = GismEventBuilder.onPayEvent();
						builder.isPaySuccess(true);//上报本次充值成功
						float charge = mPayInfo.getTotal_charge()/100;
						builder.payAmount(charge);//上报充值金额，单位为元
						LogUtil.d("upPurchaseToTouTiao mPayInfo.getTotal_charge()/100 = "+charge);
						if( PreferenceUtil.getBoolean(UnionApplication.getContext(),"byChannelLog")){
							AccountManager accountManager = new AccountManager();
							accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"",""+charge,new UnionCallBack() {
								@Override
								public String onSuccess(Object data) {
									LogUtil.d("ChannelAction onCreate ChannelPurchase==="+SdkInfo.getInstance().getTtAid()+",上报成功");

									return "";
								}

								@Override
								public void onFailure(String error) {
									LogUtil.d("ChannelAction onCreate ChannelActive==="+SdkInfo.getInstance().getTtAid()+",上报失败"+error);
								}
							});
						}
						Log.e("=======PayUCpayrandom",""+payrandom);
						GismSDK.onEvent(builder.build());
					}
				}
				finish();
				return null;
			}

			@Override
			public void onFailure(String error) {
				finish();
			}
		}, this);
	}
	/**
	 * GDT path: computes the reported value up front, then fetches user info only for accounts
	 * registered today and not yet marked; this method does not finish the activity itself.
	 */
	public void upPurchaseToGDT( ) {
		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
		final boolean isNotUpdateBefore = !accountManager.findRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
                (mPayInfo.getTotal_charge()/100));
        // Unlike the other paths, the GDT value starts from getTotal_charge() without dividing by
        // 100.
        float charge = mPayInfo.getTotal_charge();
        String discount = PreferenceAnyUtil.getString(this,"anyGdtDiscount");
        // anyGdtDiscount scales the value when it parses to a positive float, e.g. 600 with "0.5"
        // becomes 300; an unparsable or non-positive string leaves it unchanged, since any parse
        // exception is swallowed.
        try {
            float discountF = Float.parseFloat(discount);
            if(discountF > 0){
                charge *= discountF;
            }
        }catch (Exception e){

        }
        // Copied into a final local so the callback can capture it.
        final float finalCharge = charge;
        //从服务器拿到不变的rm值，用于判断是否要数据上报
		if(isTodayRegister && isNotUpdateBefore){
            accountManager.getUserInfo(mUnionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
                @Override
                public String onSuccess(UserCenter userCenter) {
					int pay_rm = PreferenceAnyUtil.getInt(UnionApplication.getContext(),"pay_rm");
					int payrandom = PreferenceUtil.getInt(PayActivity.this,"payrandom");
					if(payrandom == 0){
						payrandom = (int)(Math.random()*100);
						PreferenceUtil.putInt(PayActivity.this,"payrandom",payrandom);
					}
					Log.e("=======payrandom",""+payrandom);
					LogUtil.d("UnionSDK random payrandom = "+payrandom +",pay_rm = " +pay_rm);
					if (userCenter.getRm() > 0 && payrandom < 100 - pay_rm ) {
                        JSONObject actionParam=new JSONObject();
                        try {
                            // outer_action_id carries the union user id; the channel log below
                            // still sends total_charge/100, not the discounted value, keyed by
                            // anyGdtDId instead of the Toutiao aid.
                            actionParam.put("value", finalCharge); //一次action可以有多个指标值。
                            actionParam.put("outer_action_id", mUnionUserInfo.getUnion_user_id());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.d("GDTAction.logAction PURCHASE");
						if( PreferenceUtil.getBoolean(UnionApplication.getContext(),"byChannelLog")){
							AccountManager accountManager = new AccountManager();
							accountManager.channelUploadLog(PreferenceAnyUtil.getString( UnionApplication.getContext(),"anyGdtDId"), 5,"",""+mPayInfo.getTotal_charge()/100,new UnionCallBack() {
								@Override
								public String onSuccess(Object data) {
									LogUtil.d("ChannelAction onCreate ChannelPurchase==="+PreferenceAnyUtil.getString( UnionApplication.getContext(),"anyGdtDId")+",上报成功");

									return "";
								}

								@Override
								public void onFailure(String error) {

								}
							});
						}
                        GDTAction.logAction("PURCHASE",actionParam);
						// This refers to the activity's field, since the local AccountManager
						// above is scoped to the byChannelLog block; marking stops later GDT
						// reports for this account.
						accountManager.setRegisterBefore(PayActivity.this,mUnionUserInfo.getUnion_user_account());
					}
                    return null;
                }

                @Override
                public void onFailure(String error) {
                }
            }, this);
        }
	}
	/**
	 * Baidu path: the reported mark is neither tested nor set; for an account not registered today
	 * nothing is fetched and the activity stays open.
	 */
	public void upPurchaseToBaiDu( ) {
		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isTodayRegister = "+isTodayRegister);
		boolean isNotUpdateBefore = !accountManager.findRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
		LogUtil.d("upPurchaseToTouTiao isNotUpdateBefore = "+isNotUpdateBefore);
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
				(mPayInfo.getTotal_charge()/100));
		if(isTodayRegister ){
			accountManager.getUserInfo(mUnionUserInfo.getAccess_token(), new UnionCallBack<UserCenter>() {
				@Override
				public String onSuccess(UserCenter userCenter) {
					if (userCenter.getRm() > 0  ) {
						int pay_rm = PreferenceAnyUtil.getInt(PayActivity.this,"pay_rm");
						int payrandom = PreferenceUtil.getInt(PayActivity.this,"payrandom");
						if(payrandom == 0){
							payrandom = (int)(Math.random()*100);
							PreferenceUtil.putInt(PayActivity.this,"payrandom",payrandom);
						}
						Log.e("=======bdpayrandom",""+payrandom);
						LogUtil.d("UnionSDKbd random payrandom = "+payrandom +",pay_rm = " +pay_rm);

						// Same 0 to 99 gate as the other paths; the Baidu PURCHASE action carries
						// the charge divided by 100 and the union user id.
						if ( payrandom < 100 - pay_rm ) {
							Log.e("=======UCpayrandom","数据上报");
							float charge = mPayInfo.getTotal_charge()/100;
							JSONObject actionParam=new JSONObject();
							try {
								actionParam.put("value", charge  );//一次action可以有多个指标值。
								actionParam.put("outer_action_id", mUnionUserInfo.getUnion_user_id());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							LogUtil.d("upPurchase bd mPayInfo.getTotal_charge()/100 = "+charge);
							if( PreferenceUtil.getBoolean(UnionApplication.getContext(),"byChannelLog")){
								AccountManager accountManager = new AccountManager();
								accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5,"",""+charge,new UnionCallBack() {
									@Override
									public String onSuccess(Object data) {
										LogUtil.d("ChannelAction onCreate ChannelPurchasebd==="+SdkInfo.getInstance().getTtAid()+",上报成功");

										return "";
									}

									@Override
									public void onFailure(String error) {
										LogUtil.d("ChannelAction onCreate ChannelActivebd==="+SdkInfo.getInstance().getTtAid()+",上报失败"+error);
									}
								});
							}
							Log.e("=======Paybdpayrandom",""+payrandom);
							Baidu.uploadLog(Baidu.PURCHASE,actionParam);
						}
					}
					finish();
					return null;
				}

				@Override
				public void onFailure(String error) {
					finish();
				}
			}, this);
		}
	}

	/**
	 * Schedules one more upAllPurchase after interval seconds; the timer ticks each second only to
	 * log the remaining time. It is created inside runOnUiThread so its callbacks run on the main
	 * thread whichever thread calls this method.
	 */
	public void rotationOrderStatus(final long interval) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Assigning the static field replaces the previous reference, so onDestroy can
				// only cancel the most recent round.
				countDownTimer = new CountDownTimer(interval * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						LogUtil.d("auth_identity onTick: millisUntilFinished=" + millisUntilFinished);
					}

					@Override
					public void onFinish() {
						upAllPurchase();
						// times rises by one per finished round, which is what eventually ends
						// polling in upAllPurchase.
						times = times + 1;
						Log.e("======PayActivity", "rotationOrderStatus" + times);

					}
				}.start();
			}
		});

	}

	/**
	 * 查询订单状态，支付完成后按渠道上报充值事件，
	 * 未完成时定时重新查询
	 */
	public void upAllPurchase() {
		// The pay_type preference picks the completion test: 2 uses the order's completed flag, 1
		// uses is_first and only for accounts registered today; any other value does nothing after
		// the query.
		Log.e("======PayActivity", "upAllPurchase" );

		boolean isTodayRegister = accountManager.findRegisterTimeIsToday(this, mUnionUserInfo.getUnion_user_account());
		//更新用户总充值金额，以便服务器查询
		accountManager.setTTCharge(PayActivity.this, mUnionUserInfo.getUnion_user_account(),
				(mPayInfo.getTotal_charge() / 100));
		Log.e("======PayActivity", "mUnionUserInfo" +mUnionUserInfo.toString() );

		// Read before the query; String.valueOf turns a null name into "null", which
		// uploadOtherChannel also rejects, and splitting on commas gives the list whose second
		// item picks the channel.
		final String[] ttNames = String.valueOf(SdkInfo.getInstance().getTtName()).split(",");
		accountManager.getOrderStatus(mPayInfo.getOut_trade_no(), new UnionCallBack() {
			@Override
			public String onSuccess(Object o) {
				int pay_type = PreferenceAnyUtil.getInt(PayActivity.this, "pay_type");
				try {
					// The response must hold completed, completed_at and is_first; a missing or
					// wrongly typed field throws JSONException, which is only printed, so no
					// report is made and no further round is scheduled.
					JSONObject jsonObject = new JSONObject(o.toString());
					int completed = jsonObject.getInt("completed");
					String completed_at = jsonObject.getString("completed_at");
					int is_first = jsonObject.getInt("is_first");
					Log.e("======PayActivity", "completed:" + completed + "completed_at:" + completed_at + "is_first:" + is_first);
					if (pay_type == 2) {
						String any_onDestroy = PreferenceUtil.getString(PayActivity.this, "any_onDestroy");
						// Poll rule: while unfinished and times is below 19 the round count and
						// order number are saved, and a new 60 second round starts unless
						// any_onDestroy holds a value; at times 19 nothing is scheduled, which
						// ends the chain.
						if (completed == 0 && times < 20) {
							if (times !=19){
							Log.e("======PayActivity", "times" + times);
							PreferenceUtil.putInt(PayActivity.this, "any_ration_times", times);
							PreferenceUtil.putString(PayActivity.this, "any_ration_order", mPayInfo.getOut_trade_no());
							if (TextUtils.isEmpty(any_onDestroy)) {//没有在后台
								rotationOrderStatus(60);
							} else {//后台，退出轮训
								countDownTimer = null;
							}}
						} else if (completed == 1) {
							// A completed order resets the saved round count to 0 before the
							// random gate decides whether to report.
							PreferenceUtil.putInt(PayActivity.this, "any_ration_times", 0);
							//支付成功，将timers重置为0
							int pay_rm = PreferenceAnyUtil.getInt(UnionApplication.getContext(), "pay_rm");
							int payrandom = PreferenceUtil.getInt(PayActivity.this, "payrandom");
							if (payrandom == 0) {
								payrandom = (int) (Math.random() * 100);
								PreferenceUtil.putInt(PayActivity.this, "payrandom", payrandom);
							}
							Log.e("=======payrandom", "" + payrandom);
							LogUtil.d("UnionSDK random payrandom = " + payrandom + ",pay_rm = " + pay_rm);
							// When the gate passes, the optional channel log is sent and then
							// uploadOtherChannel picks at most one ad SDK.
							if (payrandom < 100 - pay_rm) {
								Log.e("=======TTpayrandom", "数据上报");
								//检查csj，gdt，ks，uc，bd，都会各自上报
								if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")) {    //上报日志
									AccountManager accountManager = new AccountManager();
									accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5, "", "" + mPayInfo.getTotal_charge() / 100, new UnionCallBack() {
										@Override
										public String onSuccess(Object data) {
											LogUtil.d("ChannelAction onCreate ChannelPurchase===" + SdkInfo.getInstance().getTtAid() + ",上报成功");

											return "";
										}

										@Override
										public void onFailure(String error) {

										}
									});
								}
								uploadOtherChannel(ttNames, payrandom);
								}
						}
					} else if (pay_type == 1) {
						// For pay_type 1 the register date is checked first, so for older accounts
						// the order is neither polled again nor reported.
						if (isTodayRegister) {
							String any_onDestroy = PreferenceUtil.getString(PayActivity.this, "any_onDestroy");
						// Same rule as the pay_type 2 branch, but keyed on is_first instead of
						// completed.
						if (is_first == 0 && times < 20) {
							if (times != 19) {
								Log.e("======PayActivity", "times" + times);
								PreferenceUtil.putInt(PayActivity.this, "any_ration_times", times);
								PreferenceUtil.putString(PayActivity.this, "any_ration_order", mPayInfo.getOut_trade_no());
								if (TextUtils.isEmpty(any_onDestroy)) {//没有在后台
									rotationOrderStatus(60);
								} else {//后台，退出轮训
									countDownTimer = null;
								}
							}
						} else if (is_first == 1) {
							PreferenceUtil.putInt(PayActivity.this, "any_ration_times", 0);
							//支付成功，将timers重置为0
							int pay_rm = PreferenceAnyUtil.getInt(UnionApplication.getContext(), "pay_rm");
							int payrandom = PreferenceUtil.getInt(PayActivity.this, "payrandom");
							if (payrandom == 0) {
								payrandom = (int) (Math.random() * 100);
								PreferenceUtil.putInt(PayActivity.this, "payrandom", payrandom);
							}
							Log.e("=======payrandom", "" + payrandom);
							LogUtil.d("UnionSDK random payrandom = " + payrandom + ",pay_rm = " + pay_rm);
							if (payrandom < 100 - pay_rm) {
								Log.e("=======TTpayrandom", "数据上报");
								//检查csj，gdt，ks，uc，bd，都会各自上报
								if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "byChannelLog")) {    //上报日志
									AccountManager accountManager = new AccountManager();
									accountManager.channelUploadLog(SdkInfo.getInstance().getTtAid(), 5, "", "" + mPayInfo.getTotal_charge() / 100, new UnionCallBack() {
										@Override
										public String onSuccess(Object data) {
											LogUtil.d("ChannelAction onCreate ChannelPurchase===" + SdkInfo.getInstance().getTtAid() + ",上报成功");

											return "";
										}

										@Override
										public void onFailure(String error) {

										}
									});
								}
								uploadOtherChannel(ttNames,  payrandom);
							}
						}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					return null;
			}
			@Override
			public void onFailure(String error) {

			}
		},this);
	}

	/**
	 * Picks the ad SDK for a completed purchase: with a usable Toutiao name and aid the split name
	 * decides, otherwise GDT is used when anyGdtDId is set. Example: a name "x,UC" splits into two
	 * items and sends a Gism pay event; a name with no comma goes to Toutiao; a second item other
	 * than KS, UC or BD reports nothing.
	 */
	private void uploadOtherChannel( String[] ttNames,int payrandom){
		// Both null and the literal string "null" count as unset, matching the String.valueOf
		// conversion in upAllPurchase.
		if (SdkInfo.getInstance().getTtName() != null && !SdkInfo.getInstance().getTtName().equals("null")
				&&SdkInfo.getInstance().getTtAid() != null && !SdkInfo.getInstance().getTtAid().equals("null")){//使用csj的时候才上报
			if (ttNames.length == 1) {//TT
				Log.e("=======PayTTpayrandom", "" + payrandom);
				GameReportHelper.onEventPurchase("" + mPayInfo.getProduct_id(), mPayInfo.getProduct_desc(), mPayInfo.getProduct_id(),
						mPayInfo.getProduct_amount(), mPayInfo.getPay_type(), "¥", true, mPayInfo.getTotal_charge() / 100);
				// Only the Toutiao and GDT branches mark the account as reported.
				accountManager.setRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
			} else if (ttNames[1].equals("KS")) {
				Log.e("=======Paykspayrandom", "" + payrandom);
				TurboAgent.onPay(mPayInfo.getTotal_charge() / 100);
			} else if (ttNames[1].equals("UC")) {
				Log.e("=======Payucpayrandom", "" + payrandom);
				PayGismEvent.Builder builder = GismEventBuilder.onPayEvent();
				builder.isPaySuccess(true);//上报本次充值成功
				builder.payAmount(mPayInfo.getTotal_charge() / 100);//上报充值金额，单位为元
				GismSDK.onEvent(builder.build());
			} else if (ttNames[1].equals("BD")) {
				JSONObject actionParam = new JSONObject();
				try {
					actionParam.put("value", mPayInfo.getTotal_charge() / 100);//一次action可以有多个指标值。
					actionParam.put("outer_action_id", mUnionUserInfo.getUnion_user_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("=======Paybdpayrandom", "" + payrandom);
				Baidu.uploadLog(Baidu.PURCHASE, actionParam);
			}
		} else {

			// GDT here reports total_charge/100 without the anyGdtDiscount scaling applied in
			// upPurchaseToGDT.
			String gdt_android_id = PreferenceAnyUtil.getString(UnionApplication.getContext(), "anyGdtDId");
			if(!TextUtils.isEmpty(gdt_android_id)) {
				Log.e("=======Paygdtpayrandom", "" + payrandom);

				JSONObject actionParam = new JSONObject();
				try {
					actionParam.put("value", mPayInfo.getTotal_charge() / 100);//一次action可以有多个指标值。
					actionParam.put("outer_action_id", mUnionUserInfo.getUnion_user_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GDTAction.logAction("PURCHASE", actionParam);
				accountManager.setRegisterBefore(PayActivity.this, mUnionUserInfo.getUnion_user_account());
			}

		}
	}


}
