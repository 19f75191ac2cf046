/*
 * Collects a work name, a second name field and a mobile number, makes sure every photo in the
 * cart has an upload id, then posts the whole cart as an order and records the work locally. The
 * save button runs commit_save, which compares the photo total from pmax with the stored "count";
 * if uploads are pending it shows a progress popup and waits for SubmitPhopoUtils callbacks,
 * otherwise it fills in image ids through selectDetile and calls order_commit_info.
 * order_commit_info checks the input and posts on a background thread, and mHandler handles the
 * reply: it saves or updates the work in WorkDao, clears the cart and opens OrderCommitDetails.
 * The "count" and "countd" values live in SPUtils and are reset to 0 after each submit.
 */
package com.talvatec.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.R;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.custom.CustomProgressDialog;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.SPUtils;
import com.talvatec.app.util.SubmitPhopoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommitSave extends BaseActionBarActivity implements View.OnClickListener {

  private WorkDao workDao;
  private CartDao cartDao;

  private Template template;
  private Cart cartItem;
  /**
   * These come from the intent extras; type "0" selects the template path, and any other value
   * selects the cart path.
   */
  private String time,image,type;
  /**
   * Set only when every extra that path needs is present; while it is null, the handler and
   * order_commit_info skip the local save.
   */
  private JSONObject detail = null;
  /**
   * When true, a successful order only updates an existing work by bill id instead of saving a new
   * one.
   */
  private boolean isCalendar;
  /**
   * Built on the first back press and shown again on later presses.
   */
  AlertDialog dialog;

  private EditText work_name, wangwang_name, phone_member;
  private TextView text_name, text_p;
  /**
   * Loaded from CartDao in initHandler; its JSON is the "cart" field of the order post.
   */
  private List<Cart> cart;
  private CustomProgressDialog proDialog;
  private TelephonyManager telephonyManager;
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.work_save);
    showRightButton(false);
    // initView must run before initEvent and initHandler, because those use the button and text
    // views it looks up; initHandler also loads the cart that setText reads.
    getDate();
    initView();
    initEvent();
    initHandler();
    workDao = new WorkDao(this);
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        try {
          type = bundle.getString("type");
          isCalendar = bundle.getBoolean("isCalendar");
          // The template path needs detail, templates, time and image. If any of them is missing,
          // the fields stay null and the order is still placed, only without a local save.
          // Malformed detail JSON is caught and logged.
          if ("0".equals(type)) {
            String detailJson = bundle.getString("detail");
            if (detailJson != null && bundle.getSerializable("templates") != null && bundle.getString("time") != null
                && bundle.getString("image") != null) {
              detail = new JSONObject(detailJson);
              template = (Template) bundle.getSerializable("templates");
              time = bundle.getString("time");
              image = bundle.getString("image");
              template.setImage(image);
            }
          } else {
            String detailJson = bundle.getString("detail");
            if (detailJson != null && bundle.getSerializable("cart") != null && bundle.getString("time") != null) {
              detail = new JSONObject(detailJson);
              cartItem = (Cart) bundle.getSerializable("cart");
              time = bundle.getString("time");
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = false;
    // Only the first key event counts, so holding back does not reopen the dialog; returning true
    // consumes the key, so the activity stays open until the user confirms.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (dialog == null) dialog = new AlertDialog.Builder(this).setTitle("返回首页").setMessage("确定返回首页吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          finish();
        }
      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).show();
      else dialog.show();
      flag = true;
    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }

  String specName;

  private void setText() {

    String goodsName = (String) SPUtils.get(this, "goodsName", "照片书");
    // specName is kept because it becomes the template's ggname when the work is saved.
    specName = (String) SPUtils.get(this, "guigeName", "");
    // Assumes the cart holds at least one item; the first item's goods name is the one shown.
    text_name.setText(cart.get(0).getGoodsname());
    text_p.setText(specName);
  }


  int PhotoCount = 0;
  int UploadCount = 0;
  /**
   * Number of uploads started by selectDetile; each increment is copied to SPUtils "countd", which
   * the upload callback reads.
   */
  int countd = 0;

  private void getDate() {

  }

  private Handler mHandler;

  private void initHandler() {
    cartDao = new CartDao(this);
    cart = cartDao.getAllCart();
    setText();
    // Created on the main thread, so handleMessage runs there: what 0 carries the server's
    // response string, and what 2 means the post threw IOException. proDialog was shown in
    // order_commit_info before the thread started, so it is dismissed first.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        proDialog.dismiss();
        switch (msg.what) {
          case 0:
          String res = (String) msg.obj;
          try {
            JSONObject jo = new JSONObject(res);
            if ("ok".equals(jo.getString("res"))) {
              // If the extras were incomplete, the order still goes on to gotoOrder with no local
              // record.
              if (detail != null && time != null && type != null) {
                Log.i("details", "...............");

                if ("0".equals(type)) {
                  if (isCalendar) workDao.updateWork(jo.getString("billid")); 
                  else {
                    template.setMakenumber(jo.getString("billid"));
                    template.setGgname(specName);
                    workDao.saveWork(detail, template, time);
                  }
                } else {
                  if (isCalendar) workDao.updateWork(jo.getString("billid")); 
                  else {
                    cartItem.setMakenumber(jo.getString("billid"));
                    // The cart path stores a single space as ggname, while the template path uses
                    // specName.
                    cartItem.setGgname(" ");
                    workDao.saveWorkCart(detail, cartItem, time);
                  }
                }
              }
              // A reply of "ok" that lacks billid or diyname throws JSONException and ends in the
              // parse-error toast.
              gotoOrder(jo.getString("billid"), jo.getString("diyname"));
            } else Toast.makeText(OrderCommitSave.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
          } catch (JSONException e) {
            Toast.makeText(OrderCommitSave.this, "当前解析数据异常！", Toast.LENGTH_SHORT).show();
          }

          break;
          case 2:
          Toast.makeText(OrderCommitSave.this, "当前网络异常，请稍候...", Toast.LENGTH_SHORT).show();
          break;
        }
      }
    };
  }

  private void gotoOrder(String orderid, String ordertitle) {
    // Clears the cart table before leaving; finish keeps this screen off the back stack.
    cartDao.clearCart();
    Log.i("res", orderid + "==========" + ordertitle);
    Intent intent = new Intent(this, OrderCommitDetails.class);
    Bundle bundle = new Bundle();
    bundle.putString("orderid", orderid);
    bundle.putString("ordertitle", ordertitle);
    intent.putExtras(bundle);
    this.startActivity(intent);
    finish();
  }

  private void initEvent() {
    commit_save.setOnClickListener(this);
  }

  private void initView() {
    work_name = (EditText) findViewById(R.id.work_name);
    wangwang_name = (EditText) findViewById(R.id.wangwang_name);
    phone_member = (EditText) findViewById(R.id.phone_number);
    text_name = (TextView) findViewById(R.id.text_name);
    text_p = (TextView) findViewById(R.id.text_p);
    commit_save = (Button) findViewById(R.id.commit_save);

    // The left action bar button goes to MainActivity with defaultViewIndex 0 and closes this
    // screen.
    setLeftButtonClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(OrderCommitSave.this, MainActivity.class);
        Bundle b = new Bundle();
        b.putInt("defaultViewIndex", 0);
        intent.putExtras(b);

        startActivity(intent);
        finish();
      }
    });
  }

  private Button commit_save;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.commit_save:
      commit_save();
      break;

      default :
      break;
    }
  }

  private TextView print_print_count, print_print_text;
  private Button print_print_conmit_button;
  private LinearLayout print_print_dism;

  /**
   * Accepts only digits, starting with 1 and 11 long: "1", one digit, then nine more. 13812345678
   * passes, and a 10- or 12-digit number fails.
   */
  public boolean isphone(String phone) {
    String regex = "^[1][0-9]\\d{9}";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(phone);
    return m.matches();
  }

  View contView;
  PopupWindow popupWindow;

  @Override
  protected void onRestart() {
    super.onRestart();
    // If the upload popup is still up when the user comes back, it is closed and commit_save runs
    // again to check the uploads anew.
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
      commit_save();
    }
  }

  private void commit_save() {
    // pmax is the number of selected photos across type-1 items; max is SPUtils "count", default
    // 0. With 3 photos and count 2 the upload path runs; with count 0, or any count of 3 or more,
    // the order is sent at once.
    int pmax = pmax();
    final int max = (Integer) SPUtils.get(this, "count", 0);
    Log.i("pmax", pmax + "..." + max);
    if (max != 0 && max < pmax) {
      Log.i("jinglai", "true");
      // Starts the upload of the first photo without an id, then returns without writing any ids.
      selectDetile(false);
      contView = LayoutInflater.from(this).inflate(R.layout.ordersetactivity_pop, null);
      if (contView != null) {
        popupWindow = new PopupWindow(contView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      }
      popupWindow.setTouchable(true);
      print_print_count = (TextView) contView.findViewById(R.id.print_print_count);
      popupWindow.setOutsideTouchable(false);
      popupWindow.setFocusable(false);
      popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_pupopwindow));
      popupWindow.showAtLocation(contView, Gravity.CENTER, 0, 0);
      if (uploadListener == null) {
        uploadListener = new SubmitPhopoUtils.Submit() {

          @Override
          public void submitCount(final int count) {
            // Posting to mHandler keeps the popup text update on the main thread, whatever thread
            // calls back.
            mHandler.post(new Runnable() {
              public void run() {
                int countd = (Integer) SPUtils.get(OrderCommitSave.this, "countd", 0);
                // The number shown is count+1-countd; with count 4 and countd 1 it reads as photo
                // 4.
                print_print_count.setText("共有" + pmax + "张照片\n正在上传第" + (count + 1 - countd) + "张照片...");
                Log.i("countd", count + "......" + countd);
                // all photos uploaded: fill in image ids and submit the order
                if (count - countd >= pmax) {
                  selectDetile(true);
                  SPUtils.put(OrderCommitSave.this, "countd", 0);
                  SPUtils.put(OrderCommitSave.this, "count", 0);
                  popupWindow.dismiss();
                  order_commit_info();
                }
              }
            });
            Log.i("String_count", "........" + count);
          }

          @Override
          public void submitPop(TextView tv, int text) {
          }
        };
      }
      SubmitPhopoUtils.setSubmit(uploadListener);
    } else {
      Log.i("jinglai", "false");
      selectDetile(true);
      SPUtils.put(this, "countd", 0);
      SPUtils.put(this, "count", 0);
      if (popupWindow != null && popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
      order_commit_info();
    }
  }

  private int count;

  /**
   * Walks each type-1 item's "sel" array and looks up each photo's upload id under "pho"+imagePath
   * in SPUtils. With start true, found ids are written into "imgId" as strings. The first photo
   * with no id starts its upload, bumps countd, resets count to 0 and ends the whole walk.
   */
  private void selectDetile(boolean start) {
    String details;
    for (int j = 0; j < cart.size(); j++) {
      if (cart.get(j).getType() == 1) {
        details = cart.get(j).getDetail();
        try {
          JSONObject js = new JSONObject(details);
          JSONArray sel = js.getJSONArray("sel");
          for (int i = 0; i < sel.length(); i++) {
            count++;
            String path = (String) sel.getJSONObject(i).get("imagePath");
            Long imgId = (Long) SPUtils.get(getApplicationContext(),
              "pho" + path, 0L);
            // With start false, photos that already have an id are only logged; nothing is
            // written.
            if (imgId != 0 && start) {
              Log.i("detiles_cart", sel.getJSONObject(i).toString()
                  + "");

              js.getJSONArray("sel").getJSONObject(i).put("imgId", imgId + "");

            } else if (imgId == 0) {
              // photo not uploaded yet: start its upload and stop here
              SubmitPhopoUtils.submitPhoto(path);
              countd++;
              SPUtils.put(OrderCommitSave.this, "countd", countd);
              count = 0;
              return;
            } else {
              Log.i("detiles_cart1", sel.getJSONObject(i).toString() + "");

            }
            Log.i("detiles_cart", sel.getJSONObject(i).toString() + "");
          }
          // Reached only when the whole array was walked, so an early return leaves this item's
          // detail unchanged, though items before it may already be updated.
          cart.get(j).setDetail(js.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sums the "sel" lengths of type-1 items; items with 2 and 3 photos give 5. An item whose JSON
   * fails to parse adds nothing.
   */
  private int pmax() {
    int pmax = 0;
    for (int j = 0; j < cart.size(); j++) {
      if (cart.get(j).getType() == 1) {
        try {
          JSONObject detail = new JSONObject(cart.get(j).getDetail());
          pmax = pmax + detail.getJSONArray("sel").length();
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }
    return pmax;
  }

  SubmitPhopoUtils.Submit uploadListener;

  public void order_commit_info() {
    // Detaches the upload listener so later upload callbacks cannot start a second submit.
    SubmitPhopoUtils.setSubmit(null);

    String workname = work_name.getText().toString().trim();
    String wangwangname = wangwang_name.getText().toString().trim();
    String phonemember = phone_member.getText().toString().trim();
    // All three fields must be non-empty after trimming; then the work name needs at least 3
    // characters and the number must pass isphone.
    if (!"".equals(workname) && !"".equals(wangwangname) && !"".equals(phonemember)) {
      if (workname.length() < 3) {
        Toast.makeText(this, "作品名称最少3位！", Toast.LENGTH_SHORT).show();
      } else if (!isphone(phonemember)) {
        Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
      } else {
        // The name is set on the template or cart item that the handler saves once the order
        // succeeds.
        if (detail != null && time != null && type != null) {
          Log.i("details", "...............");

          if ("0".equals(type)) {
            template.setName(workname);

          } else {

            cartItem.setName(workname);
          }
        }
        final HashMap<String, String> ps = new HashMap<String, String>();
        ps.put("workname", workname);
        ps.put("wangwang", wangwangname);
        ps.put("mobile", phonemember);
        Log.i("res", com.alibaba.fastjson.JSONObject.toJSONString(cart));
        // The cart is serialized with fastjson after selectDetile(true) has written in the imgId
        // values.
        ps.put("cart", com.alibaba.fastjson.JSONObject.toJSONString(cart));
        proDialog = CustomProgressDialog.DialogShow(this, "正在加载...");
        // The post runs off the main thread and reports back only through mHandler messages.
        new Thread(new Runnable() {
          public void run() {
            try {
              String res = OkHttpUtil.post("https://www.orders.example/app/taobao_submit.do", ps);
              Log.i("res", "URL_ORDER_SUBMIT" + res);
              Message msg = new Message();
              msg.what = 0;
              msg.obj = res;
              OrderCommitSave.this.mHandler.sendMessage(msg);
            } catch (IOException e) {
              OrderCommitSave.this.mHandler.sendEmptyMessage(2);
            }
          }
        }).start();

      }
    } else {
      Toast.makeText(this, "请正确填写您的信息", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Clears the in-memory cart list, not the table, detaches the upload listener and resets
   * "count".
   */
  protected void onDestroy() {
    super.onDestroy();
    Log.i("res", "onDestroy===========");
    cart.clear();
    SubmitPhopoUtils.setSubmit(null);
    SPUtils.put(this, "count", 0);
  }
}
