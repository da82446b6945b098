/*
 * Lets the user pick tags for a post, then uploads the post's text, pictures, voice clips and tags
 * in one multipart request. Two tag lists are fetched at start and shown in two grids. Tapping a
 * grid tag toggles it in the id maps and adds or drops an image chip in the tag box; typing a word
 * followed by a space also turns it into a chip. Every chip lives in mapChar, keyed by its text
 * plus a trailing space, and the box is rebuilt from that map after each change. On submit, chips
 * that are not grid tags are sent as custom tags.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PostTagEntity;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.ui.adapter.PostTagAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 发表标签页
 *
 */
public class PostsTagActivity extends CustomActivity {

    PullToRefreshGridView pullGridView1, pullGridView2;

    GridView gridView1, gridView2;

    PostTagAdapter adapter1, adapter2;

    Button btnNext;// 下一步按钮

    EditText edtTag;// 标签内容框
    /**
     * Read from shared preferences in init and sent as member_id and as the memberid extra after a
     * successful upload.
     */
    String UID = "";// 用户id
    Intent i;

    ProgressDialog progressDialog;// 对话框对象

    /**
     * The three lists below and content are replaced in init by the extras passed from the
     * previous screen.
     */
    ArrayList<String> pic = new ArrayList<String>(); // 图片地址

    ArrayList<String> sound = new ArrayList<String>(); // 语音地址

    /**
     * Parallel to sound: entry a holds the clip length that send puts into the field name for
     * sound clip a.
     */
    ArrayList<String> second = new ArrayList<String>(); // 语音秒数

    String content = ""; // 发表文字

    /**
     * Only logged and reset to 0 once a typed word becomes a chip.
     */
    int indexCount = 0;

    /**
     * Every selected grid tag, from both grids, as tag id to tag name; the click listeners use it
     * to decide whether a tap selects or deselects.
     */
    Map<String, String> map; // 标签对象集合

    /**
     * Selected tags from the first grid, id to name; its keys are sent as pictop.
     */
    Map<String, String> map1; // 社区标签对象集合

    /**
     * Selected tags from the second grid, id to name; its keys are sent as tag_ids.
     */
    Map<String, String> map2; // 发散标签对象集合

    /**
     * Filled only when Next is pressed: it starts with every chip key, and send then strips the
     * grid tags, leaving the typed tags.
     */
    Map<String, String> map3; // 自定义标签对象集合

    /**
     * Chip text such as "name " mapped to the spanned chip shown in the tag box; it is the source
     * used to rebuild the box.
     */
    Map<String, CharSequence> mapChar; //选中标签对象集合

    List<PostTagEntity> listTag1; // 社区标签集合

    List<PostTagEntity> listTag2; // 发散标签集合

    boolean isdelete = false; // 是否是删除标签

