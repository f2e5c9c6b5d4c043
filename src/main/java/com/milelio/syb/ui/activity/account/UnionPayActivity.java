/*
 * Runs a UnionPay recharge as a chain of RechargeManager calls whose replies arrive on this
 * activity's Handlers. A click validates the amount, converts it to fen and requests an order.
 * rechargeHandle keeps the returned order id and submits it, and submitHandler hands the resulting
 * order string to the UnionPay plugin activity. When the user returns, onResume parses the
 * plugin's XML result and confirms the order. One second later toastHandler reports the outcome
 * and calls updateOrder, whose reply reaches updateHandle. The fields orderId, mount_fen and
 * isClicked carry state between these steps.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.RechargeManager;
import com.milelio.syb.logic.model.store.OrderItem;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.unionpay.upomp.tbow.activity.UPOMP;
import com.unionpay.upomp.tbow.paymain;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UnionPayActivity extends Activity{
	EditText money_input;
	Button pay;
	String orderId = null;
	String mount_yuan;
	String mount_fen;
	private boolean isClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_cz);
		if(savedInstanceState != null){
			finish();
		}else{
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the click guard here too, so the button works again after returning from the
		// plugin or another screen.
		isClicked = false;
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		
		// parse the result handed back by the UnionPay plugin and confirm the order
		String payResutl = UPOMP.getPayResult();
		// Only a string containing "UpPay.Rsp" is parsed. Without a result, or with another
		// string, the screen just resumes.
		if(payResutl != null && payResutl.contains("UpPay.Rsp")){
			System.out.println("payResutl : " + payResutl);
			SAXReader saxReader = new SAXReader();  
			// external entities are resolved to nothing
			saxReader.setEntityResolver(new EntityResolver(){
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// This local orderId is only passed to confirmOrder. toastHandler later sends the
			// orderId field, which rechargeHandle set.
			String orderId = null;
			String time = null;
			respCode = null;
			respDesc = null;
			try{
				Document document = saxReader.read(new ByteArrayInputStream(payResutl.getBytes("UTF-8")));  
				Element rootEle = document.getRootElement();
				// Scans only the root's direct children and matches them by element name. If a
				// name repeats, the last value wins.
				List<?> ele = rootEle.content();
				Iterator<?> it = ele.iterator();
				while(it.hasNext()){
					Element elm = (Element) it.next();
					if("respCode".equals(elm.getName())){
						respCode = elm.getText();
					}
					if("respDesc".equals(elm.getName())){
						respDesc = elm.getText();
					}
					if("merchantOrderId".equals(elm.getName())){
						orderId = elm.getText();
					}
					if("merchantOrderTime".equals(elm.getName())){
						time = elm.getText();
					}
				}
				RechargeManager.getInstance().confirmOrder(orderId, time);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The finally block runs even if parsing throws. Only "0000" posts message 0. Any
				// other code, including null, posts message 1 carrying respDesc, which may be
				// null. Both are delayed by 1000 ms.
				if(respCode != null && "0000".equals(respCode)){
					toastHandler.sendEmptyMessageDelayed(0, 1000);
				}else{
					toastHandler.sendMessageDelayed(toastHandler.obtainMessage(1, respDesc), 1000);
				}
			}
		}
	}
	
	/**
	 * These fields are reset at the start of each parse in onResume, so a code left from an
	 * earlier result is never reused.
	 */
	private String respCode = null;
	private String respDesc = null;
	
	private void initView(){
		pay = (Button) findViewById(R.id.cz);
		pay.setText(R.string.account_money_union);
		money_input = (EditText) findViewById(R.id.edit_money);
		pay.setOnClickListener(payListener);
	}
	
	View.OnClickListener payListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// isClicked blocks repeat clicks while an order request is pending. Each validation
			// failure below clears it, and so does rechargeHandle on any reply.
			if(!isClicked){
				isClicked = true;
				String money = money_input.getText().toString().trim();
				if(!money.equals("")){
					boolean moneyRight = Util.checkMoney(money);
					if(moneyRight){
						float money_yuan_temp = Float.parseFloat(money);
						if(money_yuan_temp >= 5f){
							// The amount is rounded to whole fen. For example, "12.5" gives 1250
							// fen, so mount_yuan becomes "12.5" and mount_fen "1250". mount_fen is
							// sent again later by submitOrder and updateOrder.
							int money_fen = Math.round(money_yuan_temp*100);
							mount_yuan = new StringBuilder(String.valueOf(money_fen/100f)).toString();
							mount_fen = new StringBuilder(String.valueOf(money_fen)).toString();
							// The handler is registered before getOrder so the order reply reaches
							// rechargeHandle.
							RechargeManager.getInstance().registerHandler(rechargeHandle);
							RechargeManager.getInstance().getOrder(money_fen,7);
						}else{
							ToastUtil.showShotToast(R.string.account_money_less);
							isClicked = false;
						}
					}else{
						 ToastUtil.showShotToast(R.string.account_money_error);
						isClicked = false;
					}
				}else{
					ToastUtil.showShotToast(R.string.account_money_empty);
					isClicked = false;
				}
			}
		}
		
	};
	
	private Handler toastHandler = new Handler(){
		 public void handleMessage(Message msg) {
			 Object obj = msg.obj;
			 switch(msg.what){
			 case 0:
				 Toast.makeText(UnionPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				 
				 // Both outcomes report to the server through updateOrder with the stored order id
				 // and fen amount. Status "1" marks success and "0" marks failure.
				 RechargeManager.getInstance().registerHandler(updateHandle);
				 RechargeManager.getInstance().updateOrder(orderId, "1",mount_fen);
				 break;
			 case 1:
				 Toast.makeText(UnionPayActivity.this, "支付失败" + (String)obj, Toast.LENGTH_SHORT).show();
				 
				 RechargeManager.getInstance().registerHandler(updateHandle);
				 RechargeManager.getInstance().updateOrder(orderId, "0",mount_fen);
				 break;
			 }
		 }
	};
	
	private Handler updateHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 int what = msg.what;
	         Object object = msg.obj;
	         switch(what){
	            case 300:
	                RechargeManager.getInstance().doUpdateOrder(object);
	                break;
	         }
	         // Closes the progress dialog whatever code arrives.
	         RechargeManager.getInstance().closeProgressDialog();
		}
		
	};
	
	private Handler rechargeHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 int what = msg.what;
	         Object object = msg.obj;
	         // Any reply, success or error, re-enables the pay button.
	         isClicked = false;
	         switch(what){
	            case 300:
	                 OrderItem temp = RechargeManager.getInstance().doOrder(object);
	                // A null OrderItem only closes the progress dialog. An item without an
	                // order_id also shows an order error toast. The progress dialog stays open
	                // through submitOrder and is closed by submitHandler.
	                if(temp != null){
	                	if(temp.order_id != null){
	                		// Stored in the field so that toastHandler can later report the
	                		// payment outcome against this order.
	                		orderId = temp.order_id;
	                		RechargeManager.getInstance().submitOrder(orderId, mount_fen, submitHandler);
	                	}else{
	                		RechargeManager.getInstance().closeProgressDialog();
	                		ToastUtil.showShotToast(R.string.account_order_error);
	                	}
	                }else{
	                	RechargeManager.getInstance().closeProgressDialog();
	                }
	                break;
	            case 500:
	            case 520:
	            	RechargeManager.getInstance().closeProgressDialog();
	            	if(LogicFace.activityForToastShow instanceof UnionPayActivity){
	            		ToastUtil.showShotToast(R.string.connect_timeout);
	            	}
	            	break;
	         }
		}
		
	};
	
	private Handler submitHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 int what = msg.what;
	         Object object = msg.obj;
	         switch(what){
	         case 300:
	        	 // The 300 reply carries the order string that the plugin receives as its "xml"
	        	 // extra. Other codes only close the progress dialog.
	        	 callUnionPay((String)object);
	        	 break;
	         }
	         RechargeManager.getInstance().closeProgressDialog();
		}
		
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
	
    private void callUnionPay(final String temp_order) {
        // The plugin's package name is set before paymain is launched. The payment result is read
        // later through UPOMP.getPayResult in onResume.
        MyBaseActivity.setPackageName("com.milelio.ebook");
        Intent intent = new Intent(UnionPayActivity.this, paymain.class);
        Bundle b = new Bundle();
        b.putString("xml", temp_order);
        intent.putExtras(b);
        startActivity(intent);
    }
}
