/*
 * Fetches data for one hospital from the server over POST and passes the outcome to a
 * HandingBusiness callback. Each public method reads the current hospital code from preferences
 * under "yydm" and sends it as a JSON string in the single form field "jsonReq". The reply's
 * "success", "msg", "errcode" and "err" fields are then parsed. handingBusiness replaces the local
 * menu table for that hospital and returns two menu lists queried back out of it.
 * handingBusinessYy saves hospital details into preferences and into URLUtils.MAIN, which
 * handingBusinessYyImg then uses to build its endpoint.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;
import cn.com.tortalix.ecare.gzsrm.utils.ApiRequests;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringPostRequest;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalMenuHandler
{
    private static final String TAG = HospitalMenuHandler.class.getSimpleName();
    
    /**
     * DAO over the local yxt_yycdk table. handingBusiness clears it, refills it and reads it back
     * for one hospital code at a time.
     */
    protected YxtYycdkDao yycdkDao;
    
    /**
     * The same Context is later used for preference reads, request construction and the progress
     * dialog.
     */
    public HospitalMenuHandler(Context context)
    {
        this.context = context;
        yycdkDao = new YxtYycdkDaoImpl(context);
    }
    
    /**
     * Set only by openProDialog. closeProDialog ignores it while it is null or already hidden.
     */
    private CustomProgressDialog proDialog;

    private Context context;
    
    /**
     * Refreshes the cached menu for the hospital in preferences and returns it. On success the
     * callback gets a Map with two entries. "tempList" holds level-2 entries flagged main=1 and
     * "textList" holds level-1 entries. Each is a list of row maps keyed gnbm, gnmc, url, sfrz and
     * icon.
     */
    public void handingBusiness(final HandingBusiness business, String message)
    {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        // An unset preference falls back to the empty string, so the server then receives
        // {"yydm":""} rather than a missing key.
        reqmap.put("yydm", PreferencesUtils.getString(context, "yydm", ""));
        
        Map<String, String> tmap = new HashMap<String, String>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        
        StringPostRequest gsonPostRequest =
            ApiRequests.getDummyObjectPost(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String obj)
                {
                    // This map reaches the caller only on the success path. Every failure branch
                    // reports a code and text instead.
                    Map<String, Object> tempmap=new HashMap<String, Object>();
                    
                    List<Map<String, String>> tempList=new ArrayList<Map<String,String>>();
                    List<Map<String, String>> textList=new ArrayList<Map<String,String>>();
                    
                    Log.e(TAG, obj);
                    // A body that is not JSON throws in the parse and is reported as "10000" by
                    // the catch below.
                    try
                    {
                        JSONObject json = JSON.parseObject(obj);
                        if (json != null)
                        {
                            // getBoolean returns a Boolean. A reply without "success" yields null,
                            // the unboxing throws, and the catch reports "10000".
                            if (json.getBoolean("success"))
                            {
                                // All cached rows for this hospital are deleted before the new
                                // ones are inserted, so the table ends up holding exactly what
                                // this reply sent. If "msg" is absent, array is null and
                                // array.size() throws after the delete. The hospital's rows then
                                // stay empty until the next successful call.
                                String sql="delete from yxt_yycdk where 1=1 and yydm=?";
                                yycdkDao.execSql(sql, new String[]{PreferencesUtils.getString(context, "yydm", "")});
                                
                                JSONArray array = json.getJSONArray("msg");
                                
                                for (int i = 0; i < array.size(); i++)
                                {
                                    // Each element is turned back into text, bound to YxtYycdk by
                                    // field name, and inserted as a single row.
                                    YxtYycdk yycdk = JSON.parseObject(array.getString(i),YxtYycdk.class);
                                    
                                    yycdkDao.insert(yycdk);
                                }
                                
                                // DISTINCT over the five selected columns collapses rows that
                                // match in all five. Two inserted rows that differ only in an
                                // unselected column, such as px, come back once. The order follows
                                // gnlb, then px.
                                sql="select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=2 and yydm=? and main=1 order by gnlb,px";
                                
                                tempList=yycdkDao.query2MapList(sql, new String[]{PreferencesUtils.getString(context, "yydm", "")});
                                
                                // Same columns and ordering as the query above, but for level 1
                                // and without the main filter.
                                sql="select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=1 and yydm=? order by gnlb,px";
                                
                                textList=yycdkDao.query2MapList(sql, new String[]{PreferencesUtils.getString(context, "yydm", "")});
                                
                                tempmap.put("tempList", tempList);
                                tempmap.put("textList", textList);
                                
                                // A null callback is accepted. The table is still refreshed even
                                // when no one receives the result.
                                if(business != null)
                                {
                                    business.onHandingSuccess(tempmap);
                                }
                                
                            }
                            else
                            {
                                if(business != null)
                                {
                                    // Server-side failures pass the reply's own errcode and err
                                    // through unchanged. Either is null if the reply omits it.
                                    business.onHandingFail(json.getString("errcode"),
                                        json.getString("err"));
                                }
                            }
                        }
                        else
                        {
                            // parseObject gives null for an empty body, which is reported with the
                            // same code as a transport error.
                            if(business != null)
                            {
                                business.onHandingFail("10000", "连接服务器失败！");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if(business != null)
                        {
                            business.onHandingFail("10000", "连接服务器失败！");
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                
                // Transport errors are reported as "10000", as the catch above does.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(business != null)
                    {
                        business.onHandingFail("10000", "连接服务器失败！");
                    }
                }
            }, URLUtils.HOSTMAIN
                    + "/EcareServer/menu!findHospitalMenus.do",
                tmap,
                context);
        
        // Queued under TAG, so requests from all three methods of this class share one request
        // tag.
        MyApplication.addRequest(gsonPostRequest, TAG);
    }
    
    /**
     * Loads the details of the current hospital. On success, the first element of "msg" overwrites
     * the yydm, yymc, visiturl and yydetail preferences; yydetail holds the whole element as JSON.
     * That element's visiturl also becomes URLUtils.MAIN. The callback receives the entire
     * JSONArray, or null when "msg" was absent, in which case the writes are skipped.
     */
    public void handingBusinessYy(final HandingBusiness business, String message)
    {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("yydm", PreferencesUtils.getString(context, "yydm", ""));
        
        Map<String, String> tmap = new HashMap<String, String>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        
        StringPostRequest gsonPostRequest =
            ApiRequests.getDummyObjectPost(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String obj)
                {
                    Log.e(TAG, obj);
                    try
                    {
                        JSONObject json = JSON.parseObject(obj);
                        if (json != null)
                        {
                            if (json.getBoolean("success"))
                            {
                                JSONArray array = json.getJSONArray("msg");
                                
                                // Only element 0 is used. An empty array throws here, and the
                                // catch reports it as "10000".
                                if(array!=null)
                                {
                                    JSONObject object = array.getJSONObject(0);
                                    // The stored code comes from the reply, so later calls in this
                                    // class send whatever code the server returned here.
                                    PreferencesUtils.putString(context, "yydm", object.getString("yydm"));
                                    PreferencesUtils.putString(context, "yymc", object.getString("yymc"));
                                    PreferencesUtils.putString(context, "yydetail", JSON.toJSONString(object));
                                    PreferencesUtils.putString(context, "visiturl", object.getString("visiturl"));
                                    
                                    // URLUtils.MAIN is process-wide state. handingBusinessYyImg
                                    // builds its endpoint from it, so that call sees the value
                                    // from the most recent success here unless something else
                                    // assigns it.
                                    URLUtils.MAIN=object.getString("visiturl");
                                }
                                
                                if(business != null)
                                {
                                    business.onHandingSuccess(array);
                                }
                                
                            }
                            else
                            {
                                if(business != null)
                                {
                                    business.onHandingFail(json.getString("errcode"),
                                        json.getString("err"));
                                }
                            }
                        }
                        else
                        {
                            if(business != null)
                            {
                                business.onHandingFail("10000", "连接服务器失败！");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if(business != null)
                        {
                            business.onHandingFail("10000", "连接服务器失败！");
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(business != null)
                    {
                        business.onHandingFail("10000", "连接服务器失败！");
                    }
                }
            }, URLUtils.HOSTMAIN
                    + "/EcareServer/comm!findYxtYyxxkByYydmAll2.do",
                tmap,
                context);
        
        MyApplication.addRequest(gsonPostRequest, TAG);
    }
    
    /**
     * Fetches the image list for the current hospital and delivers it to the callback as a String
     * array.
     */
    public void handingBusinessYyImg(final HandingBusiness business, String message)
    {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("yydm", PreferencesUtils.getString(context, "yydm", ""));
        
        Map<String, String> tmap = new HashMap<String, String>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        
        StringPostRequest gsonPostRequest =
            ApiRequests.getDummyObjectPost(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String obj)
                {
                    Log.e(TAG, obj);
                    try
                    {
                        JSONObject json = JSON.parseObject(obj);
                        if (json != null)
                        {
                            if (json.getBoolean("success"))
                            {
                                if(business != null)
                                {
                                    // "msg" is comma-separated, so "a.jpg,b.jpg" gives
                                    // ["a.jpg","b.jpg"]. An empty msg gives [""]. A null msg
                                    // throws and the catch reports it as "10000".
                                    business.onHandingSuccess(json.getString("msg").split(","));
                                }
                            }
                            else
                            {
                                if(business != null)
                                {
                                    business.onHandingFail(json.getString("errcode"),
                                        json.getString("err"));
                                }
                            }
                        }
                        else
                        {
                            if(business != null)
                            {
                                business.onHandingFail("10000", "连接服务器失败！");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if(business != null)
                        {
                            business.onHandingFail("10000", "连接服务器失败！");
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(business != null)
                    {
                        business.onHandingFail("10000", "连接服务器失败！");
                    }
                }
            }, URLUtils.MAIN + "common!findImgByYydm.do",
                tmap,
                context);
        
        MyApplication.addRequest(gsonPostRequest, TAG);
    }
    
    /**
     * Each call creates a new dialog and replaces the field, so only the latest one can be closed
     * by closeProDialog. A null or empty message shows a blank dialog that a touch outside it does
     * not dismiss.
     */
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
    
    /**
     * Does nothing when no dialog was opened or it is already dismissed, so it may be called more
     * than once.
     */
    protected void closeProDialog()
    {
        if(proDialog != null && proDialog.isShowing())
        {
            proDialog.dismiss();
        }
    }
}
