/*
 * Lists the detection tasks from the configuration's detect getter, one tappable row per task.
 * Tapping a row logs an analytics event naming the task and opens that task's help through
 * ReportHelp. The rows are built in the callback on the UI thread. If fetching the list fails, the
 * screen closes.
 */
package com.tencent.huatuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.LayoutRipple;
import com.tencent.huatuo.configuration.ConfigurationInfo;
import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.configuration.detect.DetectGetter;
import com.tencent.huatuo.configuration.detect.DetectInfo;
import com.tencent.huatuo.configuration.detect.DetectList;
import com.tencent.huatuo.ui.tool.ReportHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HelpReportActivity extends BaseActivity {

	@InjectView(R.id.reportHelpList)
	LinearLayout mReportHelpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_help);
		ButterKnife.inject(this);

		// The boolean overload lets BaseActivity finish this screen when home is tapped.
		setSupportActionBar(true);

		initList();
	}

	private void initList() {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		DetectGetter detectGetter = ConfigurationManager.getDetectGetter();
		// The callback may arrive off the main thread, so all view work is posted with
		// runOnUiThread.
		detectGetter.getDetectInfos(new ConfigurationManager.ConfigurationCallBack() {
			@Override
			public void onGetConfiguration(final boolean isSuccess, final ConfigurationInfo info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed fetch or a null result closes the screen, so an empty help list
						// is never left showing.
						if (isSuccess && info != null) {
							// This assumes the detect getter always returns a DetectList. Any
							// other type would throw ClassCastException here.
							final DetectList detectList = (DetectList) info;

							for (int i = 0; i < detectList.size(); i++) {
								// The final local gives each row's listener its own task, not the
								// loop's last one.
								final DetectInfo detectInfo = detectList.get(i);
								// Inflating with a null parent drops the layout's root layout
								// params; the row gets new ones when addView adds it.
								LinearLayout item = (LinearLayout) layoutInflater.inflate(R.layout.list_report_help_item, null);
								LayoutRipple layoutRipple = (LayoutRipple) item.findViewById(R.id.report_help_item_root);
								TextView title = (TextView) item.findViewById(R.id.report_help_item_title);
								title.setText(detectInfo.getTaskReadableName());
								layoutRipple.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										HashMap<String, String> map = new HashMap<>();
										map.put("activity", "HelpReportActivity");
										map.put("task", detectInfo.getTaskReadableName());
										MobclickAgent.onEvent(HelpReportActivity.this, "click_help_report_item", map);
										// The internal task name selects the help content, and the
										// readable name is passed along as display text.
										ReportHelp.startHelpActivity(HelpReportActivity.this, detectInfo.getTaskName(),
												detectInfo.getTaskReadableName());
									}
								});
								mReportHelpList.addView(item);
							}
						} else {
							finish();
						}

					}
				});
			}
		});
	}
}
