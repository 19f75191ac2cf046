/*
 * Shows the home catalog list by fetching a JSON array from the server on a background thread and
 * building the list on the UI thread. onCreateView calls initHandler, which finds the offline
 * banner and creates mHandler, before loadMenuData, whose thread posts to mHandler; the reverse
 * order would leave the thread without a handler. The worker sends what 1 with the response text,
 * or what 0 on any exception, and the handler dismisses the progress dialog before acting on
 * either.
 */
package com.talvatec.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talvatec.app.activity.R;
import com.talvatec.app.custom.CustomProgressDialog;
import com.talvatec.app.custom.GoodsListCataIndexAdapter;
import com.talvatec.app.pojo.GoodsCata;
import com.talvatec.app.util.NetUtils;
import com.talvatec.app.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DIYIndexFragment extends Fragment {

	private List<GoodsCata> cataListIndexItem;
	private View layout;
	private Handler mHandler = null;
	private GoodsListCataIndexAdapter cataAdapterIndex = null;
	private ImageView headView;
	private CustomProgressDialog mDialog = null;
	LinearLayout no_network;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("sjky_info_log", "index");
        
        layout = inflater.inflate(R.layout.main_index, container, false);
        initHandler();
        loadMenuData();
		return layout;
	}

	
    @Override
    public void onStart() {
    	super.onStart();
        // Rechecks connectivity each time the fragment becomes visible; no_network is already
        // found because onCreateView runs before onStart.
        isnetwork();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("sjky_info_log", "create");
    	super.onCreate(savedInstanceState);
    }
	private void isnetwork() {
		if(!NetUtils.isConnected(getActivity())){
			no_network.setVisibility(View.VISIBLE);
		}else{
			no_network.setVisibility(View.GONE);
		}
		
	}


	//异步消息处理，加载页面初始内容
    private void initHandler(){
    	no_network = (LinearLayout)layout.findViewById(R.id.no_network);
        isnetwork();
        // Created on the main thread, so handleMessage runs there and may touch views and show
        // toasts.
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply that comes after the screen is gone is dropped.
				if (getActivity() == null) {
					return;
				}
				String res = msg.obj.toString();
				// Dismissed before either outcome is handled.
				if(mDialog!=null){
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(getActivity(), "获取服务器数据失败", Toast.LENGTH_SHORT)
						.show();
					break;
				case 1:
					try {
						JSONArray jsonarray = new JSONArray(res);
						// An empty array is reported with a toast and leaves any earlier list in
						// place.
						if (jsonarray.length() == 0) {
							Toast.makeText(getActivity(), "当前没有获取到您要的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							cataListIndexItem = new ArrayList<GoodsCata>();
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject catatemp = jsonarray.getJSONObject(i);
								Log.i("catatemp", catatemp.toString());
								GoodsCata g = new GoodsCata();
								// A missing key or a non-numeric id throws into the catch below,
								// which shows one toast for the whole response.
								g.setId(Long.parseLong(catatemp.getString("id")));
								g.setName(catatemp.getString("picname"));
								g.setImage(catatemp.getString("picsrc"));
								g.setBd_id(catatemp.getInt("bd_id"));
								g.setGoodsid(catatemp.getLong("goodsid"));
								g.setGoodsName(catatemp.getString("goodsname"));
								cataListIndexItem.add(g);
							}

							// A new adapter is attached on every successful load, replacing the
							// previous one.
							cataAdapterIndex = new GoodsListCataIndexAdapter(
									getActivity(), cataListIndexItem);
							ListView indexlist=(ListView) layout.findViewById(R.id.main_index_cata);
							indexlist.setAdapter(cataAdapterIndex);
						}
					} catch (Exception e) {
						Log.i("sjky_info_log",e.getMessage());
						Toast.makeText(getActivity(), "客户端解析数据出错", Toast.LENGTH_SHORT)
								.show();
					}

					break;
				default:
					break;
				}
			}
		};
    }
    
    private void loadMenuData() {
    		
    		mDialog = CustomProgressDialog.DialogShow(getActivity(), "正在加载...");
    		
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs off the main thread; the result reaches the UI only through
						// mHandler.
						String res = OkHttpUtil.getStringFromServer("http://www.shop.example/app/taobao_homepic.do?style=android");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = res;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "网络错误";
						mHandler.sendMessage(msg);
					}
					
				}
			}).start();		
    	
    	
    }


}
