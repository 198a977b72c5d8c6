/*
 * Sends two user requests to the server over POST: saving a message for a phone number and
 * changing a password. Each builds a JSON body from its arguments, places it in the "jsonReq" form
 * field, and routes the reply to a HandingBusiness callback. If "success" is true, the "msg"
 * string goes to onHandingSuccess. If it is false, the reply's errcode and err go to
 * onHandingFail, and parse or network failures report "10000". handingBusiness shows a progress
 * dialog while its request is pending, and the listeners of both methods close any dialog that is
 * showing.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.utils.ApiRequests;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.StringPostRequest;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Message Handler
 */
public class MessageHandler
{
    private static final String TAG = MessageHandler.class.getSimpleName();
    
    private Context context;
    
    public MessageHandler(Context c)
    {
        this.context = c;
    }
    
    /**
     * Set by openProDialog and read by the response listeners of both methods.
     */
    private CustomProgressDialog proDialog;
    
    /**
     * Posts {"sjh": sjh} to the save-message endpoint. message is the dialog text shown after the
     * request is queued, and it stays up until a reply or error arrives.
     */
    public void handingBusiness(final HandingBusiness business, String sjh,
        String message)
    {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("sjh", sjh);
        
        Map<String, String> tmap = new HashMap<String, String>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        
        StringPostRequest gsonPostRequest =
            ApiRequests.getDummyObjectPost(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String obj)
                {
                    closeProDialog();
                    Log.e(TAG, obj);
                    try
                    {
                        JSONObject json = JSON.parseObject(obj);
                        if (json != null)
                        {
                            // A missing "success" unboxes null and throws, ending in the catch
                            // with code "10000".
                            if (json.getBoolean("success"))
                            {
                                if(business != null)
                                {
                                    business.onHandingSuccess(json.getString("msg"));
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
                                // Unlike the catch below, a null parse result reports "10000" with
                                // an empty err text.
                                business.onHandingFail("10000", "");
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
                    closeProDialog();
                    if(business != null)
                    {
                        business.onHandingFail("10000", "连接服务器失败！");
                    }
                }
            }, URLUtils.HOSTMAIN
                    + "/EcareServer/user!saveMessage.do",
                tmap,context);
        
        MyApplication.addRequest(gsonPostRequest, TAG);
        openProDialog(message);
    }
    
    /**
     * Sends dlzh with the old and new passwords in one JSON body. No dialog is opened here, so
     * closeProDialog in the listeners acts only if some other dialog from this instance is
     * showing.
     */
    public void modifyPsw(final HandingBusiness business, String dlzh,
        String oldPsw, String newPsw)
    {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("dlzh", dlzh);
        reqmap.put("oldPsw", oldPsw);
        reqmap.put("newPsw", newPsw);
        
        Map<String, String> tmap = new HashMap<String, String>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        
        StringPostRequest gsonPostRequest =
            ApiRequests.getDummyObjectPost(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String obj)
                {
                    closeProDialog();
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
                                    // The callback receives the server's "msg" as a plain string,
                                    // or null if it is absent.
                                    business.onHandingSuccess(json.getString("msg"));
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
                                business.onHandingFail("10000", "");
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
                    // Transport errors give the same code and text as a parse failure, so callers
                    // cannot tell the two apart by code.
                    closeProDialog();
                    if(business != null)
                    {
                        business.onHandingFail("10000", "连接服务器失败！");
                    }
                }
            }, URLUtils.HOSTMAIN
                    + "/EcareServer/user!modifyPaswd.do",
                tmap,context);
        
        MyApplication.addRequest(gsonPostRequest, TAG);
    }


    /**
     * Each call builds a new dialog and replaces the field. A null or empty message shows a blank
     * dialog that a touch outside it does not dismiss.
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
     * Does nothing when no dialog exists or it is already hidden, so both listeners may call it
     * without checking.
     */
    protected void closeProDialog()
    {
        if(proDialog != null && proDialog.isShowing())
        {
            proDialog.dismiss();
        }
    }
    
}
