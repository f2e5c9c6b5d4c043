/*
 * Drives the reading screen's outer menu: a top bar and a bottom bar that slide in and out
 * together, plus a second-level setting bar that slides up from the bottom into a shared
 * container. All bars use 300 ms translate animations. Each bar's final place is fixed by setting
 * its top margin when its animation ends, and the margin is reset to 0 before it slides away.
 * Every view gets BookActivity as its touch listener, so BookActivity handles all presses. The
 * shared flags isOuterMenuShow, isSettingBarShow and isHiding stay set until the matching
 * animation ends, and they gate repeat calls.
 */
package com.milelio.syb.ui.outermenu;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookChapterDBHelper;
import com.milelio.syb.logic.model.Chapter;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.bookview.LocalBookPageFactoryForTXT;
import com.milelio.syb.util.Util;

import java.util.ArrayList;
import java.util.List;

public class OuterMenu {
	public ImageButton button_fontsize;//字号设置
	public ImageButton button_colorbg;//背景色设置
	public ImageButton button_brightness;//亮度设置
	public ImageButton button_lightmode;//日夜间模式设置
	public ImageButton button_chapter;//章节目录设置
	public ImageButton button_readmode;//阅读方式设置
	public ImageButton button_bookmark;//书签设置
	public ImageButton button_search;//搜索
	public ImageButton button_back;//返回
	
	public ImageButton button_color1;
	public ImageButton button_color2;
	public ImageButton button_color3;
	public ImageButton button_color4;
	public ImageButton button_color5;
	public ImageButton button_color6;
	public ImageButton button_color7;
	public ImageButton button_color8;
	private SeekBar seekBar_brightness;
	
	public ImageButton button_font_s;
	public ImageButton button_font_b;
	
	public TextView textView_chapterName;
	
	public LinearLayout linearLayout_settingTop;
	public LinearLayout linearLayout_settingBottom;
	public RelativeLayout relativeLayout_settingContainer;//用于装载二级按钮触发的弹出框
	
	/**
	 * This flag is static, so it is shared by all instances and keeps its value after recycle. It
	 * turns true as soon as showOuterMenu runs, and false only when the top bar's hide animation
	 * ends.
	 */
	public static boolean isOuterMenuShow; //表示是否已弹出
	/**
	 * This turns true as soon as showSettingBar adds a view, and false only when the bar's hide
	 * animation ends. The initBgColorSettings, initBrightness and initFontSize methods do nothing
	 * while it is false.
	 */
	public boolean isSettingBarShow;//表示设置条是否已弹出
	
	public BookActivity mContext;
	public String chapterName;
	
	private int settingTopHeight;//菜单条顶部高度，用于动画
	private int settingBottomHeight;//菜单条底部高度，用于动画
	private int settingBarHeight;//隐藏设置条高度
	/**
	 * The bar heights are read once, on the first showOuterMenu, after layout has given them real
	 * sizes.
	 */
	private boolean isWHinited;//是否已设定菜单条高度
	/**
	 * Set by both hide methods and cleared in their animation-end listeners. While it is set,
	 * showSettingBar and changeLightMode will not start another hide.
	 */
	public boolean isHiding;//菜单条是否正在隐藏过程中
	
	
	/**
	 * The context must be a BookActivity whose content already holds these ids and whose
	 * pagefactory is set, because the cast and initButtons rely on them.
	 */
	public OuterMenu(Context context){
		mContext = (BookActivity)context;
		initLayout();
		initButtons();
	}
	
	/**
	 * 初始化菜单条布局
	 */
	private void initLayout(){
		linearLayout_settingTop = (LinearLayout) mContext.findViewById(R.id.relativeLayout_settings_top); //顶部设置件
		linearLayout_settingBottom=(LinearLayout) mContext.findViewById(R.id.linearLayout_settings_bottom);//底部设置件
		linearLayout_settingTop.setOnTouchListener(mContext);
		linearLayout_settingBottom.setOnTouchListener(mContext);
		relativeLayout_settingContainer=(RelativeLayout) mContext.findViewById(R.id.relativeLayout_settingsbar); //二级弹出页面容器
		relativeLayout_settingContainer.setOnTouchListener(mContext);
		textView_chapterName=(TextView) mContext.findViewById(R.id.textView_chaptername);
	}
	
