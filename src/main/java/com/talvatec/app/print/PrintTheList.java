/*
 * Shows a grid of photos received through the launching Intent, lets the user remove them, and
 * leads to ordering prints. onCreate reads the "files" list into listfile, builds the adapter and
 * the total count, and the print button opens a full-screen popup. That popup's confirm button
 * posts the stored "cataid" on a background thread, and the reply reaches the Handler, which fills
 * a Cart, replaces the stored cart through CartDao and opens OrderCommitSave. listfile and count
 * are shared by the activity, the adapter and the Handler, so a delete in the grid changes what is
 * later ordered.
 */
package com.talvatec.app.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvatec.app.activity.OrderCommitSave;
import com.talvatec.app.activity.R;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.print.select.ImageSelectActivity;
import com.talvatec.app.util.ImageUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.SPUtils;
import com.talvatec.app.util.SubmitPhopoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintTheList extends Activity implements View.OnClickListener {
	private GridView print_the_list_gridview;
	PrintTheListAdapter adapter;
	private Button print_bianji, print_print, print_add;
	private TextView print_count;
	PopupWindow popupWindow;
	View contView;
	private LinearLayout print_print_dism;
	private TextView print_print_count, print_print_text;
	private Button print_print_conmit_button;
	private Cart cart;
	private WorkDao workDao;
	ImageView  delete ;
	/**
	 * Shared with the adapter by reference; initDate may swap in a new list, so the adapter has to
	 * be built after initDate runs.
	 */
	ArrayList<ImageInfo> listfile = new ArrayList<ImageInfo>();
	String id; //传送过来的分类的id
	String name; //传送过来分类的名称
	private CartDao dao;
	String getWHid;
	private ArrayList<ImageInfo> images;
	/**
	 * Created in initView on the UI thread, so messages sent from the network thread are handled
	 * there.
	 */
	Handler handler=null;
	/**
	 * Total print quantity, the sum of getNum() over listfile; for photos with quantities 2, 1 and
	 * 3 it is 6.
	 */
	int count ;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_print_the_list);
			dao = new CartDao(getApplicationContext());
			workDao = new WorkDao(getApplicationContext());
			cart = new Cart();
			// 获取将要进行传值Bundle对象
			initDate();
			initView();
			Log.i("listfile", listfile.toString()+"..."+listfile.size());
			//长按切换删除按钮的显示
			print_the_list_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					 delete = (ImageView) view.findViewById(R.id.print_delete);
					
					int visib = delete.getVisibility();
					
					if(visib == View.VISIBLE){
						delete.setVisibility(View.GONE);
					}else{
						delete.setVisibility(View.VISIBLE);
					}
					
					return false;
				}
			});
			
			
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears whichever list is current, which is the same list the adapter holds.
		listfile.clear();
	}
	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
		if(bundle != null){
			// The category id, name, list and getWHid are read only when a "files" extra exists;
			// otherwise listfile stays the empty list from its initializer.
			if(bundle.getSerializable("files") != null){
				if(listfile !=null ){
					listfile.clear();
				}
			 id = bundle.getString("cataid");
			 name = bundle.getString("cataname");
			 // Replaces the list object, so the clear above acted only on the previous list.
			 listfile = (ArrayList<ImageInfo>) bundle.getSerializable("files");
			 getWHid = bundle.getString("getWHid");
			
				
			
			}
		}
		
	}
	private void initView() {
		print_the_list_gridview = (GridView) findViewById(R.id.print_the_list_gridview);
		
		adapter = new PrintTheListAdapter(this,getApplicationContext(), listfile);
		print_the_list_gridview.setAdapter(adapter);
		
		print_bianji = (Button) findViewById(R.id.print_bianji);
		print_print = (Button) findViewById(R.id.print_print);
		print_add = (Button) findViewById(R.id.print_add);
		print_count = (TextView) findViewById(R.id.print_count);
		
		
		
		print_bianji.setOnClickListener(this);
		print_print.setOnClickListener(this);
		print_add.setOnClickListener(this);
		
		// 设置显示当前照片的张数
		for (ImageInfo image : listfile) {
			// count starts at its default of 0, and initView runs once per instance, so the photos
			// are summed only once here.
			count += image.getNum();
		}
		print_count.setText("共" + count + "张");
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					
					// A what of 0 carries the raw response text, parsed as JSON with "result" and,
					// on "ok", "price" and "name", otherwise "error"; the what 1 sent on an
					// IOException has no case and goes straight to super.
					String message_Res=msg.obj.toString();
					JSONObject jo =JSON.parseObject(message_Res);
					if("ok".equals(jo.getString("result"))){
						JSONArray.toJSONString(listfile);
						Map<String, Object>map = new  HashMap<String,Object>();
						map.put("total", count);
						map.put("sel", listfile);
						JSONObject detail = new JSONObject(map);
						JSONObject sp = new JSONObject();
						// Read with the default "String" when the key is missing; Integer.parseInt
						// below only succeeds if the stored value is all digits.
						String cataid =(String) SPUtils.get(getApplicationContext(), "cataid", "String");
						// 获取规格价格
						String price = jo.getString("price");
					
						// 获取商品名称
						name = jo.getString("name");
						Log.i("GoodsName", name);
						cart.setDgid(Integer.parseInt(cataid));
					
					// new BigDecimal throws NumberFormatException when "price" is not a decimal
					// string.
					BigDecimal bd = new BigDecimal(price);;
					
					cart.setPrice(bd);
					
					cart.setName(name);
					// The first photo becomes the cart image; the print button refused an empty
					// list before the popup could open.
					cart.setGoodsimage(listfile.get(0).getImagePath());
					cart.setType(1);
					
					
					String goodsname=(String) SPUtils.get(PrintTheList.this, "goodsname", "照片冲印");
					
					cart.setGoodsname(goodsname);
					Log.i("detail111", "......"+goodsname+"..."+cart.getName());
			
					Log.i("haha", "......"+sp.toString());
					// Clearing first leaves this print order as the only stored cart, saved under
					// the current time in milliseconds.
					dao.clearCart();
					// 要唯一
					dao.savePrintCart(detail, cart, System.currentTimeMillis()+"");
					SPUtils.put(PrintTheList.this, "goodsName", cart.getGoodsname()+"");
					SPUtils.put(PrintTheList.this, "guigeName", "共"+count+"张照片");
					
					// OrderCommitSave receives the cart, the detail JSON as text, a time string
					// and type "1", and this screen then finishes.
					Intent intent = new Intent(PrintTheList.this, OrderCommitSave.class);
					Bundle b = new Bundle();
					b.putSerializable("cart", cart);
					b.putSerializable("detail", detail.toString());
					b.putString("time", System.currentTimeMillis()+"");
					b.putString("type", "1");
					intent.putExtras(b);
					
					
					startActivity(intent);
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					finish();
					
					}else{
						Toast.makeText(PrintTheList.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		finish();
		startActivity(intent);
		
	}
	


	/**
	 * 重写点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 编辑更改图片
		case R.id.print_bianji:
		
			//判断是否有照片
			if (null == listfile || listfile.size() <= 0) {
				Toast.makeText(this.getApplicationContext(), "請添加照片", Toast.LENGTH_SHORT).show();
				return;
			}
			// The edit screen gets the whole list, and this screen finishes, so returning to it
			// goes through a new launch.
			Intent intent = new Intent(this, BianJiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("imageList", listfile);
			intent.putExtras(bundle);
			startActivity(intent);
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			finish();
			break;
		
		case R.id.print_print:
			if (null == listfile || listfile.size() <= 0) {
				Toast.makeText(this.getApplicationContext(), "請添加照片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Each press inflates a fresh layout and creates a new focusable, full-screen popup
			// that replaces the previous field value.
			contView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.activity_print_print, null);

			if (contView != null) {
					popupWindow = new PopupWindow(contView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			}

			popupWindow.setTouchable(true);
			

			print_print_dism = (LinearLayout) contView
					.findViewById(R.id.print_print_dism);
			print_print_count = (TextView) contView
					.findViewById(R.id.print_print_count);
			print_print_text = (TextView) contView.findViewById(R.id.print_print_text);
			print_print_conmit_button = (Button) contView.findViewById(R.id.print_print_conmit_button);
			
			// 设置总共多少张
			count = 0;
			for (ImageInfo image : listfile) {
				count += image.getNum();

			}
			print_print_count.setText("6寸冲印共" + count + "张照片");
			print_print_conmit_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					images = SubmitPhopoUtils.getUpload();
					// Summed again at confirm time, since this count is what the Handler writes
					// into the order detail.
					count=0;
					for (ImageInfo image : listfile) {
						count += image.getNum();
						Log.i("listfile",  image.getImgId()+"..."+image.getImagePath());
					}
				
					// The request runs off the main thread, and its result comes back only through
					// handler.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
								Map<String, String> ps = new HashMap<String, String>();
								String res;
								try {
									// 获取当前分类id
									String cataid =(String) SPUtils.get(getApplicationContext(), "cataid", "String");
									ps.put("goodsid", cataid);
									// Posts the goods id and forwards the reply as what 0; an
									// IOException sends what 1 instead.
									res = OkHttpUtil.post("http://www.print-shop.example/app/taobao_getGoods.do", ps);
									Message msg=new Message();
									msg.what=0;
									msg.obj=res;
									Log.i("message_Res", res);
									handler.sendMessage(msg);
								} catch (IOException e) {
									handler.sendEmptyMessage(1);
									e.printStackTrace();
								}
								
							
							
							
						}



				
					
					}).start();
					
				}
			});
			
			
			// With outside touches off and a full-screen size, only the dismiss area or the back
			// key closes the popup.
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_pupopwindow));
			
			// Tapping the dismiss area closes the popup without changing the list.
			print_print_dism.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}

				}
			});
			// print_bianji only supplies the window token; the popup is centred on the screen.
			popupWindow.showAtLocation(print_bianji, Gravity.CENTER, 0, 0);

			break;
		// 添加照片
		case R.id.print_add:
			// Sends the current list as "count" with state "back" and getWHid; unlike the back
			// key, this screen is not finished.
			Intent intentAdd = new Intent(this, ImageSelectActivity.class);
			Bundle b = new Bundle();
			
			b.putSerializable("count", listfile);
			b.putString("state", "back");
			b.putString("getWHid", getWHid);
			intentAdd.putExtras(b);
			startActivity(intentAdd);
			
			
			break;
		default:
			break;
		}
	}

	/**
	 * 当点击手机返回按键时，返回图片选择页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back press is handled here; repeated key events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intentAdd = new Intent(this, ImageSelectActivity.class);
			Bundle b = new Bundle();
			
			b.putSerializable("count", listfile);
			b.putString("state", "back");
			b.putString("getWHid", getWHid);
			intentAdd.putExtras(b);
			startActivity(intentAdd);
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			finish();
			flag =  true;
		
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
		
	}
	/**
	 * 
	 * 打印组的Adapter
	 * 
	 */
	public class PrintTheListAdapter extends BaseAdapter {
		Context context;
		/**
		 * Position-indexed cache that may hold null gaps where an image has not finished loading.
		 */
		private ArrayList<Bitmap> bitmaps;
		List<ImageInfo> data;
		ImageUtil imageUtil;
		Activity mActivity;
		

		/**
		 * The Activity argument goes straight to ImageUtil, which loads images for this adapter.
		 */
		public PrintTheListAdapter(Activity mActivity,Context context, List<ImageInfo> data) {
			this.context = context;
			this.data = data;
			bitmaps = new ArrayList<Bitmap>();
			imageUtil = new ImageUtil(context,mActivity);
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.print_the_list_adapter_item, null);
				holder = new Holder();
				
				holder.print_delete = (ImageView) convertView.findViewById(R.id.print_delete);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			// Loads asynchronously when the slot is beyond the cache or still null; the callback
			// fills the slot later.
			if(bitmaps.size() <= position || bitmaps.get(position) == null){
				imageUtil.imgExcute(holder.imageView, new ImgClallBackLisner(position), data.get(position).getImagePath());
				Log.i("image_num", "imageUtil:"+"position"+position+"bitmaps.size"+bitmaps.size());
			}else {
				Log.i("image_num", "position"+position+"bitmaps.size"+bitmaps.size());
				holder.imageView.setImageBitmap(bitmaps.get(position));
			}
			// The cell's text is the photo's print quantity.
			holder.textView.setText(data.get(position).getNum()+"");
			//删除
				holder.print_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Removing at the same index in listfile and bitmaps keeps the two
						// aligned; deleting position 1 of 3 shifts the old item 2 to index 1 in
						// both.
						listfile.remove(position);
						if(bitmaps.size() > position){
							bitmaps.remove(position);
						}
						Log.i("image_num", "bitmaps.size"+bitmaps.size());
						holder.print_delete.setVisibility(View.INVISIBLE);
						
						// The total is recomputed and the label updated, so the popup and the
						// order use the reduced quantity.
						count = 0;
						for (ImageInfo image : listfile) {
							count += image.getNum();
						}
						print_count.setText("共" + count + "张");
						notifyDataSetChanged();
						
					}
				});
					
			return convertView;
			
			
			
		}

		class Holder {
			ImageView imageView;
			TextView textView;
			ImageView print_delete;
		}
		
		 /**
		  * Remembers the grid position that was current when the load started, so the bitmap is
		  * stored in that slot.
		  */
		 public   class ImgClallBackLisner implements ImgCallBack{
			 int num;
			 public ImgClallBackLisner(int num) {
				Log.i("image_num", num+"");
				this.num = num;
			}
			 @Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				// An existing slot is overwritten in place.
				if(bitmaps.size()>num){
					bitmaps.set(num, bitmap);
				}else{
					// Pads with nulls up to num, then appends; with size 1 and num 3, nulls go to
					// slots 1 and 2 and the bitmap goes to slot 3.
					while(bitmaps.size()<num){
						bitmaps.add(null);
					}
					bitmaps.add(num, bitmap);
				}
				imageView.setImageBitmap(bitmap);
			} 
			 
		 }
	}
	
	
	
}
