/*
 * Shows the result of one URL detection routine as a list and lets the user share a link to it.
 * onCreate takes the model from the static sModel, or from the instance retained across a
 * configuration change. It has RoutineStorage fill the model and then binds RoutineService. Only
 * when that service connects is ReportAdapter attached; it draws a header row for the whole
 * routine followed by one row per detect task. The share menu item asks for consent once, then
 * requests a share URL through ProtocolService and offers QQ, WeChat chat, WeChat timeline or
 * clipboard targets. QQ share outcomes return through the IUiListener callbacks, which only log
 * them.
 */
package com.tencent.huatuo;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.huatuo.config.UserConfig;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.model.formatter.DetectFormatter;
import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ShareProtocol;
import com.tencent.huatuo.service.ProtocolService;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.storage.RoutineStorage;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.ApkTool;
import com.tencent.huatuo.tool.util.TimeExt;
import com.tencent.huatuo.ui.tool.DialogExt;
import com.tencent.huatuo.ui.tool.ReportHelp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements IUiListener so that shareToQQ and onActivityResult can report QQ share outcomes back
 * to this activity.
 */
public class ReportActivity extends BaseActivity implements IUiListener {
	/**
	 * Set before this activity starts. onCreate takes the model and resets this field to null, so
	 * a later instance never picks up the same model by accident.
	 */
	public static UrlDetectRoutineModel sModel;

	// 用于分享
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@InjectView(R.id.toolbar)
	Toolbar mToolBar;

	@InjectView(R.id.reportList)
	ListView mReportList;

	/**
	 * Report shown by this instance. It is also returned from
	 * onRetainCustomNonConfigurationInstance so a recreated activity gets it back.
	 */
	private UrlDetectRoutineModel mModel;

	private ReportAdapter mReportAdapter;

	private ServiceConnection mServiceConnection;
	/**
	 * Set in onServiceConnected when RoutineService binds.
	 */
	private RoutineService.RoutineServiceBinder mBinder;

	/**
	 * Pending share-URL request. The progress dialog's dismiss listener calls cancel on it.
	 */
	private ProtocolExecutor.ExecuteToken mExecuteToken;
	private static final String LOG_TAG = "report";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

