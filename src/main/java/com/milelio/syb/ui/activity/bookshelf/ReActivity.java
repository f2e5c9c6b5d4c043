/*
 * Lets the user walk a directory tree and pick a file whose path is handed back to the calling
 * activity. The ActionManager singleton holds the current path and depth index. Each navigation
 * step changes it and then calls Util.excuteCd with msgHandler, which refreshes the title and the
 * visible list from datas. Depth 0 uses the root list; deeper levels use list_next, whose header
 * row at position 0 means "go up". Setup is posted through initHandler from onCreate, and an
 * instance recreated from saved state finishes at once and skips stats and release.
 */
package com.milelio.syb.ui.activity.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.ActionManager;
import com.milelio.syb.logic.model.ListBean;
import com.milelio.syb.ui.adapter.ReAdapter;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.Util;

import java.util.List;

public class ReActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView list;
	
	private ListView list_next;
	
	private ReAdapter adapter_next;
	
	private ReAdapter adapter;
	
	private ActionManager action;
	
	/**
	 * Never assigned in this class, so whatever sets it from outside decides what both lists show;
	 * initData skips the root adapter while it is null.
	 */
	public List<ListBean> datas;
	
	private View head;
	
	private LayoutInflater inflater;
	
	/**
	 * Set only when onCreate receives saved state; the lifecycle methods below then skip stats
	 * reporting and the ActionManager release.
	 */
	private boolean isKilled;
	
	/**
	 * Guards against adding the header view to list_next more than once, which would add a second
	 * "up" row.
	 */
	private boolean hasHead;
	
	public boolean hasRoot;
	
	/**
	 * Held in a field so the confirm dialog's handler can read the path that was built when the
	 * item was clicked.
	 */
	String filePath = null;
	
	/**
	 * Runs after each directory change; it chooses which of the two lists is visible from the
	 * depth index.
	 */
	private Handler msgHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			setTitle(action.getPath());
			int index = action.getIndex();
			if(index == 0) {
				
				list.setVisibility(View.VISIBLE);
				list_next.setVisibility(View.GONE);
			} else {
				
				list.setVisibility(View.GONE);
				list_next.setVisibility(View.VISIBLE);
				if(!hasHead) {
					
					list_next.addHeaderView(head);
					hasHead = true;
				}
				// The second adapter is created on the first move below the root and reused
				// afterwards with fresh data, so the click listener is attached only once.
				if(adapter_next == null) {
					
					adapter_next = new ReAdapter(ReActivity.this, datas);
					list_next.setAdapter(adapter_next);
					list_next.setOnItemClickListener(ReActivity.this);
				} else {
					
					adapter_next.setData(datas);
					adapter_next.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Setup is deferred through a message, so it runs after onCreate returns. head and action must
	 * exist before msgHandler, onItemClick or onKeyDown use them.
	 */
	private Handler initHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			inflater = LayoutInflater.from(ReActivity.this);
			head = inflater.inflate(R.layout.head, null);
			action = ActionManager.getInstance();
			Util.isSuEnable(ReActivity.this);
			initView();
			initData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.listmain);
		LogicFace.currentActivity = this;
		// Any non-null bundle is taken as a system recreation; the instance is marked killed and
		// closed without running setup.
		if (savedInstanceState != null) {
			isKilled = true;
            finish();
		} else {
			initHandler.sendEmptyMessage(0);
		}
	}
	
	public void initView() {
		
		list = (ListView) findViewById(R.id.list);
		list_next = (ListView) findViewById(R.id.list_next);
	}
	
	public void initData() {
		
		if(datas != null) {
			
			adapter = new ReAdapter(this, datas);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}
	}

	/**
	 * Below the root, position 0 is the header and moves up one level; other positions map to
	 * datas at position - 1. For example, at index 2, position 3 reads datas.get(2). At the root,
	 * positions map directly.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		int index = action.getIndex();
		ListBean bean;
		
		if(index != 0) {
			
			if(position == 0) {
				
				action.back();
				Util.excuteCd(action.getPath(), this, msgHandler);
				return;
			}
			bean = datas.get(position - 1);
		} else {
			
    		bean = datas.get(position);
    	}
    	// Type 0 entries are entered as directories, but only when canRead is true; unreadable
    	// ones are ignored.
    	if(bean.type == 0) {
    		
    		if(bean.canRead && (index == 0 || position != 0) ) {
    			
    			action.forward(bean.name);
    			// An empty devName means the change uses the new path from action. Otherwise
    			// devName itself is passed to excuteCd, after action has still been moved forward
    			// by name.
    			if(bean.devName.equals("")) {
    				
    				Util.excuteCd(action.getPath(), this, msgHandler);
    			} else {
    				
    				Util.excuteCd(bean.devName, this, msgHandler);
    			}
    		}
    	} else {
			
    		// Below the root a "/" separator is inserted. At the root, the root path and the name
    		// are joined directly.
    		if(index != 0) {
    		
    			filePath =  action.getPath() + "/" + bean.name;
    		} else {
    			
    			filePath =  action.getPath() + bean.name;
    		}
    		
    		// The file is returned only when the confirm handler runs: result code 9001 with the
    		// path under the "filepath" extra, then the activity finishes.
    		DialogUtil.confirmDialogImport(this, bean.name, new Handler() {
    			
    			public void handleMessage(Message msg) {
    				
    				super.handleMessage(msg);
    				setResult(9001, new Intent().putExtra("filepath", filePath));
    				finish();
                }
            });
		}
	}
	
	/**
	 * Back at the root closes the activity, and Back at any deeper level goes up one level
	 * instead. Back is always reported as handled; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			int index = action.getIndex();
			if(index == 0) {
				
				finish();
			} else {
				
				action.back();
				Util.excuteCd(action.getPath(), this, msgHandler);
			}
		} else {
		      
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		if (isKilled) {
			return;
		}
	}
	
	@Override
    protected void onResume() {
		
        super.onResume();
        if(!isKilled) {
        	
        	// Stats are reported only for an instance that ran setup; a killed instance finishes
        	// without reporting.
        	StatService.onResume(this);
        }
    }

    @Override
    protected void onPause() {
    	
        super.onPause();
        if(!isKilled) {
        	
        	StatService.onPause(this);
        }
    }

    @Override
    protected void onStop() {
    	
        super.onStop();
        if(isKilled) {
        	
        }
    }

    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        if(!isKilled){
        	
    		// Skipped for a killed instance, which never obtained the manager during setup.
    		ActionManager.getInstance().release();
        }
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle outState) { 
    	
        super.onSaveInstanceState(outState); 
        // Writes a marker entry so that the state bundle carries data when the system recreates
        // the activity.
        outState.putString("save", "save");
    }
}
