/*
 * Uploads one local image to an OSS bucket on a pool thread and reports the resulting URL through
 * a HandingBusiness callback. The calling thread opens a progress dialog and owns a Handler. The
 * worker shrinks the picture, compresses it to JPEG, uploads it and posts exactly one message. The
 * Handler closes the dialog and turns that message into onHandingSuccess with the URL, or
 * onHandingFail with code "10000".
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.common.MyTimeUtil;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.utils.PictureUtil;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.utils.UUIDGenerator;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 图片上传 Handler
 */
public class ImageUploadHandler
{
    private Context context;
    
    private CustomProgressDialog proDialog;
    
    public ImageUploadHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Call this on a thread with a Looper, normally the UI thread. The Handler created here binds
     * to the calling thread and delivers results there.
     */
    public void handingUserPhotoBusiness(final HandingBusiness business,
        final String filePath, String message)
    {
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                // what 0 carries the URL string and what 1 carries a map with errcode and err.
                // Both cases close the dialog before calling back.
                case 0:
                    closeProDialog();
                    if(business != null)
                    {
                        business.onHandingSuccess(msg.obj);
                    }
                    break;
                case 1:
                    closeProDialog();
                    if(business != null)
                    {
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
                
                Map<String, String> map = new HashMap<String, String>();
                String currentDay = MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd,
                    new Date());
                // The object name joins the current day (formatted with MyTimeUtil.yyyy_MM_dd), a
                // full UUID and ".jpg". Two uploads on the same day therefore still get distinct
                // keys.
                final String newFileName = currentDay + "-" + UUIDGenerator.getFullUUID() + ".jpg";
                Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);//将要发送的图片
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the downscaled bitmap as JPEG at quality 100, matching the image/jpeg
                // content type set below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] dataToUpload = baos.toByteArray();
                // Uses the application-wide OSSService. The "ecare" bucket plus the "images/"
                // prefix determine where the object lands.
                OSSService ossService = MyApplication.ossService;
                OSSData data = ossService.getOssData(
                    ossService.getOssBucket("ecare"),
                    "images/" + newFileName);
                data.setData(dataToUpload, "image/jpeg");
                try
                {
                    // upload() blocks until it finishes, which is why this runs off the UI thread.
                    // Only exceptions from this block are turned into the failure message.
                    data.upload();
                    // The returned URL is built from a fixed host prefix and the same "images/"
                    // key, not read back from the service.
                    String imgUrl = "https://ecare.oss-cn-hangzhou.aliyuncs.com/images/" + newFileName;
                    msg.obj = imgUrl;
                    msg.what = 0;
                }
                catch (Exception e)
                {
                    msg.what = 1;
                    map.put("errcode", "10000");
                    map.put("err", "连接服务器失败！");
                    msg.obj = map;
                }
                handler.sendMessage(msg);
            }
        };
        // The dialog is opened before the task is queued, so it already exists when the Handler
        // later closes it.
        openProDialog(message);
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
}
