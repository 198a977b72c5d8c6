/*
 * Builds the home tab: an image carousel on top and nine menu buttons. Each button opens a page
 * under URLUtils.MAIN by handing MyApplication.valUser a "url" map. onCreateView inflates the
 * layout once and reuses it. initView then wires the views, starts the carousel with built-in
 * image URLs, and asks HospitalMenuHandler for a server list; if one arrives, the carousel
 * restarts with it. onStart and onStop start and stop the carousel timer along with the fragment.
 */
package cn.com.tortalix.ecare.gzsrm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.gzsrm.ui.MyPagerGalleryView;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.MHomeButton;
import cn.com.tortalix.ecare.gzsrm.widgets.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: FirstFragment.java
 * @Description: 首页——1首页
 */
@SuppressLint("NewApi")
public class FirstFragment extends BaseFragment {
    /**
     * Stays null until the first onCreateView runs initView, which is why the lifecycle hooks
     * below check it.
     */
    private MyPagerGalleryView gallery;
    private LinearLayout ovalLayout;
    private TextView adgallerytxt;
    private MHomeButton fragment_first_zjyy, fragment_first_gzjh, fragment_first_pd, fragment_first_ghxx, fragment_first_jf, fragment_first_gpth;
    private MHomeButton fragment_first_fycx, fragment_first_jcbg, fragment_first_yyxx;
    /**
     * Local drawable passed to the carousel with the URL list on every start call.
     */
    private int[] imageId = new int[]{R.drawable.tiol};

    /**
     * Initial banner URLs, shown until the HospitalMenuHandler callback replaces this array.
     */
    private String[] urlImageList = new String[]{"http://images.example/banner/1.jpg",
            "http://images.example/banner/2.jpg",
            "http://images.example/banner/3.jpg"};

    /**
     * Caption array for the carousel pages; it is empty, so no per-page text is supplied.
     */
    private String[] txtViewpager = new String[]{};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and look up views only on the first call; later calls return the same rootView,
        // so the carousel and listeners are set up once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first, container, false);
            initView(rootView);
        }

        // The cached view may still be attached to an earlier container; Android throws when a
        // view with a parent is added again, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 功能介绍：初始化页面控件及数据
     *
     * @param view
     */
    private void initView(View view) {
        gallery = (MyPagerGalleryView) view.findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) view.findViewById(R.id.ovalLayout1);
        adgallerytxt = (TextView) view.findViewById(R.id.adgallerytxt);

        fragment_first_zjyy = (MHomeButton) view.findViewById(R.id.fragment_first_zjyy);
        fragment_first_gzjh = (MHomeButton) view.findViewById(R.id.fragment_first_gzjh);
        fragment_first_pd = (MHomeButton) view.findViewById(R.id.fragment_first_pd);
        fragment_first_ghxx = (MHomeButton) view.findViewById(R.id.fragment_first_ghxx);
        fragment_first_jf = (MHomeButton) view.findViewById(R.id.fragment_first_jf);
        fragment_first_gpth = (MHomeButton) view.findViewById(R.id.fragment_first_gpth);
        fragment_first_fycx = (MHomeButton) view.findViewById(R.id.fragment_first_fycx);
        fragment_first_jcbg = (MHomeButton) view.findViewById(R.id.fragment_first_jcbg);
        fragment_first_yyxx = (MHomeButton) view.findViewById(R.id.fragment_first_yyxx);

        // Alpha 180 of 255 makes each button background about 70 percent opaque.
        fragment_first_zjyy.getBackground().setAlpha(180);
        fragment_first_gzjh.getBackground().setAlpha(180);
        fragment_first_pd.getBackground().setAlpha(180);
        fragment_first_ghxx.getBackground().setAlpha(180);
        fragment_first_jf.getBackground().setAlpha(180);
        fragment_first_gpth.getBackground().setAlpha(180);
        fragment_first_fycx.getBackground().setAlpha(180);
        fragment_first_jcbg.getBackground().setAlpha(180);
        fragment_first_yyxx.getBackground().setAlpha(180);

        // The first start uses the built-in URLs with the one_sel and one_nor indicator drawables.
        gallery.start(getActivity(), urlImageList, imageId,
                3000, ovalLayout, R.drawable.one_sel, R.drawable.one_nor, adgallerytxt, txtViewpager);
        // Taps on carousel pages are received but do nothing.
        gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {

            }
        });

        // Listeners are attached before the request below, so the buttons work whether or not a
        // server image list ever arrives.
        setListener();
        // Fetches banner images through HospitalMenuHandler; only a non-null success result
        // changes the carousel.
        new HospitalMenuHandler(getActivity()).handingBusinessYyImg(new HandingBusiness() {
            @Override
            public void onHandingSuccess(Object result) {
                // The result is cast to String[] and replaces the field, and the carousel restarts
                // with the new URLs and the dot_focused and dot_normal indicators, so the
                // indicator style changes after a successful load; a null result leaves the first
                // carousel running.
                if (result != null) {
                    urlImageList = (String[]) result;
                    gallery.start(getActivity(), urlImageList, imageId,
                            3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal, adgallerytxt, txtViewpager);
                }
            }

            @Override
            public void onHandingFail(String errorCode, String msg) {

            }
        }, "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setListener() {
        // Every button follows one pattern: build a fresh map whose "url" entry is URLUtils.MAIN
        // plus a page path, then pass it with the host activity to MyApplication.valUser, which
        // decides what opens; a new button needs a copy of this block with its own path.
        fragment_first_zjyy.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                // For example, this button yields URLUtils.MAIN followed by "yxt/yygh.html".
                menuTypes.put("url", URLUtils.MAIN + "yxt/yygh.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_gzjh.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/gzjh.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_pd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/mzhzxx.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_ghxx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/yghxx.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_gpth.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/gpth.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_fycx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/fycx.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_jcbg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/report.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_yyxx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/yyyxx.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });

        fragment_first_jf.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> menuTypes = new HashMap<String, String>();
                menuTypes.put("url", URLUtils.MAIN + "yxt/cfcx.html");
                MyApplication.getInstance().valUser(getActivity(), menuTypes);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (gallery != null) {
            // Restarts the carousel timer each time the fragment becomes started; the null check
            // covers a call before initView has assigned gallery.
            gallery.startTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gallery != null) {
            // Stops the timer whenever the fragment stops, paired with the restart in onStart, so
            // the carousel does not cycle while the fragment is stopped.
            gallery.stopTimer();
        }
    }
}
