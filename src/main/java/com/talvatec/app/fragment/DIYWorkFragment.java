/*
 * Lists the saved works from WorkDao and lets the user delete one after confirming. The list is
 * rebuilt in onResume rather than onCreateView, so works saved or removed elsewhere appear when
 * the user returns, and a deletion reloads it at once. An empty list shows the not_work panel,
 * whose button opens MainActivity at view index 0.
 */
package com.talvatec.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvatec.app.activity.MainActivity;
import com.talvatec.app.activity.R;
import com.talvatec.app.custom.WorkListAdapter;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.Work;

import java.util.List;

public class DIYWorkFragment extends Fragment{
	
	private View layout;
	private WorkDao workDao;
	private WorkListAdapter workListAdapter;
    private LinearLayout not_work;
    private Button go_work;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.main_work, container, false);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Exceptions are only logged, so a failed load leaves the screen as it was.
			loadData();
		} catch (Exception e) {
			Log.i("sjky_info_log", "work===========>" + e.getMessage());
		}
	}
	private void loadData(){
		if(workDao==null){
			workDao = new WorkDao(getActivity());
		}
		// A new adapter is built from a fresh query each time, so the list matches the table as it
		// is now.
		List<Work> works = workDao.getAllWork();
		workListAdapter = new WorkListAdapter(getActivity(),works);
		workListAdapter.setWorkManager(workManager);
		ListView list = (ListView)layout.findViewById(R.id.work_listview);
        not_work = (LinearLayout)layout.findViewById(R.id.not_work);
        go_work = (Button)layout.findViewById(R.id.go_work);
        go_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                intent.putExtra("defaultViewIndex", 0);
                getActivity().startActivity(intent);
            }
        });
		list.setAdapter(workListAdapter);
        if(workListAdapter.getCount() > 0){
            not_work.setVisibility(View.GONE);
        }else{
            not_work.setVisibility(View.VISIBLE);
        }
		
	}
	/**
	 * Initialized when the fragment is constructed, before onResume, so loadData never hands the
	 * adapter a null manager.
	 */
	private WorkListAdapter.WorkManager workManager = new WorkListAdapter.WorkManager() {
		
		@Override
		public void delWork(final long id) {
			Log.i("AlertDialog", "AlertDialog");
			new AlertDialog.Builder(getActivity()).setTitle("确认删除吗？")

			.setPositiveButton("确定", new AlertDialog.OnClickListener() {

			 @Override

				public void onClick(DialogInterface dialog,int which) {

					// Deletes by row id, then reloads so the row disappears and the empty panel is
					// updated.
					workDao.delWork(String.valueOf(id));
					loadData();
				}
			}).setNegativeButton("返回",new DialogInterface.OnClickListener() {

				// Does nothing; the dialog closes on its own when a button is pressed.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}

			}).show();
		}
		
	};

}
