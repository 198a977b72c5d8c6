/*
 * Finds the user's city from the device location, looks up hospitals there and lets the user pick
 * one as the current hospital. initView starts location and queues CityHandler. CityHandler polls
 * cityname, which MyLocationListener writes, for about six seconds, then stops location and calls
 * cityLoading. myHandler gets the city list on the UI thread, saves the first city's code to
 * preferences and queues HospitalHandler. hospitalLoading reads that code back and posts it, and
 * its result fills listmain for the adapter. Picking a hospital saves its details, sets
 * URLUtils.MAIN and opens the home page.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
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

public class HospitalListActivity extends BaseActivity {

    public static final int WHAT_DID_LOAD_PROVINCE = 1;
    public static final int WHAT_DID_LOAD_CITY = 2;
    private ListView hostitalsel_list;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Stays empty until a fix of the accepted type arrives; CityHandler polls it from a pool
     * thread and cityLoading sends it to the server.
     */
    private String cityname = "";
    private int dwflag = 0;
    private MyHospitalAdapter hospitalAdapter;
    private TextView city;
    private FrameLayout refresh;
    private FrameLayout hospitalsel;
    private String pid = "-1";
    ImageView locationIv;
    int pos = -1;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时停止定位
        mLocationClient.stop();
    }

    /**
     * 配置定位SDK参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setPriority(2);// 设置定位优先级
        option.setProdName("Ecare");// 设置产品线名称
        option.disableCache(true);// 禁止启用缓存定位
        mLocationClient.setLocOption(option);
    }

    @Override
    public void setView() {
        setContentView(R.layout.hospital_list_activity);
    }

    @Override
    public void initView() {
        initTitleBar();
        menuTitle.setText("诊捷患者端");
        // 地理位置服务
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // 配置定位参数
        setLocationOption();
        // 启动位置定位
        mLocationClient.start();

        // The adapter is attached before any load, so myHandler's notifyDataSetChanged has a list
        // to update.
        hostitalsel_list = (ListView) findViewById(R.id.hospital_list_lv);
        hospitalAdapter = new MyHospitalAdapter();
        hostitalsel_list.setAdapter(hospitalAdapter);

        city = (TextView) findViewById(R.id.city);
        refresh = (FrameLayout) findViewById(R.id.refresh);
        hospitalsel = (FrameLayout) findViewById(R.id.hospitalsel);
        
        // 加载地理位置
        CityHandler cityHandler = new CityHandler();
        // Only the city lookup starts here; the hospital lookup follows from myHandler once a city
        // is found.
        ThreadPoolUtils.execute(cityHandler);
    }

    @Override
    public void setListener() {
        hostitalsel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3) {
                // Rows are HashMaps parsed by fastjson from the server reply, so the cast holds
                // for items in listmain.
                HashMap<String, String> map = (HashMap<String, String>) arg0
                        .getItemAtPosition(position);
                String yydm = map.get("yydm");
                String yymc = map.get("yymc");
                // Stores yydm, yymc, the whole row as JSON under yydetail, and visiturl, so that
                // later screens can read the chosen hospital from preferences.
                PreferencesUtils.putString(oThis, "yydm", yydm);
                PreferencesUtils.putString(oThis, "yymc", yymc);
                String jsonContext = JsonBuilder.getInstance().toJsonWithNull(
                        map);
                PreferencesUtils.putString(oThis, "yydetail", jsonContext);
                PreferencesUtils.putString(oThis, "visiturl",map.get("visiturl"));
                // Puts the same visiturl that was saved above into the static URLUtils.MAIN.
                URLUtils.MAIN = map.get("visiturl");
                Intent intent = new Intent(oThis, HomePageActivity.class);
                startActivity(intent);
                // This screen is finished, so going back from the home page does not return to it.
                oThis.finish();
                AnimUtils.inRightOutleft(oThis);
            }

        });

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Stopping and starting again asks for a fresh fix. cityname is not cleared, so if
            	// it already holds a city, CityHandler's loop ends on its first check and that
            	// city is looked up unless a newer fix has arrived.
            	mLocationClient.stop();
            	mLocationClient.start();
            	CityHandler cityHandler = new CityHandler();
                ThreadPoolUtils.execute(cityHandler);
            }
        });
        
        // Opens manual hospital selection without finishing this screen, so back returns here.
        hospitalsel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(oThis, HospitalActivity.class);
                startActivity(intent);
                AnimUtils.inRightOutleft(oThis);
            }
        });

    }

    private class CityHandler implements Runnable {

        public void run() {
            // Checks cityname, sleeps 1 s, and repeats while index <= 5, giving 6 checks and 6
            // sleeps, about 6 s in total. For example, a fix arriving at 2.5 s is seen at the
            // check near 3 s. An interrupt only cuts one sleep short and the loop keeps going.
            // 等待定位结果，最多约6秒
            if (dwflag == 0) {
                int index = 0;
                do {
                    if (!StringUtil.isEmpty(cityname)) {
                        break;
                    }
                    index++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (index <= 5);
            }
            // Stops location whether or not a city was found, so no further fixes are requested
            // until refresh restarts the client.
            mLocationClient.stop();
            // Runs even when cityname is still empty; cityLoading turns that case into the
            // location-failure message.
            cityLoading();
        }
    }

    public class ViewHolder {
        private TextView code;
        private TextView name;
    }

    /**
     * Shows hospital code and name from listmain, reusing the area row layout and its dq_id and
     * dq_mc views.
     */
    class MyHospitalAdapter extends BaseAdapter {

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

        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.hospitaldqselect_item, null);
                viewHolder = new ViewHolder();
                viewHolder.code = (TextView) view.findViewById(R.id.dq_id);
                viewHolder.name = (TextView) view.findViewById(R.id.dq_mc);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.code.setText(listmain.get(position).get("yydm"));
            viewHolder.name.setText(listmain.get(position).get("yymc"));
            
            return view;
        }

    }

    /**
     * 定位监听，记录当前城市
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Updates cityname only for results with this type code; a null location or any other type
         * keeps the previous value, which may still be empty.
         */
        public void onReceiveLocation(BDLocation location) {
            // 161: 网络定位结果
            if (location != null
                    && location.getLocType() == 161) {
                cityname = location.getCity();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Runs on a pool thread after myHandler has saved dzbm. It sends that code and reports a
     * hospital list as what 0 or an error as what 3, with the same failure rules as cityLoading.
     */
    private void hospitalLoading() {
        Message msg = myHandler.obtainMessage();
        List<HashMap> list = new ArrayList<HashMap>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("dzbm", PreferencesUtils.getString(oThis, "dzbm"));
        param.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
                .toJsonWithNull(map)));

        JSONObject json = HTTPGetTool.getTool().post(
                URLUtils.HOSTMAIN + "/EcareServer/comm!findYxtYyxxk2.do", param);
        try {
            if (json != null) {
                if (json.getBoolean("success")) {
                    list = JSON.parseArray(json.getString("msg"),
                            HashMap.class);
                    msg.obj = list;
                    // The literal 0 is the hospital-list case in myHandler.
                    msg.what = 0;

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

    /**
     * Builds one Message for three outcomes. With cityname empty, no request is sent, json stays
     * null and the message keeps what 3 with the location-failure text. With a city, a null reply
     * becomes the connection-failure text and success false carries the server's err text.
     */
    private void cityLoading() {
        Message msg = myHandler.obtainMessage();
        List<HashMap> list = new ArrayList<HashMap>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = null;
        // A message from obtainMessage starts with obj null, so obj is non-null after this block
        // only on this branch, and the later null-reply check keeps this text.
        if (StringUtil.isEmpty(cityname)) {
            msg.what = 3;
            msg.obj = "网络异常，自动定位失败!";
        } else {
            map.put("dzmc", cityname);
            param.add(new BasicNameValuePair("jsonReq", JsonBuilder
                    .getInstance().toJsonWithNull(map)));

            json = HTTPGetTool.getTool().post(
                    URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxCity.do",
                    param);
        }
        try {
            if (json != null) {
                if (json.getBoolean("success")) {
                    list = JSON.parseArray(json.getString("msg"),
                            HashMap.class);
                    msg.obj = list;
                    msg.what = WHAT_DID_LOAD_CITY;
                } else {
                    msg.what = 3;
                    msg.obj = json.getString("err");
                }
            } else if (msg.obj == null) {
                // 保留定位失败的提示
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
     * Runs on the UI thread; it replaces the lists, refreshes the adapter and starts the hospital
     * load.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case 0:
                closeProDialog();
                if (msg.obj != null) {
                    listmain = (List) msg.obj;
                }
                hospitalAdapter.notifyDataSetChanged();

                break;
            case 3:
                closeProDialog();
                if (msg.obj != null) {
                    MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
                }
                break;
                
            case WHAT_DID_LOAD_CITY:
                closeProDialog();
                if (msg.obj != null) {
                    listsub = (List) msg.obj;
                    //显示医院列表
                    if(listsub.size()>0&&!listsub.isEmpty()){
                        // Only the first matching city is used. Its code must reach preferences
                        // before HospitalHandler runs, because hospitalLoading reads it from
                        // there.
                        Map<String, String> ad = listsub.get(0);
                        PreferencesUtils.putString(oThis, "dzbm", ad.get("dzbm"));
                        PreferencesUtils.putString(oThis, "dzmc", ad.get("dzmc"));
                        city.setText(ad.get("dzmc"));
                        HospitalHandler hospitalHandler = new HospitalHandler();
                        ThreadPoolUtils.execute(hospitalHandler);
                    }else{
                        // With no matching city, the header shows the located name and a dialog
                        // offers the manual selection screen; the second listener does nothing on
                        // its own.
                        city.setText(cityname);
                        MessageUtils.showMsgDialogClick(
                                oThis, "提示", "未匹配到相关医院，是否手动选择?",
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(oThis,
                                                HospitalActivity.class);
                                        startActivity(intent);
                                        AnimUtils.inRightOutleft(oThis);
                                    }
                                }, new View.OnClickListener() {
                                    public void onClick(View v) {
                                    }
                                });
                    }

                }
                break;
            }
        }
    };

    /**
     * Runs hospitalLoading off the UI thread; myHandler queues it once for each city result that
     * has at least one entry.
     */
    private class HospitalHandler implements Runnable {

        public void run() {
            hospitalLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-press event exits the app and consumes the key; repeats from holding
        // the key, and all other keys, go to the default handling.
        boolean bret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
            bret = true;
        } else
            bret = super.onKeyDown(keyCode, event);
        return bret;
    }
}
