/*
 * Shows a hospital navigation tree one level at a time, loaded from the server address stored in
 * the "visiturl" preference plus a hospital!find…Tree.do path. Tapping a row's name loads that
 * node's children, the title bar's left button loads the parent level, and the search button asks
 * for a tree matching the typed keyword. Each load runs on a worker thread and posts its parsed
 * JSON result to myHandler as a Message whose what code picks the UI action, so the list and title
 * change only inside handleMessage. The fields id, pid, nodename and node carry the tree position
 * between calls: id and node are set before a request, while pid and nodename are taken from each
 * successful response.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.expandable.ActionSlideExpandableListView;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 院内导航
 *
 */
public class YndhActivity extends BaseActivity {

    /**
     * Created in initView before the first load starts; handleMessage calls notifyDataSetChanged
     * on it after replacing listmain, so it must exist before any load message arrives.
     */
    MyAdapter myAdapter = null;
    /**
     * Rewritten from every non-bottom response and the only value initLastData sends, so going up
     * always returns to whatever parent the latest response reported.
     */
    int pid = 0;    //父节点编号
    /**
     * Starts at 0, so the first findNextTree request from initView asks for node 0; row clicks
     * overwrite it, and the search request sends it as well.
     */
    int id = 0;      //当前节点编号
    /**
     * Shown as the activity title; when a response leaves it empty the handler falls back to the
     * "yymc" preference.
     */
    String nodename = ""; //当前节点名称
    /**
     * Read only by initSearchData, and set by the search button just before that request is
     * queued.
     */
    String node = "";       //搜索关键字
    private ActionSlideExpandableListView listView;
    private List<String> list = new ArrayList<String>();
    private EditText yndh_search = null;
    private ImageView yndh_search_btn = null;
    /**
     * Message.what codes set by the worker methods and switched on in myHandler; LOAD_LAST_MEG
     * also carries network errors from every request, including search.
     */
    private static final int WHAT_DID_LOAD_NEXT = 0;
    private static final int WHAT_DID_LOAD_LAST = 1;
    private static final int WHAT_DID_LOAD_LAST_MEG = 2;
    private static final int WHAT_DID_LOAD_FIRST_MEG = 3;
    private static final int WHAT_DID_LOAD_SEARCH = 4;
    private static final int WHAT_DID_LOAD_SEARCH_MEG = 5;

    /**
     * Thin Runnable wrappers so each load can be handed to ThreadPoolUtils or to a plain Thread.
     */
    class InitNextData_ implements Runnable {
        public void run() {
            initNextData();
        }
    }

    class InitLastData_ implements Runnable {
        public void run() {
            initLastData();
        }
    }

    class InitSearchData_ implements Runnable {
        public void run() {
            initSearchData();
        }
    }

