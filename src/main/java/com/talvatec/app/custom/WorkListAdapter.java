/*
 * Shows saved works as list rows and turns row actions into navigation or deletion requests.
 * getView inflates a row, fills it from the Work at that position, and wires three handlers. A
 * long press on the make number copies it to the clipboard. The edit button calls workMake, which
 * picks a DIY activity from the work's name and portrait flag. The delete icon routes to this
 * adapter's onClick, which leaves the deletion to the WorkManager, so setWorkManager must be
 * called before any delete click reaches onClick.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.activity.GoodsCalendarDIYActivity;
import com.talvatec.app.activity.GoodsCalendaryDIYActivity;
import com.talvatec.app.activity.GoodsDIYPreviewActivity;
import com.talvatec.app.activity.GoodsDIYPreviewActivityH;
import com.talvatec.app.activity.R;
import com.talvatec.app.pojo.Work;
import com.talvatec.app.print.select.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WorkListAdapter extends BaseAdapter implements View.OnClickListener {
		
		private Context context;
		
		private List<Work> works;
		
		private LayoutInflater inflater;
		
		/**
		 * Receives delete requests from onClick; stays null until setWorkManager is called.
		 */
		private WorkManager workManager;
		/**
		 * Filled on each long press from the context's clipboard service.
		 */
		ClipboardManager cmb=null;
		
		public WorkListAdapter(Context context, List<Work> works) {
			this.context = context;
			this.works = works;
			// The inflater is bound to the same context that later starts activities and shows
			// toasts.
			inflater=LayoutInflater.from(context);
			
		}
		
		
		public WorkListAdapter(Handler handler) {
		}

		@Override
		public int getCount() {
			return works.size();
		}

		@Override
		public Object getItem(int position) {
			return works.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the Work id, the same value getView stores as the delete icon's tag.
			return works.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the holder is
			// rebuilt each time and never read back from the view's tag.
			View view=inflater.inflate(R.layout.work_list_item_new, null);
			final ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.template_list_name);
			holder.image=(ImageView)view.findViewById(R.id.template_list_image);
			holder.work_edit=(TextView) view.findViewById(R.id.work_edit);
			holder.work_del=(ImageView)view.findViewById(R.id.work_del);
			holder.work_price = (TextView) view.findViewById(R.id.work_price);
			holder.works_time = (TextView) view.findViewById(R.id.works_time);
			holder.make_number =(TextView) view.findViewById(R.id.make_number);
			view.setTag(holder);
			final Work item=works.get(position);
			holder.name.setText(item.getName());
			// The holder keeps id and portrait so workMake can build its intent from the holder
			// and the Work alone.
			holder.dgid = item.getDgid();
			holder.id = item.getId();
			holder.works_time.setText(getDate(item.getMaketime()));
			holder.work_price.setText(item.getGoodsname());
			holder.make_number.setText(item.getMakenumber());
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getImage(),
	                holder.image);
			holder.portrait = item.isPortrait();
			holder.make_number.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Copies the trimmed make number text; returning false leaves the long press
					// unconsumed.
					cmb=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					String text = holder.make_number.getText().toString().trim();
					cmb.setText(text);
					Toast.makeText(context, "当前订单号已为您复制到剪贴板", Toast.LENGTH_SHORT).show();
					return false;
				}
			});
		    
			// Type 1 works hide the edit button with INVISIBLE, which keeps its space in the row
			// layout.
			if(item.getType() == 1){
				holder.work_edit.setVisibility(View.INVISIBLE);
			}else{
				holder.work_edit.setVisibility(View.VISIBLE);
			}
			
			
			holder.work_edit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					workMake(holder,item);
				}
				
			});
			
			// The work id travels as the tag; onClick parses it back to a long.
			holder.work_del.setTag(item.getId());
			holder.work_del.setOnClickListener(this);
			return view;
		}
		
		/**
		 * Formats epoch milliseconds in the device's time zone, building a new formatter on each
		 * call.
		 */
		public  String getDate(long time){
			Date d = new Date(time);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sf.format(d);
		}
		
		/**
		 * Decodes bounds first, then samples by the shorter side divided by 100: a 1200 by 800
		 * image gives 800/100 = 8 and is read at about 150 by 100, while a side under 100 gives 0,
		 * which is raised to 1 for full size.
		 */
		private Bitmap lessenUriImage(String path){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			int realwidth = options.outWidth;
			int realheight = options.outHeight;
			int scal = realwidth<realheight?realwidth:realheight;
			scal /= 100;
			scal = scal<=0?1:scal;
			options.inSampleSize = scal;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Log.i("image", "照片压缩后的宽:"+w+"高:"+h);
			return bitmap;
		}
		
		private void workMake(ViewHolder holder,Work item){
			// Two fixed names open GoodsCalendarDIYActivity, a third opens
			// GoodsCalendaryDIYActivity, and every other work goes by its portrait flag; every
			// branch sends twflag 1 and the work id as the goodsid string.
			if(item.getName().equals("台历") || item.getName().equals("跨年台历") ){
				Intent intent = new Intent();
				intent.setClass(context, GoodsCalendarDIYActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("twflag", 1);
				bundle.putString("goodsid", String.valueOf(holder.id));
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}else if(item.getName().equals("挂历")){
				
				Intent intent = new Intent();
				intent.setClass(context, GoodsCalendaryDIYActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("twflag", 1);
				bundle.putString("goodsid", String.valueOf(holder.id));
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}else{
				
				if(holder.portrait){
					Intent intent = new Intent();
					intent.setClass(context, GoodsDIYPreviewActivityH.class);
					Bundle bundle = new Bundle();
					bundle.putInt("twflag", 1);
					bundle.putString("goodsid", String.valueOf(holder.id));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(context, GoodsDIYPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("twflag", 1);
					bundle.putString("goodsid", String.valueOf(holder.id));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		}

		public void onClick(View v) {
			int id = v.getId();
			// The tag is parsed before the id check, so any view sent to this listener needs a
			// numeric tag.
			final long workId = Long.parseLong(String.valueOf(v.getTag()));
			if(id == R.id.work_del){
				workManager.delWork(workId);
			}
		}
		
		
		private final class ViewHolder {
			public ImageView image;
			public TextView name;
			public long dgid;
			public long id;
			public TextView work_edit;
			public TextView works_time;
			public ImageView work_del;
			public ImageView template_cata_list_button;
			public int needspic;
			public TextView work_price;
			private BigDecimal price;
			private int sales;
			public boolean portrait;
			public TextView make_number;
		}
		
		public WorkManager getWorkManager() {
			return workManager;
		}

		public void setWorkManager(WorkManager workManager) {
			this.workManager = workManager;
		}


		/**
		 * Callback that performs the deletion; the adapter neither changes its list nor refreshes
		 * itself.
		 */
		public interface WorkManager {
			
			public void delWork(long workId);
		}

	

}
