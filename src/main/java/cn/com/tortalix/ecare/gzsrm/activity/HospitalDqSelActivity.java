/*
 * Lets the user pick a city-level area and hands its code and name back to the screen that started
 * this one. initView starts the Baidu location client and queues CityHandler on the thread pool.
 * cityLoading posts a fixed province name to the server and sends myHandler either the parsed city
 * list (what 2) or an error text (what 3). The handler runs on the UI thread, stores the list in
 * listsub and refreshes cityAdapter, which reads listsub on every call. Tapping a row returns its
 * dzbm and dzmc with RESULT_FIRST_USER and closes the screen.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalDqSelActivity extends BaseActivity {  
  
  /** 
   * 定位SDK的核心类 
   */  
  private  LocationClient mLocationClient = null;  
  /** 
   * 定位监听，记录当前城市 
   */  
  private BDLocationListener myListener = new MyLocationListener();  
  
  private ListView hostitaldqselect_sub_list;
  
  
  /**
   * Reads listsub, so it shows nothing new until myHandler replaces that list and calls
   * notifyDataSetChanged.
   */
  private MyCityAdapter cityAdapter;
  
  private String cityname;
  private int dwflag=0;
  private String pid;
  private TextView dq_mc;
  private TextView dq_id; 

  
  /**
   * myHandler acts only on WHAT_DID_LOAD_CITY and on the literal 3, which marks a failure with its
   * text in obj.
   */
  public static final int WHAT_DID_LOAD_PROVINCE = 1;  
  public static final int WHAT_DID_LOAD_CITY = 2;  

  
  public void setView() {
    setContentView(R.layout.hostitaldqselect);
  }

  public void initView() {
    hostitaldqselect_sub_list = (ListView)findViewById(R.id.hostitaldqselect_sub_list);
    dq_mc = (TextView)findViewById(R.id.dq_mc); 
    dq_id = (TextView)findViewById(R.id.dq_id); 
    //地理位置服务
    //声明LocationClient类  
    mLocationClient = new LocationClient(getApplicationContext());  
    //注册监听函数  
    mLocationClient.registerLocationListener( myListener );  
    //配置定位参数  
    setLocationOption();  
    //启动位置定位  
    mLocationClient.start();  
    
    // The adapter is attached before the load is queued, so myHandler's notifyDataSetChanged
    // always has a list to update.
    cityAdapter = new MyCityAdapter();
    hostitaldqselect_sub_list.setAdapter(cityAdapter);
    initTitleBar();
    menuTitle.setText("选择地区");
    // myHandler closes this dialog in both the success and the failure branch.
    openProDialog("");
    ThreadPoolUtils.execute(new CityHandler());
    // The header always shows this fixed province and code; neither is taken from the location
    // result.
    dq_mc.setText("贵州");
    dq_id.setText("0012");
  }

  public void setListener() {
	  leftMenu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 oThis.finish();
	             AnimUtils.inRightOutleft(oThis);
			}
		});
	  hostitaldqselect_sub_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Rows are HashMaps parsed by fastjson from the server reply, so the cast holds
				// for items taken from listsub.
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(position);				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("dzbm", map.get("dzbm"));
				bundle.putString("dzmc", map.get("dzmc"));
				intent.putExtras(bundle);
				// The result is set before finish so that the caller receives dzbm and dzmc in
				// onActivityResult.
				oThis.setResult(Activity.RESULT_FIRST_USER, intent);
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
	  });
  }  


  /**
   * Runs cityLoading on a pool thread, which is free again once it returns; the result reaches the
   * UI through myHandler.
   */
  private class CityHandler implements Runnable {
	
      public void run() {   
    	  cityLoading();
      }   
      
  }  

  /**
   * Runs on a pool thread and must not touch views, so every outcome is packed into one Message
   * for myHandler. A null reply or any exception gives the connection-failure text, and success
   * false gives the server's err text, all as what 3.
   */
  private void cityLoading() {
	  Message msg = myHandler.obtainMessage();
	  List<HashMap> list = new ArrayList<HashMap>();
	  List<NameValuePair> param = new ArrayList<NameValuePair>();
	  Map<String, String> map = new HashMap<String, String>();
	  // The query always names this province, wherever the device is.
	  map.put("dzmc", "贵州");
	  param.add(new BasicNameValuePair("jsonReq", JsonBuilder
              .getInstance().toJsonWithNull(map)));

	  JSONObject json = HTTPGetTool.getTool().post(
	          URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxCity.do", param);
	  try {
	      if (json != null) {
	          if (json.getBoolean("success")) {
	              // The msg field holds a JSON array text; each element becomes a HashMap whose
	              // dzbm and dzmc keys the adapter reads.
	              list = JSON.parseArray(json.getString("msg"),
	                      HashMap.class);
	              msg.obj = list;
	              msg.what = WHAT_DID_LOAD_CITY;
	          } else {
	              msg.what = 3;
	              msg.obj = json.getString("err");
	          }
	      } else {
	          msg.what = 3;
	          msg.obj = "连接服务器失败！";
	      }
	  } catch (Exception e) {
	      msg.what = 3;
	      msg.obj = "连接服务器失败！";
	  }
	  myHandler.sendMessage(msg);
	  
  }
  
  class MyCityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listsub.size();
		}

		@Override
		public Object getItem(int position) {
			return listsub.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row once and caches its two TextViews in the view's tag, so recycled rows
		 * skip findViewById; every row gets the same white background.
		 */
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(view == null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hospitaldqcityselect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.code = (TextView)view.findViewById(R.id.dq_id);
				viewHolder.name = (TextView)view.findViewById(R.id.dq_mc);
	            view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			viewHolder.code.setText(listsub.get(position).get("dzbm"));
			viewHolder.name.setText(listsub.get(position).get("dzmc"));

			view.setBackgroundColor(getResources().getColor(R.color.white_bg));

			return view;
		}
  }
  
  /**
   * Shared by both adapters; its fields are filled once, when a row is inflated.
   */
  public class ViewHolder {
		private TextView code;
		private TextView name;
	}
  
  /** 
   * 实现定位回调监听 
   */  
  public class MyLocationListener implements BDLocationListener {  
  
      @Override  
      public void onReceiveLocation(BDLocation location) {  
          // 161: 网络定位结果
          if (location != null && location.getLocType() == 161){  
              cityname = location.getCity();  
          }
      }  
      public void onReceivePoi(BDLocation poiLocation) {  
         
      }  
  }  
  /** 
   * 配置定位SDK参数 
   */  
  private void setLocationOption(){  
      // Requests address data so that getCity can return a city, Baidu coordinates, and no cached
      // fix.
      LocationClientOption option = new LocationClientOption();  
      option.setAddrType("all");//返回的定位结果包含地址信息  
      option.setCoorType("bd09ll");//返回的定位结果是百度经纬度  
      option.setPriority(2);//设置定位优先级  
      option.setProdName("Ecare");//设置产品线名称  
      option.disableCache(true);//禁止启用缓存定位  
      mLocationClient.setLocOption(option);  
  } 
  
  
  @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时停止定位
        mLocationClient.stop();
    }

  
  class MyProvinceAdapter extends BaseAdapter{

		/**
		 * -1 means no row has been chosen yet; in that state row 0 is drawn as if selected.
		 */
		private int selectItem = -1;   
		
		@Override
		public int getCount() {
			return listmain.size();
		}

		@Override
		public Object getItem(int position) {
			return listmain.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(view == null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hospitaldqselect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.code = (TextView)view.findViewById(R.id.dq_id);
				viewHolder.name = (TextView)view.findViewById(R.id.dq_mc);
	            view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			viewHolder.code.setText(listmain.get(position).get("dzbm"));
			viewHolder.name.setText(listmain.get(position).get("dzmc"));
			// Each time row 0 is drawn while nothing is selected, its id goes into pid and another
			// CityHandler is queued.
			if((position == 0)&&(selectItem == -1)){
				pid = String.valueOf(listmain.get(position).get("id"));
				CityHandler handler = new CityHandler();
				ThreadPoolUtils.execute(handler);
			}
			// Example: with selectItem 2, row 2 is white and rows 0, 1 and 3 use backgroundMYD;
			// with selectItem -1, only row 0 is white.
			if(position == selectItem){
				view.setBackgroundColor(getResources().getColor(R.color.white_bg));
			}else{
				if((position == 0)&&(selectItem == -1)){
					view.setBackgroundColor(getResources().getColor(R.color.white_bg));
				}else{
					view.setBackgroundColor(getResources().getColor(R.color.backgroundMYD));
				}
			}
			return view;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

  }
  
  /**
   * Created while the activity is being constructed on the main thread, so handleMessage runs
   * there and may update views and the adapter.
   */
  private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			case WHAT_DID_LOAD_CITY:
				closeProDialog();
				if (msg.obj != null) {
					// A null obj keeps the previous list, but the adapter is refreshed anyway.
					listsub = (List) msg.obj;

				}
				
				cityAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	

}