    /**
     * Runs off the UI thread: posts the current id and the keyword to findSearchTree and turns the
     * reply into a LOAD_SEARCH list or a LOAD_SEARCH_MEG toast.
     */
    private void initSearchData() {
        try {
            Message msg = myHandler.obtainMessage();
            List<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //获取科室列表
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(id));
            map.put("nodename", node);
            params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
            JSONObject json = HTTPGetTool.getTool().post(
                    PreferencesUtils.getString(oThis, "visiturl") + "hospital!findSearchTree.do", params);

            boolean isSuccess = false;
            if (null != json) {
                isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    // A bottom flag of true means the reply has no list to show, so it is reported
                    // the same way as a failed search.
                    boolean isbottom = json.getJSONObject("msg").getBoolean("bottom");
                    if (!isbottom) {    //非最底层
                        List<HashMap> templist = JSON.parseArray(json.getJSONObject("msg").getString("lists"), HashMap.class);
                        pid = json.getJSONObject("msg").getIntValue("pid");
                        nodename = json.getJSONObject("msg").getString("nodename");
                        msg.what = WHAT_DID_LOAD_SEARCH;
                        msg.obj = templist;
                    } else {
                        msg.what = WHAT_DID_LOAD_SEARCH_MEG;
                        msg.obj = "没有查到相关科室！";
                    }
                } else {
                    msg.what = WHAT_DID_LOAD_SEARCH_MEG;
                    msg.obj = "没有查到相关科室！";
                }
            } else {
                // A null reply means the request itself failed; this uses the generic toast code,
                // which the handler displays just like a search message.
                msg.what = WHAT_DID_LOAD_LAST_MEG;
                msg.obj = "网络连接错误！";
            }
            // If reading the JSON throws, for example when "msg" is absent, the catch runs before
            // this send, no message is posted and a progress dialog opened earlier stays on
            // screen.
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current id to findNextTree; a successful non-bottom reply yields the children
     * list, while bottom means the node has no children, so only a toast is shown and the current
     * list stays.
     */
    private void initNextData() {
        try {
            Message msg = myHandler.obtainMessage();
            List<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //获取科室列表
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(id));//传入节点id
            params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
            JSONObject json = HTTPGetTool.getTool().post(
                    PreferencesUtils.getString(oThis, "visiturl") + "hospital!findNextTree.do", params);

            boolean isSuccess = false;
            if (null != json) {
                isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    boolean isbottom = json.getJSONObject("msg").getBoolean("bottom");
                    if (!isbottom) {    //非最底层
                        List<HashMap> templist = JSON.parseArray(json.getJSONObject("msg").getString("lists"), HashMap.class);
                        // Saved so a later tap on the left button can ask for this level's parent.
                        pid = json.getJSONObject("msg").getIntValue("pid");
                        nodename = json.getJSONObject("msg").getString("nodename");
                        msg.what = WHAT_DID_LOAD_NEXT;
                        msg.obj = templist;
                    } else {
                        msg.what = WHAT_DID_LOAD_LAST_MEG;
                        msg.obj = "已到达底部！";
                    }
                } else {
                    msg.what = WHAT_DID_LOAD_LAST_MEG;
                    msg.obj = "暂无数据！";
                }
            } else {
                msg.what = WHAT_DID_LOAD_LAST_MEG;
                msg.obj = "网络连接错误！";
            }
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts pid to findLastTree to climb one level; here the bottom flag marks the top of the
     * tree, which closes the activity instead of showing a list.
     */
    private void initLastData() {
        try {
            Message msg = myHandler.obtainMessage();
            List<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //获取科室列表
            Map<String, String> map = new HashMap<String, String>();
            map.put("pid", String.valueOf(pid));
            params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
            JSONObject json = HTTPGetTool.getTool().post(
                    PreferencesUtils.getString(oThis, "visiturl") + "hospital!findLastTree.do", params);

            boolean isSuccess = false;
            if (null != json) {
                isSuccess = json.getBoolean("success");
                if (isSuccess) {
                    boolean isbottom = json.getJSONObject("msg").getBoolean("bottom");
                    if (!isbottom) {    //非最顶层
                        List<HashMap> templist = JSON.parseArray(json.getJSONObject("msg").getString("lists"), HashMap.class);
                        pid = json.getJSONObject("msg").getIntValue("pid");
                        nodename = json.getJSONObject("msg").getString("nodename");
                        msg.what = WHAT_DID_LOAD_LAST;
                        msg.obj = templist;
                    } else {    //已到最顶层，关闭自身
                        // No obj is attached because the handler only finishes the activity for
                        // this code.
                        msg.what = WHAT_DID_LOAD_FIRST_MEG;
                    }
                } else {
                    msg.what = WHAT_DID_LOAD_LAST_MEG;
                    msg.obj = "暂无数据！";
                }
            } else {
                msg.what = WHAT_DID_LOAD_LAST_MEG;
                msg.obj = "网络连接错误！";
            }
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that created the activity; this
     * is why workers touch listmain and views only through messages.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DID_LOAD_NEXT:
                    // Each case first dismisses the dialog if it is showing; the check matters
                    // because the first load and searches never open one.
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    // Swaps in the list parsed from the reply; the cast relies on JSON.parseArray
                    // having produced HashMap rows.
                    listmain = (List<Map<String, String>>) msg.obj;
                    myAdapter.notifyDataSetChanged();//刷新数据
                    // For example, a reply whose nodename is empty gives a title taken from the
                    // "yymc" preference, or the built-in default when that preference is unset.
                    if (StringUtil.isEmpty(nodename)) {
                        nodename = PreferencesUtils.getString(oThis, "yymc", "诊捷患者端");
                    }
                    menuTitle.setText(nodename);
                    break;
                case WHAT_DID_LOAD_LAST:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    listmain = (List<Map<String, String>>) msg.obj;
                    myAdapter.notifyDataSetChanged();//刷新数据
                    if (StringUtil.isEmpty(nodename)) {
                        nodename = PreferencesUtils.getString(oThis, "yymc", "诊捷患者端");
                    }
                    menuTitle.setText(nodename);
                    break;
                case WHAT_DID_LOAD_LAST_MEG: {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    Toast.makeText(oThis, (String) msg.obj, Toast.LENGTH_SHORT).show();//提示信息
                    break;
                }
                case WHAT_DID_LOAD_FIRST_MEG:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    //关闭自身
                    oThis.finish();
                    // Reached only when findLastTree reports the top level, so going up from the
                    // root leaves the screen with the same animation as the back key.
                    AnimUtils.inRightOutleft(oThis);
                    break;
                case WHAT_DID_LOAD_SEARCH:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    listmain = (List<Map<String, String>>) msg.obj;
                    myAdapter.notifyDataSetChanged();//刷新数据
                    if (StringUtil.isEmpty(nodename)) {
                        nodename = PreferencesUtils.getString(oThis, "yymc", "诊捷患者端");
                    }
                    menuTitle.setText(nodename);
                    break;
                case WHAT_DID_LOAD_SEARCH_MEG: {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    Toast.makeText(oThis, (String) msg.obj, Toast.LENGTH_SHORT).show();//提示用户没有相关科室
                    break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of back closes the screen directly rather than climbing the tree; the
        // event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            oThis.finish();
            AnimUtils.inRightOutleft(oThis);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setView() {
        setContentView(R.layout.yndh);
    }

    @Override
    public void initView() {
        // Binds the list and search views and attaches the adapter before initTitleBar, so the
        // title can be set right after.
        listView = (ActionSlideExpandableListView) findViewById(R.id.yndh_list);
        yndh_search = (EditText) findViewById(R.id.yndh_search);
        yndh_search_btn = (ImageView) findViewById(R.id.yndh_search_btn);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        initTitleBar();
        if (StringUtil.isEmpty(nodename)) {
            nodename = PreferencesUtils.getString(oThis, "yymc", "诊捷患者端");
        }
        menuTitle.setText(nodename);
        // The first load runs with id 0 and without a progress dialog.
        ThreadPoolUtils.execute(new InitNextData_());
    }

    @Override
    public void setListener() {
        // Whole-row clicks are cleared; drilling down is handled only by the name TextView
        // listener set in getView.
        listView.setOnItemClickListener(null);

        leftMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //查询上一级节点
                openProDialog("");
                // The dialog is opened before the worker starts so that the handler's dismiss can
                // close it whatever message comes back.
                ThreadPoolUtils.execute(new InitLastData_());
            }
        });
        //按钮搜索科室
        yndh_search_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String str = yndh_search.getText().toString();
                // An empty keyword only shows a prompt; no request is sent and node keeps its
                // previous value.
                if (StringUtil.isEmpty(str)) {
                    //提示
                    MessageUtils.showMsgToastBottom(oThis, "请输入要查询的科室!");
                } else {
                    //查询节点
                    node = str;
                    // Search starts without a progress dialog, unlike the left button and row
                    // taps.
                    ThreadPoolUtils.execute(new InitSearchData_());
                }
            }
        });
    }


    /**
     * Reads listmain on every call rather than keeping its own copy, so replacing listmain and
     * calling notifyDataSetChanged is enough to redraw the rows.
     */
    class MyAdapter extends BaseAdapter {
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
        public View getView(final int position, View view, ViewGroup parent) {
            // Views are inflated once per recycled row and their child lookups are cached in a
            // ViewHolder kept in the view's tag.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.yndh_item, null);
                holder.yndh_item_mc = (TextView) view.findViewById(R.id.yndh_item_mc);
                holder.yndh_item_memo = (TextView) view.findViewById(R.id.yndh_item_memo);
                holder.yndh_item_detail = (TextView) view.findViewById(R.id.yndh_item_detail);
                holder.expandable_toggle_button = (LinearLayout) view.findViewById(R.id.expandable_toggle_button);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row map must hold non-null "text", "remark", "address" and "id" entries,
            // because toString is called on them.
            holder.yndh_item_mc.setText(listmain.get(position).get("text").toString());

            // The remark line is hidden when the remark is an empty string, so rows without a
            // remark take up no extra space.
            if (!"".equals(listmain.get(position).get("remark").toString())) {
                holder.yndh_item_memo.setText(listmain.get(position).get("remark").toString());
                holder.yndh_item_memo.setVisibility(View.VISIBLE);
            } else {
                holder.yndh_item_memo.setText("");
                holder.yndh_item_memo.setVisibility(View.GONE);
            }
            if (!"".equals(listmain.get(position).get("address").toString())) {
                holder.yndh_item_detail.setText(listmain.get(position).get("address").toString());
                holder.yndh_item_detail.setVisibility(View.VISIBLE);

                // When an address is present an arrow is shown beside the remark;
                // setCompoundDrawables draws nothing unless the drawable's bounds are set, hence
                // the setBounds call with its minimum size.
                Drawable nav_up = getResources().getDrawable(R.drawable.arrow_expand);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                holder.yndh_item_memo.setCompoundDrawables(null, null, nav_up, null);
                holder.yndh_item_memo.setTextColor(getResources().getColor(R.color.lighttextcolor));
            } else {
                holder.yndh_item_detail.setText("");
                holder.yndh_item_detail.setVisibility(View.GONE);
                // Clears the arrow, because a recycled view may still carry it from a row that had
                // an address.
                holder.yndh_item_memo.setCompoundDrawables(null, null, null, null);
            }
            holder.yndh_item_mc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going through String.valueOf lets both a numeric 12 and the string "12" from
                    // the JSON parse to id 12.
                    id = Integer.valueOf(String.valueOf(listmain.get(position).get("id")));
                    //获取其数据
                    proDialog = CustomProgressDialog.createDialog(oThis);
                    proDialog.show();
                    proDialog.setCanceledOnTouchOutside(false);
                    // Unlike the other loads, this one runs on a new Thread rather than the
                    // ThreadPoolUtils pool.
                    Thread thread = new Thread(new InitNextData_());
                    thread.start(); // 线程启动
                }
            });

            return view;
        }
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls when views are
     * recycled.
     */
    static class ViewHolder {
        TextView yndh_item_mc = null;
        TextView yndh_item_memo = null;
        TextView yndh_item_detail = null;
        LinearLayout expandable_toggle_button = null;
    }
}
