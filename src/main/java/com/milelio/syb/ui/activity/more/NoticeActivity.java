/*
 * Lists the announcements passed in the launching intent, or shows a placeholder text when there
 * are none. onCreate reads the parcelable list stored under the key "list" into data. initView
 * then copies each item into a NoticeItemAdapter and attaches it to the ListView.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.ui.adapter.NoticeItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:公告界面
 */
public class NoticeActivity extends Activity {
    
	private NoticeItemAdapter adapter;
	private ListView list;
	private List<AnnounceItem>data=new ArrayList<AnnounceItem>();
	private TextView textView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){       
        	ArrayList<AnnounceItem> items=bundle.getParcelableArrayList("list");
        	if(items!=null){
        		// A missing extra or list keeps data as the empty list set at declaration, which
        		// leads to the placeholder text.
        		data=items;
        	}
        }
        initView();
        
    }
    
  
  /**
   * 功能：初始化公告列表
   * 参数：无
   * 返回：无
   */
    private void initView(){
    	list=(ListView)findViewById(R.id.notice_list);
    	textView=(TextView)findViewById(R.id.notice_text_u);
    	adapter=new NoticeItemAdapter(this);
    	// The adapter is attached only when there are items; otherwise the list gets no adapter
    	// and the text view is made visible.
    	if(data.size()>0){
    		for (int i = 0; i<data.size(); i++) {
    			AnnounceItem temp=new AnnounceItem();
    			temp=data.get(i);  
    			adapter.addItem(temp);
    		}
    		list.setAdapter(adapter);
    	}else {
    		textView.setVisibility(View.VISIBLE);
    	}
    	// Nothing in this class reads data after this point.
    	data=null;
    }
   
}
