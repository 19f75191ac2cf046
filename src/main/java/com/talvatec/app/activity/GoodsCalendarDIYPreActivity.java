/*
 * Shows a two-column grid previewing every page of a template passed in through the launching
 * Intent. initView reads the extras, attaches the adapter and derives mAspectRatio from the first
 * page. The view holders read that ratio when they are created, which happens in the layout pass
 * after initView returns. Tapping a cell opens one shared zoom popup with that page's saved
 * preview bitmap. Glide's memory cache is cleared on start and destroy, and its disk cache is
 * cleared on a worker thread at start.
 */
package com.talvatec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.javaBean.Page;
import com.talvatec.app.javaBean.TemplateDetail;
import com.talvatec.app.util.ImageUtil;
import com.talvatec.app.util.PopupWindowUtil;
import com.talvatec.app.util.ScreenUtils;

public class GoodsCalendarDIYPreActivity extends BaseActionBarActivity {
	private RecyclerView mRecyclerView;
	private TemplateDetail mTemplateDetail;
	private PopupWindow mZoomPopup;
	/**
	 * File name of the mask; changecolor matches it to pick each cell's background colour.
	 */
	private String maskpath;
	/**
	 * Work id passed to ImageUtil to locate the page images; it is -1 when the extra is absent.
	 */
	private int workid;
	private View mView;

	private float mAspectRatio;
	/**
	 * Picks the placeholder drawable and decides whether the coloured background view is hidden.
	 */
	private boolean isCalendary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(this).inflate(R.layout.goods_calendardiy_pre, null);
		setContentView(mView);
		initView();
	}

	private void initView() {
		Intent mIntent = getIntent();
		mTemplateDetail = mIntent.getParcelableExtra("templatedetail");
		maskpath = mIntent.getStringExtra("maskpath");
		workid = mIntent.getIntExtra("workid", -1);
		isCalendary=mIntent.getBooleanExtra("isCalendary", false);
		showRightButton(false);
		setTitle("预览全局");
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_calendard_pre);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		mRecyclerView.setAdapter(new CalendarAdapter());
		// Only the first page's display size is used, so every cell shares this ratio; for
		// example, 600 by 400 gives 1.5.
		mAspectRatio = (float) mTemplateDetail.getDetail().getPageList().get(0).getDiyDisplayWidth()
				/ (float) mTemplateDetail.getDetail().getPageList().get(0).getDiyDisplayHeight();
	}

	/**
	 * Compares against four exact file names; any other name leaves the view's background
	 * unchanged.
	 */
	private void changecolor(View v, String maskPath) {
		if (maskPath.equals("588ae7ae-ff24-4442-b07f-662cb565ff8b.png")) {
			v.setBackgroundResource(R.drawable.calendar_gary);
		} else if (maskPath.equals("38887bea-da46-4efe-b593-447fbdacb02c.png")) {
			v.setBackgroundResource(R.drawable.calendar_red);
		} else if (maskPath.equals("bb2716c2-1854-46e1-9a14-c3a5058724a1.png")) {
			v.setBackgroundResource(R.drawable.calendar_orange);
		} else if (maskPath.equals("d48f37ef-564e-4a71-96b7-2e46e156e416.png")) {
			v.setBackgroundResource(R.drawable.calendar_white);
		}
	}

	class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(GoodsCalendarDIYPreActivity.this).inflate(R.layout.item_calendar, parent,
					false);
			return new MyViewHolder(v);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			// The placeholder is set first so the cell shows something until ImageUtil.getPage
			// supplies the page image.
			if (isCalendary) {
				Glide.with(GoodsCalendarDIYPreActivity.this).load(R.drawable.calendary_no).dontAnimate().into(holder.iv);
			} else {
				Glide.with(GoodsCalendarDIYPreActivity.this).load(R.drawable.calendar_no).dontAnimate().into(holder.iv);
			}
			holder.iv.setTag(R.id.imageloader_uri, mTemplateDetail.getDetail().getPageList().get(position).getId());
			ImageUtil.getPage(GoodsCalendarDIYPreActivity.this, holder.iv,
					mTemplateDetail.getDetail().getPageList().get(position), workid,isCalendary);
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is built lazily on the first tap and reused afterwards; onDestroy
					// dismisses it.
					if (mZoomPopup == null) {
						mZoomPopup = PopupWindowUtil.getZoomImageView(GoodsCalendarDIYPreActivity.this);
					}
					// The preview file name is the page id followed by "pre.png", looked up under
					// workid.
					PopupWindowUtil.setBitmap(GoodsCalendarDIYPreActivity.this, mZoomPopup, ImageUtil
							.getPreBitmapFile(mTemplateDetail.getDetail().getPageList().get(position).getId() + "pre.png",
									workid));
					mZoomPopup.showAtLocation(mView, Gravity.CENTER, 0, 0);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mTemplateDetail.getDetail().getPageList().size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView iv;
			View bg;
			RelativeLayout all_pre;

			public MyViewHolder(View itemView) {
				super(itemView);
				iv = (ImageView) itemView.findViewById(R.id.iv_calendar_page);
				bg = itemView.findViewById(R.id.v_bg);
				all_pre = (RelativeLayout) itemView.findViewById(R.id.item_calendar_pre);
				// Subtracts 20 dp, converted to pixels, from the screen width, and each column
				// takes half; a 1080 px screen at density 3 gives 1020, so cells are 510 wide and
				// 340 tall at ratio 1.5.
				int w = (int) (ScreenUtils.getScreenW() - 20 * ScreenUtils.getScreenDensity());

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				lp.width = w / 2;
				lp.height = (int) (lp.width / mAspectRatio);
				iv.setLayoutParams(lp);
				ViewGroup.LayoutParams lp1 = bg.getLayoutParams();
				lp1.width = w / 2;
				// Uses the image's width, so the background gets exactly the same size as the
				// image.
				lp1.height = (int) (lp.width / mAspectRatio);
				bg.setLayoutParams(lp1);
				// Calendar previews drop the background; other templates colour it from maskpath.
				if (isCalendary) {
					bg.setVisibility(View.GONE);
				} else {
					changecolor(bg, maskpath);
				}
			}
		}

	}
	@Override
	protected void onDestroy() {
		if (mZoomPopup != null) {
			mZoomPopup.dismiss();
		}
		Glide.get(this).clearMemory();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The memory cache is cleared here on the main thread, while the disk cache is cleared on
		// a new thread because Glide requires disk clearing off the main thread.
		Glide.get(this).clearMemory();
		new Thread(){
			public void run() {
				Glide.get(GoodsCalendarDIYPreActivity.this).clearDiskCache();
			};
		}.start();
	}

}
