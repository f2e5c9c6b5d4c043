/*
 * Synchronises the reading position with a server. doSyncBookProgress requests the saved position,
 * doMark uploads the first non-blank line of the page, and parseSysData turns the server reply
 * into a SyncBookProgress. needJump compares that reply with the local position. The progress
 * dialog helpers wrap the requests and finish the activity if the dialog is cancelled.
 */
package com.milelio.syb.logic.book;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.JsonManager;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.logic.model.SyncBookProgress;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.book.SyncBookProgressDownRequest;
import com.milelio.syb.service.requestImp.book.SyncBookProgressUpRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.Vector;

public class SyncBookProgressLogic  extends JsonManager{
    private static SyncBookProgressLogic instance;
	private ProgressDialogUtil pd;

    private SyncBookProgressLogic(){}
    
    public static SyncBookProgressLogic getInstance() {
        if (instance == null) {
            instance = new SyncBookProgressLogic();
        }
        return instance;
    }
    
    
    /**
     * name must be numeric text, since Integer.parseInt throws NumberFormatException otherwise.
     */
    public void doSyncBookProgress(String account,String name,Handler handler) {
		SyncBookProgressDownRequest request = new SyncBookProgressDownRequest();
        request.setHandler(handler);
        request.getJSONResponse(account,Integer.parseInt(name));
	}
    
    public void doMark(String account,String name,Vector<PageFactoryNode> lines,Handler handler) {
		PageFactoryNode node =getFirstNode(lines);
        SyncBookProgressUpRequest request = new SyncBookProgressUpRequest();
        request.setHandler(handler);
        request.getJSONResponse(account,Integer.parseInt(name),node);
	}
    
    /**
     * Returns the first line whose content is not blank after trimming and removing full-width and
     * ASCII spaces. If every line is blank it returns the last line, and it returns null for an
     * empty vector.
     */
    public PageFactoryNode getFirstNode(Vector<PageFactoryNode> lines){
    	PageFactoryNode node = null;
    	for(int i=0;i<lines.size();i++){
    		node = lines.get(i);
    		if(!"".equals(node.content.trim().replaceAll("　", "").replaceAll(" ", ""))) break;
    	}
    	return node;
    }
    /**
     * 判断是否跳转到服务器保存的同期点。
     * @param pn 本地同期点
     * @param sbp 服务器保存的同期点
     * @return true：同期点篇幅不同，或篇幅相同但位置相差不少于50个字；
     *         false：与服务器同期点相同或相差不足50个字。
     */
    public boolean needJump(PageFactoryNode pn,SyncBookProgress sbp){
    	// Worked example: local 12:3:40 and server 12:3:100 share chapter and paragraph but differ
    	// by 60, so this returns true. With 12:3:80, the gap is 40 and it returns false.
    	String local = pn.htmlName+":"+pn.tagPCount+":"+pn.pSize;
    	String service = sbp.chapterId+":"+sbp.startP+":"+sbp.startPos;
    	if(!service.equals(local)){
    		if(!service.substring(0, service.lastIndexOf(":")).equals(
    				local.substring(0, local.lastIndexOf(":"))) || 
    				Math.abs(pn.pSize - sbp.startPos) >= 50){
    			return true;//篇幅不同，或篇幅相同但间隔不少于50个字。
    		}
    	}
    	return false;
    }
    
    /**
     * Cancelling the dialog notifies HttpObservable with 3 and finishes the current activity.
     */
    DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener(){
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
		
	};
	
	/**
	 * Replaces any previous dialog. showProgress and closeProgressDialog do nothing until this has
	 * run.
	 */
	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing)
				.toString(),true,false,cancle_listener);
	}
	
	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		} 
	}
	
	public void showProgress() {
		if(pd != null) {
			pd.showProgress();
		}
	}
    
    @Override
	public SyncBookProgress parseSysData(Object object) {
		JSONObject resultJson = (JSONObject) object;
		SyncBookProgress node = null;
		try {
			if (resultJson.has("result") && checkStatus(resultJson.getString("result"))) {
				int chapterId = -1;
				int startP = -1;
				int startPos = -1;
				if (resultJson.has("data")) {
					String data = resultJson.getString("data");
					// data is DES-decrypted with the key from MyEncode.a1 and passed through
					// Util.getServiceInternal before being parsed as JSON.
					String json = DES.decryptDES(data,MyEncode.a1());
					String decryptInfo = Util.getServiceInternal(json);
					JSONObject jsonData = new JSONObject(decryptInfo);
					// Missing fields stay -1, and a negative start_pos is raised to 0. For
					// example, {"chapter_id":7,"start_p":2,"start_pos":-5} gives (7, 2, 0).
					if(jsonData.has("chapter_id")) chapterId = jsonData.getInt("chapter_id");//返回的是id
					if(jsonData.has("start_p")) startP = jsonData.getInt("start_p");
					if(jsonData.has("start_pos")){
						startPos = jsonData.getInt("start_pos");
						if(startPos < 0) startPos = 0;
					}
					node = new SyncBookProgress(chapterId, startP, startPos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
   
}