	/**
	 * 菜单条高度确定，须在初始化加载后
	 */
	public void initWH(){
		// Before the first layout pass these heights are 0, so this must run only once the bars
		// have been measured.
		settingTopHeight=linearLayout_settingTop.getHeight();
		settingBottomHeight=linearLayout_settingBottom.getHeight();
		// At density 2 this is 134 px.
		settingBarHeight=(int) (67*LogicFace.density);
	}
	
	/**
	 * 初始化菜单按钮
	 */
	private void initButtons(){
		button_fontsize=(ImageButton) mContext.findViewById(R.id.imageButton_fontsize);
		button_colorbg=(ImageButton) mContext.findViewById(R.id.imageButton_colorbg);
		button_brightness=(ImageButton) mContext.findViewById(R.id.imageButton_brightness);
		button_lightmode=(ImageButton) mContext.findViewById(R.id.imageButton_lightmode);
		button_chapter=(ImageButton) mContext.findViewById(R.id.imageButton_chapter);
		button_fontsize.setOnTouchListener(mContext);
		button_colorbg.setOnTouchListener(mContext);
		button_brightness.setOnTouchListener(mContext);
		button_lightmode.setOnTouchListener(mContext);
		button_chapter.setOnTouchListener(mContext);
		
		button_readmode=(ImageButton) mContext.findViewById(R.id.imageButton_readmode);
		button_bookmark=(ImageButton) mContext.findViewById(R.id.imageButton_bookmark);
		button_search=(ImageButton) mContext.findViewById(R.id.imageButton_search);
		if(mContext.pagefactory instanceof LocalBookPageFactoryForTXT) //如果是txt格式，不显示搜索
		button_search.setVisibility(View.INVISIBLE);
		button_back=(ImageButton) mContext.findViewById(R.id.imageButton_back);
		button_readmode.setOnTouchListener(mContext);
		button_bookmark.setOnTouchListener(mContext);
		button_back.setOnTouchListener(mContext);
		button_search.setOnTouchListener(mContext);
	}
	
