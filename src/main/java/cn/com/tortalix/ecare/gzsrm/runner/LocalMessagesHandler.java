/*
 * Reads one page of messages stored in the local EMMessageLocal table for an account and hospital,
 * and deletes rows whose content fails a per-type JSON check. It then marks that account's
 * messages for the hospital as read and returns the rows that passed. The query and writes run on
 * a pool thread through EMMessageLocalDao. A Handler created on the calling thread delivers the
 * list to HandingBusiness.onHandingSuccess.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.gzsrm.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 本地消息 Handler
 */
public class LocalMessagesHandler
{
    private Context context;
    
    /**
     * DAO for the EMMessageLocal table, used here only from the worker thread.
     */
    protected EMMessageLocalDao localDao;
    
    public LocalMessagesHandler(Context context)
    {
        this.context = context;
        localDao = new EMMessageLocalImpl(context);
    }
    
    private CustomProgressDialog proDialog;
    
    /**
     * start and limit page the results, since SQLite's "limit start,limit" skips start rows. For
     * example, start 20 with limit 10 returns rows 21 to 30, newest time first and then highest
     * xh. Call this on a thread with a Looper, because the Handler binds to that thread.
     */
    public void handingBusiness(final HandingBusiness business,
        final String dlzh,final String yydm,final int start,final int limit, String message)
    {
        @SuppressWarnings("HandlerLeak")
		final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                        if(business != null)
                        {
                            business.onHandingSuccess(msg.obj);
                        }
                        break;
                    case 1:
                        if(business != null)
                        {
                            @SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) msg.obj;
                            business.onHandingFail(map.get("errcode"),
                                map.get("err"));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        
        Thread thread = new Thread()
        {
            public void run()
            {
                Message msg = handler.obtainMessage();
                
                // Rows under the literal account "winning" for the same hospital are returned
                // alongside the user's own. ifnull makes message and time come back as empty
                // strings instead of null.
                String select=" SELECT id,xh,title,ifnull(message,'') as message,ifnull(time,'') as time,msgtype FROM EMMessageLocal where ((dlzh =?  and yydm=? )or (dlzh='winning' and yydm=?))  order by time desc,xh desc limit "+start+","+limit;
                
                List<Map<String, String>> ls=localDao.query2MapList(select, new String[]{String.valueOf(dlzh), String.valueOf(yydm), String.valueOf(yydm)});
                
                List<Map<String, String>> templist=new ArrayList<Map<String, String>>();
                for(int i=0;i<ls.size();i++)
                {
                    // 1001/1002 类型直接保留，其它类型需校验消息内容
                    if(!StringUtil.isEquals("1002", ls.get(i).get("msgtype")) && !StringUtil.isEquals("1001", ls.get(i).get("msgtype")) )
                    {
                        // Any other type is kept only if isJsonarray accepts it. A rejected row is
                        // deleted from the table, so later pages never return it again.
                        if(isJsonarray(ls.get(i)))
                        {
                            templist.add(ls.get(i));
                        }
                        else
                        {
                            String clearall="delete from EMMessageLocal where id ="+ls.get(i).get("id");
                            localDao.execSql(clearall, new String[]{});
                        }
                    }
                    else
                    {
                        templist.add(ls.get(i));
                    }
                }
                
                // Marks every matching row as read, not only the page just returned.
                String updatestate=" update EMMessageLocal set isread = '1' where ((dlzh =? and yydm=? )or (dlzh='winning' and yydm=?)) ";
                localDao.execSql(updatestate, new String[]{String.valueOf(dlzh), String.valueOf(yydm), String.valueOf(yydm)});
                
                msg.what = 0;
                msg.obj = templist;
                
                handler.sendMessage(msg);
            }
        };
        ThreadPoolUtils.execute(thread);
    }
    
    protected void openProDialog(String message)
    {
        if (StringUtil.isEmpty(message))
        {
            message = "";
        }
        proDialog = CustomProgressDialog.createDialog(context);
        proDialog.setMessage(message);
        proDialog.show();
        proDialog.setCanceledOnTouchOutside(false);
    }
    
    protected void closeProDialog()
    {
        if(proDialog != null && proDialog.isShowing())
        {
            proDialog.dismiss();
        }
    }
    
    /**
     * Checks a row by parsing its message as the first element of a JSON array and reading the
     * fields its msgtype uses; any exception returns false. Missing fields do not fail the check,
     * since getString returns null for them. What fails is unparsable text, an empty message, or a
     * null xh.
     */
    private boolean isJsonarray(Map<String, String> map)
    {
        try
        {
            // Wrapping in brackets lets a single object such as {"num":"3"} parse as a one-element
            // array. An empty message becomes "[]", which has no element 0, so the lookup below
            // throws.
            String content="[" + map.get("message").toString() + "]";
            
            JSONArray jsonArray=JSON.parseArray(content);
            
            JSONObject obj=jsonArray.getJSONObject(0);
            
            if(map.get("msgtype").toString().equals("100"))
            {
                String xh=map.get("xh").toString();
                String type=obj.getString("type");
                String num=obj.getString("num");
                String lastNum=obj.getString("lastNum");
                String weizhi=obj.getString("weizhi");
                String time=obj.getString("time");
                
            }
            else if(map.get("msgtype").toString().equals("200"))
            {
                String xh=map.get("xh").toString();
                String fy=obj.getString("fy");
                String time=obj.getString("time");
                String ysmc=obj.getString("ysmc");
                String ghlx=obj.getString("ghlx");
                String ks=obj.getString("ks");
                String num=obj.getString("num");
                String dhrs=obj.getString("dhrs");
                
            }
            else if(map.get("msgtype").toString().equals("300"))
            {
                
                String xh=map.get("xh").toString();
                String jfdz=obj.getString("jfdz");
                String jfje=obj.getString("jfje");
                
                // For types 300 and 301, "items" must itself parse as a JSON array. Malformed
                // items text throws and rejects the row.
                JSONArray array=JSON.parseArray(obj.getString("items"));
            }
            else if(map.get("msgtype").toString().equals("301"))
            {
                String xh=map.get("xh").toString();
                String zyh=obj.getString("zyh");
                String bq=obj.getString("bq");
                String zyrq=obj.getString("zyrq");
                String dqrq=obj.getString("dqrq");
                String je=obj.getString("je");
                 
                JSONArray array=JSON.parseArray(obj.getString("items"));
            }
            else if(map.get("msgtype").toString().equals("400"))
            {
                String xh=map.get("xh").toString();
                String dhbt=obj.getString("dhbt");
                String dhbt2=obj.getString("dhbt");
                String dhdz=obj.getString("dhdz");
                String dhmdd=obj.getString("dhmdd");
                String dhmb=obj.getString("dhmb");
                
            }
            else
            {
                // Other types are accepted as long as the object parsed and xh is non-null.
                map.get("xh").toString();
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
