/*
 * Builds and fills full-screen PopupWindows: a photo editor for one page item, a zoomable image
 * viewer, an upload overlay and a prompt overlay. The editor path is the involved one:
 * getSimplePhotoPop wraps the item in a SimplePhoto and decodes its bitmaps on a worker thread.
 * Drag and pinch gestures then write imgX, imgY and zoom into both the SimplePhoto media and the
 * Item before the image is recomposed. The editor popup and view live in static fields and are
 * reused for later calls from the same activity. The ImageView's tag carries the current
 * SimplePhoto, so setSimplePhoto and setSimplePhotoBitmap can reach it later, and one static
 * listener receives the page preview on save.
 */
package com.talvatec.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talvatec.app.activity.AlbumSelectActivityNew;
import com.talvatec.app.activity.R;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Location;
import com.talvatec.app.javaBean.Page;
import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.widget.imagezoom.ImageViewTouch;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowUtil {
    /**
     * Editor popup reused across calls; it is rebuilt when absent or when the cached view belongs
     * to another activity.
     */
    private static PopupWindow mSimplePop;
    /**
     * Inflated editor layout; its context is compared with the caller's activity to decide reuse.
     */
    private static View mSimplePopView;
    /**
     * Set by setSaveImageLisener, and a later call replaces the earlier listener. When null, save
     * still renders the preview but delivers it nowhere.
     */
    private static SaveImageLisener mSaveLisener;

    /**
     * Receives the bitmap that the save action renders from the page.
     */
    public interface SaveImageLisener {
        void onSave(Bitmap bitmap);
    }

    /**
     * Prepares the editor for item and returns the popup without showing it. A workid of -1
     * selects getOutBitmapBySize for the photo, while any other value selects getBitmapBySize;
     * workid is also passed on to makePagePre when saving.
     */
    public static PopupWindow getSimplePhotoPop(final Page page, final Template template,final Activity activity, final Item item,final int workid) {
        final SimplePhoto simplePhoto = new SimplePhoto(item.getMedia(), item.getLocation(), 0, 0, 0);
        JSONObject centerLocation = null;
        try {
            // The item's own width and height serve both as the frame and as the box to center in.
            // On JSONException centerLocation stays null and is still stored as the result.
            centerLocation = DIYPageUtil.getCenterLocation(item.getLocation().getWidth(), item.getLocation().getHeight(), item.getLocation().getRotation(), item.getLocation().getWidth(), item.getLocation().getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starting zoom rate for each new SimplePhoto; the pinch gesture changes the media's zoom
        // key, not this value.
        double zoomrate = 0.75;
        simplePhoto.setZoomrate(zoomrate);
        simplePhoto.setResult(centerLocation);
        // A JSON snapshot of the location is taken at creation, before any gesture edits it.
        simplePhoto.setLocationcopy(new Gson().toJson(item.getLocation(), Location.class));
        // The popup and view are inflated for the calling activity and reused while it calls
        // again. Only the listeners and image are rebound on each call.
        if (mSimplePop == null || mSimplePopView.getContext() != activity) {
            // The view is inflated only when it is absent or tied to another activity, so a popup
            // rebuilt for the same activity keeps the same view.
            if (mSimplePopView == null || mSimplePopView.getContext() != activity) {
                mSimplePopView = LayoutInflater.from(activity).inflate(R.layout.goods_edit_vertical_popup, null);
            }
            // The popup fills the window; true makes it focusable.
            mSimplePop = new PopupWindow(mSimplePopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            //点击窗口的范围和取得焦点
            mSimplePop.setOutsideTouchable(true);
            mSimplePop.setFocusable(true);
            mSimplePop.setContentView(mSimplePopView);
            mSimplePop.setBackgroundDrawable(new BitmapDrawable());

        }
        // Listeners are rebound on every call so they capture this call's page, item and
        // SimplePhoto rather than those of an earlier call.
        initPopUpButtonListener(page,template,activity, item, simplePhoto, mSimplePopView, mSimplePop, workid);

        // setSimplePhotoBitmap reaches the item through this field, via the tag set below.
        simplePhoto.item = item;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        // 返回按钮下移，避开状态栏
        Button back = (Button) mSimplePopView.findViewById(R.id.bt_goods_diy_back);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        // Margins are in raw pixels: 10 on the left and 10 plus the status-bar height on top.
        // setMargins overwrites the values, so repeated calls don't accumulate.
        layoutParams.setMargins(10, 10 + statusBarHeight, 0, 0);
        back.setLayoutParams(layoutParams);
        final ImageView popup_imageView = (ImageView) mSimplePopView.findViewById(R.id.popup_image_view);
        popup_imageView.setTag(simplePhoto);
        // The view shows the stored rotation; the rotation button later updates both this view and
        // the location.
        popup_imageView.setRotation(item.getLocation().getRotation());
        // Decoding runs off the UI thread. While this thread holds the photo's lock, touch
        // handlers on the UI thread block until it is released.
        new Thread() {
            @Override
            public void run() {
                // The touch handlers lock the same photo, so they never see it half replaced.
                synchronized (simplePhoto) {
                    simplePhoto.bgBitmap = ImageUtil.getBitmap(item.getMedia().getBgSource());
                    simplePhoto.maskBitmap = ImageUtil.getBitmap(item.getMedia().getBgSource());


                    // Both branches target the media's image width and height, truncated to int.
                    if (workid == -1) {
                        simplePhoto.photoBitmap = ImageUtil.getOutBitmapBySize(item.getMedia().getMaskSource(), (int) item.getMedia().getImgWidth(), (int) item.getMedia().getImgHeight());
                        simplePhoto.replaceBitmap(simplePhoto.photoBitmap);
                    } else {
                        simplePhoto.photoBitmap = ImageUtil.getBitmapBySize(item.getMedia().getMaskSource(), (int) item.getMedia().getImgWidth(), (int) item.getMedia().getImgHeight());
                        simplePhoto.replaceBitmap(simplePhoto.photoBitmap);
                    }
                }
                // Setting the image must happen on the UI thread, so the composed result is posted
                // back through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
                    }
                });
            }
        }.start();

        // 单指拖动移动图片，双指缩放
        popup_imageView.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener gesture state; each call installs a new listener, so this state starts
            // fresh every time.
            double offsetx = 0.00;
            double offsety = 0.00;
            double orignx = 0.00;
            double origny = 0.00;
            float zoomDistance = 0;
            // Zoom step counter, starting from the item's stored zoom truncated to int.
            int progress=(int) item.getMedia().getZoom();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Three or more fingers match neither branch and are consumed without effect.
                int fingers = event.getPointerCount();
                if (fingers == 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Down only records the anchor; the image moves on MOVE and UP.
                            orignx = event.getX();
                            origny = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetx = event.getX() - orignx;
                            offsety = event.getY() - origny;
                            // Both axes must exceed 1 px, so a release offset such as (30, 0) is
                            // ignored. Because MOVE re-anchors on each event, this offset covers
                            // only the motion since the last MOVE.
                            if (Math.abs(offsetx) > 1 && Math.abs(offsety) > 1) {
                                try {
                                    synchronized (simplePhoto) {
                                        // The offset is in view pixels and is added to imgX and
                                        // imgY unchanged.
                                        changeDetailsOfMove(offsetx, offsety, simplePhoto, item);
                                        simplePhoto.complatePic();
                                        popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            offsetx = event.getX() - orignx;
                            offsety = event.getY() - origny;
                            try {
                                synchronized (simplePhoto) {
                                    changeDetailsOfMove(offsetx, offsety, simplePhoto, item);
                                    simplePhoto.complatePic();
                                    popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Re-anchoring makes each MOVE apply only the delta since the previous
                            // event, so offsets don't compound. For example, a finger at x 100,
                            // 110 and 125 moves the image +10 and then +15.
                            orignx = event.getX();
                            origny = event.getY();
                            break;
                    }
                } else if (fingers == 2)
                {
                    // getAction is not masked: the second finger's down carries pointer index 1 and
                    // starts the span; other pointer codes fall through.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
                            zoomDistance = distance(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float newZoomDistance = distance(event);
                            // Each move whose finger span changed by more than 20 px since the
                            // last event steps zoom by one. For example, 150→175 gives +1.
                            // progress starts at the item's stored zoom, never goes below 0 and
                            // has no upper bound.
                            if(newZoomDistance - zoomDistance > 20) {
                                Log.i("====move", "大大大大");
                                progress=progress+1;
                            } else if(newZoomDistance - zoomDistance < -20) {
                                Log.i("====move", "小小小小");
                                progress=progress-1;
                                if (progress<0){
                                    progress=0;
                                }
                            }
                            // Zoom is written and the image recomposed on every two-finger move,
                            // even when progress did not change.
                            try {
                                synchronized (simplePhoto) {
                                   // changeDetailsofZoom writes the same key again and also
                                   // updates the item's media.
                                   simplePhoto.getMedia().put("zoom",progress);
                                    changeDetailsofZoom(progress,simplePhoto,item);
                                    simplePhoto.complatePic();
                                    popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
                                }
                            } catch (JSONException e) {
                            }
                            // The baseline follows the fingers, so a slow pinch that changes the
                            // span by 20 px or less per event never changes zoom.
                            zoomDistance = newZoomDistance;
                            break;
                    }
                }

                return true;
            }

            // Span between the first two pointers by Pythagoras; for example, dx 90 and dy 120
            // give 150.
            private float distance(MotionEvent event) {
                float x = event.getX(1) - event.getX(0);
                float y = event.getY(1) - event.getY(0);
                return FloatMath.sqrt(x * x + y * y);
            }
        });

        return mSimplePop;
    }

    /**
     * Replaces the editor's photo with one built from item, decoding on the calling thread. It
     * passes the location's rotation to simplePhoto.rotation and then stores getDefaultrotation,
     * truncated to int, back into the location. No listeners are rebound, so the existing ones
     * keep the item and photo they captured earlier.
     */
    public static  void  setSimplePhoto(PopupWindow popupWindow,Item item,int workid){
        final SimplePhoto simplePhoto = new SimplePhoto(item.getMedia(), item.getLocation(), 0, 0, 0);
        simplePhoto.item=item;
        simplePhoto.bgBitmap = ImageUtil.getBitmap(item.getMedia().getBgSource());
        simplePhoto.maskBitmap = ImageUtil.getBitmap(item.getMedia().getBgSource());


        if (workid == -1) {
            simplePhoto.photoBitmap = ImageUtil.getOutBitmapBySize(item.getMedia().getMaskSource(), (int) item.getMedia().getImgWidth(), (int) item.getMedia().getImgHeight());
            simplePhoto.replaceBitmap(ImageUtil.getOutBitmapBySize(item.getMedia().getMaskSource(), (int) item.getMedia().getImgWidth(), (int) item.getMedia().getImgHeight()));
        } else {
            simplePhoto.photoBitmap = ImageUtil.getBitmapBySize(item.getMedia().getMaskSource(), (int) item.getMedia().getImgWidth(), (int) item.getMedia().getImgHeight());
            simplePhoto.replaceBitmap(simplePhoto.photoBitmap);
        }
        simplePhoto.rotation(item.getLocation().getRotation());
        item.getLocation().setRotation((int) simplePhoto.getDefaultrotation());
        // Only the tag and image change here; the touch listener still holds the SimplePhoto it
        // captured in getSimplePhotoPop.
        final ImageView popup_imageView = (ImageView) popupWindow.getContentView().findViewById(R.id.popup_image_view);
        popup_imageView.setTag(simplePhoto);
        popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
    }

    /**
     * Stores zoom in both the SimplePhoto media JSON and the item's media, so the page preview
     * sees the same value. Failures are logged and swallowed.
     */
    private static void changeDetailsofZoom(int zoom,SimplePhoto s,Item item){
        try {
            Log.e("123","zoom:"+zoom);
            s.getMedia().put("zoom", zoom);
            item.getMedia().setZoom(zoom);
        } catch (Exception e) {
            Log.i(GenericUtil.LOG_TAG_INFO, "============" + e.getMessage());
        }
    }

    /**
     * Wires the editor view's four controls. Back dismisses, save renders and reports the page,
     * replace opens the album picker, and rotation turns the item by 90 degrees. Each call sets
     * new listeners, replacing those from earlier calls.
     */
    public static void initPopUpButtonListener(final Page page,final Template template, final Activity activity, final Item item,
                                               final SimplePhoto simplePhoto, final View popupView, final PopupWindow popupWindow, final int workid) {

        Button make_popup_finish = (Button) popupView.findViewById(R.id.bt_goods_diy_back);
        make_popup_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        LinearLayout layout_save = (LinearLayout) popupView.findViewById(R.id.ll_googs_diy_save);
        LinearLayout layout_replace = (LinearLayout) popupView.findViewById(R.id.ll_googs_diy_replace);
        LinearLayout layout_rotation = (LinearLayout) popupView.findViewById(R.id.ll_goods_diy_rotation);

        final ImageView popup_image_view = (ImageView) popupView.findViewById(R.id.popup_image_view);

        layout_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view lets go of the photo, which is recycled before the page preview is
                // rendered; the preview is built from page alone.
                popup_image_view.setImageDrawable(null);
                simplePhoto.recycle();
                Bitmap bitmap = ImageUtil.makePagePre(page, workid);
                // The popup is dismissed whether or not a listener is set.
                if (mSaveLisener != null) {
                    mSaveLisener.onSave(bitmap);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        layout_replace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AlbumSelectActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("select_one", "ok");
                bundle.putSerializable("template", template);
                intent.putExtras(bundle);
                // The result comes back to the activity's onActivityResult under request code
                // CHOOSE_IMAGE_GALLERY (101). "select_one" asks the picker for a single image.
                activity.startActivityForResult(intent, Constant.CHOOSE_IMAGE_GALLERY);
            }
        });

        layout_rotation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rotation advances in 90-degree steps and wraps once it reaches 360. For example,
                // 270 gives 360 on one click and 90 on the next, and a stored 450 becomes 180.
                int progress = item.getLocation().getRotation();
                if (progress >= 360) {
                    progress = progress - 360;
                }
                progress = progress + 90;
                item.getLocation().setRotation(progress);
                // Only the view's rotation and the location change; the SimplePhoto bitmap is not
                // redrawn.
                popup_image_view.setRotation(progress);
            }
        });
    }

    /**
     * Shifts imgX and imgY in the photo media by the offsets, then copies position and size into
     * the item's media so both agree. If imgY is missing, imgX has already been written when the
     * exception is logged.
     */
    private static void changeDetailsOfMove(double offsetx, double offsety, SimplePhoto s, Item item) {

        try {
            s.getMedia().put("imgX", s.getMedia().getDouble("imgX") + offsetx);
            s.getMedia().put("imgY", s.getMedia().getDouble("imgY") + offsety);
            item.getMedia().setImgX(s.getMedia().getDouble("imgX"));
            item.getMedia().setImgY(s.getMedia().getDouble("imgY"));
            // A move leaves width and height as they are; they are copied so the item mirrors the
            // media.
            item.getMedia().setImgWidth(s.getMedia().getDouble("imgWidth"));
            item.getMedia().setImgHeight(s.getMedia().getDouble("imgHeight"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(GenericUtil.LOG_TAG_INFO, "============" + e.getMessage());
        }
    }

    /**
     * 封装PopupWindow方法，用以图片的的全屏显示
     *
     * @param context 上下文信息
     */
    public static PopupWindow getZoomImageView(Context context) {
        // Builds a fresh view and popup on each call; unlike the editor, nothing here is cached.
        View contView = LayoutInflater.from(context).inflate(R.layout.imageviewtouch, null);
        PopupWindow popupWindow = new PopupWindow(contView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        ImageView back = (ImageView) contView.findViewById(R.id.left_btn);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contView);
        return popupWindow;
    }

    public static void setBitmap(Context context, PopupWindow popupWindow, File bitmap) {
        ImageViewTouch ivt = (ImageViewTouch) popupWindow.getContentView().findViewById(R.id.ivt_imageviewtouch);
        int width = ScreenUtils.getScreenW() - 100;
        // The image box is the screen width minus 100 px, with the height derived by dividing by
        // Constant.CALENDAR_SCALE.
        int height = (int) (width / Constant.CALENDAR_SCALE);
        // The file is fitted inside that box and cross-faded in over 50 ms.
        Glide.with(context).load(bitmap).override(width,height).fitCenter().crossFade(50).into(ivt);
    }


    /**
     * Needs the popup view's tag set by getSimplePhotoPop or setSimplePhoto. Decodes on the
     * calling thread and always uses getOutBitmapBySize.
     */
    public static void setSimplePhotoBitmap(PopupWindow popupWindow, String path) {
        ImageView popup_imageView = (ImageView) popupWindow.getContentView().findViewById(R.id.popup_image_view);
        SimplePhoto simplePhoto = (SimplePhoto) popup_imageView.getTag();
        // The new path is written to the item first, so later decodes and page saves use it.
        simplePhoto.item.getMedia().setMaskSource(path);

        simplePhoto.photoBitmap = ImageUtil.getOutBitmapBySize(simplePhoto.item.getMedia().getMaskSource(), (int) simplePhoto.item.getMedia().getImgWidth(), (int) simplePhoto.item.getMedia().getImgHeight());
        simplePhoto.replaceBitmap(ImageUtil.getOutBitmapBySize(simplePhoto.item.getMedia().getMaskSource(), (int) simplePhoto.item.getMedia().getImgWidth(), (int) simplePhoto.item.getMedia().getImgHeight()));
        popup_imageView.setImageBitmap(simplePhoto.getComplateImage());
    }


    /**
     * Builds a non-focusable overlay that ignores outside touches, so it stays up until dismissed
     * in code; setUploadCout updates its count text.
     */
    public static PopupWindow getUploadPopup(Activity context) {
        View contView = LayoutInflater.from(context).inflate(R.layout.ordersetactivity_popo, null);
        PopupWindow popupWindow = null;
        if (contView != null) {
            popupWindow = new PopupWindow(contView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        }
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.background_pupopwindow));
        return popupWindow;
    }

    public static void setUploadCout(PopupWindow popup, String text) {
        // Writes text into the count field of a popup built by getUploadPopup.
        TextView tv = (TextView) popup.getContentView().findViewById(R.id.print_print_count);
        tv.setText(text);
    }

    public static void setSaveImageLisener(SaveImageLisener lisener) {
        mSaveLisener = lisener;
    }

    /**
     * isCalendary swaps in the calendar prompt image. Tapping the image dismisses the popup, while
     * outside touches do not.
     */
    public static PopupWindow getPromptPop(Context context, boolean isCalendary) {
        View contView = LayoutInflater.from(context).inflate(R.layout.prompt_view, null);
        PopupWindow popupWindow = new PopupWindow(contView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        ImageView i_known = (ImageView) contView.findViewById(R.id.iv_prompt);
        if (isCalendary) {
            i_known.setImageResource(R.drawable.calendary);
        }
        i_known.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_pupopwindow));
        return popupWindow;
    }


}