	/**
	 * 初始化背景色设置按钮
	 */
	public void initBgColorSettings(){
		// The colour buttons live in the view that showSettingBar just put in the container, so
		// this must run after that call.
		if(isSettingBarShow){
			button_color1=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color1);
			button_color2=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color2);
			button_color3=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color3);
			button_color4=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color4);
			button_color5=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color5);
			button_color6=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color6);
			button_color7=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color7);
			button_color8=(ImageButton) relativeLayout_settingContainer.findViewById(R.id.imageButton_color8);
			
			button_color1.setOnTouchListener(mContext);
			button_color2.setOnTouchListener(mContext);
			button_color3.setOnTouchListener(mContext);
			button_color4.setOnTouchListener(mContext);
			button_color5.setOnTouchListener(mContext);
			button_color6.setOnTouchListener(mContext);
			button_color7.setOnTouchListener(mContext);
			button_color8.setOnTouchListener(mContext);
		}
	}
	
	/**
	 * 初始化亮度设置组件
	 */
	public void initBrightness(){
		if(isSettingBarShow){
			seekBar_brightness=(SeekBar) relativeLayout_settingContainer.findViewById(R.id.seekBar_brightness);
			seekBar_brightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			// Besides saving the value, this copies it into the brightness slot for the current
			// mode: mode 0 writes brightnessOfLight, and any other mode writes brightnessOfNight.
			public void onStopTrackingTouch(SeekBar seekBar)//设置后将亮度值保存的偏好设置
			{
				Util.saveBrightness(LogicFace.currentActivity, 
						SettingManager.getInstance().settingNode.brightness);
				if(SettingManager.getInstance().settingNode.mode==0){
					SettingManager.getInstance().settingNode.brightnessOfLight=
							SettingManager.getInstance().settingNode.brightness;
				}else{
					SettingManager.getInstance().settingNode.brightnessOfNight=
							SettingManager.getInstance().settingNode.brightness;
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)//开始设置前取消自动亮度调节
			{
				// Automatic brightness is turned off before dragging starts, but only when it is
				// on.
				if(Util.isAutoBrightness(LogicFace.currentActivity))
				Util.stopAutoBrightness(LogicFace.currentActivity);
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)//动态调节并同步设置
			{
				// This maps progress linearly, adding 45 to the brightness for every 51 steps and
				// starting from 30. For example, progress 0 gives 30 and progress 51 gives 75.
				SettingManager.getInstance().settingNode.brightness=
						(int) ((float)progress*45/51+30);
				Util.setBrightness(LogicFace.currentActivity, 
						SettingManager.getInstance().settingNode.brightness);
			}
		});
		// This is the inverse mapping, so brightness 75 gives progress 51. setProgress runs
		// onProgressChanged when the value changes, which writes brightness back and applies it.
		seekBar_brightness.setProgress((int)((SettingManager.getInstance().settingNode.brightness-30)*51/45f));//初始化亮度
		}
	}
	
	/**
	 * 初始化字号设置按钮
	 */
	public void initFontSize(){
		if(isSettingBarShow){
			// Unlike the colour and brightness controls, these are looked up in the whole activity
			// rather than in the container.
			button_font_s=(ImageButton) mContext.findViewById(R.id.imageButton_sun_s);
			button_font_b=(ImageButton) mContext.findViewById(R.id.imageButton_sun_b);
			button_font_s.setOnTouchListener(mContext);
			button_font_b.setOnTouchListener(mContext);
		}
	}
	
	/**
	 * 动态设置章节名
	 */
	public void setCurrentChapterName(){
		// The name is looked up again every time the menu is shown.
		getChapterName();
		textView_chapterName.setText(chapterName);
	}
	
	/**
	 * 获取当前章节名称
	 */
	public String getChapterName() {
		// The name is found by position: the chapter in force is the one just before the first
		// chapter starting after m_mbBufBegin. With start points 0, 1000 and 5000 and m_mbBufBegin
		// 1200, index 2 is the first one after it, so index 1 is chosen. At 6000 no chapter comes
		// after, so the last one is used.
		String chapterName = "";		
		List<Chapter> tempList = BookChapterDBHelper.getInstance().chapterList;
		if(tempList.size()>0){
			List<Chapter> mList = new ArrayList<Chapter>();
			mList.addAll(tempList);
			// The loop runs over the copy and removes from tempList, which is the helper's own
			// chapterList. Chapters with freeFlag 1 are therefore dropped from that shared list,
			// without changing the list being iterated.
			for (int i = 0; i < mList.size(); i++) {
				Chapter tempChapter = mList.get(i);
				if(tempChapter.freeFlag ==1)
				{
					tempList.remove(tempChapter);
				}
			}	
			mList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				Chapter tempChapter = tempList.get(i);
				if (mContext.pagefactory.m_mbBufBegin < tempChapter.startPoint) {		
					// When even the first chapter starts after the position, index 0 is used.
					chapterName = tempList.get(i > 0 ? i - 1 : 0).chapterName;
					break;	
				}
			}		
			// This also covers a list that became empty after the removals, in which case the name
			// stays "".
			if ("".equals(chapterName) && tempList.size() > 0)
			{
				chapterName = tempList.get(tempList.size() - 1).chapterName;
			}	
		this.chapterName=chapterName;
		return chapterName;
		}else{	
			// Only this empty-list branch writes the text view itself; the other branch leaves
			// that to setCurrentChapterName.
			textView_chapterName.setText(chapterName);
			this.chapterName=chapterName;
			return chapterName;
		}
	}
	
	/**
	 * 弹出菜单条动画
	 */
	public void showOuterMenu(){
		// With FULLSCREEN as the mask, the value ~FULLSCREEN clears that flag so the status bar
		// shows; hideOuterMenu sets it back.
		mContext.getWindow().setFlags(
                ~WindowManager.LayoutParams.FLAG_FULLSCREEN
                        , WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏，显示状态栏
		 
		//翻页控件参数微调
		mContext.mPageWidget.anchor_y=-LogicFace.statusHeight;
		
		isOuterMenuShow=true;
		setCurrentChapterName();//更新当前章节名
		if(!isWHinited){//若未初始化设置菜单条高度
			initWH();
			isWHinited=true;
		}
		
		//顶部菜单条下移动画
        TranslateAnimation animationSettingTopDown=getTranslateAnimation(0, 0, -settingTopHeight, 0, 300, new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
					linearLayout_settingTop.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
					
			}
        	
        });
       
        linearLayout_settingTop.setAnimation(animationSettingTopDown);
        
        //底部菜单条同步上移动画
        TranslateAnimation animationSettingBottomUp=getTranslateAnimation(0, 0,
        		LogicFace.screenHeight-LogicFace.statusHeight,
        		LogicFace.screenHeight-LogicFace.statusHeight-settingBottomHeight,
        		300, new AnimationListener(){
        			
        			

					@Override
					public void onAnimationEnd(Animation animation) {//动画结束后，动态修改菜单条绝对位置以适应轮盘
							setUIPosition(linearLayout_settingBottom, 0, 
									LogicFace.screenHeight_statusBar-settingBottomHeight, 0, 0);
							linearLayout_settingBottom.clearAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

        });
        animationSettingBottomUp.setFillAfter(true);
        linearLayout_settingBottom.setAnimation(animationSettingBottomUp);
        
        // setAnimation only schedules the animations; making the bars visible lets them draw and
        // start.
        setVisible(linearLayout_settingBottom);
        setVisible(linearLayout_settingTop);
	}
	
	/**
	 * 隐藏菜单条动画
	 */
	public void hideOuterMenu(){
		mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);//恢复全屏
	    
	    // This undoes the status-bar shift applied to the page widget in showOuterMenu.
	    mContext.mPageWidget.anchor_y=0;//设置翻页控件参数
	    
		isHiding=true;
		
		// The margin is reset at once so that the offsets of the slide-down animation are measured
		// from 0, the same base the show animation used.
		setUIPosition(linearLayout_settingBottom, 0, 0, 0, 0);
		TranslateAnimation animationSettingTopUp=getTranslateAnimation(0, 0, 0, -settingTopHeight, 300, 
				new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the top bar's end listener clears the shared flags and the seek
						// bar's moving state, so menu state changes once the top bar is gone.
						setInVisible(linearLayout_settingTop);
						isOuterMenuShow=false;
						isHiding=false;
						mContext.mySeekBar.isMoving=false;//解除章节滑动条的可移动状态
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
				});
		
		TranslateAnimation animationSettingBottomDown=getTranslateAnimation(0, 0, 
				LogicFace.screenHeight-settingBottomHeight, LogicFace.screenHeight, 300, 
				new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						setInVisible(linearLayout_settingBottom);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
				});
		
		linearLayout_settingTop.startAnimation(animationSettingTopUp);
		linearLayout_settingBottom.startAnimation(animationSettingBottomDown);
	}
	
	/**
	 * 显示二级工具条
	 * @param view 由过程所调用的视图
	 * @return 是否新弹出了设置条
	 */
	public boolean showSettingBar(View view){
		// There are three cases. If a bar is shown and not hiding, it is hidden and the result is
		// false. If no bar is shown, the new view slides in and the result is true. If a bar is
		// shown and still hiding, nothing happens and the result is false.
		boolean samesetting=false;//对于不同的功能组件，做出的弹出选择框不一定相同
		if(isSettingBarShow&&!isHiding){
		
			hideSettingBar();
		}else if(!isSettingBarShow){//判断当前处于何种状态
			isSettingBarShow=true;
			// The container holds one pop-up view at a time, and any earlier one is removed.
			relativeLayout_settingContainer.removeAllViews();
			relativeLayout_settingContainer.addView(view);//添加视图
			//视图参数矫正
			LayoutParams layoutParams=(LayoutParams) view.getLayoutParams();
			// After addView, the view carries the container's RelativeLayout params, which the
			// cast relies on.
			layoutParams.width=LayoutParams.MATCH_PARENT;
			layoutParams.height=LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(layoutParams);
			
			//二级菜单条上移，动画执行完后，修改绝对位置
			TranslateAnimation animationSettingBarUp=getTranslateAnimation(0, 0, LogicFace.screenHeight_statusBar, 
					LogicFace.screenHeight_statusBar-settingBottomHeight-settingBarHeight, 300,
					new AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							setUIPosition(relativeLayout_settingContainer, 0, LogicFace.screenHeight_statusBar
									-settingBottomHeight-settingBarHeight, 0, 0);
							relativeLayout_settingContainer.clearAnimation();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
					});
			
			animationSettingBarUp.setFillAfter(true);
			relativeLayout_settingContainer.setAnimation(animationSettingBarUp);
			setVisible(relativeLayout_settingContainer);
			samesetting=true;
		}
		
		return samesetting;
	}
	
	/**
	 * 隐藏二级工具条--仅动画
	 */
	public void hideSettingBar(){
		
			isHiding=true;
			
			// The margin is reset before sliding so the animation's start offset matches where the
			// bar currently is.
			setUIPosition(relativeLayout_settingContainer, 0, 0, 0, 0);
			
			TranslateAnimation animationSettingBarDown=getTranslateAnimation(0, 0, 
					LogicFace.screenHeight_statusBar-settingBottomHeight-settingBarHeight, 
					LogicFace.screenHeight_statusBar, 300, new AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							setInVisible(relativeLayout_settingContainer);
							relativeLayout_settingContainer.clearAnimation();
							
							isSettingBarShow=false;
							isHiding=false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
					});
			
			relativeLayout_settingContainer.setAnimation(animationSettingBarDown);
			setVisible(relativeLayout_settingContainer);	
			
	}
	
	/**
	 * 改变日夜间模式
	 */
	public void changeLightMode(){
		// While a setting bar is open, the first press only closes it. The mode is flipped between
		// 0 and 1 on a later press, or while the bar is still hiding. Nothing here applies the new
		// mode to the page.
		if(isSettingBarShow&&!isHiding){
			hideSettingBar();
		}else{
			if(SettingManager.getInstance().settingNode.mode==0){
				SettingManager.getInstance().settingNode.mode=1;
				
			}else{
				SettingManager.getInstance().settingNode.mode=0;
				
			}
		}
	}
	
	/**
	 * 设置某个控件的绝对位置
	 */
	private void setUIPosition(View view,int left,int top,int right,int bottom){
		// The view must have RelativeLayout params; anything else fails the cast.
		RelativeLayout.LayoutParams lp=(LayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}
	
	/**
	 * 返回指定参数的移动动画
	 */
	private TranslateAnimation getTranslateAnimation(int fromX,int toX,int fromY,int toY,long duration,AnimationListener al){
		// This constructor takes absolute pixel offsets from the view's laid-out position. The
		// listener is optional.
		TranslateAnimation ta=new TranslateAnimation(fromX,toX,fromY,toY);
        ta.setDuration(duration);
        if(al!=null) ta.setAnimationListener(al);
        return ta;
	}
	
	/**
	 * 显示控件
	 */
	public void setVisible(View view) {
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏控件，仍占控件空间
	 */
	public void setInVisible(View view) {
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 释放
	 */
	public void recycle(){
		// After this, any method that touches the activity or these layouts would hit null, so it
		// must be the last call on this instance.
		mContext = null;
		linearLayout_settingTop = null;
		linearLayout_settingBottom = null;
		relativeLayout_settingContainer = null;
	}
}