    /**
     * edittext文本监听器
     */
    private TextWatcher watcher = new TextWatcher() {

        // Turns a typed word into a chip once a space is typed, then refreshes the Next button
        // style.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString();
            // The text from the change position to the end; it is exactly " " when a single space
            // was typed at the end.
            String t = txt.substring(start);
            Log.e("l-start", start + "");
            Log.e("1-before", before + "");
            Log.e("1-count", count + "");
            Log.e("1-t", t + "");
            Log.e("1-s", s + "");
            Log.e("1-indexCount", indexCount + "");
            // Keeps the cursor at the end so new typing always lands after the chips.
            edtTag.setSelection(txt.length());
            if (t.equals(" ")) {
                // String.split drops trailing empty strings, so for "abc hello " the last element
                // is "hello", the word just finished.
                String[] ss = txt.split(" ");
                if (ss.length > 0) {
                    String addstr = ss[ss.length - 1];
                    // Words of 9 or more characters keep their first 8: "abcdefghij" becomes the
                    // chip "abcdefgh ".
                    if (addstr.length() >= 9) {
                        addstr = addstr.substring(0, 8);
                    }
                    // setCharSequence stores the new chip in mapChar itself, so the return value
                    // is not needed here.
                    setCharSequence(addstr + " ", "1");
                }
                // Replaces the raw typed text with the chips alone; each setText and append fires
                // this watcher again.
                edtTag.setText("");
                for (String key : mapChar.keySet()) {
                    edtTag.append(mapChar.get(key));
                }
                indexCount = 0;
            }
            haveTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            Log.e("2-after", after + "");
            Log.e("2-start", start + "");
            Log.e("2-count", count + "");
            // A count of 1 means one existing character is about to be replaced, as with a single
            // backspace; the last word's chip is then dropped from mapChar.
            if (count == 1) {
                // 删除map里的数据
                Log.e("mapChar", mapChar.toString());
                String[] ss = s.toString().split(" ");
                if (ss.length > 0) {
                    Log.e("2-count", ss[ss.length - 1]);
                    // Chip keys end with a space, so one is added back to match the key stored
                    // when the chip was made.
                    mapChar.remove(ss[ss.length - 1] + " ");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * GridView onItemClick监听器
     */
    private AdapterView.OnItemClickListener gridClickListener1 = new AdapterView.OnItemClickListener() {

        // Toggles the tapped first-grid tag: a selected tag is removed from map, map1 and its
        // chip, otherwise it is added to all three, then the box is redrawn.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // listTag1 is assigned before this grid gets an adapter, so it is set by the time a
            // tap can happen.
            if (map.get(listTag1.get(arg2).getId()) != null) {
                map.remove(listTag1.get(arg2).getId());
                map1.remove(listTag1.get(arg2).getId());
                mapChar.remove(listTag1.get(arg2).getTagName() + " ");
            } else {
                map.put(listTag1.get(arg2).getId(), listTag1.get(arg2).getTagName());
                map1.put(listTag1.get(arg2).getId(), listTag1.get(arg2).getTagName());
                // setCharSequence already puts the chip into mapChar under the same key, so this
                // put repeats it with the same value.
                mapChar.put(listTag1.get(arg2).getTagName() + " ", setCharSequence(listTag1.get(arg2).getTagName() + " ", "1"));
            }
            setEdtTag();
        }
    };

    /**
     * GridView onItemClick监听器
     */
    private AdapterView.OnItemClickListener gridClickListener2 = new AdapterView.OnItemClickListener() {

        // Same toggle as the first grid, but for listTag2 and map2.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (map.get(listTag2.get(arg2).getId()) != null) {
                map.remove(listTag2.get(arg2).getId());
                map2.remove(listTag2.get(arg2).getId());
                mapChar.remove(listTag2.get(arg2).getTagName() + " ");
            } else {
                map.put(listTag2.get(arg2).getId(), listTag2.get(arg2).getTagName());
                map2.put(listTag2.get(arg2).getId(), listTag2.get(arg2).getTagName());
                mapChar.put(listTag2.get(arg2).getTagName() + " ", setCharSequence(listTag2.get(arg2).getTagName() + " ", "1"));
            }
            setEdtTag();
        }
    };

    /**
     * next 监听器
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        // Sends only when the tag box has text and at least one of map1, map2 or mapChar holds an
        // entry; otherwise a toast asks for a tag.
        @Override
        public void onClick(View v) {
            if (edtTag.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "选个标签吧....", Toast.LENGTH_SHORT).show();
            } else {
                int s = 0;
                if (map1.size() > 0) s += 1;
                if (map2.size() > 0) s += 1;
                if (mapChar.size() > 0) s += 1;
                if (s == 0) {
                    Toast.makeText(getApplicationContext(), "选个标签吧....", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Every chip is first copied into map3 as a custom tag. send() then
                        // removes the chips ("name ") of the tags held in map1 and map2.
                        for (String key : mapChar.keySet()) {
                            map3.put( key , key); //设置自定义标签
                        }
                        send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 发送标签参数
     *
     * @throws Exception
     */
    private void send() throws Exception {

        // Tag counts are summed here and map3's size is added after the custom-tag loop.
        int tag_count = map1.size() + map2.size();

        FinalHttp fh = new FinalHttp();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String img_id = format.format(new Date()) + "_id";

        AjaxParams ap = new AjaxParams();
        // 社区标签参数
        String tag1 = "";
        int i = 0;
        // Builds a pipe-separated id string: keys "3" and "7" give "|3|7|", with the closing pipe
        // added only after the last key, and no keys give "".
        for (String key : map1.keySet()) {
            // Drops this tag's chip ("name ") from map3 so it is not sent again as a custom tag.
            map3.remove(map1.get(key) + " ");
            if (i == map1.size() - 1) {
                tag1 += "|" + key.trim() + "|";
            } else {
                tag1 += "|" + key.trim();
            }
            i++;
        }
        // 发散标签参数tag id
        String tag2 = "";
        int j = 0;
        // Same id string for the second grid, sent as tag_ids.
        for (String key : map2.keySet()) {
            map3.remove(map2.get(key) + " ");
            if (j == map2.size() - 1) {
                tag2 += "|" + key.trim() + "|";
            } else {
                tag2 += "|" + key.trim();
            }
            j++;
        }
        // 标签字符串tag
        String map3_str = "";
        int h = 0;
        // Joins the remaining custom tags with pipes like the id strings; a trimmed tag longer
        // than 8 characters is cut to its first 7.
        for (String key : map3.keySet()) {
            if (h == map3.size() - 1) {
                if ( key.trim().length() <= 8)
                    map3_str += "|" + key.trim() + "|";
                else{
                    map3_str += "|" + key.trim().substring(0,7) + "|";
                }
            } else {
                if ( key.trim().length() <= 8)
                    map3_str += "|" + key.trim();
                else{
                    map3_str += "|" + key.trim().substring(0,7);
                }
            }
                h++;
        }

        tag_count += map3.size();

        map3_str += "";
        ap.put("m", "uploadPic1");
        ap.put("member_id", UID);
        ap.put("pictop", tag1);
        ap.put("picinfo", content.toString());


        // Each picture path becomes a file part named img0, img1 and so on, in list order.
        for (int b = 0; b < pic.size(); b++) {
            ap.put("img" + b, new File(pic.get(b)));
        }

        for (int a = 0; a < sound.size(); a++) {
            // Empty paths are skipped; otherwise the part is named "sound_" + index + "_" +
            // seconds, e.g. "sound_0_12" for a 12-second first clip.
            if (!sound.get(a).equals(""))
                ap.put("sound_" + a + "_" + second.get(a), new File(sound.get(a)));
        }

        ap.put("tag_ids", tag2);

        ap.put("utag", map3_str);

        // The upload address comes from SystemConfig.URL.uploadPic; no format arguments are given.
        String url = String.format(SystemConfig.URL.uploadPic);
        Log.e("url", url);
        fh.post(url, ap, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);

            }

