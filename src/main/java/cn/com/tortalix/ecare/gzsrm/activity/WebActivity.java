/*
 * Shows one web page in a WebView with a native title bar (back, close, refresh, title) and an
 * error panel that replaces the page when a load fails. setView reads the page URL from the
 * launching intent. initView then configures storage, caching and JavaScript, registers the "js"
 * bridge and both clients, and loads the page. Page scripts use the bridge to close the screen,
 * open an image viewer or pick a picture; a picked or captured picture goes through a crop screen
 * and an upload, and the uploaded path is handed back to the page. Links containing
 * "appointButton" run their query string as script only after the user checks in initUserInfo
 * pass.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.runner.ImageUploadHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog.OnSheetItemClickListener;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog.SheetItemColor;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.io.File;

/**
 * 网页加载 WebActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity
{
    /**
     * Created in initView, so every listener, client and key handler below assumes initView has
     * already run.
     */
    private WebView mLJWebView = null;

    /**
     * showErrorPage and hideErrorPage toggle these two as a pair, so exactly one of them is
     * visible at any time.
     */
    private LinearLayout mErrorFrame, mWapLoadingView;

    private ImageButton webmain_back;

    private TextView webmain_back_text, webmain_close;

    private TextView webmain_title;

    private FrameLayout webmain_refresh, mBtnRetry;

    private TextView online_error_btn_retry;

    private ImageView webmain_more;

    /**
     * Static handle to the latest created instance, set in setView. onDestroy clears it only while
     * it still points at the instance being destroyed, so destroying an older screen after a newer
     * one was created leaves the newer reference in place.
     */
    public static WebActivity instance = null;

    private String url = "";

    /**
     * Message code for mHandler. onReceivedError sends it for every load error, whatever the
     * actual error code is.
     */
    private final int SERVER_ERROR404 = 404;

    private String tempUrl = "";

    /**
     * Directory for camera photos. It stays null when the default image path is empty; new
     * File(null, name) then resolves the name relative to the working directory.
     */
    private File PHOTO_DIR = null;

    /**
     * Kept as a field because the camera result arrives later in onActivityResult, which needs to
     * check this same file.
     */
    private File cameraFile;

    /**
     * Request codes for the three results handled in onActivityResult: gallery pick, crop, and
     * camera capture. Both the gallery and the camera paths lead on to the crop request.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private static final int CAMERA_CROP_DATA = 3022;

    private static final int CAMERA_WITH_DATA = 3023;

    private ProgressBar progressBar = null;

    private int currentProgress = 0;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity. Error handling from the WebView client therefore reaches the
     * views through this queue.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == SERVER_ERROR404)
            {
                // Order matters here: hide the bar, stop the load, clear the half-rendered page,
                // then show the error panel. The retry label is relabelled last because
                // showErrorPage only switches visibility.
                progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
                mLJWebView.stopLoading();
                mLJWebView.clearView();
                showErrorPage();
                online_error_btn_retry.setText("服务连接失败");
            }
        }
    };

    /**
     * 用于设置title
     *
     */
    class SetTitle implements Runnable
    {
        /**
         * Title to deliver. run() touches no view; it only posts message 1001, so it can run on
         * any thread.
         */
        private String title;

        public SetTitle(String title)
        {
            this.title = title;
        }

        @Override
        public void run()
        {
            setTitle();
        }

        private void setTitle()
        {
            // Message 1001 carries the title as obj; myHandler applies it on its own thread.
            Message msg = myHandler.obtainMessage();
            msg.what = 1001;
            msg.obj = title;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Handles message 1001 only. It closes the progress dialog and sets the header text, and
     * leaves the old title in place when obj is null.
     */
    private Handler myHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 1001:
                closeProDialog();// 加载完网页进度条消失
                if (msg.obj != null)
                {
                    webmain_title.setText((CharSequence)msg.obj);
                }
                break;
            }
        };
    };

    @Override
    public void setView()
    {
        // Must run before initView, because every findViewById there depends on this layout. The
        // URL extra is read here and loaded at the end of initView.
        setContentView(R.layout.webmain);
        url = this.getIntent().getStringExtra("url");
        instance = this;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void initView()
    {
        /*
         * 存放图片的目录
         */
        String tempPath = AbFileUtil.getDefaultImageDownPathDir();
        // PHOTO_DIR is assigned only for a non-empty path.
        if (!AbStrUtil.isEmpty(tempPath))
        {
            PHOTO_DIR = new File(tempPath);
        }

        // 显示网页
        mLJWebView = (WebView)findViewById(R.id.webView);

        progressBar = (ProgressBar)findViewById(R.id.my_profile_tracker);

        mErrorFrame = (LinearLayout)findViewById(R.id.mErrorFrame);
        online_error_btn_retry = (TextView)findViewById(R.id.online_error_btn_retry);

        mBtnRetry = (FrameLayout)findViewById(R.id.mBtnRetry);

        webmain_refresh = (FrameLayout)findViewById(R.id.webmain_refresh);

        mWapLoadingView = (LinearLayout)findViewById(R.id.mWapLoadingView);// 加载进度条

        webmain_back = (ImageButton)findViewById(R.id.webmain_back);// 返回按钮
        webmain_close = (TextView)findViewById(R.id.webmain_close);// 关闭按钮

        webmain_more = (ImageView)findViewById(R.id.webmain_more);

        webmain_title = (TextView)findViewById(R.id.webmain_title);

        webmain_back_text = (TextView)findViewById(R.id.webmain_back_text);

        mLJWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()，默认为false
        mLJWebView.getSettings().setJavaScriptEnabled(true);// 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        mLJWebView.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置可以支持插件
        mLJWebView.getSettings().setSupportZoom(false);// 设置缩放

        // 设置渲染优先级
        mLJWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mLJWebView.getSettings().setBlockNetworkImage(false);
        mLJWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mLJWebView.getSettings().setDomStorageEnabled(true);
        // getDir creates the app-private "netCache" directory if it is missing, so the path is
        // valid before it is handed to the app cache.
        String cacheDirPath = getDir("netCache", MODE_PRIVATE).getAbsolutePath();
        mLJWebView.getSettings().setAppCacheEnabled(true);
        mLJWebView.getSettings().setAppCachePath(cacheDirPath);
        // 1024 * 1024 * 5 is 5,242,880 bytes. Once it is reached, onReachedMaxAppCacheSize grants
        // double the requested space.
        mLJWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
        // 开启 database storage API 功能
        mLJWebView.getSettings().setDatabaseEnabled(true);
        mLJWebView.getSettings().setDomStorageEnabled(true);
        String cacheDirPath2 = getDir("databases", MODE_PRIVATE).getPath();
        // 设置数据库存储目录
        mLJWebView.getSettings().setDatabasePath(cacheDirPath2);

        // setLayerType exists only from API 11, hence the guard; older devices keep their default
        // rendering.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            // 使用软件渲染，禁用硬件加速
            mLJWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // js方法回调
        mLJWebView.addJavascriptInterface(new JavaScriptInterface(), "js");

        // Both clients are installed before loadUrl, so the first load already fires their
        // callbacks (retry tag, error panel, title, progress).
        mLJWebView.setWebViewClient(new MyWebViewClient());
        mLJWebView.setWebChromeClient(new MyWebChromeClient());

        // 安卓版本低于4.4，手动加载图片
        this.initLoadImages();
        // 加载原地址
        mLJWebView.loadUrl(url);
    }

    /**
     * On API 19 and above images load normally. Below 19 they are switched off here and
     * onPageFinished turns them back on, so page text renders before the images arrive.
     */
    public void initLoadImages()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            mLJWebView.getSettings().setLoadsImagesAutomatically(true);
        }
        else
        {
            mLJWebView.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    @Override
    public void setListener()
    {
        // Same behaviour as webmain_back and the hardware back key: step back in WebView history
        // if possible, otherwise finish with the left-to-right animation.
        webmain_back_text.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mLJWebView.canGoBack())
                {
                    mLJWebView.goBack();
                }
                else
                {
                    oThis.finish();
                    AnimUtils.inLeftOutRight(oThis);
                }
            }
        });

        webmain_back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mLJWebView.canGoBack())
                {
                    mLJWebView.goBack();
                }
                else
                {
                    oThis.finish();
                    AnimUtils.inLeftOutRight(oThis);
                }
            }
        });
        // Finishes the screen regardless of history. onPageFinished makes it visible once there is
        // history to skip.
        webmain_close.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                oThis.finish();
                AnimUtils.inLeftOutRight(oThis);
            }
        });
        webmain_refresh.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                mLJWebView.reload();
            }
        });
        mBtnRetry.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag holds the last URL: onPageStarted sets it to the URL being loaded and
                // onReceivedError overwrites it with the failing one. Retry therefore re-requests
                // the page that failed, not necessarily the intent URL.
                mLJWebView.loadUrl((String)mBtnRetry.getTag());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed (returns true) in both branches, so the base class never sees
        // it; all other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mLJWebView.canGoBack())
            {
                mLJWebView.goBack();
            }
            else
            {
                oThis.finish();
                AnimUtils.inLeftOutRight(oThis);
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy()
    {
        // Only clears the static handle if it still refers to this activity.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 判断登录情况
     * 
     * @return
     */
    private boolean initUserInfo()
    {
        // The result is true only when all four checks pass: logged in, user name non-empty,
        // stored "userinfo" non-empty, and that member's getSfbk not "0". Each failing check shows
        // a dialog whose confirm button opens the matching screen and whose cancel does nothing.
        // The dialog does not block, so false is returned at once and the caller skips its action.
        boolean flag = false;
        if (!MyApplication.getInstance().isLogin())
        {
            MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(oThis, LoginActivity.class);
                    startActivity(intent);
                    AnimUtils.inRightOutleft(oThis);
                }
            }, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else if (StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName()))
        {
            MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(oThis, PerfectUserActivity.class);
                    startActivity(intent);
                    AnimUtils.inRightOutleft(oThis);
                }
            }, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "userinfo", "")))
        {
            MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!", new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(oThis, UserListActivity.class);
                    startActivity(intent);
                    AnimUtils.inRightOutleft(oThis);
                }
            }, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else
        {
            // The selected family member is stored as JSON under "userinfo" and parsed back into
            // YxtUserList here.
            YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);

            if (StringUtil.isEquals("0", userList.getSfbk()))
            {
                MessageUtils.showMsgDialogClick(oThis, "提示", "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(oThis, TiecardActivity.class);
                        Bundle bundle = new Bundle();
                        // The member is passed to TiecardActivity as JSON under the "userjtcy"
                        // key, including null fields.
                        bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        AnimUtils.inRightOutleft(oThis);
                    }
                }, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
            }
            else
            {
                flag = true;
            }
        }
        return flag;
    }

    public WebView getmLJWebView()
    {
        return mLJWebView;
    }

    /**
     * 兼容不同图片选择模式
     *
     */
    public String getPath(Uri uri)
    {
        // Returns null when the URI has no authority, when the query gives no cursor, or when the
        // cursor has no DATA column. Otherwise it returns the DATA value of the first row, which
        // is the file path the crop screen expects.
        String path = null;
        if (StringUtil.isEmpty(uri.getAuthority()))
        {
            return path;
        }
        String[] projection = new String[] {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
        {
            return path;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(columnIndex);

        return path;
    }

    /**
     * 从相机获取
     */
    public void selectPicFromCamera()
    {

        // External storage is required because the photo file is written there; without it a toast
        // is shown and no camera is started.
        if (!CommonUtils.isExitsSdcard())
        {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is the current millisecond count plus ".jpg", which gives each capture its
        // own file.
        this.cameraFile = new File(this.PHOTO_DIR, System.currentTimeMillis() + ".jpg");
        // With EXTRA_OUTPUT the camera app writes the full image to cameraFile, so the result
        // handler checks that file rather than the returned intent.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.cameraFile)), CAMERA_WITH_DATA);
    }

    /**
     * 从图库获取
     */
    public void selectPicFromLocal()
    {
        Intent intent;
        // Below API 19 a generic image chooser is used; from 19 on the picker queries external
        // media images directly. Both return a content URI that getPath resolves.
        if (Build.VERSION.SDK_INT < 19)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        else
        {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == CAMERA_WITH_DATA)
            {
                // A successful camera result with no file on disk ends the flow silently.
                if ((cameraFile == null) || (!cameraFile.exists()))
                {
                    return;
                }
                Intent intent = new Intent(oThis, CropImageActivity.class);
                intent.putExtra("PATH", cameraFile.getAbsolutePath());
                startActivityForResult(intent, CAMERA_CROP_DATA);
            }
            else if (requestCode == PHOTO_PICKED_WITH_DATA)
            {
                if (data == null)
                {
                    return;
                }
                Uri selectedImage = data.getData();
                if (selectedImage != null)
                {
                    Intent intent = new Intent(oThis, CropImageActivity.class);
                    intent.putExtra("PATH", getPath(selectedImage));
                    startActivityForResult(intent, CAMERA_CROP_DATA);
                }
            }
            else if (requestCode == CAMERA_CROP_DATA)
            {// 图片裁切返回
                // 图片保存的路径
                String path = data.getStringExtra("PATH");
                // The crop screen returns the saved file path under "PATH", the same key used to
                // send it the source image.
                sendImage(path);
            }
        }
    }

    private void sendImage(String path)
    {
        // The upload handler shows the "上传中" message while it runs and reports back through the
        // HandingBusiness callbacks below.
        ImageUploadHandler uploadHandler = new ImageUploadHandler(oThis);

        // 上传图片信息
        uploadHandler.handingUserPhotoBusiness(new HandingBusiness()
        {
            // The entity is cast to String and wrapped in quotes inside a script call; for example
            // "a/b.jpg" becomes javascript:callBackImgPath('a/b.jpg'). The page must define
            // callBackImgPath.
            @Override
            public void onHandingSuccess(Object entity)
            {
                // 上传成功，把图片路径回传给页面
                mLJWebView.loadUrl("javascript:callBackImgPath('" + (String)entity + "')");
            }

            @Override
            public void onHandingFail(String repCode, String repMsg)
            {
                // repCode and repMsg are not used; the user only sees a fixed toast.
                MessageUtils.showMsgToastBottom(oThis, "图片上传失败!");
            }
        }, path, "上传中");

    }

    final class JavaScriptInterface
    {
        /**
         * 关闭webview
         */
        @JavascriptInterface
        public void closeWebView()
        {
            oThis.finish();
            AnimUtils.inLeftOutRight(oThis);
        }

        @JavascriptInterface
        public void selectPic()
        {
            // The sheet cannot be dismissed by cancelling or by touching outside, so the user must
            // choose gallery or camera.
            new ActionSheetDialog(oThis).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("从相册选取", SheetItemColor.Blue, new OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    selectPicFromLocal();
                                }
                            }).addSheetItem("自拍头像", SheetItemColor.Blue, new OnSheetItemClickListener()
                            {
                                @Override
                                public void onClick(int which)
                                {
                                    selectPicFromCamera();
                                }
                            }).show();
        }

        /**
         * 查看大图
         * 
         * @param img
         */
        @JavascriptInterface
        public void openImage(String img)
        {
            // The viewer gets a one-element array and index 0, so it shows exactly the clicked
            // image.
            Intent intent = new Intent(oThis, ImagePagerActivity.class);
            String[] imgs = new String[1];
            imgs[0] = img;
            intent.putExtra("image_urls", imgs);
            intent.putExtra("image_index", 0);
            oThis.startActivity(intent);
            AnimUtils.inRightOutleft(oThis);
        }
    }

    /**
     * 主要帮助WebView处理各种通知、请求事件的
     *
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // On every page start, the URL is recorded for retry and in the application object,
            // the refresh animation starts, and any error panel from a previous failure is hidden.
            view.setEnabled(true);
            super.onPageStarted(view, url, favicon);
            mBtnRetry.setTag(url);
            MyApplication.getInstance().setUrl(url);
            showRefreshAnimation();
            hideErrorPage();
            System.out.println("======> onPageStarted 开始加载");

            currentProgress = mLJWebView.getProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The close button is shown once history exists; nothing shown here hides it again.
            if (mLJWebView.canGoBack())
            {
                webmain_close.setVisibility(View.VISIBLE);
            }
            view.setEnabled(true);
            super.onPageFinished(view, url);

            // The image click script is injected after each finished page, so images present at
            // that point get click handlers. Images added later by the page are not covered.
            addImageClickListner();
            hideRefreshAnimation();
            // Finishes the pre-API-19 path from initLoadImages by turning image loading back on
            // after the text has rendered.
            if (!mLJWebView.getSettings().getLoadsImagesAutomatically())
            {
                mLJWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean override = true;

            if ((!url.startsWith("http:")) && (!url.startsWith("https:")))// 不是http请求，尝试看有没有安装其它程序可以处理该请求
            {
                try
                {
                    // If no app handles the scheme, the exception is swallowed and the method
                    // still returns true, so the WebView does not try to load it either.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
            }
            else if (url.indexOf("appointButton") > 0)
            {
                // Takes the text after the first '?'. With no '?', indexOf gives -1, so the start
                // index is 0 and the whole URL is used as the script.
                String script = url.substring(url.indexOf("?") + 1, url.length());
                if (initUserInfo())
                {
                    view.loadUrl("javascript:" + script);
                }
            }
            else
            {
                override = false;
            }
            return override;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            url.contains("req=ajax");
            // Every request goes through the default handling; no response is replaced.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failing URL goes into the retry tag before the error message is posted, so a
            // retry targets that URL.
            mBtnRetry.setTag(failingUrl);
            mHandler.sendEmptyMessage(SERVER_ERROR404);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();// 证书校验失败时中止加载
        }

    }

    /**
     * 加载进度条
     * 
     *
     */
    public class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice what the cache asks for; a 6 MB request gets a 12 MB quota.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the header text on every load.
            webmain_title.setText(title);
        }

        // 当WebView进度改变时更新窗口进度,
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // The bar is hidden at 100. Any lower value shows it again and sets the value, so a
            // new load brings it back.
            if (newProgress == 100)
            {
                progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
            }
            else
            {
                progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度;
                progressBar.setProgress(newProgress);// 设置进度值
            }

        }
    }

    /**
     * 正在刷新动画
     */
    @SuppressLint("NewApi")
    private void showRefreshAnimation()
    {
        // Clearing first stops repeated page starts from stacking animations on the same view.
        hideRefreshAnimation();
        webmain_more.setImageResource(R.drawable.save);// 设置更多按钮刷新图标
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh);
        webmain_more.startAnimation(animation);
    }

    /**
     * 关闭正在刷新动画
     */
    @SuppressLint("NewApi")
    private void hideRefreshAnimation()
    {
        webmain_more.clearAnimation();
    }

    /**
     * 为WebView的所有图片添加点击事件
     */
    @JavascriptInterface
    private void addImageClickListner()
    {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        mLJWebView
                        .loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{"
                                        + "    objs[i].onclick=function()  " + "    { "
                                        + "         window.js.openImage(this.src);  " + "    }  " + "}" + "})()");
    }

    /**
     * 显示错误页面.
     */
    protected void showErrorPage()
    {
        // Used from mHandler after a load error, with the retry label set by the caller.
        mErrorFrame.setVisibility(View.VISIBLE);
        mWapLoadingView.setVisibility(View.GONE);
    }

    /**
     * 隐藏错误页面.
     */
    protected void hideErrorPage()
    {
        // Called from onPageStarted, so every new load, including a retry, removes the error
        // panel.
        mErrorFrame.setVisibility(View.GONE);
        mWapLoadingView.setVisibility(View.VISIBLE);
    }

}
