/*
 * Drives recharge orders: creating an order, parsing its reply, updating it after payment and
 * building an order-info string. getOrder shows a non-cancellable dialog and sends an
 * OrderRequest, and doOrder with parseData turns the reply into an OrderItem. updateOrder sends an
 * OrderUpdateRequest, whose reply doUpdateOrder with parseUpdateData turns into an OrderResult.
 * submitOrder and confirmOrder send plain GET requests built by string concatenation. Only one
 * dialog and one handler are held, so registerHandler must run before getOrder or updateOrder.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.OrderItem;
import com.milelio.syb.logic.model.store.OrderResult;
import com.milelio.syb.logic.model.store.RedBug;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.service.requestImp.alipay.OrderRequest;
import com.milelio.syb.service.requestImp.alipay.OrderUpdateRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

public class RechargeManager {
	private ProgressDialogUtil pd;
	private static RechargeManager instance = null;
	private Handler handler = null;

	/**
	 * The constructor already builds a dialog, so pd is non-null from the first getInstance call;
	 * LogicFace.currentActivity must therefore be set before first use.
	 */
	private RechargeManager() {
		initProgressDialogNoCancel();
	}

	public static RechargeManager getInstance() {
		if (instance == null) {
			instance = new RechargeManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Query values are appended exactly as given, with no encoding, so ids and amounts must
	 * already be URL-safe. The reply goes to the handler passed in here, not to the registered
	 * one.
	 */
	public void submitOrder(String merchantOrderId, String merchantOrderAmt, Handler handler){
		StringBuffer urlBuffer = new StringBuffer("http://wap.bookstore.example/unionpay_server/result.php");
		urlBuffer.append("?merchantOrderId=");
		urlBuffer.append(merchantOrderId);
		urlBuffer.append("&merchantOrderAmt=");
		urlBuffer.append(merchantOrderAmt);
		urlBuffer.append("&client_type=1");//客户端类型
		Request request = new Request(urlBuffer.toString());
		request.setHandler(handler);
		request.sendGetRequest();
	}
	
	/**
	 * The reply goes to a fresh Handler that nothing here reads afterwards. Because new Handler()
	 * needs a Looper on the calling thread, this must be called from the main thread or another
	 * looper thread.
	 */
	public void confirmOrder(String merchantOrderId, String merchantOrderTime){
		StringBuffer urlBuffer = new StringBuffer("http://wap.bookstore.example/unionpay_server/determine.php");
		urlBuffer.append("?merchantOrderId=");
		urlBuffer.append(merchantOrderId);
		urlBuffer.append("&merchantOrderTime=");
		urlBuffer.append(merchantOrderTime);
		Request request = new Request(urlBuffer.toString());
		request.setHandler(new Handler());
		request.sendGetRequest();
	}
	
	/**
	 * Returns null unless result is "1000" and data exists. Otherwise data passes through
	 * DES.decryptDES and Util.getServiceInternal before parsing. Any exception, including one
	 * thrown from parseData, is printed and gives null.
	 */
	public OrderItem doOrder(Object object) {
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				String result = json.getString("result").trim();
				if (result.equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES
								.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content == null) {
							return null;
						} else {
							return parseData(content);
						}
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			return null;
		}
		return null;
	}

	/**
	 * Copies order_id, amount and ecoin when present, and leaves them at their OrderItem defaults
	 * otherwise. For presents, an element adds a RedBug only if it holds a redbag object. For
	 * example, three presents where one lacks redbag give a list of two.
	 */
	public OrderItem parseData(JSONObject data) throws Exception {
		OrderItem item = new OrderItem();
		if (data.has("order_id")) {
			item.order_id = data.getString("order_id");
		}
		if (data.has("amount")) {
			item.amount = data.getString("amount");
		}
		if (data.has("ecoin")) {
			item.ecoin = data.getString("ecoin");
		}
		if(data.has("presents")){
			JSONArray arr = data.optJSONArray("presents");
			item.redBugs = new ArrayList<RedBug>();
			int length = arr.length();
			for(int i=0;i<length; i++) {
				RedBug redBug = new RedBug();
				JSONObject jsonobj = arr.getJSONObject(i);
				if(jsonobj.has("redbag")){
					jsonobj = jsonobj.getJSONObject("redbag");
					if(jsonobj.has("count")){
						redBug.count = jsonobj.getString("count");
					}
					if(jsonobj.has("expire")){
						redBug.expire = jsonobj.getString("expire");
					}
					item.redBugs.add(redBug);
				}
			}
		}
		return item;
	}
	
	public OrderResult doUpdateOrder(Object object) {
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				String result = json.getString("result").trim();
				if (result.equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES
								.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content == null) {
							return null;
						} else {
							return parseUpdateData(content);
						}
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			return null;
		}
		return null;
	}

	/**
	 * Reads balance and, from the redbag object, adds one RedBug per entry of its list, taking id
	 * from the entry. red_total is then taken from the redbag object's total.
	 */
	public OrderResult parseUpdateData(JSONObject data) throws Exception {
		OrderResult item = new OrderResult();
		if (data.has("balance")) {
			item.balance = data.getString("balance");
		}
		if (data.has("redbag")) {
			JSONObject jsonobj = data.optJSONObject("redbag");
			// A redbag value that is not an object is skipped, leaving only balance set on the
			// result.
			if(jsonobj!=null){
			if(jsonobj.has("list")){
				JSONArray arr = jsonobj.optJSONArray("list");
				int length = arr.length();
				for(int i=0;i<length; i++) {
					JSONObject temp = arr.getJSONObject(i);
					RedBug redBug = new RedBug();
					if(temp.has("id")){
						redBug.id = temp.getString("id");
					}
					if(jsonobj.has("balance")){
						redBug.count = jsonobj.getString("balance");
					}
					if(jsonobj.has("expire")){
						redBug.expire = jsonobj.getString("expire");
					}
					item.redBugs.add(redBug);
				}
			}
			if (jsonobj.has("total")) {
				item.red_total = jsonobj.optString("total");
			}
		}
		}
		return item;
	}

	/**
	 * Rebuilds the dialog so it belongs to the current activity, then sends money and mode to
	 * OrderRequest.
	 */
	public void getOrder(int money,int mode) {
		initProgressDialogNoCancel();
		pd.showProgress();
		OrderRequest request = new OrderRequest();
		request.setHandler(handler);
		request.getJSONResponse(money,mode);
	}
	
	/**
	 * When result is "0" no dialog is shown. Any other value reuses the existing dialog, which may
	 * have been built for an earlier activity. The update request is sent in both cases.
	 */
	public void updateOrder(String order_id, String result, String mount) {
		if (!result.equals("0")&&pd!=null) {
			pd.showProgress();
		}
		OrderUpdateRequest request = new OrderUpdateRequest();
		request.setHandler(handler);
		request.getJSONResponse(order_id, result, mount);
	}

	/**
	 * Builds key="value" pairs joined by &: the partner and seller placeholders, fixed subject and
	 * body texts, order_id as out_trade_no, money as total_fee, and FusionCode.NOTIFY_URL. Values
	 * are inserted as given, with no escaping.
	 */
	public String getOrderInfo(String money, String order_id) {
		StringBuffer sb = new StringBuffer();
		sb.append("partner=").append("\"")
				.append("YOUR_ALIPAY_PARTNER_ID").append("\"");
		sb.append("&seller=").append("\"").append("YOUR_ALIPAY_PARTNER_ID")
				.append("\"");
		sb.append("&out_trade_no=").append("\"").append(order_id).append("\"");
		sb.append("&subject=").append("\"").append("示例E币").append("\"");
		sb.append("&body=").append("\"").append("示例虚拟货币").append("\"");
		sb.append("&total_fee=").append("\"").append(money).append("\"");
		sb.append("&notify_url=").append("\"").append(FusionCode.NOTIFY_URL)
				.append("\""); 
		return sb.toString();
	}
	
	/**
	 * Public so callers can rebuild the dialog after the current activity changes. It passes no
	 * cancel listener.
	 */
	public void initProgressDialogNoCancel(){
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), false,false,null);
	}
	
	public void closeProgressDialog(){
		if(pd!=null){
			pd.closeProgress();
		}
	}
	
	public void showProgress(){
		if(pd!=null){
			pd.showProgress();
		}
	}
}