            @Override
            public void onStart() {
                // A new dialog is built for each request and shown once the request starts.
                setProgressDialog();
                progressDialog.show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                progressDialog.cancel();
                Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                try {

                    Log.e("Json", t.toString());

                    JSONObject obj = new JSONObject(t.toString());

                    // Success is read as the string "true"; anything else shows the server's msg.
                    String success = obj.optString("success");
                    if (success.equals("true")) {
                        Intent i = new Intent(PostsTagActivity.this, PersonalPhotoActivity.class);
                        i.putExtra("memberid", UID);
                        startActivity(i);
                        // Closes the content and first posting screens through their static ac
                        // references, then this one, so Back does not return to the finished post.
                        PostsContentActivity.ac.finish();// 关闭上一个页面
                        PostsActivity.ac.finish();
                        PostsTagActivity.this.finish();// 关闭当前页面
                    } else {
                        Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                }
                // Runs after both the success and the error branch, so the dialog is dismissed
                // even if the reply is not valid JSON.
                progressDialog.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_post_tag_layout);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Reads the picture, sound, seconds and text extras from the previous screen, then starts
        // both tag list requests.
        i = getIntent();

        pic = i.getStringArrayListExtra("pic");
        sound = i.getStringArrayListExtra("sound");
        second = i.getStringArrayListExtra("second");
        content = i.getStringExtra("content");

        // 加载标签列表
        getTagListData("1");
        getTagListData("2");

        // The selection maps are created before initView attaches the listeners that use them.
        mapChar = new HashMap<String, CharSequence>();
        map = new HashMap<String, String>();
        map1 = new HashMap<String, String>();
        map2 = new HashMap<String, String>();
        map3 = new HashMap<String, String>();

        // Reads the stored user id used by send.
        UID = SystemConfig.getSharedPreferences(this, "user_id");

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent returned by getIntent; nothing here reloads the extras.
        setIntent(intent);
    }

    /**
     * 初始化界面UI
     */
    private void initView() {
        // 界面元素
        edtTag = (EditText) findViewById(R.id.image_post_edt_tag);
        // Both pull-to-refresh grids are set to DISABLED, so they are used as plain grids.
        btnNext = (Button) findViewById(R.id.image_post_btn_next);
        pullGridView1 = (PullToRefreshGridView) findViewById(R.id.post_tag_layout_layout1);
        pullGridView2 = (PullToRefreshGridView) findViewById(R.id.post_tag_layout_layout2);
        gridView1 = pullGridView1.getRefreshableView();
        pullGridView1.setMode(PullToRefreshBase.Mode.DISABLED);
        gridView2 = pullGridView2.getRefreshableView();
        pullGridView2.setMode(PullToRefreshBase.Mode.DISABLED);
        gridView1.setOnItemClickListener(gridClickListener1);
        gridView2.setOnItemClickListener(gridClickListener2);
        btnNext.setOnClickListener(nextClickListener);
        edtTag.addTextChangedListener(watcher);

    }

