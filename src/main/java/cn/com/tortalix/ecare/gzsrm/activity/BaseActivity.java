package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.common.MyCommPopupWindowAdapter;
import cn.com.tortalix.ecare.gzsrm.dao.YxtUsesrDao;
import cn.com.tortalix.ecare.gzsrm.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.gzsrm.draw.WaterDrop;
import cn.com.tortalix.ecare.gzsrm.library.PullToRefreshListView;
import cn.com.tortalix.ecare.gzsrm.minterface.CustomItemClickListener;
import cn.com.tortalix.ecare.gzsrm.model.Node;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *        The {@link Activity} is base Activity
 */
public abstract  class BaseActivity extends  FragmentActivity{
	protected BaseActivity oThis=this;
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	protected CustomProgressDialog proDialog;
	protected Display display;
	protected    int		screenheight  ;
	protected    int		screenwidth   ;
	protected    MyApplication application;

	protected   int 	   start   = 0;			//请求数据开始条数
	protected static final int pageLoadMore= 20;  	//每次获取多少结果
	protected   int	   limit   = pageLoadMore;
	protected YxtUsesrDao 		usesrDao;
	protected YxtYycdkDao    	yycdkDao;
	protected  List<Map<String,String>> listmain=new ArrayList<Map<String,String>>();
	protected  List<Map<String,String>> listsub=new ArrayList<Map<String,String>>();
	protected  List<Node> listsun=new ArrayList<Node>();
	protected  List<Node> listcomm=new ArrayList<Node>();		//公共list
	protected  MyCommPopupWindowAdapter myCommPopupWindowAdapter =null;
	protected ListView commListView;							//公共列表
	protected final List<String> checked = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);				// 去除标题
		application=(MyApplication) getApplication();
		activityList.add(this);
		setView();
		initView();
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	protected WaterDrop menuLeft;
	protected TextView menuRight;
	protected ImageView rightIvMenu;
	protected TextView actionLeftTv;
	protected TextView menuTitle;
	protected ImageView leftMenu;
	protected RelativeLayout action_relativelayout;
	protected RelativeLayout actionLeftLine;
	protected PullToRefreshListView mPullRefreshListView;
	protected ListView mListView;
	protected InputMethodManager manager;
	
	protected void initTitleBar(){
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		actionLeftTv=(TextView)findViewById(R.id.action_left_tv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuLeft = (WaterDrop) findViewById(R.id.action_left_num);
		menuTitle = (TextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		actionLeftLine = (RelativeLayout) findViewById(R.id.action_left_line);
		action_relativelayout=(RelativeLayout) findViewById(R.id.action_relativelayout);
		leftMenu.setImageResource(R.drawable.back_icon);
		actionLeftLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
		        AnimUtils.inRightOutleft(oThis);
			}
		});
	}
	// 初始化组件函数
	public abstract void initView();

	// 设置监听函数
	public abstract void setListener();

	// 设置内容视图函数
	public abstract void setView();

	@Override
	protected void onStart() {
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		setListener();
		super.onStart();
	}

	class InitSelectData extends Thread {
			@Override
			public void run() {
				initSelectData();
			}
		}
	
	public void exitApp(){
		
		LayoutInflater factory=LayoutInflater.from(this);
		View view = factory.inflate(R.layout.exit_dialog, null);
		AlertDialog.Builder  dialog=new AlertDialog.Builder(this);
		final AlertDialog  outdialog=dialog.create();
		outdialog.setView(view);
		outdialog.setCanceledOnTouchOutside(false);//使除去dialog以外的地方不能被点击
		outdialog.show();
		outdialog.getWindow().setContentView(R.layout.exit_dialog);
		Window mWindow =outdialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
	    lp.width = screenwidth*4/5;
	    mWindow.setAttributes(lp); 
	    Button left=(Button) outdialog.findViewById(R.id.left);
	    left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outdialog.dismiss();
				if(activityList.size()>0){
					for(Activity activity:activityList){
					   activity.finish();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				System.exit(0);
			}
		});
	    Button right=(Button) outdialog.findViewById(R.id.right);
	    right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outdialog.dismiss();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
	}
	
	/**
     * dialog显示等待
     **/
	protected void openProDialog(String hit){
		if(StringUtil.isEmpty(hit)){
			hit="数据加载中。。。";
		}
		proDialog=CustomProgressDialog.createDialog(oThis);
		proDialog.setMessage(hit);
		proDialog.show();
		proDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 关闭dialog
	 **/
	protected void closeProDialog(){
		if(proDialog!=null){
			if(proDialog.isShowing())
				proDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			oThis.finish();
			AnimUtils.inLeftOutRight( oThis);
			flag = true;
		}
		return flag ? flag : super.onKeyDown(keyCode, event);
	}
	
	protected void initCommPopupWindow(final View  v ,final CustomItemClickListener listener){
		int[] xy = new int[2];		
 		v.getLocationOnScreen(xy);
 		int  x=xy[0];
 		int  y=xy[1] + v.getHeight();
 		checked.clear();
		checked.add(((TextView) v).getText().toString().trim());
		final View view = oThis.getLayoutInflater().inflate(R.layout.comm_list_popupwindow, null);
	    AlertDialog.Builder  dialog=new AlertDialog.Builder(oThis);
		final AlertDialog  alert_comm_popupWindow=dialog.create();
		alert_comm_popupWindow.setView(view);
		alert_comm_popupWindow.setCanceledOnTouchOutside(false);//使除去dialog以外的地方不能被点击
		alert_comm_popupWindow.show();
		WindowManager.LayoutParams params=alert_comm_popupWindow.getWindow().getAttributes();
		alert_comm_popupWindow.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
		params.x = x;
		params.y = y;	
		params.width=350;
		params.height=450;
		alert_comm_popupWindow.getWindow().setAttributes(params);
		alert_comm_popupWindow.getWindow().setContentView(R.layout.comm_list_popupwindow);
		alert_comm_popupWindow.setCanceledOnTouchOutside(true);
		commListView=(ListView) alert_comm_popupWindow.findViewById(R.id.comm_list_popupwindow_list);
		commListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {				
				Node node=(Node) parent.getItemAtPosition(pos);
				listener.onItemClickCallback(node);
				alert_comm_popupWindow.dismiss();
			}
		});
	}
	
	private void initSelectData(){
		Message msg = mHandler.obtainMessage();
		List<Node> templist=new ArrayList<Node>();
		Node n =new Node();
			n.setId("1");
			n.setCode("1");
			n.setText("就诊卡");
			templist.add(n);
			Node   n1=new Node();
				n1.setId("2");
				n1.setCode("2");
				n1.setText("保障卡");
				templist.add(n1);
				Node n2 =new Node();
					n2.setId("3");
					n2.setCode("3");
					n2.setText("IC卡");
					templist.add(n2);
					Node n3 =new Node();
						n3.setId("4");
						n3.setCode("4");
						n3.setText("身份证");
						templist.add(n3);
						Node n4 =new Node();
							n4.setId("5");
							n4.setCode("5");
							n4.setText("病历号");
							templist.add(n4);
		msg.what = 101;
		msg.obj = templist;
		mHandler.sendMessage(msg);
	}
	
	protected   Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
					if(msg.obj!=null){
						listcomm=(List<Node>) msg.obj;
					}
					myCommPopupWindowAdapter=new MyCommPopupWindowAdapter(oThis,listcomm);
					commListView.setAdapter(myCommPopupWindowAdapter);
					myCommPopupWindowAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	protected static boolean isNetworkAvailable(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (oThis.getCurrentFocus() != null) {
				if (oThis.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(oThis
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	public void emLogin() {
		if(!CommonUtils.isNetWorkConnected(this)){
			return;
		}
		EMChatManager.getInstance().login(MyApplication.getInstance().getCurrentUser().getDlzh(), "<em-password>", new EMCallBack() {
			@Override
			public void onSuccess() {
				MyApplication.getInstance().setUserName(MyApplication.getInstance().getCurrentUser().getDlzh());
				MyApplication.getInstance().setPassword("<em-password>");
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts();
					HXSDKHelper.getInstance().notifyForRecevingEvents(); 
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							MyApplication.getInstance().logout(null);
						}
					});
					return;
				}
				// update current user's display name
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}
			@Override
			public void onProgress(int progress, String status) {
				
			}
			@Override
			public void onError(int code, String message) {
				
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		});
	
	}
	
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		// 存入内存
		MyApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(oThis);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

	}
	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}
	
	private   EMConversation conversation;
	protected   void onConversationInit(){
		// 获取当前conversation对象
		if(EMChatManager.getInstance().isConnected()){
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(PreferencesUtils.getString(oThis, "yydm", ""), EMConversation.EMConversationType.Chat);
			// 把此会话的未读数置为0
			conversation.markAllMessagesAsRead();
		}
	}
}
