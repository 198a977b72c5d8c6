/*
 * Sends user and family-member requests to the server and passes the parsed replies back to
 * callers. Each public method puts its arguments, and often values read from preferences, into a
 * map. It serialises that map to JSON under the single form field jsonReq and queues a
 * StringPostRequest through MyApplication, tagged with TAG. Replies are JSON objects carrying
 * success, msg, errcode and err. Listeners route them to a HandingBusiness or a
 * UserinfoDownloadCallBack, and some also cache the returned user in preferences. All methods
 * share one progress dialog field, and every listener except UserlistLoading(cb)'s closes that
 * dialog whether or not its own method opened it.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUsercard;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserjtcy;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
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
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserlistHandler {
    /**
     * Used both as the log tag and as the tag under which each request from this class is queued.
     */
    private static final String TAG = UserlistHandler.class.getSimpleName();
    /**
     * Used to read and write preferences (yydm, dlzh, visiturl and the cached user records), to
     * create the progress dialog, and as the last argument of each request.
     */
    private Context context;
    /**
     * Holds only the most recently opened dialog. openProDialog dismisses the one it replaces.
     */
    private CustomProgressDialog proDialog;

    /**
     * Called only by UserlistLoading(cb), and only after a reply whose success is true has been
     * parsed.
     */
    public interface UserinfoDownloadCallBack {
        void onUserinfoDownloaded();
    }

    /**
     * No dialog is created here: proDialog stays null until the first openProDialog, and
     * closeProDialog tolerates that.
     */
    public UserlistHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Silent variant: it shows no dialog, its error listener does nothing, and the callback is
     * skipped on any failure or exception.
     */
    public void UserlistLoading(final UserinfoDownloadCallBack cb) {
        // yydm and dlzh come from preferences, and perfectUser writes dlzh. Unlike the
        // HandingBusiness overload, this request carries no url key.
        final Map<String, Object> tempmap = new HashMap<>();
        tempmap.put("yydm",
                PreferencesUtils.getString(context, "yydm"));
        tempmap.put("dlzh",
                PreferencesUtils.getString(context, "dlzh"));

        final Map<String, String> tmap = new HashMap<>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(tempmap));
        StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String obj) {
                        // Logs the whole reply body at error level, including any user data it
                        // holds.
                        Log.e(TAG, obj);
                        try {
                            JSONObject json = JSON.parseObject(obj);
                            // If success is absent, getBoolean yields null and unboxing it throws.
                            // The empty catch swallows that, so cb is not called.
                            if (json != null && json.getBoolean("success")) {
                                // msg holds a JSON array of objects, and each object becomes a raw
                                // HashMap.
                                List<HashMap> list = JSON.parseArray(json.getString("msg"), HashMap.class);
                                // Each record with hzgx 0 overwrites userinfo, so the last one
                                // wins. For example, with records whose hzgx values are 1, 0, 0,
                                // the third record is stored. A record with no hzgx throws a
                                // NullPointerException, which ends the loop, skips cb and leaves
                                // any earlier write in place.
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> m = list.get(i);
                                    // hzgx 0 marks the account holder's own record
                                    if (Integer.parseInt(m.get("hzgx").toString()) == 0) {
                                        // Round-trips the map through JSON so that fastjson can
                                        // bind its keys onto YxtUserList fields.
                                        YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(m), YxtUserList.class);
                                        PreferencesUtils.putString(context, "userinfo", JsonBuilder.getInstance().toJsonWithNull(userList));
                                    }
                                }
                                // Runs even when no record had hzgx 0, in which case userinfo
                                // keeps whatever value it held before.
                                if (cb != null) {
                                    cb.onUserinfoDownloaded();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network errors end here with no action, so the caller is never told.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },
                URLUtils.HOSTMAIN + "/EcareServer/user!findJtcy20151110.do",
                tmap, context);
        // The request runs asynchronously: this method returns at once, and the listeners above
        // fire later.
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Does nothing when no dialog has been opened or it is already dismissed, so listeners can
     * call it unconditionally.
     */
    protected void closeProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    /**
     * Looks up records by hzxm, sfzh and phone together with the stored visiturl. On success,
     * business receives the msg array as a List of HashMap.
     */
    public void initBrList(final HandingBusiness business, String hzxm, String sfzh, String phone) {
        // An empty message is shown as "", as openProDialog normalises it.
        openProDialog("");
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("hzxm", hzxm);
        reqmap.put("sfzh", sfzh);
        reqmap.put("phone", phone);
        reqmap.put("url",
                PreferencesUtils.getString(context, "visiturl"));

        final Map<String, String> tmap = new HashMap<>();
        tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));
        StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String obj) {
                        // Closing first ensures the dialog goes away even when parsing below
                        // throws.
                        closeProDialog();
                        Log.e(TAG, obj);
                        try {
                            JSONObject json = JSON.parseObject(obj);
                            if (json != null) {
                                // A missing success flag unboxes null and throws, so it is
                                // reported through the catch as code 10000.
                                if (json.getBoolean("success")) {
                                    if (business != null)
                                        business.onHandingSuccess(JSON.parseArray(json.getString("msg"), HashMap.class));
                                } else {
                                    if (business != null) {
                                        // Exact match on the server's error text. Any change in
                                        // its wording falls through to the raw err message. If err
                                        // is absent, equals throws and the catch reports "10000".
                                        if (json.getString("err").equals("没有找到病人信息！")) {
                                            business.onHandingFail(json.getString("errcode"), "没有找到病人信息！若未在本院就诊过，请选择右上角进行自助办卡；若已在本院就诊过，请到门诊收费窗口进行身份信息更新!");
                                        } else {
                                            business.onHandingFail(json.getString("errcode"), json.getString("err"));
                                        }
                                    }
                                }
                            } else if (business != null)
                                business.onHandingFail("10000", "");
                        } catch (Exception e) {
                            // Covers a malformed body, a missing success flag and the missing-err
                            // case above, all under one generic connection message.
                            if (business != null)
                                business.onHandingFail("10000", "连接服务器失败！");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures and HTTP errors arrive here, never at onResponse.
                        closeProDialog();
                        if (business != null)
                            business.onHandingFail("10000", "连接服务器失败！");
                    }
                }, URLUtils.HOSTMAIN + "/EcareServer/user!findBrJbxx.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Binds a card: sends the YxtUsercard as entity, plus message, lxdh and the stored visiturl.
     * Success reports the fixed text 绑卡成功, not the server's msg.
     */
    public void SureTied(final HandingBusiness business, YxtUsercard info, String message, String lxdh) {
        openProDialog("绑卡中");
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("entity", info);
        reqmap.put("message", message);
        reqmap.put("lxdh", lxdh);
        reqmap.put("url",
                PreferencesUtils.getString(context, "visiturl"));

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
                                    // The reply's msg is ignored on this path.
                                    if (business != null)
                                        business.onHandingSuccess("绑卡成功");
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
                }, URLUtils.HOSTMAIN + "/EcareServer/user!tieCard20160601.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Same endpoint as UserlistLoading(cb), but it also sends url and shows a dialog. It hands the
     * whole msg array to business without caching any record.
     */
    public void UserlistLoading(final HandingBusiness business) {
        openProDialog("");
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("dlzh",
                PreferencesUtils.getString(context, "dlzh"));
        reqmap.put("yydm",
                PreferencesUtils.getString(context, "yydm"));
        reqmap.put("url",
                PreferencesUtils.getString(context, "visiturl"));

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
                                        business.onHandingSuccess(JSON.parseArray(json.getString("msg"), HashMap.class));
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
                },
                URLUtils.HOSTMAIN + "/EcareServer/user!findJtcy20151110.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Opens no dialog of its own, so closeProDialog in these listeners dismisses whatever dialog
     * another call on this handler left showing, if any.
     */
    public void delJtcy(final HandingBusiness business, String dlzh, String id, String hzgx) {
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("dlzh", dlzh);
        reqmap.put("id", id);
        reqmap.put("hzgx", hzgx);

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
                },
                URLUtils.HOSTMAIN + "/EcareServer/user!delJtcy.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Posts to URLUtils.MAIN plus URLUNBINDUSER, whereas the other methods here post to HOSTMAIN
     * paths.
     */
    public void unBindUser(final HandingBusiness business, String dlzh, String partnerBuyerId) {
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("dlzh", dlzh);
        reqmap.put("partnerBuyerId", partnerBuyerId);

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
                },
                URLUtils.MAIN + URLUtils.URLUNBINDUSER,
                tmap, context);
        // The dialog is opened after the request is built but before it is queued, so proDialog
        // already holds it when a listener calls closeProDialog.
        openProDialog("解除中");
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Saves a YxtUserjtcy with a message and opens no dialog of its own.
     */
    public void saveUser(final HandingBusiness business, YxtUserjtcy info, String message) {
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("entity", info);
        reqmap.put("message", message);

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
                                    // Caching happens inside this null check, so a call with a
                                    // null business saves on the server but leaves userjtcy
                                    // unchanged.
                                    if (business != null) {
                                        // The reply's msg is parsed back into a YxtUserjtcy and
                                        // stored under userjtcy. The caller still receives the raw
                                        // msg string.
                                        YxtUserjtcy userjtcy = JSON.parseObject(json.getString("msg"), YxtUserjtcy.class);
                                        PreferencesUtils.putString(context, "userjtcy", JsonBuilder.getInstance().toJsonWithNull(userjtcy));
                                        business.onHandingSuccess(json.getString("msg"));
                                    }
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
                },
                URLUtils.HOSTMAIN + "/EcareServer/user!saveJtcy.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }


    /**
     * Sends a YxtUserzb as entity. On success it replaces the cached user and dlzh.
     */
    public void perfectUser(final HandingBusiness business, YxtUserzb info) {
        final Map<String, Object> reqmap = new HashMap<>();
        reqmap.put("entity", info);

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
                                    if (business != null) {
                                        YxtUserzb user = JSON.parseObject(json.getString("msg"), YxtUserzb.class);
                                        PreferencesUtils.putString(context, "user", JsonBuilder.getInstance().toJsonWithNull(user));
                                        // Updates the dlzh that both UserlistLoading overloads
                                        // read. If msg parses to null, getDlzh throws and the
                                        // catch reports 10000 instead of success.
                                        PreferencesUtils.putString(context, "dlzh", user.getDlzh());
                                        business.onHandingSuccess(json.getString("msg"));
                                    }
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
                },
                URLUtils.HOSTMAIN + "/EcareServer/user!perfectUser.do",
                tmap, context);
        MyApplication.addRequest(gsonPostRequest, TAG);
    }

    /**
     * Each call dismisses the dialog proDialog holds, then creates a new one in its place. A null
     * or empty message becomes "".
     */
    protected void openProDialog(String message) {
        message = StringUtil.isEmpty(message) ? "" : message;
        closeProDialog();
        // A fresh dialog is made on every call, so after this line proDialog never points to the
        // dialog that was just dismissed.
        proDialog = CustomProgressDialog.createDialog(context);
        proDialog.setMessage(message);
        proDialog.show();
        // Touching outside does not dismiss the dialog. Only closeProDialog does, from a response
        // or error listener or the next openProDialog.
        proDialog.setCanceledOnTouchOutside(false);
    }
}