    /**
     * 检查是否已选标签并设置下一步按钮样式
     */
    private void haveTag() {
        // Counts how many of map1, map2 and mapChar are non-empty; any non-zero count shows the
        // active button style, zero the grey one.
        int s = 0;
        if (map1.size() > 0) s += 1;
        if (map2.size() > 0) s += 1;
        if (mapChar.size() > 0) s += 1;
        if (s > 0) {
            btnNext.setBackgroundResource(R.drawable.btn_bg);
            btnNext.setTextColor(Color.WHITE);
        } else {
            btnNext.setBackgroundResource(R.drawable.btn_qx);
            btnNext.setTextColor(Color.GRAY);
        }
        Log.e("mapsize", s + "");
    }

    /**
     * 设置标签到输入到edittext里
     */
    private void setEdtTag() {

        // Clears the box and appends every chip in mapChar's key order, which a HashMap does not
        // tie to selection order.
        edtTag.setText("");

        for (String key : mapChar.keySet()) {
            edtTag.append(mapChar.get(key));
        }

    }

    /**
     * 初始化标签
     *
     * @param list
     * @param type
     */
    private void initTag(List<PostTagEntity> list, String type) {
        // Type "1" fills the first grid, any other type the second, each with a PostTagAdapter
        // over the whole list.
        if (type.equals("1")) {
            for (int i = 0; i < list.size(); i++) {
                adapter1 = new PostTagAdapter(this, this, list, type);
                gridView1.setAdapter(adapter1);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                adapter2 = new PostTagAdapter(this, this, list, type);
                gridView2.setAdapter(adapter2);
            }
        }
    }

    /**
     * 获取带文字的标签控件
     *
     * @param txt
     * @return
     */
    private View addTag(String txt, String type) {
        // A centered TextView with the chip text; type "1" gets the tag_bg_custom background, any
        // other type tag_red_bg.
        TextView tv = new TextView(this);
        tv.setText(txt.replace(" ", " "));
        tv.setGravity(Gravity.CENTER);
        if (type.equals("1")) {
            tv.setBackgroundResource(R.drawable.tag_bg_custom);
        } else {
            tv.setBackgroundResource(R.drawable.tag_red_bg);
        }
        return tv;
    }

    private CharSequence setCharSequence(String txt, String type) {

        // The TextView is passed to ImageUtil.getViewBitmap, and the result is drawn as the chip
        // image.
        Bitmap tagBitmap = ImageUtil.getViewBitmap(addTag(txt, type));

        ImageSpan imageSpan = new ImageSpan(this, tagBitmap, ImageSpan.ALIGN_BASELINE);
        SpannableString value = SpannableString.valueOf(txt.replace(" ", " "));
        // The span covers all but the last character, so the trailing space stays plain text and
        // separates chips.
        value.setSpan(imageSpan, 0, txt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Storing the chip here means every chip made by this method is in mapChar, whichever
        // caller made it.
        mapChar.put(txt.replace(" ", " "), value);

        return value;
    }

    /**
     * @param type
     */
    private void getTagListData(String type) {
        FinalHttp fh = new FinalHttp();

        String url = "";
        // Type "1" fetches the first grid's tag list and any other type the second; both use GET
        // with no parameters.
        if (type.equals("1")) {
            // 社区
            url = String.format(SystemConfig.URL.getPostTag1);
        } else {
            // 发散
            url = String.format(SystemConfig.URL.getPostTag2);
        }

        Log.e("URL", url);

        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Toast.makeText(PostsTagActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {

                PostTagEntity entity = new PostTagEntity();

                try {

                    Log.e("tag列表", t.toString());

                    // The response is parsed into PostTagEntity objects by getListEntity and bound
                    // to the matching grid; a parse error is only logged.
                    if (type.equals("1")) {
                        listTag1 = entity.getListEntity(t.toString());
                        initTag(listTag1, type);
                    } else {
                        listTag2 = entity.getListEntity(t.toString());
                        initTag(listTag2, type);

                    }

                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }

    /**
     * 设置progressdialog
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交数据，请稍候");
    }

    /**
     * Matches text in square brackets with no whitespace, e.g. "[smile]" with group 1 "smile".
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
}
