/*
 * Runs the app's home screen: a circular function wheel, four buttons that each slide open a list
 * of sub-functions, an image gallery, and title-bar actions for hospital, account and family
 * member. If no yydm preference is stored, it starts location, waits on a pool thread for a city
 * name and asks the server for a default hospital. It stores that hospital's preferences,
 * downloads its menu rows into the yxt_yycdk table and rebuilds the wheel. Otherwise
 * HospitalMenuHandler supplies the menu directly. Background loaders never touch views; they post
 * a Message whose what code myHandler handles on the main thread. Every menu tap ends in redirect,
 * which checks hospital, login, profile, family member and card state in that order.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.bitmap.FinalBitmap;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;
import cn.com.tortalix.ecare.gzsrm.runner.AppCheckHandler;
import cn.com.tortalix.ecare.gzsrm.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.gzsrm.ui.MyPagerGalleryView;
import cn.com.tortalix.ecare.gzsrm.ui.MyPagerGalleryView.MyOnItemClickListener;
import cn.com.tortalix.ecare.gzsrm.update.UpdateService;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.DeviceHelp;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.CircleMenuLayout;
import cn.com.tortalix.ecare.gzsrm.widgets.CircleMenuLayout.OnMenuItemClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.applib.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 菜单
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReqActivity extends BaseActivity {
	/**
	 * Set in setView and cleared in onDestroy only while it still points at this object, so
	 * destroying an old screen never clears a newer one.
	 */
	public static ReqActivity instance;
	//主题背影
	FrameLayout panel;
	//医院logo
	ImageView yiyuanlogo;
	//切换医院
	ImageView yiyuanqiehuanbtn;
	TextView addMenuTextView;
	//预约菜单
	RelativeLayout yuyuebtn;
	//标题栏
	private RelativeLayout  req_titlebar;
	//广告位
	private MyPagerGalleryView gallery;
	//底部小圆点
	private LinearLayout ovalLayout;
	//热点按钮
	private RelativeLayout btn1;
	private RelativeLayout btn2;
	private RelativeLayout btn3;
	private RelativeLayout btn4;
	//二级菜单
	private LinearLayout pop_layout1;
	/**
	 * Containers that receive the child_menu layout in initView; each holds one sliding sub-menu.
	 */
	private LinearLayout pop_layout2;
	private LinearLayout pop_layout3;
	private LinearLayout pop_layout4;
	/**
	 * Results of inflate with attachToRoot true, which are the pop_layout parents themselves, so
	 * child_layout is looked up inside them.
	 */
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	/**
	 * Whether each of these is VISIBLE or GONE is the only record of whether its sub-menu is open;
	 * the buttons, closeListview, startView and closeView all read or change it.
	 */
	private LinearLayout child_layout1;
	private LinearLayout child_layout2;
	private LinearLayout child_layout3;
	private LinearLayout child_layout4;
	//二级菜单项
	private ListView listView1;
	/**
	 * Built in code rather than taken from the layout, so startView can add them to a child_layout
	 * and closeView can remove them again.
	 */
	private ListView listView2;
	private ListView listView3;
	private ListView listView4;
	//二级菜单适配器
	private MyMenuAdapter menuAdapter1;
	/**
	 * One adapter per list view; a button click swaps in a freshly queried list before notifying
	 * it.
	 */
	private MyMenuAdapter menuAdapter2;
	private MyMenuAdapter menuAdapter3;
	private MyMenuAdapter menuAdapter4;
	//二级菜单数据
	private List<Map<String,String>> list1 = new ArrayList<Map<String,String>>();
	/**
	 * Replaced on every click of the matching button by a new query, so they only hold the last
	 * result.
	 */
	private List<Map<String,String>> list2 = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list3 = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list4 = new ArrayList<Map<String,String>>();
	//特殊菜单
	private Map<String,String> tmap = new HashMap<String,String>();
	private TextView reqmain_text1;
	private TextView reqmain_text2;
	private TextView reqmain_text3;
	private TextView reqmain_text4;
	//底部滚动文字
	private TextView adgallerytxt;
	//城市
	private String cityname;
	Animation animationstart,animationend;
	int posinon = 0;
	//转盘菜单数据项
	private String[] mItemTexts = new String[10];
	//转盘菜单ICON
	private int[] mItemImgs = new int[10];
	
	//转盘实例
	private CircleMenuLayout mCircleMenuLayout;
	/**
	 * Passed to setMenuItemIconsAndTexts: true only for the first initCricle call in setView,
	 * false for every rebuild after data arrives.
	 */
	boolean flag = true;
	//定位
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Empty arrays that are passed unchanged to gallery.start; only urlImageList is replaced, by
	 * the result of hosImgLoading.
	 */
	private int[] imageId = new int[]{};
	private String[] urlImageList = new String[]{};
	private String[] txtViewpager = new String[]{};
	
	@Override
	public void setView() {
		// Creates yycdkDao and mLocationClient, which initView and the click handlers use later,
		// so this has to run before them.
		setContentView(R.layout.reqmain);
		//本地数据操作实例
		yycdkDao = new YxtYycdkDaoImpl(oThis);
		//定位客户端
		mLocationClient = new LocationClient(getApplicationContext());
		//注册定位监听
        mLocationClient.registerLocationListener(myListener);
		// Options are applied here, before initView may call start on the client.
		setLocationOption();
		// Draws the wheel from the placeholder arrays before any menu data exists. Clearing flag
		// afterwards makes every later initCricle call pass false.
		initCricle();
		flag = false;
		instance = this;
		// The notifyForRecevingEvents call runs on its own thread, off the UI thread.
		new Thread() {
            @Override
            public void run() {
                HXSDKHelper.getInstance().notifyForRecevingEvents();  
            }
        }.start();
        // Version check: the success result is a JSON array string, and only its first element is
        // read. If its versionCode is greater than the installed one, a dialog offers the update.
        // For example, a server value of 12 against an installed "11" shows the dialog, and
        // confirming starts UpdateService with that element's url.
        new AppCheckHandler(oThis).handingBusiness(new HandingBusiness() {
			
			@Override
			public void onHandingSuccess(Object object) {
				if(object != null){
					JSONArray array = JSONArray.parseArray((String)object);
					if(array.size() > 0){
						JSONObject json = array.getJSONObject(0);
						String updateMessage = json.getString("updateMessage");
						final String apkUrl = json.getString("url");
						int apkCode = json.getIntValue("versionCode");
						DeviceHelp deviceHelp = new DeviceHelp(oThis);
						// The installed version arrives as a string and is parsed to int for the
						// comparison; a non-numeric value would throw here.
						int versionCode = Integer.parseInt(deviceHelp.getPackageVersionCode());
						if(apkCode > versionCode){
							MessageUtils.showMsgDialogClick(oThis, "升级", updateMessage, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									goToDownload(apkUrl);
								}
							});
						}
					}
				}
			}
			
			// A failed check is ignored, and the screen keeps working without an update prompt.
			@Override
			public void onHandingFail(String errcode, String err) {
				
			}
		}, "");
	}
	
	/**
	 * Hands the apk url to UpdateService under the "apkurl" extra; the service does the download.
	 */
	private void goToDownload(String url) {
		Intent intent = new Intent(oThis.getApplicationContext(),
				UpdateService.class);
		intent.putExtra("apkurl", url);
		oThis.startService(intent);
	}

	@Override
	public void initView() {
		FinalBitmap.create(oThis);
		gallery = (MyPagerGalleryView) findViewById(R.id.adgallery);
		ovalLayout=(LinearLayout)findViewById(R.id.ovalLayout1);
		adgallerytxt=(TextView)findViewById(R.id.adgallerytxt);
		// Gallery clicks are received but do nothing.
		gallery.setMyOnItemClickListener(new MyOnItemClickListener() {
			
			@Override
			public void onItemClick(int curIndex) {
			}
		});
		initTitleBar();
		yuyuebtn=(RelativeLayout)findViewById(R.id.yuyuebtn);
		yiyuanlogo=(ImageView)findViewById(R.id.yiyuanlogo);
		yiyuanqiehuanbtn=(ImageView)findViewById(R.id.yiyuanqiehuanbtn);
		req_titlebar=(RelativeLayout)findViewById(R.id.action_relativelayout);
		animationstart = AnimationUtils.loadAnimation(oThis,R.anim.slide_up_in);
		animationend = AnimationUtils.loadAnimation(oThis,R.anim.slide_down_out);
		panel=(FrameLayout)findViewById(R.id.panel);
		yiyuanlogo.setImageResource(R.drawable.deflogo2x);
		leftMenu.setImageResource(R.drawable.home_left_menu);
		// The title shows the stored yymc, with a fixed default text when none is saved.
		menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "诊捷患者端"));
		menuTitle.setTextSize(18);
		menuRight.setTextSize(14);
		// userinfo holds the chosen family member as JSON. When it is present, the member's name
		// is shown underlined on a second line under the label; otherwise only the label is shown.
		if(StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))){
			YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
			String htmlContentString = "家庭成员<br/><u>"+userList.getName()+"</u>";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}else{
			String htmlContentString = "家庭成员";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}
		pop_layout1 = (LinearLayout) findViewById(R.id.pop_layout1);
		pop_layout2 = (LinearLayout) findViewById(R.id.pop_layout2);
		pop_layout3 = (LinearLayout) findViewById(R.id.pop_layout3);
		pop_layout4 = (LinearLayout) findViewById(R.id.pop_layout4);
		btn1 = (RelativeLayout) findViewById(R.id.btn1);
		btn2 = (RelativeLayout) findViewById(R.id.btn2);
		btn3 = (RelativeLayout) findViewById(R.id.btn3);
		btn4 = (RelativeLayout) findViewById(R.id.btn4);
		reqmain_text1 = (TextView) findViewById(R.id.reqmain_text1);
		reqmain_text2 = (TextView) findViewById(R.id.reqmain_text2);
		reqmain_text3 = (TextView) findViewById(R.id.reqmain_text3);
		reqmain_text4 = (TextView) findViewById(R.id.reqmain_text4);
		// These lists have no parent yet; startView attaches one each time its sub-menu opens.
		listView1 = new ListView(oThis);
		listView2 = new ListView(oThis);
		listView3 = new ListView(oThis);
		listView4 = new ListView(oThis);
		// Divider height 0 leaves the spacing between rows to the item layout.
		listView1.setDividerHeight(0);
		listView2.setDividerHeight(0);
		listView3.setDividerHeight(0);
		listView4.setDividerHeight(0);
		menuAdapter1 = new MyMenuAdapter();
		menuAdapter2 = new MyMenuAdapter();
		menuAdapter3 = new MyMenuAdapter();
		menuAdapter4 = new MyMenuAdapter();
		listView1.setAdapter(menuAdapter1);
		listView2.setAdapter(menuAdapter2);
		listView3.setAdapter(menuAdapter3);
		listView4.setAdapter(menuAdapter4);
		// The null checks keep the child_menu layout from being inflated into the same container
		// twice if initView runs again on this object.
		if(view1==null){
			view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu, pop_layout1,true);
		}
		if(child_layout1==null){
			child_layout1=(LinearLayout)view1.findViewById(R.id.child_layout);
		}
		if(view2==null){
			view2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu, pop_layout2,true);
		}
		if(child_layout2==null){
			child_layout2=(LinearLayout)view2.findViewById(R.id.child_layout);
		}
		if(view3==null){
			view3 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu, pop_layout3,true);
		}
		if(child_layout3==null){
			child_layout3=(LinearLayout)view3.findViewById(R.id.child_layout);
		}
		if(view4==null){
			view4 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu, pop_layout4,true);
		}
		if(child_layout4==null){
			child_layout4=(LinearLayout)view4.findViewById(R.id.child_layout);
		}
		// With no stored yydm, the hospital is found from the device location. Location starts and
		// a progress dialog opens; CityHandler waits for a city on a pool thread. myHandler case 4
		// or 5 later closes the dialog.
		if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "yydm", ""))){
			mLocationClient.start();
			openProDialog("正在定位最近的医院");
			ThreadPoolUtils.execute(new CityHandler());
		}else{
			// With a hospital already chosen, HospitalMenuHandler returns a map holding "tempList"
			// (the wheel rows) and "textList" (labels for the four buttons).
			new HospitalMenuHandler(oThis).handingBusiness(new HandingBusiness() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onHandingSuccess(Object object) {
					if(object != null){
						Map<String,Object> tempmap = new HashMap<String,Object>();
						tempmap = (Map<String,Object>)object;
						listmain = (List<Map<String, String>>) tempmap.get("tempList");
						List<Map<String,String>> textList = (List<Map<String, String>>) tempmap.get("textList");
						// Only gnbm values "0001" to "0004" map to the four button labels; any
						// other row in textList is ignored, and a label with no matching row keeps
						// its layout text.
						for(int i = 0; i < textList.size(); i++){
							Map<String,String> map = textList.get(i);
							if(StringUtil.isEquals("0001", map.get("gnbm"))){
								reqmain_text1.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0002", map.get("gnbm"))){
								reqmain_text2.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0003", map.get("gnbm"))){
								reqmain_text3.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0004", map.get("gnbm"))){
								reqmain_text4.setText(map.get("gnmc"));
							}
						}
						// The same rebuild as myHandler case 0: the arrays are resized to
						// listmain. A row with an icon name is looked up as a drawable of this
						// package, which gives 0 when no drawable has that name. A row with no
						// icon gets the default drawable.
						mItemTexts = new String[listmain.size()];
						mItemImgs = new int[listmain.size()];
						for(int i = 0; i < listmain.size(); i++){
							Map<String,String> map = listmain.get(i);
							mItemTexts[i]=map.get("gnmc");
							if(StringUtil.isNotEmpty(map.get("icon"))){
								mItemImgs[i]= getResources().getIdentifier(map.get("icon"), "drawable", getPackageName());
							}else{
								mItemImgs[i]= R.drawable.jibingbaike_menu;
							}
							if(StringUtil.isEquals("0005", map.get("gnbm"))){
								tmap = listmain.get(i);
							}
						}
						// Redraws the wheel with the new arrays; flag is already false here.
						initCricle();
					}
				}
				
				// On failure the button labels and the placeholder wheel stay as they are.
				@Override
				public void onHandingFail(String errcode, String err) {
					
				}
			}, "");
		}
		// The gallery images are requested in both branches; the request uses whatever visiturl
		// preference is stored at this moment.
		ThreadPoolUtils.execute(new HosImgHandler());
	}

	@Override
	public void setListener() {
		// Touching the panel closes any open sub-menu. Returning false leaves the touch unconsumed
		// so it still reaches the views underneath.
		panel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				closeListview();
				return false;
			}
		});
		// The left menu checks the "user" preference: without it a login prompt appears, and with
		// it the account screen opens.
		leftMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "user", ""))){
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}else{
					Intent intent = new Intent(oThis,AccountManageActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
			}
		});
		// The right icon checks the "dlzh" preference, then the current user's name, and only then
		// opens the family member list. A missing name leads to the profile completion screen
		// instead.
		rightIvMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "dlzh","").toString().trim())){
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}else{
					if(StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName())){
						MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis,PerfectUserActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}
						}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}else{
						Intent intent = new Intent(oThis,UserListActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}
			}
		});
		// Same checks and targets as rightIvMenu, for taps on the family member label.
		menuRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "dlzh","").toString().trim())){
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}else{
					if(StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName())){
						MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis,PerfectUserActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}
						}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}else{
						Intent intent = new Intent(oThis,UserListActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}
			}
		});
		// The logo, this button and the title all open HospitalActivity; the two image buttons
		// also close any open sub-menu.
		yiyuanqiehuanbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis,HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				closeListview();
			}
		});
		yiyuanlogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis,HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				closeListview();
			}
		});
		// Sends the "0005" row kept in tmap through the normal redirect checks.
		yuyuebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	closeListview();
            	redirect(tmap);
            	closeListview();
            }
		});
		menuTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//医院切换
				Intent intent = new Intent(oThis,HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		// Same as the panel listener: closes sub-menus and lets the touch continue.
		req_titlebar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					closeListview();
					return false;
			}
		});
		// Queries the gnlb=1 second-level rows for the current yydm, ordered by px. The other
		// three sub-menus are closed first so at most one is open. Its own sub-menu then toggles:
		// GONE opens it, anything else closes it. The adapter gets the new list on every click,
		// even when the click closes the menu.
		btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	list1 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=1 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
            	if(child_layout2.getVisibility()==View.VISIBLE){
			        closeView(child_layout2, animationend);
			    }
            	if(child_layout3.getVisibility()==View.VISIBLE){
			        closeView(child_layout3, animationend);
			    }
            	if(child_layout4.getVisibility()==View.VISIBLE){
			        closeView(child_layout4, animationend);
			    }
				if(child_layout1.getVisibility()==View.GONE){
					startView(child_layout1, animationstart,listView1);
				}else{
					closeView(child_layout1, animationend);
				}
            	menuAdapter1.setList(list1);
    			menuAdapter1.notifyDataSetChanged();
            }
		});
		// Same as btn1 for gnlb=2, closing sub-menus 1, 3 and 4.
		btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	list2 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=2 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
            	if(child_layout1.getVisibility()==View.VISIBLE){
			        closeView(child_layout1, animationend);
			    }
            	if(child_layout3.getVisibility()==View.VISIBLE){
			        closeView(child_layout3, animationend);
			    }
            	if(child_layout4.getVisibility()==View.VISIBLE){
			        closeView(child_layout4, animationend);
			    }
				if(child_layout2.getVisibility()==View.GONE){
					startView(child_layout2, animationstart,listView2);
				}else{
					closeView(child_layout2, animationend);
				}
            	menuAdapter2.setList(list2);
    			menuAdapter2.notifyDataSetChanged();
            }
		});
		// Same as btn1 for gnlb=3, closing sub-menus 1, 2 and 4.
		btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	list3 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=3 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
            	if(child_layout1.getVisibility()==View.VISIBLE){
			        closeView(child_layout1, animationend);
			    }
            	if(child_layout2.getVisibility()==View.VISIBLE){
			        closeView(child_layout2, animationend);
			    }
            	if(child_layout4.getVisibility()==View.VISIBLE){
			        closeView(child_layout4, animationend);
			    }
				if(child_layout3.getVisibility()==View.GONE){
					startView(child_layout3, animationstart,listView3);
				}else{
					closeView(child_layout3, animationend);
				}
            	menuAdapter3.setList(list3);
    			menuAdapter3.notifyDataSetChanged();
            }
		});
		// Same as btn1 for gnlb=4, closing sub-menus 1, 2 and 3.
		btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	list4 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=4 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
            	if(child_layout1.getVisibility()==View.VISIBLE){
			        closeView(child_layout1, animationend);
			    }
            	if(child_layout2.getVisibility()==View.VISIBLE){
			        closeView(child_layout2, animationend);
			    }
            	if(child_layout3.getVisibility()==View.VISIBLE){
			        closeView(child_layout3, animationend);
			    }
				if(child_layout4.getVisibility()==View.GONE){
					startView(child_layout4, animationstart,listView4);
				}else{
					closeView(child_layout4, animationend);
				}
            	menuAdapter4.setList(list4);
    			menuAdapter4.notifyDataSetChanged();
            }
		});
		// Closes the sub-menus and hands the tapped row to redirect. The cast needs the rows
		// returned by query2MapList to be HashMap instances.
		listView1.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	closeListview();
            	@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>) parent.getItemAtPosition(position);
            	redirect(map);
			}
		});
		listView2.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	closeListview();
            	@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>) parent.getItemAtPosition(position);
            	//界面跳转
            	redirect(map);
			}
		});
		listView3.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	closeListview();
            	@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>) parent.getItemAtPosition(position);
            	//界面跳转
            	redirect(map);
			}
		});
		listView4.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	closeListview();
            	@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>) parent.getItemAtPosition(position);
            	//界面跳转
            	redirect(map);
			}
		});
	}

	//加载转盘功能项
	private void localMenuLoading() {
		// Reads the wheel rows (main=1, level=2, ordered by gnlb then px) from the local table and
		// posts them as what 0. It runs on a pool thread through LocalMenuHandler.
		Message msg = myHandler.obtainMessage();
		List<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
		tempList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=2 and yydm=? and main=1 order by gnlb,px", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
		msg.what = 0;
		msg.obj = tempList;
		myHandler.sendMessage(msg);
	}
	
	//加载转盘功能项
	private void menuLoading() {
		// Runs on a pool thread through MenuHandler. It posts the current yydm as JSON in the
		// "jsonReq" field to findHospitalMenus. On success it replaces the local rows and posts
		// what 0 with the wheel rows; otherwise it posts what 3 with the server's err text or a
		// fixed message.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Map<String,String> map = new HashMap<String,String>();
		List<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
		map.put("yydm", PreferencesUtils.getString(oThis, "yydm", ""));
		nameValuePairs.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject result=HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+"/EcareServer/menu!findHospitalMenus.do", nameValuePairs);
		try {
			if(result != null){
				if(result.getBoolean("success")){
					// All existing rows for this yydm are deleted before the server rows are
					// inserted, so a reload replaces that hospital's menu instead of adding
					// duplicates.
					String sql ="delete from yxt_yycdk where 1=1 and yydm=?";
					yycdkDao.execSql(sql, new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
					JSONArray array = result.getJSONArray("msg");
					YxtYycdk yycdk;
					for(int i = 0; i < array.size(); i++){
						yycdk = JSON.parseObject(array.getString(i), YxtYycdk.class);
						yycdkDao.insert(yycdk);
					}
					// Reads back from the table rather than using the server array, so the wheel
					// gets the same filter and order as the local loader.
					tempList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=2 and yydm=? and main=1 order by gnlb,px", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
					msg.obj = tempList;
					msg.what = 0;
				}else {
					msg.what = 3;
					msg.obj = result.getString("err");
				}
			}else{
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Closes every sub-menu that is currently VISIBLE; ones already GONE are left alone, so
	 * calling this with nothing open does nothing.
	 */
	public void closeListview(){
		if(child_layout1.getVisibility()==View.VISIBLE){
			        closeView(child_layout1, animationend);
			    }
			    if(child_layout2.getVisibility()==View.VISIBLE){
			        closeView(child_layout2, animationend);
			    }
			    if(child_layout3.getVisibility()==View.VISIBLE){
			        closeView(child_layout3, animationend);
			    }
			    if(child_layout4.getVisibility()==View.VISIBLE){
			        closeView(child_layout4, animationend);
			    }
	}
	
	 /**
	  * Adds the list before showing the container. A view can have only one parent, so this works
	  * again only because closeView removed the list on the last close. clearAnimation stops any
	  * running slide before the new one starts.
	  */
	 private void startView(LinearLayout v,Animation animation,ListView child){
		 v.addView(child);
		 v.clearAnimation();
		 v.startAnimation(animation);
		 v.setVisibility(View.VISIBLE);
	 }
 
	 /**
	  * Removes the list view at once, so the slide-down animation plays on an empty container
	  * before it becomes GONE.
	  */
	 private void closeView(LinearLayout v,Animation animation){
		 v.removeAllViews();
		 v.clearAnimation();
		 v.startAnimation(animation);
		 v.setVisibility(View.GONE);
	 }
	 
	 /**
	  * Rereads userinfo and yymc on every return to this screen, so a family member or hospital
	  * chosen in another activity shows up here; it also refreshes the unread count.
	  */
	 @Override
		protected void onResume() {
			super.onResume();
			 if(StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))){
					
					YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
					String htmlContentString = "家庭成员<br/><u>"+userList.getName()+"</u>";
					menuRight.setText(Html.fromHtml(htmlContentString));
					menuRight.setTextSize(14);
				}else{
					String htmlContentString = "家庭成员";
					menuRight.setText(Html.fromHtml(htmlContentString));
				}
			menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "诊捷患者端"));
			updateMsg();
		}
	 
	//从服务器加载转盘功能项
	private class MenuHandler implements Runnable {
		/**
		 * Wraps menuLoading so it can run on ThreadPoolUtils; myHandler case 4 starts it after a
		 * hospital is matched.
		 */
		public void run() {
			menuLoading();
		}
	}
	
	/**
	 * A first back press, with repeat count 0, calls exitApp and consumes the key; repeated back
	 * events and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			flag=true;
			this.exitApp();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The checks run in a fixed order. First a hospital must be chosen. The two fixed gnbm codes
	 * then open their own screens. Rows with sfrz "0" open their url directly. Any other row needs
	 * login, a named user, a chosen family member and a bound card before its url opens.
	 */
	private void redirect(Map<String, String> map){
		if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "yydm", ""))){
			MessageUtils.showMsgDialogClick(oThis,"提示","请选择医院！", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(oThis,HospitalActivity.class);
	            	startActivity(intent);
	            	AnimUtils.inRightOutleft(oThis);
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return;
		}
		//界面跳转
		String url = map.get("url");
		String sfrz = map.get("sfrz");
		// "0016" and "0019" open native screens before sfrz is looked at, so they need no login.
		if(StringUtil.isEquals("0016", map.get("gnbm"))){
			Intent intent = new Intent(oThis, EncyclopediasActivity.class);
            startActivity(intent);
            AnimUtils.inRightOutleft(oThis);
		}else if(StringUtil.isEquals("0019", map.get("gnbm"))){
			Intent intent = new Intent(oThis, YndhActivity.class);
            startActivity(intent);
            AnimUtils.inRightOutleft(oThis);
		}else if(StringUtil.isEquals("0", sfrz)){
			if(StringUtil.isNotEmpty(url)){
				Intent intent = new Intent(oThis, WebActivity.class);
	            Bundle bundle = new Bundle();  
	            bundle.putString("url", URLUtils.userinfoUrl(url, PreferencesUtils.getString(oThis, "userinfo", "")));  
	            intent.putExtras(bundle);
	            startActivity(intent);
	            AnimUtils.inRightOutleft(oThis);
			}
		}else{
			// This gate checks the "user" preference, while the title-bar member buttons check
			// "dlzh".
			if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "user", ""))){
				MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(oThis,LoginActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}else if(StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName())){
				MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(oThis,PerfectUserActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}else{
				if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))){
					MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,UserListActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}else{
					// userinfo is known to be non-empty here, so it is parsed as the chosen family
					// member.
					final YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
					// A member with sfbk "0" is offered the card binding screen, which receives
					// the member as JSON under "userjtcy"; the url is not opened in that case.
					if(StringUtil.isEquals("0", userList.getSfbk())){
						MessageUtils.showMsgDialogClick(oThis, "提示", "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis,TiecardActivity.class);
								Bundle bundle = new Bundle();  
								bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
					            intent.putExtras(bundle);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}
						}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}else if(StringUtil.isNotEmpty(url)){
						Intent intent = new Intent(oThis, WebActivity.class);
			            Bundle bundle = new Bundle();  
			            bundle.putString("url", url);  
			            intent.putExtras(bundle);
			            startActivity(intent);
			            AnimUtils.inRightOutleft(oThis);
					}
				}
			}
		}
	}
	
	/**
	 * Rebinds the wheel to the current mItemImgs and mItemTexts and replaces its click listener.
	 * The position is checked against listmain, so a wheel item with no matching row only closes
	 * the sub-menus. Center clicks do nothing.
	 */
	public void initCricle() {
        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts, flag);
		// 添加监听
        mCircleMenuLayout.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public void itemClick(View view, int pos) {
				if(pos < listmain.size()){					
					HashMap<String ,String> map = (HashMap<String, String>) listmain.get(pos);
					redirect(map);
				}
				closeListview();
			}
			
			@Override
			public void itemCenterClick(View view) {
			}
		});
	}
	
    @Override  
    protected void onRestart() {
    	super.onRestart();
    }
    @Override  
    public void onStart(){
    	super.onStart();
    }
    @Override
	public void onStop() {
		super.onStop();
	}
    
	/**
	 * Stops location updates before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		mLocationClient.stop();
		if(instance == this){
			instance = null;
		}
		super.onDestroy();
		
	}

	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");
        option.setPriority(2);//设置网络优先,会自动匹配
        option.setProdName("Ecare");
        option.disableCache(true);//禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 城市匹配
	 */
	private void cityLoading() {
		// Posts the located city name as dzmc to findDefHospital from a pool thread. Success sends
		// the "msg" object, parsed into a map, as what 4. A missing result, an error flag or an
		// exception sends what 5 with a message.
		Message msg = myHandler.obtainMessage();
		Map<String,Object> map = new HashMap<String,Object>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		map.put("dzmc", cityname);
		nameValuePairs.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject result=HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+"/EcareServer/comm!findDefHospital.do", nameValuePairs);
		try {
			if(result != null){
				if(result.getBoolean("success")){
					map = JSON.parseObject(result.getString("msg"), HashMap.class);
					msg.obj = map;
					msg.what = 4;
				} else {
					msg.what = 5;
					msg.obj = result.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "定位失败，请手动选择医院！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "定位失败，请手动选择医院！";
		}
		myHandler.sendMessage(msg);
	}
	
	/**
	 * @desc 医院图片
	 */
	private void hosImgLoading() {
		// Asks for the hospital's gallery images at the stored visiturl plus the findImgByYydm
		// path, with no parameters. The "msg" string is split on commas, so "a.jpg,b.jpg" gives a
		// two-element array posted as what 9; any failure posts what 10.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		JSONObject result=HTTPGetTool.getTool().post(PreferencesUtils.getString(oThis, "visiturl")+"common!findImgByYydm.do", nameValuePairs);
		try {
			if(result != null){
				if(result.getBoolean("success")){
					String[] tempList = result.getString("msg").split(",");
					msg.obj = tempList;
					msg.what = 9;
				} else {
					msg.what = 10;
					msg.obj = result.getString("err");
				}
			} else {
				msg.what = 10;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 10;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
	
	/**
	 * A field initializer, so this Handler is created on the thread that builds the activity and
	 * its messages run there. The codes are 0 (wheel rows), 3 (menu error), 4 (hospital matched),
	 * 5 (no match), 9 (gallery urls) and 10 (gallery failure).
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeProDialog();
				if(msg.obj != null){
					// Rebuilds listmain, the two parallel arrays and tmap from the posted rows,
					// then redraws the wheel.
					listmain = (List<Map<String, String>>) msg.obj;
					mItemTexts = new String[listmain.size()];
					mItemImgs = new int[listmain.size()];
					for(int i = 0; i < listmain.size(); i++){
						Map<String,String> map = listmain.get(i);
						mItemTexts[i]=map.get("gnmc");
						if(StringUtil.isNotEmpty(map.get("icon"))){
							mItemImgs[i]= getResources().getIdentifier(map.get("icon"), "drawable", getPackageName());
						}else{
							mItemImgs[i]= R.drawable.jibingbaike_menu;
						}
						if(StringUtil.isEquals("0005", map.get("gnbm"))){
							tmap = listmain.get(i);
						}
					}
					initCricle();
				}
				break;
			case 3:
				closeProDialog();
				if(msg.obj != null){
					// Menu failures only show a toast; the wheel keeps its previous items.
					MessageUtils.showMsgToastBottom(oThis, (String)msg.obj);
				}
				break;
			case 4:
				closeProDialog();
				if(msg.obj != null){
					Map<String,Object> map = (Map<String, Object>) msg.obj;
					// The "city" and "hospital" values are turned back into strings and parsed as
					// JSON objects.
					JSONObject cityjson = JSON.parseObject(map.get("city").toString());
					JSONObject yyjson = JSON.parseObject(map.get("hospital").toString());
					// Saves the matched city and hospital; from now on initView takes the branch
					// that has a hospital, and hosImgLoading has a visiturl to use.
					PreferencesUtils.putString(oThis, "dzbm", cityjson.getString("dzbm"));
					PreferencesUtils.putString(oThis, "dzmc", cityjson.getString("dzmc"));
					PreferencesUtils.putString(oThis, "yydm", yyjson.getString("yydm"));
					PreferencesUtils.putString(oThis, "yymc", yyjson.getString("yymc"));
					PreferencesUtils.putString(oThis, "yydetail", map.get("hospital").toString());
					PreferencesUtils.putString(oThis, "visiturl", yyjson.getString("visiturl"));
					menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "诊捷患者端"));
					// Continues the first-run chain (location, then city match, then menu
					// download), with a new progress dialog that case 0 or 3 closes.
					openProDialog("初始化功能");
					ThreadPoolUtils.execute(new MenuHandler());
				}
				break;
			case 5:
				closeProDialog();
				if(msg.obj != null){
					MessageUtils.showMsgToastBottom(oThis, (String)msg.obj);
					// Without a default hospital the user is sent to choose one by hand.
					Intent intent = new Intent(oThis,HospitalActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
				break;
			case 9:
				closeProDialog();
				if(msg.obj != null){
					urlImageList = (String[]) msg.obj;
					// Starts the gallery with the downloaded image urls, the 3000 value, the dot
					// drawables and the empty local image and text arrays.
					gallery.start(oThis, urlImageList, imageId, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt,txtViewpager);
				}
				break;
			case 10:
				closeProDialog();
				if(msg.obj != null){
					// On failure the gallery still starts, with a null url array and the empty
					// local images.
					gallery.start(oThis, null, imageId, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt,txtViewpager);
				}
				break;
			default:
				break;
			}
		}
	};
	
	//等待定位得到城市后匹配默认医院
	private class CityHandler implements Runnable {
		public void run() {
			// Checks cityname once a second and gives up once i passes 5, that is after six sleeps
			// of about one second each, unless a city arrives first. cityLoading runs either way,
			// possibly with an empty city.
			int i = 0;
			while(StringUtil.isEmpty(cityname)){
				i++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(i>5){
					break;
				}
			}
			cityLoading();
		}
	}
	
	//从本地加载转盘功能项
	private class LocalMenuHandler implements Runnable {
		public void run() {
			localMenuLoading();
		}
	}
	
	//加载图片广告位所需页面URL
	private class HosImgHandler implements Runnable {
		public void run() {
			hosImgLoading();
		}
	}
	
	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	private final class MenuViewHolder {
		TextView mTextView;
	}
	
	public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location 
            if (location != null && location.getLocType() == 161){
            	// The city is taken only when getLocType() returns 161; any other result is
            	// ignored and CityHandler keeps waiting.
            	cityname = location.getCity();
            }
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        }
	}
	
	 /**
	  * setList replaces the list reference instead of copying it, and nothing redraws until the
	  * caller calls notifyDataSetChanged. getItem returns the row map itself, which the item click
	  * listeners cast and pass to redirect.
	  */
	 private class MyMenuAdapter extends BaseAdapter {
		private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder viewHolder;
			Map<String, String> map =list.get(position);
			// A new row layout is inflated only when the list view has no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu_item,parent, false);
				viewHolder = new MenuViewHolder();
				viewHolder.mTextView = (TextView) convertView.findViewById(R.id.child_menu_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MenuViewHolder) convertView.getTag();
			}
			viewHolder.mTextView.setText(map.get("gnmc"));
			return convertView;
		 }

		public void setList(List<Map<String, String>> list) {
			this.list = list;
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from any thread. It shows the unread message
	 * count on menuLeft and hides the badge when the count is 0.
	 */
	public void updateMsg(){
		runOnUiThread(new Runnable() {
			public void run() {
				menuLeft.setText(String.valueOf(getUnreadMsgCountTotal()));
				if(getUnreadMsgCountTotal()>0){
					menuLeft.setVisibility(View.VISIBLE);
				}else{
					menuLeft.setVisibility(View.GONE);
				}
			}
		});
	}
}
