/*
 * Shows one page of a DIY work at a time, built from the work's JSON detail, and lets the user
 * move, zoom, rotate and replace the photos in its mask slots before going on to the preview
 * screen. onCreate reads the template, the detail JSON, the work id and the start page from the
 * intent extras, then calls load_dispalyArea, which scales the page to the screen and hands its
 * itemList to changeUIofImage to rebuild the view tree inside the ViewFlipper. Tapping a mask
 * photo opens a full-screen popup whose touch listener and buttons edit that photo's cached
 * SimplePhoto and write the same changes back into detail, found by page and element index. Page
 * changes, by arrow or horizontal swipe, reload the page first and are ignored while animationDone
 * is false. The header buttons pass the edited detail, and for twflag 0 the changed image paths,
 * to GoodsDIYPreviewActivityH and finish this activity.
 */
package com.talvatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvatec.app.R;
import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.util.DIYPageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DIY作品编辑页
 */
@SuppressLint("NewApi")
public class GoodsDIYEditActivityH extends Activity {

    /**
     * Root layout for the current page; changeUIofImage clears it, adds the design area and any
     * masked display areas to it, and then puts it back into viewFlipper.
     */
    RelativeLayout diyroot;
    private LinearLayout left_btn;
    private LinearLayout right_btn;
    private TextView title_text;
    private TextView title_text_lift;
    /**
     * Parsed work detail, where pageList[n].content.itemList holds the page elements. Every edit
     * writes into this object, and both header buttons send its string form to the preview screen,
     * so it must stay in step with the cached SimplePhoto data.
     */
    private JSONObject detail = null;
    private ImageView to_left;
    private ImageView to_right;
    private Template template;
    String workid;
    /**
     * Index of the page being shown, counted from 0; load_dispalyArea sets it, and the header
     * shows num + 1.
     */
    int num = 0;

    /**
     * 重新生成快照所需参数
     */
    private Specification specifcation;
    /**
     * Read from the extras; when it is 0, the specification and the paths of replaced images are
     * forwarded to the preview screen.
     */
    int twflag;

    /**
     * Set per page in load_dispalyArea from the page's displayHeight and the screen height;
     * element sizes and positions are divided by it and multiplied by 2.5.
     */
    private double zoomrate;

