/*
 * Shows a body picture that can be switched between male and female and between front and back,
 * and turns a tap on it into a disease search. initView loads the tappable areas from the
 * body.json asset into list_bw. onTouchEvent maps each finger-down point to coordinates centred on
 * the body image, and getSelectData matches it only against areas whose gender and side equal the
 * current gender and front_back fields. A match sets the part overlay and opens QueryActivity with
 * the part name and pid "0", while the search icon opens QueryActivity with the typed name and an
 * empty pid. The two toggle buttons flip those fields and swap the body image, so the fields must
 * stay in step with the picture shown.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncyclopediasActivity extends BaseActivity {
    private ImageView encyclopedias_jbcx;// 查询
    private Button encyclopedias_turn;// 正反面
    private Button encyclopedias_sex;// 男女
    private ImageView encyclopedias_body;// 人体
    /**
     * Overlay that receives the matched part's icon on a tap, and the same drawable as the body
     * whenever gender or side is toggled.
     */
    private ImageView encyclopedias_part;
    /**
     * One map per body part, holding gender, front_back, partName and iconName as strings and
     * selectArea as a list of x1/x2/y1/y2 string maps; getAssetsData only appends to it and
     * getSelectData reads it.
     */
    List<Map<String, Object>> list_bw = new ArrayList<>();
    /**
     * Compared with the integer value of each part's JSON gender, so it must use the same codes as
     * body.json.
     */
    private int gender = 1;// 1男   0女
    private int front_back = 1;// 1正面  0 背面
    private EditTextWithDelete encyclopedias_jbmc=null;
    private TextView encyclopedias_man;
    @Override
    public void setView() {
        setContentView(R.layout.encyclopedias);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is handled; moves and releases skip straight to the unconsumed return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //获取Location
            int[] location = new int[2];
            // 获取坐标
            encyclopedias_body.getLocationOnScreen(location);
            // Screen position of the body image's top-left corner, used to put the origin at the
            // image centre.
            int body_x = location[0];
            int body_y = location[1];
            int height = encyclopedias_body.getHeight();
            int wigth = encyclopedias_body.getWidth();

            float x = event.getX();
            float y = event.getY();

            // Example: an image at screen x 100 and 400 wide has its centre at 100 + 400 / 2 =
            // 300, so a touch at x 350 becomes 50; wigth / 2 is integer division.
            x = x - (wigth / 2 + body_x);// 以中心为原点进行换算
            y = y - (height / 2 + body_y);// 以中心为原点进行换算
            // Rescales the centred offsets by fixed factors so they are comparable with the area
            // bounds in body.json; with a height of 1096, x = 50 becomes 548 * 50 / 1096 = 25.
            x = 548 * x / height;
            y = 380 * y / wigth;
            // Yields "partName,iconName" for a hit, or the empty string when no area of the
            // current view contains the point.
            String sdate = getSelectData(x, y);


            if (!sdate.equals("")) {//返回不为空时 进入下一个页面
                // str[0] is the part name and str[1] the drawable resource name, so a comma inside
                // a part name would shift these fields.
                String[] str = sdate.split(",");
                // Looks the icon up by its resource name among this app's drawables.
                int resID = getResources().getIdentifier(str[1], "drawable", getPackageName());
                Drawable image = getResources().getDrawable(resID);
                encyclopedias_part.setImageDrawable(image);
                Intent intent = new Intent(oThis, QueryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("lbmc", str[0]);
                bundle.putString("pid", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                AnimUtils.inRightOutleft(oThis);
            }
        }
    // False is returned both for hits and misses, so the event is never marked as consumed.
    return false;
    }

    /**
     * Reads the whole asset into memory in 1 KB chunks, then parses it with fastjson. The expected
     * shape is a top-level "body" array whose items carry gender, front_back, partName, iconName
     * and a selectArea array of x1, x2, y1, y2. Every value is kept as a string and converted
     * later in getSelectData. The method returns list_bw itself rather than a new list.
     */
    public List<Map<String, Object>> getAssetsData() {
        AssetManager am = getAssets();
        try {
            InputStream is = am.open("body.json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bt = new byte[1024];
            int len;
            while ((len = is.read(bt)) != -1) {
                outputStream.write(bt, 0, len);
            }
            outputStream.close();
            is.close();
            try {
                JSONObject obj = null;
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                obj = (JSONObject) JSONObject.parse(outputStream.toString());
                JSONArray jsonArr = JSONArray.parseArray(obj.getString("body"));
                for (int i = 0; i < jsonArr.size(); i++) {
                    JSONObject js = jsonArr.getJSONObject(i);
                    JSONArray jsonArr2 = JSONArray.parseArray(js.getString("selectArea"));
                    List<Map<String, Object>> list_bw2 = new ArrayList<>();
                    for (int j = 0; j < jsonArr2.size(); j++) {
                        JSONObject js2 = jsonArr2.getJSONObject(j);
                        Map<String, Object> map_bw2 = new HashMap<String, Object>();
                        map_bw2.put("x1", js2.getString("x1"));
                        map_bw2.put("x2", js2.getString("x2"));
                        map_bw2.put("y1", js2.getString("y1"));
                        map_bw2.put("y2", js2.getString("y2"));
                        list_bw2.add(map_bw2);
                    }
                    Map<String, Object> map_bw = new HashMap<String, Object>();
                    map_bw.put("gender", js.getString("gender"));
                    map_bw.put("front_back", js.getString("front_back"));
                    map_bw.put("partName", js.getString("partName"));
                    map_bw.put("iconName", js.getString("iconName"));
                    map_bw.put("selectArea", list_bw2);
                    list_bw.add(map_bw);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list_bw;
    }

    // 根据x y 的坐标  获取字符串
    public String getSelectData(float x, float y) {
        // Scans every area of every part. Bounds are exclusive, so a point exactly on an edge
        // matches nothing, and when areas overlap the last match in list order wins because each
        // later hit overwrites this value.
        String selectdate = "";
        for (int i = 0; i < list_bw.size(); i++) {
            List<Map<String, Object>> list_area = (List<Map<String, Object>>) list_bw.get(i).get("selectArea");
            // A gender or front_back that is not an integer string makes Integer.valueOf throw
            // NumberFormatException here.
            int flag1 = Integer.valueOf(list_bw.get(i).get("gender").toString());
            int flag2 = Integer.valueOf(list_bw.get(i).get("front_back").toString());
            for (int j = 0; j < list_area.size(); j++) {
                float x1 = Float.valueOf(list_area.get(j).get("x1").toString());
                float x2 = Float.valueOf(list_area.get(j).get("x2").toString());
                float y1 = Float.valueOf(list_area.get(j).get("y1").toString());
                float y2 = Float.valueOf(list_area.get(j).get("y2").toString());

                // Example: with male front shown, an area with gender 1, front_back 1, x1 = -10,
                // x2 = 40, y1 = 0 and y2 = 60 contains the point (25, 30).
                if (flag1 == gender && flag2 == front_back && x > x1 && x < x2 && y > y1 && y < y2) {
                    selectdate = list_bw.get(i).get("partName").toString() + "," + list_bw.get(i).get("iconName").toString();
                }
            }
        }
        return selectdate;
    }
    @Override
    public void initView() {
        // Fills list_bw before the views are bound; each extra call would append a second copy of
        // every part.
        getAssetsData();
        encyclopedias_jbcx = (ImageView) findViewById(R.id.encyclopedias_jbcx);
        encyclopedias_turn = (Button) findViewById(R.id.encyclopedias_turn);
        encyclopedias_sex = (Button) findViewById(R.id.encyclopedias_sex);
        encyclopedias_body= (ImageView) findViewById(R.id.encyclopedias_body);
        encyclopedias_part=(ImageView) findViewById(R.id.encyclopedias_part);
        encyclopedias_jbmc = (EditTextWithDelete) findViewById(R.id.encyclopedias_jbmc);
        encyclopedias_man = (TextView) findViewById(R.id.encyclopedias_man);
        initTitleBar();
        menuTitle.setText("疾病百科");
    }

    @Override
    public void setListener() {
        leftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow closes the screen with the reverse slide animation.
                oThis.finish();
                AnimUtils.inLeftOutRight(oThis);
            }
        });
        //身体图片正反面
        encyclopedias_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = null;
                // Flips the side and picks the picture for the current gender; a front_back other
                // than 0 or 1 changes nothing and leaves drawable null.
                if (front_back == 0) {
                    front_back = 1;
                    if (gender == 1) {
                        drawable = getResources().getDrawable(R.drawable.male_front);
                        encyclopedias_body.setImageDrawable(drawable);
                    } else if (gender == 0) {
                        drawable = getResources().getDrawable(R.drawable.female_front);
                        encyclopedias_body.setImageDrawable(drawable);
                    }
                } else if (front_back == 1) {
                    front_back = 0;
                    if (gender == 1) {
                        drawable = getResources().getDrawable(R.drawable.male_back);
                        encyclopedias_body.setImageDrawable(drawable);
                    } else if (gender == 0) {
                        drawable = getResources().getDrawable(R.drawable.female_back);
                        encyclopedias_body.setImageDrawable(drawable);
                    }
                }
                // The overlay gets the same whole-body drawable, replacing any part icon shown by
                // an earlier tap.
                encyclopedias_part.setImageDrawable(drawable);
            }
        });

        //男女性别切换
        encyclopedias_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = null;
                // Flips the gender, picks the picture for the current side, and updates the button
                // background and the label to match.
                if (gender == 0) {
                    gender = 1;
                    if (front_back == 1) {
                        drawable = getResources().getDrawable(R.drawable.male_front);
                        encyclopedias_body.setImageDrawable(drawable);
                    } else if (front_back == 0) {
                        drawable = getResources().getDrawable(R.drawable.male_back);
                        encyclopedias_body.setImageDrawable(drawable);
                    }
                    encyclopedias_sex.setBackgroundResource(R.drawable.bg_btn_item_sex);
                    encyclopedias_man.setText("男性");
                } else if (gender == 1) {
                    gender = 0;
                    if (front_back == 1) {
                        drawable = getResources().getDrawable(R.drawable.female_front);
                        encyclopedias_body.setImageDrawable(drawable);
                    } else if (front_back == 0) {
                        drawable = getResources().getDrawable(R.drawable.female_back);
                        encyclopedias_body.setImageDrawable(drawable);
                    }
                    encyclopedias_sex.setBackgroundResource(R.drawable.bg_btn_item_sex_fe);
                    encyclopedias_man.setText("女性");
                }
                encyclopedias_part.setImageDrawable(drawable);
            }
        });
        //按照病种名称
        encyclopedias_jbcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches by typed disease name with an empty pid, unlike the body tap path,
                // which sends "0"; blank input only shows a prompt dialog.
                String str = encyclopedias_jbmc.getText().toString().trim();
                if (StringUtil.isNotEmpty(str)) {
                    Intent intent = new Intent(oThis, QueryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("lbmc",str );
                    bundle.putString("pid", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    AnimUtils.inRightOutleft(oThis);
                } else {
                    MessageUtils.showMsgDialog(oThis, "请输入查询条件!");
                }
            }
        });

    }
}
