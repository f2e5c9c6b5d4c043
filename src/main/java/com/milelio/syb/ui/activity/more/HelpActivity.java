/*
 * Shows a swipeable guide of help images and closes itself when the last page is selected.
 * onCreate resolves the drawable IDs help1 to help6 by reflection into viewsId, which the pager
 * adapter reads for its page count and images. Reaching the last page clears LogicFace's
 * first-start flags. On a first start it also asks AnnounceManager for announcements, passing the
 * static handler that another screen supplies through sethandler.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.announce.AnnounceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：帮助界面
 */
public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Static and shared by all instances; it stays null unless sethandler is called before the
	 * last page is reached, and it is passed as is to getAnnounce.
	 */
	private static Handler handler=null;
	private AwesomePagerAdapter awesomeAdapter;// 页卡内容
	private ViewPager viewPager;// 页卡内容
	private List<Integer> viewsId;// 各个页显示


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		// Becomes true again only when the last page is reached during a first start.
		LogicFace.ishelpfinish = false;
		awesomeAdapter = new AwesomePagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.vphelp);
		viewPager.setAdapter(awesomeAdapter);		
		viewPager.setOnPageChangeListener(this);
		viewsId = new ArrayList<Integer>();
		// i runs from 1 to 6, giving help1 through help6, so the pager has six pages at positions
		// 0 to 5.
		for(int i=1;i<7;i++){
			String strimg = "help"+i;
			viewsId.add(getDrawalbeId(strimg));
		}
		
	}
  /**
   * 功能：根据图片名称取出资源ID
   * 参数：strimge -图片名字
   * 返回：资源ID，取不到时为0
   */
	private int getDrawalbeId(String strimge) {
		int id = 0;
		try {
			// Looks up a static field of that name on the generated drawable class; an unknown
			// name throws and the method returns 0. For a static field, getInt ignores its object
			// argument.
			Field field = R.drawable.class.getDeclaredField(strimge);
			id = field.getInt(strimge);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
   /**
    * 功能：滑动到了第6屏
    * 参数：position -第几屏
    * 返回：无
    */
	@Override
	public void onPageSelected(int position) {
			// Position 5 is the sixth and last page.
			if(position==5){
				if(LogicFace.isFirstStartUp){			  
				  AnnounceManager.getInstance().getAnnounce(handler, "0");
				  LogicFace.ishelpfinish=true;		
				}			
				
				// Cleared whether or not this was a first start, so a later visit to the last page
				// does not request announcements again.
				LogicFace.isFirstStartUp=false;
				LogicFace.getInstance().needCopy = false;
				finish();
			}
	}
    /*
     * 功能：设置handle
     * 参数：myhandler -界面主handle
     * 返回：无
     */
	public static void sethandler(Handler myhandler){
		handler=myhandler;
	}

	/**
	 * 功能：帮助图片的ViewPager适配器
	 */
	private class AwesomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
	        return HelpActivity.this.viewsId.size();

		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// Creates a new ImageView for each page and returns it as the page key, which
			// isViewFromObject matches by identity.
			ImageView iv = new ImageView(HelpActivity.this);
			iv.setImageResource(HelpActivity.this.viewsId.get(position));
			((ViewPager) collection).addView(iv, 0);
			return iv;
		}

		/**
		 * Removes the ImageView that instantiateItem returned for this page.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			// No adapter state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}
}