    public ProgressDialog myDialog = null;
    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) positions of the last gesture seen by
     * onTouchEvent; only the x values are compared to detect a swipe.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics agent sees when this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Holds a single child at a time, because changeUIofImage removes all its views before adding
     * diyroot back; showNext and showPrevious are called here to run the slide animations.
     */
    ViewFlipper viewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window, so the screen height used for scaling in load_dispalyArea is not
        // reduced by the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.goods_diy_edit_h);

        diyroot = (RelativeLayout) findViewById(R.id.edit_inner_main);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        left_btn = (LinearLayout) findViewById(R.id.left_btn_l);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text_lift = (TextView) findViewById(R.id.title_text_lift);
        right_btn = (LinearLayout) findViewById(R.id.right_btn_r);
        to_left = (ImageView) findViewById(R.id.to_left);
        to_right = (ImageView) findViewById(R.id.to_right);

        // Back arrow: the previous page is built first, then the right-push animations are
        // attached. Only the in-animation has a listener; it clears animationDone when it starts
        // and sets it when it ends, so taps during the slide are ignored.
        to_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (animationDone) {
                    Log.i("TO_LEFT", "to_left");
                    // On the first page (num 0) only a toast is shown and nothing reloads.
                    if (num > 0) {
                        load_dispalyArea(num - 1);
                        rInAnim = AnimationUtils.loadAnimation(
                                GoodsDIYEditActivityH.this, R.anim.push_right_in);
                        rOutAnim = AnimationUtils
                                .loadAnimation(GoodsDIYEditActivityH.this,
                                        R.anim.push_right_out);
                        rInAnim.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                animationDone = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animationDone = true;
                            }
                        });
                        viewFlipper.setInAnimation(rInAnim);
                        viewFlipper.setOutAnimation(rOutAnim);
                        viewFlipper.showPrevious();
                    } else {
                        Toast.makeText(GoodsDIYEditActivityH.this, "已经是第一页了",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Forward arrow: the page count comes from detail's pageList. With 3 pages and num 2, 2 +
        // 1 < 3 is false, so only the last-page toast appears.
        to_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (animationDone) {
                    try {
                        // If detail is null because the extras held invalid JSON, this throws a
                        // NullPointerException, which the JSONException catch below does not
                        // handle.
                        int pagenum = detail.getJSONArray("pageList").length();
                        if (num + 1 < pagenum) {
                            load_dispalyArea(num + 1);

                            lInAnim = AnimationUtils
                                    .loadAnimation(GoodsDIYEditActivityH.this,
                                            R.anim.push_left_in);
                            lOutAnim = AnimationUtils
                                    .loadAnimation(GoodsDIYEditActivityH.this,
                                            R.anim.push_left_out);
                            lInAnim.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animationDone = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animationDone = true;
                                }
                            });

                            viewFlipper.setInAnimation(lInAnim);
                            viewFlipper.setOutAnimation(lOutAnim);
                            viewFlipper.showNext();
                        } else {
                            Toast.makeText(GoodsDIYEditActivityH.this,
                                    "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Header button listeners are set before the extras are read; they read template, detail
        // and num only when clicked.
        installBussiness();

        // 获取传值
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The extras must contain a Template under template; a missing bundle or template throws
        // here and stops onCreate.
        template = (Template) bundle.getSerializable("template");
        Log.i("hahahaha", "...." + template.getNeedspic());

        try {
            // If the string is not valid JSON, detail stays null; load_dispalyArea then catches
            // the failure and builds no page.
            detail = new JSONObject(bundle.getString("detail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        workid = bundle.getString("workid");

        // Starting page; getInt returns 0 when the key is absent.
        num = bundle.getInt("num");

        // 加载DIY区域

        load_dispalyArea(num);
        // Read after the first page load, which does not use it.
        twflag = bundle.getInt("twflag");
        // Only twflag 0 carries a specification; for any other value specifcation stays null and
        // is not forwarded.
        if (twflag == 0) {
            // 重新生成快照所需参数
            specifcation = (Specification) bundle
                    .getSerializable("specifcation");
        }
    }

    /**
     * Both header buttons open GoodsDIYPreviewActivityH with the current state and then finish
     * this activity. The left one also sends goodsid set to workid, the right one sends edit 3. An
     * open popup is dismissed first, before the activity finishes.
     */
    private void installBussiness() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    Intent in = new Intent(GoodsDIYEditActivityH.this,
                            GoodsDIYPreviewActivityH.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("template", template);
                    bundle.putInt("twflag", twflag);
                    bundle.putString("detail", detail.toString());
                    bundle.putString("workid", workid);
                    bundle.putString("goodsid", workid);
                    bundle.putInt("num", num);
                    if (twflag == 0) {
                        bundle.putSerializable("specifcation", specifcation);
                        // imagepath is the maskSource of every replaced mask photo on all pages,
                        // as collected by getList.
                        bundle.putParcelableArrayList("imagepath", (ArrayList) getList());
                    }
                    in.putExtras(bundle);
                    startActivity(in);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        right_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    Intent in = new Intent(GoodsDIYEditActivityH.this,
                            GoodsDIYPreviewActivityH.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("template", template);
                    bundle.putInt("twflag", twflag);
                    bundle.putInt("edit", 3);
                    bundle.putString("detail", detail.toString());
                    bundle.putString("workid", workid);
                    bundle.putInt("num", num);
                    if (twflag == 0) {
                        // 传递重新生成快照所需参数及已替换图片的路径
                        bundle.putSerializable("specifcation", specifcation);
                        bundle.putParcelableArrayList("imagepath",
                                (ArrayList) getList());
                    }

                    in.putExtras(bundle);
                    startActivity(in);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 收集所有可见且已替换过图片（非默认状态）的 advancedImageMask 元素的图片路径
     *
     * @return 图片路径
     */
    public List<String> getList() {
        // Walks every page and item of detail. An element missing media, visible or mediaType
        // throws JSONException, which ends the scan and returns the paths gathered so far.
        // defaultState turns false when changeDetailsofPic replaces a photo, and that is what puts
        // its path in this list.
        List<String> urls = new ArrayList<String>();
        try {
            JSONArray pageList = detail.getJSONArray("pageList");
            for (int i = 0; i < pageList.length(); i++) {
                JSONArray itemList = pageList.getJSONObject(i)
                        .getJSONObject("content").getJSONArray("itemList");

                for (int j = 0; j < itemList.length(); j++) {
                    JSONObject element = itemList.getJSONObject(j);
                    // media is read before the visible check, so hidden elements also need a media
                    // object for the scan to go on.
                    JSONObject media = element.getJSONObject("media");
                    if (element.getBoolean("visible")) {
                        // 处理对应的媒体类型
                        if (element.getJSONObject("media")
                                .getString("mediaType")
                                .equals("advancedImageMask")) {

                            if (!media.getBoolean("defaultState")) {
                                String url = media.getString("maskSource");
                                Log.i("maskSourcehhhhhh", url);
                                urls.add(url);
                            }
                        }
                    }
                }

            }

            return urls;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return urls;

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog, if one was set, before the window goes away.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * SimplePhoto last taken by the move listener or by the rotation and zoom helpers; one shared
     * field, not one per element.
     */
    SimplePhoto s;
    private GestureDetector gestureDetector = null;
    // 标记当前选择的元素，用做判定
    private int currentAMedia;
    /**
     * One ImageView per visible advancedImageMask element of the current page, in item order. List
     * index i matches simplePhotoList key "i", and currentAMedia indexes both. Rebuilt on every
     * page load.
     */
    private List<ImageView> AdvancedImageMaskList = null;

    /**
     * With SoftReference values, the garbage collector can clear a SimplePhoto under memory
     * pressure; getBitmapByPath then returns null for that key.
     */
    private HashMap<String, SoftReference<SimplePhoto>> simplePhotoList = null;
    // 画面切换动画标记，为 true 时才允许切换
    Boolean animationDone = true;

    /**
     * Scratch reference: the photo being built in changeUIofImage, or the one shown in the popup
     * by loadImageOfPopUp.
     */
    SimplePhoto simplePhoto;
    ImageView jpgView = null;
    /**
     * disignArea holds the page's design region and its child images; dispalyArea is a fresh
     * layout for the next masked image and is replaced after each one is added.
     */
    RelativeLayout disignArea = null;
    RelativeLayout dispalyArea = null;

    /**
     * 根据模板加载第 num 页的画面
     *
     * @param num
     *            页码
     */
    private void load_dispalyArea(int num) {
        // The page index is stored first, so the header, new SimplePhotos and later edits use it
        // even if the build below fails.
        this.num = num;

        // Any exception, including a page index past the end of pageList, is only logged; if it
        // happens before changeUIofImage, the previous page's views stay in place.
        try {
            int clientheight;

            clientheight = getWindowManager().getDefaultDisplay().getHeight();
            JSONObject page = detail.getJSONArray("pageList").getJSONObject(num);

            // Example: displayHeight 2000 on a 1000 px screen gives zoomrate 5.0. The diy display
            // size 1500 x 1000 then becomes 300 x 200. Element values, divided by 5 and multiplied
            // by 2.5, come out at half their stored size.
            zoomrate = page.getDouble("displayHeight") / clientheight * 2.5;

            double pageWidth = page.getDouble("workAreaWidth");
            double pageHeight = page.getDouble("workAreaHeight");

            // 页码提示
            String pagetitle = "共 " + detail.getJSONArray("pageList").length()
                    + " P";
            // The header shows the total as 共 N P and, in a separate field, the current page
            // counted from 1.
            title_text.setText(pagetitle);
            title_text_lift.setText((num + 1) + "");

            // pageWidth and pageHeight are passed unscaled; changeUIofImage uses them for the mask
            // photos' factor.
            changeUIofImage(
                    num,
                    page.getJSONObject("content").getJSONArray("itemList"),
                    (int) (page.getDouble("diyDisplayWidth") / zoomrate),
                    (int) (page.getDouble("diyDisplayHeight") / zoomrate),
                    pageWidth, pageHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Kept as fields; each page change loads new instances and attaches listeners that toggle
     * animationDone.
     */
    Animation lInAnim, lOutAnim;
    Animation rInAnim, rOutAnim;

    /**
     * UI动态更新方法，每切换一页，清空之前的页面，然后加载所需要的
     *
     * @param num
     *            页码
     * @param itemList
     *            页面元素列表
     * @param displayWidth
     *            整幅画面的宽
     * @param displayHeight
     *            整幅画面的高
     * @param pageWidth
     *            打印纸的宽
     * @param pageHeight
     *            打印纸的高
     */
    @SuppressLint({"NewApi", "InflateParams"})
    private void changeUIofImage(int num, JSONArray itemList,
                                 int displayWidth, int displayHeight, double pageWidth, double pageHeight) {

        // Resets the mask counter and clears both containers, so the page is built from scratch.
        // The list and map are replaced rather than cleared, so the previous page's photos can no
        // longer be reached through them.
        currentAMedia = 0;
        diyroot.removeAllViews();
        viewFlipper.removeAllViews();
        AdvancedImageMaskList = new ArrayList<ImageView>();

        // 用于保存所有的 SoftReference
        simplePhotoList = new HashMap<String, SoftReference<SimplePhoto>>();

        disignArea = new RelativeLayout(this);
        dispalyArea = new RelativeLayout(this);

        // Screen origin of the design area. It stays 0 until a visible shape that is not a
        // background appears, so images listed before that shape are offset from (0, 0).
        double designAreax = 0;
        double designAreay = 0;

        // Elements are added in itemList order, so later ones sit above earlier ones in the same
        // container. An exception in one element skips only that element, through the empty catch
        // at the end of the loop.
        for (int j = 0; j < itemList.length(); j++) {
            JSONObject element;

            try {
                element = itemList.getJSONObject(j);
                JSONObject location = element.getJSONObject("location");
                JSONObject media = element.getJSONObject("media");

                // Each location value becomes value / zoomrate * 2.5, which equals value *
                // screenHeight / displayHeight. Example: width 800 with zoomrate 5 gives 400 px;
                // the int cast drops any fraction.
                int width = (int) (location.getInt("width") / zoomrate * 2.5);

                int height = (int) (location.getInt("height") / zoomrate * 2.5);

                int x = (int) (location.getInt("x") / zoomrate * 2.5);
                int y = (int) (location.getInt("y") / zoomrate * 2.5);

                // Raw degrees, passed straight to setRotation.
                int rotation = location.getInt("rotation");

                // Invisible elements add no view and do not advance the mask counter.
                if (element.getBoolean("visible")) {
                    // 处理对应的媒体类型
                    if (media.getString("mediaType").equals("shape")) {

                        // A visible shape that is not a background gives the design area its size
                        // and position and puts it into diyroot, so images placed later are laid
                        // out relative to it.
                        if (!media.getBoolean("isBG")) {
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                    width, height);
                            disignArea.setLayoutParams(param);
                            designAreax = x;
                            designAreay = y;
                            // 位置不能直接写进xml文件，所以在这里设置
                            disignArea.setX(x);
                            disignArea.setY(y);
                            diyroot.addView(disignArea);
                        }

                    } else if (media.getString("mediaType").equals("image")) {

                        String imgPath = media.getString("imgPath");

                        // Images are read from the app cache directory under IMAGE/, named by
                        // imgPath. The file is decoded at full size for every image element, but
                        // only the plain foreground branch uses bm.
                        String desc = getApplicationContext().getCacheDir()
                                .getPath()
                                + "/IMAGE"
                                + File.separator
                                + imgPath;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;

                        Bitmap bm = BitmapFactory.decodeFile(desc, options);

                        // Three cases: an unmasked background paints the design area, an unmasked
                        // foreground becomes a child view of it, and a masked image gets its own
                        // layout on diyroot.
                        if (!element.getBoolean("maskEnable")) {

                            if (media.getBoolean("isBG")) {
                                // An empty imgPath gives a white design area instead of a
                                // drawable.
                                if (!"".equals(media.get("imgPath"))) {
                                    Log.i("isBG_stail", desc);
                                    disignArea.setBackgroundDrawable(Drawable
                                            .createFromPath(desc));
                                } else {
                                    Log.i("isBG_stail", "???" + desc);
                                    disignArea.setBackgroundColor(Color.WHITE);

                                }
                            } else {
                                jpgView = new ImageView(this);
                                jpgView.setImageBitmap(bm);
                                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                        width, height);

                                // The image is a child of the design area, so its offset is
                                // measured from the design area's origin.
                                // DIYPageUtil.getCenterLocation receives the y offset before the x
                                // offset and returns the x and y used below.
                                double AreaOffsetx = x - designAreax;
                                double AreaOffsety = y - designAreay;

                                JSONObject result = DIYPageUtil
                                        .getCenterLocation(
                                                width,
                                                height,
                                                location.getDouble("rotation"),
                                                AreaOffsety, AreaOffsetx);
                                jpgView.setLayoutParams(param);

                                jpgView.setX(result.getInt("x"));
                                jpgView.setY(result.getInt("y"));

                                jpgView.setRotation(rotation);
                                disignArea.addView(jpgView);

                            }

                        } else {
                            // The masked image becomes the background of its own layout, placed
                            // directly on diyroot at its own position outside the design area. A
                            // new layout is created right after, so the next masked image does not
                            // reuse this one.
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                    width, height);
                            dispalyArea.setLayoutParams(param);
                            dispalyArea.setBackgroundDrawable(Drawable
                                    .createFromPath(desc));
                            // 位置不能直接写进xml文件，所以在这里设置
                            dispalyArea.setX(x);
                            dispalyArea.setY(y);
                            diyroot.addView(dispalyArea);
                            dispalyArea = new RelativeLayout(this);
                        }
                    }

                    // 处理对应的媒体类型
                    else if (media.getString("mediaType").equals(
                            "advancedImageMask")) {

                        // factor is the larger of the two ratios between the work area multiplied
                        // by 300 / 25.4 and the element's on-screen size. Example: work area 100 x
                        // 150 with a 400 x 500 px element gives max(1181.1 / 400, 1771.7 / 500) =
                        // max(2.95, 3.54) ≈ 3.54.
                        double factor = Math.max(pageWidth * 300.0 / 25.4
                                / width, pageHeight * 300.0 / 25.4 / height);

                        Log.i("factor", factor + "pageWidth" + pageWidth
                                + "width" + width);

                        // Same offset from the design area as for plain images; here the integer
                        // rotation is passed to getCenterLocation.
                        double AreaOffsetx = x - designAreax;
                        double AreaOffsety = y - designAreay;

                        JSONObject result = DIYPageUtil.getCenterLocation(
                                width, height, rotation, AreaOffsety,
                                AreaOffsetx);

                        // Later edits find the element in detail through this photo's getPageNum
                        // and getElementNum, and its list slot through getIndexLocation.
                        simplePhoto = new SimplePhoto(media, location, num, j,
                                currentAMedia, factor

                        );
                        simplePhoto.setZoomrate(zoomrate);
                        simplePhoto.setResult(result);
                        // 坐标复制
                        simplePhoto.setLocationcopy(location.toString());

                        // The view shows the photo's composite image. The SimplePhoto is stored as
                        // its tag, so the click listener and the edit helpers can get back to it.
                        jpgView = new ImageView(this);
                        jpgView.setImageBitmap(simplePhoto.getComplateImage());

                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                width, height);
                        jpgView.setLayoutParams(param);

                        // 位置不能直接写进xml文件，所以在这里设置
                        jpgView.setX(result.getInt("x"));
                        jpgView.setY(result.getInt("y"));

                        jpgView.setRotation(rotation);
                        jpgView.setTag(simplePhoto);

                        disignArea.addView(jpgView);
                        // Added to the list and to the map with the same index, keeping list
                        // position i and key "i" aligned.
                        AdvancedImageMaskList.add(jpgView);

                        // 以元素序号为键存入 simplePhotoList
                        simplePhotoList.put(currentAMedia + "",
                                new SoftReference<SimplePhoto>(simplePhoto));

                        Log.i("bitmap_size", "be" + "simplePhotoList"
                                + simplePhotoList.size());
                        // A tap opens the edit popup for this photo.
                        jpgView.setOnClickListener(click);

                        // 计数
                        currentAMedia++;

                    } else {
                        Log.i("sjky_info_log", "======other==========");
                    }
                }

            } catch (Exception e) {
            }

        }

        // diyroot goes back into the emptied flipper as its only child.
        viewFlipper.addView(diyroot);

    }

    /**
     * 触摸事件处理，左右滑动切换页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The Activity receives only touches that no child view consumed, so a swipe that starts
        // on a mask photo, which has a click listener, does not arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // A move of more than 80 px to the left shows the next page, and more than 80 px to
            // the right the previous one; vertical travel is not checked. Example: down at x 500
            // and up at x 380 gives 120 > 80, so the next page loads.
            if (x1 - x2 > 80) {
                if (animationDone) {

                    try {
                        int pagenum = detail.getJSONArray("pageList").length();
                        if (num + 1 < pagenum) {
                            // 加载下一页的DIY区域
                            load_dispalyArea(num + 1);
                            lInAnim = AnimationUtils.loadAnimation(this,
                                    R.anim.push_left_in);
                            lOutAnim = AnimationUtils.loadAnimation(this,
                                    R.anim.push_left_out);

                            lInAnim.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animationDone = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animationDone = true;
                                }
                            });
                            // Here both the in and the out animation toggle the flag, unlike the
                            // arrow buttons, which listen only to the in animation.
                            lOutAnim.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animationDone = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animationDone = true;
                                }
                            });

                            viewFlipper.setInAnimation(lInAnim);
                            viewFlipper.setOutAnimation(lOutAnim);
                            viewFlipper.showNext();
                            Log.i(" diyroot.getChildCount()", viewFlipper
                                    .getChildCount() + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (x2 - x1 > 80) {
                try {
                    // This branch checks the page index before the animation flag, and any
                    // exception in it is ignored.
                    if (num > 0) {
                        if (animationDone) {
                            load_dispalyArea(num - 1);
                            rInAnim = AnimationUtils.loadAnimation(this,
                                    R.anim.push_right_in);
                            rOutAnim = AnimationUtils.loadAnimation(this,
                                    R.anim.push_right_out);
                            rInAnim.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animationDone = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animationDone = true;
                                }
                            });

                            rOutAnim.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animationDone = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animationDone = true;
                                }
                            });

                            viewFlipper.setInAnimation(rInAnim);
                            viewFlipper.setOutAnimation(rOutAnim);
                            viewFlipper.showPrevious();

                            Log.i(" diyroot.getChildCount()", viewFlipper
                                    .getChildCount() + "");

                        }

                    }
                } catch (Exception ex) {

                }
            }
        }

        // Every touch reaching the Activity is reported as handled.
        return true;
    }

    /**
     * Enlarged image inside the popup. initPopUpButtonListener looks it up, and loadImageOfPopUp
     * then sizes and fills it, so the first must run before the second.
     */
    private ImageView popup_image_view;

    private OnClickListener click = new OnClickListener() {
        public void onClick(View v) {
            try {
                // The clicked view's tag is its SimplePhoto; its index location becomes the
                // current element for the popup's buttons and touches.
                currentAMedia = ((SimplePhoto) v.getTag()).getIndexLocation();

                popupView = getLayoutInflater().inflate(
                        R.layout.goods_edit_advance_popup, null);
                // A new full-screen, focusable PopupWindow is built on each tap, so it takes the
                // touch input while it is shown.
                if (popupView != null)
                    popupWindow = new PopupWindow(popupView,
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT, true);

                // 设置POP开启相关参数的
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                popupWindow.setContentView(popupView);

                // Shown before the buttons are wired and the image is loaded; a failure in either
                // later step leaves the popup open and is only logged.
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                // 按钮监听
                initPopUpButtonListener(popupView);
                // 装载图片
                loadImageOfPopUp(v);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View popupView;
    private PopupWindow popupWindow;

    /**
     * 初始化popupWindow 的button 并监听
     */
    private void initPopUpButtonListener(View popupView) {
        // The finish button and the save area do the same thing: rebuild the current page from the
        // cached data, so the page views show the edits, and close the popup.
        Button make_popup_finish = (Button) popupView
                .findViewById(R.id.make_popup_finish);
        make_popup_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新加载画面，销毁pop
                load_dispalyArea(num);
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        LinearLayout layout_save = (LinearLayout) popupView
                .findViewById(R.id.layout_save);
        LinearLayout layout_replace = (LinearLayout) popupView
                .findViewById(R.id.layout_replace);

        LinearLayout layout_rotation = (LinearLayout) popupView
                .findViewById(R.id.layout_rotation);
        popup_image_view = (ImageView) popupView
                .findViewById(R.id.popup_image_view);

        layout_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载画面，销毁pop
                load_dispalyArea(num);
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Opens the album picker with select_one set. The chosen path comes back in
        // onActivityResult under CHOOSE_IMAGE_GALLERY, with currentAMedia still naming the element
        // to replace.
        layout_replace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 启动相册选取页

                Intent intent = new Intent(GoodsDIYEditActivityH.this,
                        AlbumSelectActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("select_one", "ok");
                bundle.putSerializable("template", template);
                intent.putExtras(bundle);

                startActivityForResult(intent, CHOOSE_IMAGE_GALLERY);
            }
        });
        layout_rotation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 顺时针旋转90度，同时更新数据

                // 确认缓存中存在当前元素
                if (simplePhotoList != null
                        && simplePhotoList.size() >= currentAMedia + 1) {
                    // Starts from the page view's current angle, subtracts 360 once when it is 360
                    // or more, then adds 90. Example: 270 becomes 360; the next tap turns 360 into
                    // 0 and then 90. The value from DIYPageUtil.getRotation goes into detail, and
                    // the x and y from DIYPageUtil.getXY become the new location.
                    int progress = (int) AdvancedImageMaskList.get(
                            currentAMedia).getRotation();
                    if (progress >= 360) {
                        progress = progress - 360;
                    }
                    progress = progress + 90;
                    int real = (int) DIYPageUtil.getRotation(progress);

                    JSONObject result = DIYPageUtil.getXY(
                            getBitmapByPath(currentAMedia + ""), progress);

                    changeDetailsofRotation(real, result);
                    // The page view and the popup view both take the unconverted angle.
                    AdvancedImageMaskList.get(currentAMedia).setRotation(
                            progress);
                    popup_image_view.setRotation(progress);

                }

            }
        });
    }

    /**
     * Looks up a photo by its index written as a string. Returns null when the key was never
     * stored for this page or the soft reference has been cleared, so callers that chain on the
     * result need the photo still held.
     */
    public SimplePhoto getBitmapByPath(String path) {
        SoftReference<SimplePhoto> softBitmap = simplePhotoList.get(path);
        if (softBitmap == null) {
            return null;
        }
        return softBitmap.get();
    }

    private Bitmap btp;

    /**
     * Kept in a field; if the path lookup in loadImageOfPopUp throws, the bitmap left by the
     * previous call is the one passed to replaceBitmap.
     */
    private Bitmap loadBtm;

    /**
     * 弹窗图片加载方法
     *
     * @param v
     *            被点击的图片控件
     */
    private void loadImageOfPopUp(View v) {
        // rate makes the view match the screen in one dimension and cover it in the other.
        // Example: a 1080 x 1920 screen (ratio 0.5625) and a 300 x 400 view (0.75) give rate 1920
        // / 400 = 4.8, so 1440 x 1920.
        double screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        double screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        double viewWidth = v.getWidth();
        double viewHeight = v.getHeight();

        double rate;

        if ((screenWidth / screenHeight) > (viewWidth / viewHeight)) {
            rate = screenWidth / viewWidth;
        } else {
            rate = screenHeight / viewHeight;
        }
        Log.i("============================", "============="
                + rate);

        // para is a copy of the clicked view's LayoutParams, so the clicked view keeps its size.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(v
                .getLayoutParams());
        para.width = (int) (viewWidth * rate);
        para.height = (int) (viewHeight * rate);
        popup_image_view.setLayoutParams(para);

        // The popup edits the same SimplePhoto object as the clicked page view.
        simplePhoto = (SimplePhoto) v.getTag();

        int pageNum = simplePhoto.getPageNum();
        int elementNum = simplePhoto.getElementNum();

        Log.i("String_path", "hahaha" + pageNum + "...");

        try {
            // The path is read from detail, where changeDetailsofPic writes a replaced photo's
            // maskSource; the cached media object does not receive maskSource.
            String path = detail.getJSONArray("pageList").getJSONObject(pageNum)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(elementNum).getJSONObject("media")
                    .getString("maskSource");

            Log.i("String_path", "hahaha" + pageNum + "..." + path);

            // 缩放
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;

            loadBtm = BitmapFactory.decodeFile(path, opt);
            // 高度
            Log.i("String_path", "" + opt.outHeight);

            // 采样率取宽、高缩放比中较小的一个，至少为1
            int sw;
            int sh;

            // Example: a 3000 x 4000 image in a 300 x 400 view gives sw 10 and sh 10. A 4000 x
            // 3000 image compares its width with the view height, 4000 / 400 = 10, and its height
            // with the view width, 3000 / 300 = 10. The int casts truncate, so ratios under 1
            // become 0 and are then raised to 1.
            if (opt.outHeight > opt.outWidth) {
                sw = (int) (opt.outWidth / viewWidth);
                sh = (int) (opt.outHeight / viewHeight);
            } else {
                sw = (int) (opt.outWidth / viewHeight);
                sh = (int) (opt.outHeight / viewWidth);
            }
            if (sw < sh) {
                sh = sw;
            }
            if (sh < 1) {
                sh = 1;
            }
            Log.i("para.height", sh + ":" + para.width + "..." + para.height
                    + "..." + rate + "..." + screenWidth + "..." + screenHeight
                    + "..." + viewWidth + "..." + viewHeight);

            // Second decode at the chosen sample size, this time returning pixels.
            opt.inSampleSize = sh;
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // 图片二次加载
            loadBtm = BitmapFactory.decodeFile(path, opt);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 替换图片
        simplePhoto.replaceBitmap(loadBtm);

        // 同步缓存更新
        popup_image_view.setImageBitmap(simplePhoto.getComplateImage());

        // The shared move listener takes the photo from this view's tag, so the tag must be set
        // before touches arrive; the popup starts at the page view's angle.
        popup_image_view.setOnTouchListener(move);
        popup_image_view.setTag(simplePhoto);
        popup_image_view.setRotation(v.getRotation());
        System.gc();

    }

    /**
     * Straight-line distance in px between the first two pointers; called only while two pointers
     * are down.
     */
    private float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * 移动 缩放手势事件处理
     */

    private OnTouchListener move = new OnTouchListener() {
        // These fields belong to the single listener instance shared by every popup image; each
        // gesture sets them at its start (the first finger down, a pinch's second finger down).
        double offsetx = 0;
        double offsety = 0;
        double orignx = 0;
        double origny = 0;

        // 上一次两点间的距离
        float zoomDistance = 0;

        // Working zoom level for the current pinch, copied from the photo when the second finger
        // goes down.
        int progress = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch takes its photo from the view's tag and makes it the current element, so
            // the edit helpers below act on that photo.
            s = (SimplePhoto) v.getTag();

            currentAMedia = s.getIndexLocation();

            int pointerCount = event.getPointerCount();
            if (pointerCount == 1) {

                if (AdvancedImageMaskList.get(currentAMedia) != null) {
                    switch (event.getAction()) {
                        // Only the start point is recorded here; the image changes on move and up
                        // events.
                        case MotionEvent.ACTION_DOWN:
                            // 这里不用 实时更新，只需记录一下起点就好了
                            orignx = event.getX();
                            origny = event.getY();
                            break;

                        // On release, only the distance since the last move event is applied, at
                        // half size. Example: last move at x 200 and release at x 210 add 5 to
                        // imgX.
                        case MotionEvent.ACTION_UP:
                            offsetx = event.getX() - orignx;
                            offsety = event.getY() - origny;

                            try {
                                // 同步更新数据
                                changeDetailsOfMove(offsetx / 2.0, offsety / 2.0);

                                // 确认缓存中存在当前元素
                                if (simplePhotoList != null
                                        && simplePhotoList.size() >= currentAMedia + 1) {
                                    popup_image_view.setImageBitmap(getBitmapByPath(
                                            currentAMedia + "").getComplateImage());
                                    AdvancedImageMaskList.get(currentAMedia)
                                            .setImageBitmap(getBitmapByPath(
                                                    currentAMedia + "")
                                                    .getComplateImage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // Each move applies only the change since the previous event, because the
                        // origin is reset to this event afterwards. The offsets are popup-view
                        // pixels added directly to imgX and imgY.
                        case MotionEvent.ACTION_MOVE:
                            offsetx = event.getX() - orignx;
                            offsety = event.getY() - origny;
                            try {
                                // 同步更新数据
                                changeDetailsOfMove(offsetx, offsety);

                                // 确认缓存中存在当前元素
                                if (simplePhotoList != null
                                        && simplePhotoList.size() >= currentAMedia + 1) {
                                    popup_image_view.setImageBitmap(getBitmapByPath(
                                            currentAMedia + "").getComplateImage());
                                    AdvancedImageMaskList.get(currentAMedia)
                                            .setImageBitmap(getBitmapByPath(
                                                    currentAMedia + "")
                                                    .getComplateImage());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 将最后点重新记录到原始点
                            orignx = event.getX();
                            origny = event.getY();
                            break;
                    }
                }
            }

            // 如果是两点移动的话，就是要放大缩小图片啦
            else if (pointerCount == 2) {

                switch (event.getActionMasked()) {

                    // A pinch starts from this photo's own zoom and the fingers' distance now.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        progress = s.getCurrentzoom();
                        zoomDistance = distance(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move event whose change exceeds 20 px steps zoom by one. Zoom never
                        // goes below 0 and has no upper bound.
                        float nowDistance = distance(event);

                        if (nowDistance - zoomDistance > 20) {
                            Log.i("====move", "大大大大");

                            progress++;

                        } else if (nowDistance - zoomDistance < -20) {
                            Log.i("====move", "小小小小");
                            progress--;
                            if (progress < 0) {
                                progress = 0;
                            }

                        }

                        // Stores the new zoom in the cached media and in detail, rebuilds the
                        // composite, and refreshes both the popup and the page views.
                        // changeDetailsofZoom also resets the cached imgX and imgY to 0; a
                        // JSONException here is ignored.
                        if (simplePhotoList != null
                                && simplePhotoList.size() >= currentAMedia + 1) {

                            try {
                                getBitmapByPath(currentAMedia + "").getMedia().put(
                                        "zoom", progress);
                                changeDetailsofZoom(progress);
                                getBitmapByPath(currentAMedia + "").complatePic();
                                popup_image_view.setImageBitmap(getBitmapByPath(
                                        currentAMedia + "").getComplateImage());
                                AdvancedImageMaskList.get(currentAMedia)
                                        .setImageBitmap(
                                                getBitmapByPath(currentAMedia + "")
                                                        .getComplateImage());
                            } catch (JSONException e) {

                            }
                        }
                        // The baseline moves on every event, so the 20 px test compares
                        // consecutive events, not the distance since the pinch began.
                        zoomDistance = nowDistance;

                        break;
                    default:
                        break;
                }

            }
            // All touches on the popup image are consumed, including those with three or more
            // pointers, which do nothing.
            return true;
        }
    };

    /**
     * Request code used for the album picker and checked again in onActivityResult.
     */
    private final static int CHOOSE_IMAGE_GALLERY = 1;
    Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only a successful result for the replace request with data is handled; any exception
            // inside is ignored.
            if (resultCode == Activity.RESULT_OK
                    && requestCode == CHOOSE_IMAGE_GALLERY && data != null) {
                String path;
                path = data.getExtras().getString("imagePath");

                Log.i("sjky_info_log", "图片路径" + path);

                // detail and the cached media are updated, and the upload started, before the new
                // image is decoded, so those changes stand even if decoding below fails.
                changeDetailsofPic(path);

                int screenWidth = 0, be = 0;
                int screenHeight = 0;

                // The popup image view's measured size, used in place of the screen size when
                // choosing the sample rate.
                screenWidth = popup_image_view.getMeasuredWidth();
                screenHeight = popup_image_view.getMeasuredHeight();

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(path, options);

                // A landscape image divides its height, any other its width, by the view's
                // measured height, and the sample size is twice that. Example: a 4000 x 3000 image
                // and a view height of 500 give be 6 and sample size 12. A measured height of 0
                // makes this division throw, and the catch below ends the handling.
                if (options.outHeight < options.outWidth) {
                    be = options.outHeight / screenHeight;
                } else {
                    be = options.outWidth / screenHeight;
                }

                if (be <= 1) {
                    be = 1;
                }

                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inSampleSize = be * 2;

                bitmap = BitmapFactory.decodeFile(path, options);

                Log.i("bitmap_size", "be:" + be + "..simplePhotoList"
                        + simplePhotoList.size());

                // replaceBitmap and both refreshes run only when the current index has a cache
                // entry.
                if (simplePhotoList != null
                        && simplePhotoList.size() >= currentAMedia + 1) {
                    getBitmapByPath(currentAMedia + "")
                            .replaceBitmap(bitmap);
                    popup_image_view.setImageBitmap(getBitmapByPath(
                            currentAMedia + "").getComplateImage());
                    AdvancedImageMaskList.get(currentAMedia).setImageBitmap(
                            getBitmapByPath(currentAMedia + "")
                                    .getComplateImage());
                }

                // Drops the field's reference to the decoded bitmap once the photo has taken it.
                bitmap = null;
                System.gc();
            }
        } catch (Exception e) {

        }

        // Called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Adds the offsets to the cached media's imgX and imgY, rebuilds that photo's composite, then
     * copies imgX, imgY, imgWidth and imgHeight into detail at the photo's page and element.
     * Example: imgX 10 with an offset of 4.5 becomes 14.5 in both places. The local s hides the
     * field of the same name.
     */
    private void changeDetailsOfMove(double offsetx, double offsety) {

        try {

            SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
                    currentAMedia).getTag();

            int i = s.getPageNum();
            int j = s.getElementNum();

            // 更新缓存

            s.getMedia().put("imgX",
                    s.getMedia().getDouble("imgX") + offsetx);
            s.getMedia().put("imgY",
                    s.getMedia().getDouble("imgY") + offsety);

            if (simplePhotoList != null
                    && simplePhotoList.size() >= currentAMedia + 1) {
                getBitmapByPath(currentAMedia + "").complatePic();
            }

            // 同步到作品详情
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media")
                    .put("imgX", (s.getMedia().getDouble("imgX")));
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media")
                    .put("imgY", (s.getMedia().getDouble("imgY")));
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media")
                    .put("imgWidth", (s.getMedia().get("imgWidth")));
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media")
                    .put("imgHeight", (s.getMedia().get("imgHeight")));

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("sjky_info_log", "============" + e.getMessage());
        }

    }

    /**
     * 替换当前元素的图片，更新数据并启动上传服务
     *
     * @param path
     */
    private void changeDetailsofPic(String path) {
        try {

            // The current element's view tag supplies the page and element indices used to reach
            // it in detail.
            SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
                    currentAMedia).getTag();
            int i = s.getPageNum();
            int j = s.getElementNum();

            // 缓存更新
            s.getMedia().put("zoom", 0).put("imgX", 0).put("imgY", 0)
                    .put("defaultState", false);

            Log.i("s.getMedia", path);

            // detail also gets the new maskSource, which loadImageOfPopUp and getList read back;
            // defaultState false is what puts this path into getList's result.
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media")
                    .put("maskSource", path).put("imgX", 0).put("imgY", 0)
                    .put("zoom", 0).put("defaultState", false);

            // 构造一个List，用于上传图片适用
            List<String> list = new ArrayList<String>();
            list.add(path);
            ArrayList<String> lists = new ArrayList<String>(list);

            // Starts the upload service with the single chosen path plus 1200 under screenW, 1800
            // under screenH and 90 under options. Failures anywhere in this method are only
            // logged.
            Intent intent = new Intent(this, UploadMemberPictureService.class);
            Bundle bundledownload = new Bundle();
            bundledownload.putParcelableArrayList("imagepath", (ArrayList) lists);
            int maxWidth = 1200, maxHeight = 1800, options = 90;
            bundledownload.putInt("screenW", maxWidth);
            bundledownload.putInt("screenH", maxHeight);
            bundledownload.putInt("options", options);
            intent.putExtras(bundledownload);
            startService(intent);

        } catch (Exception e) {
            Log.i("替换图片串错误", "============" + e.getMessage());
        }

    }

    /**
     * Writes the rotation, and the x and y from result, into both location and printLocation of
     * the current element in detail; the cached photo's location is not changed here. It also
     * points the shared field s at that photo.
     */
    private void changeDetailsofRotation(int rotation, JSONObject result) {
        try {

            s = (SimplePhoto) AdvancedImageMaskList.get(currentAMedia)
                    .getTag();
            int i = s.getPageNum();
            int j = s.getElementNum();

            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("location")
                    .put("rotation", rotation);

            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("location")
                    .put("x", result.getInt("x"));

            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("location")
                    .put("y", result.getInt("y"));

            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("printLocation")
                    .put("x", result.getInt("x"));

            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("printLocation")
                    .put("y", result.getInt("y"));

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("sjky_info_log", "============" + e.getMessage());
        }

    }

    /**
     * Sets the cached zoom and resets the cached imgX and imgY to 0, but writes only zoom into
     * detail. It also points the shared field s at the current photo; failures are only logged.
     */
    private void changeDetailsofZoom(int zoom) {
        try {

            s = (SimplePhoto) AdvancedImageMaskList.get(currentAMedia)
                    .getTag();
            int i = s.getPageNum();
            int j = s.getElementNum();
            // 缓存更新
            s.getMedia().put("zoom", zoom).put("imgX", 0).put("imgY", 0);
            detail.getJSONArray("pageList").getJSONObject(i)
                    .getJSONObject("content").getJSONArray("itemList")
                    .getJSONObject(j).getJSONObject("media").put("zoom", zoom);

        } catch (Exception e) {
            Log.i("sjky_info_log", "============" + e.getMessage());
        }

    }
}