        // A configuration change hands the report shown before to the recreated activity.
        if (sModel == null)
            sModel = (UrlDetectRoutineModel) getLastCustomNonConfigurationInstance();
        // Without a model there is nothing to show, so the activity finishes at once and skips
        // view injection and service binding. mServiceConnection then stays null, and
        // unbindService skips the unbind.
        if (sModel == null) {
            finish();
		}
		else {
			mModel = sModel;
        	// Clear the static field so only this instance consumes the model.
        	sModel = null;
            
			ButterKnife.inject(this);

			// Runs before bindService, so RoutineStorage has filled mModel before the adapter,
			// created when the service connects, reads its task models.
			checkTaskModels();

			setSupportActionBar(mToolBar);
            // The home button is enabled so that android.R.id.home reaches onOptionsItemSelected,
            // which finishes the activity.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //bind service
            bindService();
        }
	}

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mModel;
    }

    private void checkTaskModels() {
        RoutineStorage.getInstance().fillRoutineResult(mModel);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy. unbindService only acts when onCreate got as far as
        // creating a connection.
        unbindService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10103 is forwarded to Tencent.onActivityResultData. With this activity
        // passed as listener, the result is delivered to onComplete, onError or onCancel.
        if (requestCode == 10103)
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report, menu);
		return true;
	}


	/**
	 * Records an analytics event for opening the share dialog. ret is 0 when a share URL arrived
	 * and the protocol error code otherwise.
	 */
	private void umengOpenShareDialog(int ret) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ret", Integer.toString(ret));
		MobclickAgent.onEvent(this, "open_dialog_share", map);
	}

	/**
	 * Records which share target was tapped, for example qq or copy link.
	 */
	private void umengClickShareJump(String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(this, "click_share_jump", map);
	}

	/**
	 * Requests a share URL for this routine, then shows an indeterminate progress dialog while it
	 * is pending. The request is issued first, so mExecuteToken is set before the dialog's dismiss
	 * listener can try to cancel it. On success the share sheet is built; on error a snackbar
	 * reports the failure.
	 */
	private void showShareDialog() {
		mExecuteToken = ProtocolService.getInstance().getShareUrl(mModel.getRoutineId(), new ProtocolBase.ProtocolListener<ShareProtocol.ShareProtocolResult>() {
			@Override
			public void onDeliverResponse(final ShareProtocol.ShareProtocolResult response) {
				if (response != null) {
					umengOpenShareDialog(0);

					// The thread that delivers the response is not assumed, so all view work is
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogExt.hideDialog();

							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View dialogView = inflater.inflate(R.layout.dialog_share, null);

							View mQQShare = dialogView.findViewById(R.id.action_share_qq);
							View mWechatSession = dialogView.findViewById(R.id.action_share_wechat);
							View mWechatTimeline = dialogView.findViewById(R.id.action_share_wechat_timeline);
							View mClipboard = dialogView.findViewById(R.id.action_share_link);

							//launch qq share
							mQQShare.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									umengClickShareJump("qq");

									// check qq client exist
									if (ApkTool.isApkInstalled(ReportActivity.this, "com.tencent.mobileqq")) {
										// Shares a web page to QQ: targetUrl is the link returned
										// by the share protocol, and summary is the URL that was
										// inspected. Passing this activity as listener routes the
										// outcome to the IUiListener methods.
										Tencent mTencent = Tencent.createInstance(QQ_APP_ID, ReportActivity.this);
										Bundle params = new Bundle();
										params.putString("title", getString(R.string.report_share_title));
										params.putString("targetUrl", response.mUrl);
										params.putString("summary", mModel.getUrl());
										params.putString("imageUrl", "http://images.example/icon.png");
										params.putString("appName", getString(R.string.app_name));
										params.putInt("req_type", 1);
										mTencent.shareToQQ(ReportActivity.this, params, ReportActivity.this);
									} else {
										Snackbar.make(mReportList, R.string.notify_qq_not_install, Snackbar.LENGTH_LONG).show();
									}

									// The share sheet is hidden whether or not the QQ client was
									// found.
									DialogExt.hideDialog();
								}
							});

							//launch wechat share
							mWechatSession.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									umengClickShareJump("wechat");
									//check wechat exist
									if (ApkTool.isApkInstalled(ReportActivity.this, "com.tencent.mm")) {
										// 通过WXAPIFactory工厂，获取IWXAPI的实例
										IWXAPI api = WXAPIFactory.createWXAPI(ReportActivity.this, WX_APP_ID);
										// 将该app注册到微信
										api.registerApp(WX_APP_ID);

										// The message wraps the share URL as a web page. The
										// description carries the inspected URL, and the thumbnail
										// is decoded from the upload icon.
										WXWebpageObject webpage = new WXWebpageObject();
										webpage.webpageUrl = response.mUrl;
										WXMediaMessage msg = new WXMediaMessage(webpage);
										msg.title = getString(R.string.report_share_title);
										msg.description = mModel.getUrl();
										Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.upload_icon);
										msg.setThumbImage(thumb);

										SendMessageToWX.Req req = new SendMessageToWX.Req();
										// Appending the current time keeps transaction strings
										// distinct between requests.
										req.transaction = "report" + System.currentTimeMillis();
										req.message = msg;
										// WXSceneSession sends to a chat. The timeline handler
										// below differs only in using WXSceneTimeline, its
										// analytics label and a launcher-icon thumbnail.
										req.scene = SendMessageToWX.Req.WXSceneSession;
										api.sendReq(req);
									} else {
										Snackbar.make(mReportList, R.string.notify_wx_not_install, Snackbar.LENGTH_LONG).show();
									}

									DialogExt.hideDialog();
								}
							});

							//launch wechat timeline share
							mWechatTimeline.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									umengClickShareJump("wechat timeline");
									//check wechat exist
									if (ApkTool.isApkInstalled(ReportActivity.this, "com.tencent.mm")) {
										// 通过WXAPIFactory工厂，获取IWXAPI的实例
										IWXAPI api = WXAPIFactory.createWXAPI(ReportActivity.this, WX_APP_ID);
										// 将该app注册到微信
										api.registerApp(WX_APP_ID);

										WXWebpageObject webpage = new WXWebpageObject();
										webpage.webpageUrl = response.mUrl;
										WXMediaMessage msg = new WXMediaMessage(webpage);
										msg.title = getString(R.string.report_share_title);
										msg.description = mModel.getUrl();
										Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
										msg.setThumbImage(thumb);

										SendMessageToWX.Req req = new SendMessageToWX.Req();
										req.transaction = "report" + System.currentTimeMillis();
										req.message = msg;
										req.scene = SendMessageToWX.Req.WXSceneTimeline;
										api.sendReq(req);
									} else {
										Snackbar.make(mReportList, R.string.notify_wx_not_install, Snackbar.LENGTH_LONG).show();
									}

									DialogExt.hideDialog();
								}
							});

							//launch copy share
							mClipboard.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									umengClickShareJump("copy link");

									//copy it to clipboard
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
										android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
												getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(response.mUrl);
									} else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
												getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("data", response.mUrl);
										clipboard.setPrimaryClip(clip);
									}

									Snackbar.make(mReportList, R.string.notify_copy_success, Snackbar.LENGTH_LONG).show();
									DialogExt.hideDialog();
								}
							});

							// The sheet is shown only after all four click handlers are attached.
							DialogExt.showCustomDialog(ReportActivity.this, dialogView, R.string.dialog_share_title);
						}
					});
				}
			}

			@Override
			public void onDeliverError(int error) {
				// On error, the error code becomes the ret value of the open-dialog analytics
				// event.
				umengOpenShareDialog(error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogExt.hideDialog();
						Snackbar.make(mReportList, R.string.notify_generate_share_url_failed, Snackbar.LENGTH_LONG).show();
					}
				});
			}
		});

		// Dismissing the progress dialog calls cancel on the pending share-URL request, if one was
		// issued.
		DialogExt.showIndeterminateProgressDialog(ReportActivity.this, true, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mExecuteToken != null) {
					mExecuteToken.cancel();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.menu_item_share: //process share action
			{
				// Consent is stored through UserConfig. Once the user agrees, the prompt is
				// skipped on later shares.
				if (UserConfig.isAgreeShare(this)) {
					showShareDialog();
				} else {
					new MaterialDialog.Builder(this)
							.title(R.string.dialog_title)
							.content(getString(R.string.dialog_share))
							.positiveText(R.string.dialog_agree)
							.negativeText(R.string.dialog_cancel)
							.onAny(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									// onAny fires for every button, so only the positive one
									// stores consent and continues to the share dialog. Cancel
									// leaves the setting unchanged and shares nothing.
									if (which == DialogAction.POSITIVE) {
										UserConfig.setAgreeShare(ReportActivity.this, true);
										showShareDialog();
									}
								}
							})
							.show();
				}
			}
			break;

			case android.R.id.home:
				finish();
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	/**
	 * The adapter is created only once RoutineService connects, so the list stays empty until
	 * then. The binder is kept in mBinder.
	 */
	private void bindService() {
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mBinder = (RoutineService.RoutineServiceBinder) service;
				mReportAdapter = new ReportAdapter();
				mReportList.setAdapter(mReportAdapter);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};
		bindService(new Intent(this, RoutineService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindService() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
	}

    @Override
    public void onComplete(Object o) {
        CLog.d(LOG_TAG, "share result completed");
        CLog.d(LOG_TAG, o.toString());
    }

    @Override
    public void onError(UiError uiError) {
        // Logs the QQ error code, message and detail, writing null for a missing message or
        // detail.
        CLog.d(LOG_TAG, String.format("share result error code:%d, error msg:%s, error details:%s"
                , uiError.errorCode
                , uiError.errorMessage == null ? "null" : uiError.errorMessage
                , uiError.errorDetail == null ? "null" : uiError.errorDetail));
    }

    @Override
    public void onCancel() {
        CLog.d(LOG_TAG, "share result cancel");
    }

    /**
     * Row layout: position 0 is a header that summarises the routine, and each position p of 1 or
     * more shows task model p − 1. With 3 task models, getCount returns 4 and getItem(3) returns
     * the third task.
     */
    class ReportAdapter extends BaseAdapter {
		/**
		 * The inflater is fetched when the adapter is constructed, which happens in
		 * onServiceConnected.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		

		@Override
		public int getCount() {
			return mModel.getTaskModels().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The header row has no backing task, so its item is null.
			if (position == 0) {
				return null;
			}
			return mModel.getTaskModels().get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Pairs a row view with its holder so getView receives both from getViewPackage.
		 */
		class ViewPackage {
			Object mHolder;
			View mView;
		}

		/**
		 * Reuses oldView only when its tag is the holder kind this position needs:
		 * HeaderViewHolder for 0, ItemViewHolder otherwise. Any other view is ignored, and a fresh
		 * layout is inflated with a new holder that injects its views.
		 */
		private ViewPackage getViewPackage(View oldView, int position) {
			ViewPackage viewPackage = new ViewPackage();

			if (position == 0) {
				if (oldView != null) {
					Object tag = oldView.getTag();

					if (tag != null && tag instanceof HeaderViewHolder) {
						viewPackage.mView = oldView;
						viewPackage.mHolder = tag;
						return viewPackage;
					}
				}

				viewPackage.mView = mInflater.inflate(R.layout.list_report_header, null);
				viewPackage.mHolder = new HeaderViewHolder(viewPackage.mView);
			} else {
				if (oldView != null) {
					Object tag = oldView.getTag();

					if (tag != null && tag instanceof ItemViewHolder) {
						viewPackage.mView = oldView;
						viewPackage.mHolder = tag;
						return viewPackage;
					}
				}

				viewPackage.mView = mInflater.inflate(R.layout.list_report_item, null);
				viewPackage.mHolder = new ItemViewHolder(viewPackage.mView);
			}

			return viewPackage;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewPackage viewPackage = this.getViewPackage(view, position);
			
			if (position == 0) {
				HeaderViewHolder holder = (HeaderViewHolder) viewPackage.mHolder;

                // The time view is made visible on every bind of the header.
                holder.mTime.setVisibility(View.VISIBLE);
				holder.mTime.setText(TimeExt.formatNormalTime(mModel.getTime()));

				holder.mUrlTitle.setText(mModel.getUrl());

				// When isAllSuccess is false, the error icon replaces the passed icon.
				if (!mModel.isAllSuccess()) {
					holder.mPassedImage.setVisibility(View.GONE);
					holder.mErrorImage.setVisibility(View.VISIBLE);
				}
			} else {
				final DetectTaskModel taskModel = (DetectTaskModel) getItem(position);
				// A null task entry leaves the row unbound and returns it as is.
				if (taskModel == null) {
					return viewPackage.mView;
				}

				Resources resources = getResources();
				// Only the last row gets a bottom margin. Every other row keeps the side and top
				// margins with 0 at the bottom. Both branches reset the margins, because a
				// recycled view may have been the last row before. With 3 tasks, position 3 gets
				// the bottom margin and positions 1 and 2 do not.
				if (position == getCount() - 1) {
					RelativeLayout itemContainer = (RelativeLayout) viewPackage.mView.findViewById(R.id.list_report_item_container);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
					params.setMargins((int)resources.getDimension(R.dimen.main_outer_content_padding)
							, (int)resources.getDimension(R.dimen.main_inner_container_margin_top)
							, (int)resources.getDimension(R.dimen.main_outer_content_padding)
							, (int)resources.getDimension(R.dimen.main_inner_container_margin_top));
				}
				else {
					RelativeLayout itemContainer = (RelativeLayout) viewPackage.mView.findViewById(R.id.list_report_item_container);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
					params.setMargins((int)resources.getDimension(R.dimen.main_outer_content_padding)
									, (int)resources.getDimension(R.dimen.main_inner_container_margin_top)
									, (int)resources.getDimension(R.dimen.main_outer_content_padding)
									, 0);
				}


				ItemViewHolder holder = (ItemViewHolder) viewPackage.mHolder;

				// The listener is replaced on each bind so that it captures this row's taskModel
				// rather than the one a recycled view last showed. A tap logs an analytics event
				// and opens the help screen for the task.
				holder.mHelpImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("activity", "ReportActivity");
						map.put("task", taskModel.getTaskReadableName());
						MobclickAgent.onEvent(ReportActivity.this, "click_help_report_item", map);
						ReportHelp.startHelpActivity(ReportActivity.this, taskModel.getTaskName(), taskModel.getTaskReadableName());
					}
				});

				holder.mUrlTitle.setText(taskModel.getTaskReadableName());
				holder.mContent.setText(taskModel.getDetectResultText());

				// 0: passed, 2: not passed
				switch (taskModel.getDetectResult()) {
					case DetectFormatter.DETECT_RESULT_SUCCESS: {
						holder.mPassedImage.setVisibility(View.VISIBLE);
						holder.mErrorImage.setVisibility(View.GONE);
					}
					break;

					case DetectFormatter.DETECT_RESULT_FAILED: {
						holder.mPassedImage.setVisibility(View.GONE);
						holder.mErrorImage.setVisibility(View.VISIBLE);
					}
					break;
				}
            }

			return (viewPackage.mView);
		}
		
		/**
		 * Views of the header row, bound by ButterKnife.inject in the constructor.
		 */
		class HeaderViewHolder {
			@InjectView(R.id.list_report_item_url)
			TextView mUrlTitle;

			@InjectView(R.id.list_report_item_time)
			TextView mTime;

			@InjectView(R.id.list_report_item_passed)
			ImageView mPassedImage;

			@InjectView(R.id.list_report_item_error)
			ImageView mErrorImage;

			HeaderViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}

		/**
		 * Views of a task row, bound in the constructor. The title, passed and error ids are
		 * shared with the header layout, and content and help exist only here.
		 */
		class ItemViewHolder {
			@InjectView(R.id.list_report_item_url)
			TextView mUrlTitle;

			@InjectView(R.id.list_report_item_content)
			TextView mContent;

			@InjectView(R.id.list_report_item_passed)
			ImageView mPassedImage;

			@InjectView(R.id.list_report_item_error)
			ImageView mErrorImage;

			@InjectView(R.id.list_report_item_help)
			ImageView mHelpImage;

			ItemViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}
	}
}
