/*
 * Submits one payment request and reports the server's reply to a HandingBusiness. handingBusiness
 * packs its arguments into a map, sends it as JSON in the jsonReq form field to an alipay endpoint
 * under URLUtils.MAIN, and shows a progress dialog that the listeners close. A reply with success
 * true passes msg to onHandingSuccess. An unsuccessful reply passes errcode and err to
 * onHandingFail, and a missing body, a parse exception or a network error yields code 10000.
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

public class WinningPayHandler {
    private static final String TAG = WinningPayHandler.class.getSimpleName();
    private Context context;
    /**
     * Holds only the latest dialog. openProDialog replaces it without dismissing the one it held
     * before.
     */
    private CustomProgressDialog proDialog;

    public WinningPayHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * title becomes the dialog message. The other arguments are sent under their own names in the
     * request map.
     */
    public void handingBusiness(final HandingBusiness business, String patid, String syxh, String yssjh,
                                String zje, String ysje, String czlb, String czlbDis, String ghxh, String yyxh, String dlzh, String title) {

        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("patid", patid);
        reqmap.put("syxh", syxh);
        reqmap.put("yssjh", yssjh);
        // jssjh and userid are always sent as empty strings, whatever the caller passes.
        reqmap.put("jssjh", "");
        reqmap.put("zje", zje);
        reqmap.put("ysje", ysje);
        reqmap.put("czlb", czlb);
        reqmap.put("czlbDis", czlbDis);
        reqmap.put("userid", "");
        reqmap.put("ghxh", ghxh);
        reqmap.put("yyxh", yyxh);
        reqmap.put("dlzh", dlzh);

        final Map<String, String> tmap = new HashMap<>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String obj) {
                        closeProDialog();
                        Log.e(TAG, obj);
                        try {
                            JSONObject json = JSON.parseObject(obj);
                            if (json != null) {
                                if (json.getBoolean("success")) {
                                    if (business != null)
                                        business.onHandingSuccess(json.getString("msg"));
                                } else {
                                    if (business != null)
                                        business.onHandingFail(json.getString("errcode"), json.getString("err"));
                                }
                            } else if (business != null)
                                business.onHandingFail("10000", "");
                        } catch (Exception e) {
                            if (business != null)
                                business.onHandingFail("10000", "连接服务器失败！");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProDialog();
                if (business != null)
                    business.onHandingFail("10000", "连接服务器失败！");
            }
        }, URLUtils.MAIN + "alipay!execAlipayPayNative.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
        // The dialog is opened after the request is queued, so the listener's closeProDialog
        // relies on this line having already stored it.
        openProDialog(title);

    }

    /**
     * Unlike UserlistHandler's version, this does not close an earlier dialog. A second call
     * leaves the first dialog showing with no reference to it.
     */
    protected void openProDialog(String message) {
        message = StringUtil.isEmpty(message) ? "" : message;
        proDialog = CustomProgressDialog.createDialog(context);
        proDialog.setMessage(message);
        proDialog.show();
        proDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A null or already-dismissed dialog is left alone, so both listeners can call this without
     * checks.
     */
    protected void closeProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

}
