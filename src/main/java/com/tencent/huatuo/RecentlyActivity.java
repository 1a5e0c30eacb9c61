/*
 * Shows recent URL detection routines in a paged list and runs the waiting ones through a bound
 * RoutineService. onCreate binds the service; once it connects, the list is filled from unfinished
 * cached routines and older stored ones, new routines from the launch intent go to the front, the
 * adapter is attached and each routine still waiting is handed to the service. Intents that arrive
 * before the connection are held and handled right after it. RefreshLayout load requests page
 * older routines in through LoadMoreTask, and onDestroy returns running and waiting routines to
 * DetectingCacheData. Each row listens to its routine model and redraws itself on the UI thread as
 * progress is reported.
 */
package com.tencent.huatuo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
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

import com.gc.materialdesign.views.LayoutRipple;
import com.tencent.huatuo.configuration.ConfigurationInfo;
import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.configuration.detect.DetectGetter;
import com.tencent.huatuo.configuration.detect.DetectInfo;
import com.tencent.huatuo.configuration.detect.DetectList;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.data.DetectingCacheData;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.model.formatter.DetectFormatter;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.storage.RoutineStorage;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.ActivityExt;
import com.tencent.huatuo.ui.controls.ProgressLayout;
import com.tencent.huatuo.ui.controls.RefreshLayout;
import com.tencent.huatuo.ui.tool.CallRequestParamHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 最近执行的任务的Activity
 */
public class RecentlyActivity extends BaseActivity implements RefreshLayout.OnLoadListener {
    /**
     * Values of the TYPE_ACTION int extra, read in initFromIntent with ACTION_VIEW as the default;
     * only ACTION_RUN builds new routines, any other value just shows the stored list.
     */
    public static final int ACTION_VIEW = 0x01;   // 查看最近任务
    public static final int ACTION_RUN = 0x02;    // 执行一个或多个任务

    /**
     * Extra keys for ACTION_RUN: one routine is made per entry of PARAMS_URLS, and each gets one
     * task per index of the task-name and readable-name arrays, which pair up by position.
     */
    public static final String PARAMS_URLS = "urls";
    public static final String PARAMS_TASKS_NAMES = "task_names";
    public static final String PARAMS_TASKS_READABLE_NAMES = "task_readable_names";

    public static final String TYPE_ACTION = "action";
    private static final String TAG = "RecentlyActivity";
    /**
     * Saved as true whenever state is saved, so a recreated instance passes isRestart and does not
     * add the launch intent's routines a second time.
     */
    private static final String BUNDLE_RESTART = "recently_bundle_restart";

    @InjectView(R.id.toolbar)
    Toolbar mToolBar;
    @InjectView(R.id.recentlyList)
    ListView mRecentlyList;
    @InjectView(R.id.none_tips)
    TextView mNoneTips;
    @InjectView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * Null until the service connects. New routines are inserted at index 0 and stored pages
     * appended at the end, and the last entry serves as the cursor for the next page; the adapter
     * reads this list directly.
     */
    private List<UrlDetectRoutineModel> mRoutineModels;
    private RecentlyListAdapter mRecentlyAdapter;
    private ServiceConnection mServiceConnection;
    private RoutineService.RoutineServiceBinder mBinder;
    /**
     * Raised only after onServiceConnected has finished its setup, so onNewIntent can tell whether
     * mBinder, the list and the adapter exist yet.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Latest intent received before the connection; a second early intent replaces the first, and
     * it is handled and cleared once the service connects.
     */
    private Intent newIntent = null;
    /**
     * Page size for both the first fill in readFromStorage and each LoadMoreTask; a page shorter
     * than this turns load-more off.
     */
    private static final int LOAD_COUNT = 10;
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently);
        ButterKnife.inject(this);
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setOnLoadListener(this);
        // 初始化标题栏
        setSupportActionBar(mToolBar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null only when the activity is recreated, and then carries the
        // restart flag set in onSaveInstanceState.
        bindService(savedInstanceState != null ? savedInstanceState.getBoolean(BUNDLE_RESTART) : false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_RESTART, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the intent through the same steps as the first connection: add its routines, refresh
     * the rows and the empty view, then start routines still waiting. Errors are logged and
     * swallowed, and newIntent is cleared only when every step succeeds.
     */
    private void handleNewIntent(Intent intent) {
        try {
            initFromIntent(intent, false);
            mRecentlyAdapter.notifyDataSetChanged();
            checkListViewVisibility();
            autoStartDetectingAsync();
            newIntent = null;
        } catch (Exception ex) {
            CLog.e(TAG, ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 如果服务连接成功，这说明服务绑定完成
        if (mIsServiceConnected) {
            handleNewIntent(intent);
        } else {
            newIntent = intent;
        }
    }

    @Override
    protected void onDestroy() {
        // 服务未连接时列表尚未读取，保留缓存原样
        if (mRoutineModels != null) {
            // The cache is emptied first so that afterwards it holds only this instance's
            // unfinished routines, which the next instance's readFromStorage reads back.
            DetectingCacheData.getInstance().clear();
            ArrayList<UrlDetectRoutineModel> routineModels = new ArrayList<>();
            for (int i = 0; i < mRoutineModels.size(); i++) {
                UrlDetectRoutineModel model = mRoutineModels.get(i);
                // Rows of this screen stop listening, so a cached model holds no destroyed views.
                model.setOnDetectRoutineModelListener(null);
                // 获取正在运行(2)或等待运行(1)的routine，加入缓存
                if (model.getDetectState() == UrlDetectRoutineModel.DETECT_STATE_RUNNING
                        || model.getDetectState() == UrlDetectRoutineModel.DETECT_STATE_INIT) {
                    routineModels.add(model);
                }
            }
            // Only routines in the running or init state go back into the cache; routines in any
            // other state are left out of it.
            DetectingCacheData.getInstance().addAll(routineModels);
        }
        // 服务解绑
        unbindService();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button leaves the same way as the back key, opening MainActivity
        // first when needed.
        if (item.getItemId() == android.R.id.home) {
            checkStartMain();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        checkStartMain();
        super.onBackPressed();
    }

    /**
     * When ActivityExt.isBaseActivity reports false for MainActivity, MainActivity is started
     * before this screen finishes, so there is a main screen to return to.
     */
    private void checkStartMain() {
        if (!ActivityExt.isBaseActivity(this, MainActivity.class.getName())) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private TaskInfo createTaskInfo(String url) {
        TaskInfo taskInfo = null;
        try {
            Uri uri = Uri.parse("http://" + url);

            taskInfo = TaskInfo.create(url, uri.getHost(), new int[]{80, 443}, null, null, null);
        } catch (Exception ex) {
            CLog.e(TAG, ex);
        }
        return taskInfo;
    }

    /**
     * Only models in the init state are handed to the service; one whose URL gives no TaskInfo is
     * skipped and stays in the init state, since the result of startDetectingAsync is ignored.
     */
    private void autoStartDetectingAsync() {
        List<UrlDetectRoutineModel> needRuningRoutine = new ArrayList<>();
        // 获取需要运行(等待运行状态)的UrlDetectRoutineModel
        for (UrlDetectRoutineModel model : mRoutineModels) {
            if (model.getDetectState() == UrlDetectRoutineModel.DETECT_STATE_INIT) {
                needRuningRoutine.add(model);
            }
        }
        // 开始运行
        for (UrlDetectRoutineModel model : needRuningRoutine) {
            startDetectingAsync(model);
        }
    }

    /**
     * Returns false without touching the service when no TaskInfo can be built. mBinder must
     * already be set, which holds because both callers of autoStartDetectingAsync run after
     * onServiceConnected has stored it.
     */
    private boolean startDetectingAsync(UrlDetectRoutineModel model) {

        TaskInfo taskInfo = createTaskInfo(model.getUrl());
        if (taskInfo == null)
            return false;

        mBinder.startRoutine(model.getTaskNames(), taskInfo, model.getRoutineId(), model.getTime(), model);
        return true;
    }

    /**
     * The adapter keeps no copy and reads mRoutineModels on each call, so it is created only after
     * readFromStorage has built the list.
     */
    private void initRecentlyListView() {
        mRecentlyAdapter = new RecentlyListAdapter();
        mRecentlyList.setAdapter(mRecentlyAdapter);
    }

    /**
     * Shows the none-tips text instead of the list when there are no routines; it needs
     * mRoutineModels to be set, so it is called only after the connection.
     */
    private void checkListViewVisibility() {
        if (mRoutineModels.size() == 0) {
            mRecentlyList.setVisibility(View.GONE);
            mNoneTips.setVisibility(View.VISIBLE);
        } else {
            mRecentlyList.setVisibility(View.VISIBLE);
            mNoneTips.setVisibility(View.GONE);
        }
    }

    /**
     * The connection callback fixes the setup order: mBinder first, since initFromIntent asks it
     * for routine ids, then the list, then the intent's routines, then the adapter and the
     * auto-start. mIsServiceConnected is raised only at the end, so onNewIntent keeps parking
     * intents until then.
     */
    private void bindService(final boolean isRestart) {
        // 初始化服务连接
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBinder = (RoutineService.RoutineServiceBinder) service;
                readFromStorage();
                initFromIntent(getIntent(), isRestart);
                initRecentlyListView();
                checkListViewVisibility();
                autoStartDetectingAsync();
                mIsServiceConnected = true;
                // A parked intent is handled last, once the list and adapter it updates exist.
                if (newIntent != null) {
                    handleNewIntent(newIntent);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is lowered; mBinder and the list are kept, and new intents are
                // parked again until onServiceConnected runs again.
                mIsServiceConnected = false;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running, so the connection
        // arrives even when no one else started it.
        bindService(new Intent(this, RoutineService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The field is cleared after unbinding, so a second call does nothing instead of unbinding a
     * connection that is no longer registered.
     */
    private void unbindService() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    /**
     * The last list entry is the oldest routine and the paging cursor; null comes back when the
     * list is absent or empty.
     */
    private UrlDetectRoutineModel getOldestUrlDetectRoutineModel() {
        return mRoutineModels == null ? null :
                (this.mRoutineModels.size() == 0 ? null : this.mRoutineModels.get(this.mRoutineModels.size() - 1));
    }

    /**
     * Example: with 3 unfinished routines in the cache, loadSize is 10 - 3 = 7; if storage returns
     * only 4 older ones, the list holds 7 < 10 entries and load-more is turned off. With 10 or
     * more cached routines, storage is not read here and load-more stays as it was.
     */
    private void readFromStorage() {
        // 初始化routine路线链表
        mRoutineModels = new ArrayList<UrlDetectRoutineModel>();
        // 从缓存中读取上次未完成的UrlDetectRoutineModel; one that has finished since is read from storage
        for (UrlDetectRoutineModel model : DetectingCacheData.getInstance().getAll()) {
            if (model.getDetectState() != UrlDetectRoutineModel.DETECT_STATE_COMPLETED) {
                mRoutineModels.add(model);
            }
        }
        if (mRoutineModels.size() < LOAD_COUNT) {
            int loadSize = LOAD_COUNT - mRoutineModels.size();
            // 从存储中读取loadSize条记录
            mRoutineModels.addAll(RoutineStorage.getInstance().queryNext(getOldestUrlDetectRoutineModel(), loadSize));
            if (mRoutineModels.size() < LOAD_COUNT) {
                mRefreshLayout.setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * Pairs the arrays by index: tasks {"a","b"} with readable names {"A","B"} give two models,
     * ("A","a") and ("B","b"). The loop runs over readablesName, so tasksName must be at least
     * that long. Each call builds fresh models, so every URL's routine gets its own task list.
     */
    private List<DetectTaskModel> createDetectTaskModel(String[] tasksName, String[] readablesName) {
        if (readablesName == null || tasksName == null)
            return null;
        List<DetectTaskModel> models = new ArrayList<>();
        for (int i = 0; i < readablesName.length; i++) {
            // 根据task名称和可读名称，创建一个新的DetectTaskModel
            DetectTaskModel model = new DetectTaskModel(readablesName[i], tasksName[i]);
            models.add(model);
        }
        return models;
    }

    private void initFromIntent(Intent intent, boolean isRestart) {
        // A recreated activity has already added these routines once, so the intent is ignored.
        if (isRestart)
            return;
        try {
            // This is the platform VIEW action string, not the ACTION_VIEW int above; it marks a
            // call whose URLs and task ids are read by CallRequestParamHelper and matched against
            // the detect configuration.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                final HashSet<Integer> initCheckedIds = CallRequestParamHelper.getTaskIdSet(intent);
                String inputText = CallRequestParamHelper.getUrlsForInput(intent);
                final String[] urls = CallRequestParamHelper.splitUrls(inputText);
                // No usable URL only shows a notice; no routine is added.
                if (urls == null || urls.length == 0) {
                    Snackbar.make(mRecentlyList, R.string.notify_call_urls_none, Snackbar.LENGTH_LONG).show();
                } else {
                    DetectGetter detectGetter = ConfigurationManager.getDetectGetter();
                    detectGetter.getDetectInfos(new ConfigurationManager.ConfigurationCallBack() {
                        public void onGetConfiguration(boolean isSuccess, ConfigurationInfo info) {
                            // A failed fetch, a null result and an empty detect list all end with
                            // the same failure notice and add nothing.
                            if (!isSuccess)
                                Snackbar.make(mRecentlyList, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                            else {
                                if (info == null)
                                    Snackbar.make(mRecentlyList, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                                else {
                                    final DetectList detectList = (DetectList) info;
                                    if (detectList.size() == 0)
                                        Snackbar.make(mRecentlyList, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                                    else {
                                        // The list is changed on the UI thread, where the adapter
                                        // reads it, whatever thread delivers the configuration
                                        // callback.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                List<String> taskNameList = new ArrayList<String>();
                                                List<String> taskReadableNameList = new ArrayList<>();
                                                // Only configured detects whose id is in the
                                                // intent's id set are kept; names and readable names
                                                // are collected in step so they pair by index.
                                                for (DetectInfo detectInfo : detectList) {
                                                    if (initCheckedIds.contains(detectInfo.getId())) {
                                                        taskNameList.add(detectInfo.getTaskName());
                                                        taskReadableNameList.add(detectInfo.getTaskReadableName());
                                                    }
                                                }

                                                final String[] taskNames = taskNameList.toArray(new String[taskNameList.size()]);
                                                final String[] taskReadableNames = taskReadableNameList.toArray(new String[taskReadableNameList.size()]);
                                                // If no configured detect matched the requested ids,
                                                // taskNames is empty and nothing is added for any
                                                // URL.
                                                if (urls != null && taskNames != null && urls.length != 0 && taskNames.length != 0
                                                        && taskReadableNames != null && taskReadableNames.length != 0) {
                                                    // Each URL becomes a new routine with a random id
                                                    // and the current time, inserted at index 0, so urls
                                                    // {"a","b"} leave the list starting with b, then a.
                                                    for (String url : urls) {
                                                        // 创建一次新的探测模型
                                                        List<DetectTaskModel> detectTaskModels;
                                                        // 创建DetectTaskModel列表
                                                        detectTaskModels = createDetectTaskModel(taskNames, taskReadableNames);
                                                        // 创建新的UrlDetectRoutineModel
                                                        UrlDetectRoutineModel model = new UrlDetectRoutineModel(mBinder.randomRoutineId(), url, detectTaskModels, System.currentTimeMillis());
                                                        mRoutineModels.add(0, model);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // Without the extra the type is ACTION_VIEW, which matches no case, so only stored
                // routines are shown.
                int type = intent.getIntExtra(TYPE_ACTION, ACTION_VIEW);
                switch (type) {
                    case ACTION_RUN:
                        String[] urls = intent.getStringArrayExtra(PARAMS_URLS);
                        String[] tasksName = intent.getStringArrayExtra(PARAMS_TASKS_NAMES);
                        String[] readablesName = intent.getStringArrayExtra(PARAMS_TASKS_READABLE_NAMES);
                        // All three arrays must be non-null and non-empty; each URL then becomes a
                        // new routine added at the front, as in the path above.
                        if (urls != null && tasksName != null && urls.length != 0 && tasksName.length != 0
                                && readablesName != null && readablesName.length != 0) {
                            for (String url : urls) {
                                // 创建一次新的探测模型
                                List<DetectTaskModel> detectTaskModels;
                                // 创建DetectTaskModel列表
                                detectTaskModels = createDetectTaskModel(tasksName, readablesName);
                                // 创建新的UrlDetectRoutineModel
                                UrlDetectRoutineModel model = new UrlDetectRoutineModel(mBinder.randomRoutineId(), url, detectTaskModels, System.currentTimeMillis());
                                mRoutineModels.add(0, model);
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            CLog.e(TAG, ex);
        }
    }

    @Override
    public void onLoad() {
        // Called by RefreshLayout when it asks for more rows; storage is read off the UI thread by
        // LoadMoreTask.
        new LoadMoreTask().execute();
    }

    /**
     * Rows mirror mRoutineModels in order, and the item id is just the position.
     */
    class RecentlyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        RecentlyListAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mRoutineModels.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoutineModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each of the four state renderers sets the visibility of every status view, so a recycled
         * row keeps no icon from the routine it showed before. The waiting state shows only the
         * schedule icon and leaves the text set in getView.
         */
        private void updateRoutineScheduledUi(ViewHolder holder) {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mProgressBarProgress.setVisibility(View.GONE);
            holder.mSchedule.setVisibility(View.VISIBLE);
            holder.mPassed.setVisibility(View.GONE);
            holder.mError.setVisibility(View.GONE);
            holder.mContainerProgress.setVisibility(View.GONE);
        }

        /**
         * The stopped state shows the error icon and replaces the text with the model's time text.
         */
        private void updateRoutineStoppedUi(ViewHolder holder, UrlDetectRoutineModel routineModel) {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mProgressBarProgress.setVisibility(View.GONE);
            holder.mSchedule.setVisibility(View.GONE);
            holder.mPassed.setVisibility(View.GONE);
            holder.mError.setVisibility(View.VISIBLE);
            // 设置停止时间
            holder.mTime.setText(routineModel.getTimeText());
            holder.mContainerProgress.setVisibility(View.GONE);
        }

        private void updateRoutineCompletedUi(ViewHolder holder, UrlDetectRoutineModel routineModel) {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mProgressBarProgress.setVisibility(View.GONE);

            holder.mSchedule.setVisibility(View.GONE);
            // 设置结束时间
            holder.mTime.setText(routineModel.getTimeText());
            // The pass icon shows only when isAllSuccess is true; otherwise the error icon takes
            // its place.
            boolean allSuccess = routineModel.isAllSuccess();
            holder.mPassed.setVisibility(allSuccess ? View.VISIBLE : View.GONE);
            holder.mError.setVisibility(allSuccess ? View.GONE : View.VISIBLE);
            holder.mContainerProgress.setVisibility(View.GONE);
        }

        private void updateRoutineRunningUi(ViewHolder holder, UrlDetectRoutineModel routineModel, DetectTaskModel detectTaskModel) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mProgressBarProgress.setVisibility(View.VISIBLE);
            holder.mSchedule.setVisibility(View.GONE);
            holder.mPassed.setVisibility(View.GONE);
            holder.mError.setVisibility(View.GONE);
            // Without a task the texts keep what they showed, which after getView is the waiting
            // text.
            if (detectTaskModel != null) {
                String tips = String.format(getString(R.string.recently_detecting), detectTaskModel.getTaskReadableName());
                holder.mTime.setText(tips);
                holder.mTimeProgress.setText(tips);
            }
            holder.mContainerProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Each task owns an equal slice of the bar: fraction = (index of task + progress) / task
         * count. With 4 tasks, task index 1 at 0.5 gives (1 + 0.5) / 4 = 0.375, and the same task
         * completed gives 0.5.
         */
        private void updateRoutineRunningProgressUi(ViewHolder holder, UrlDetectRoutineModel routineModel, DetectTaskModel detectTaskModel, float progress) {
            // detectTaskModel为空时indexOf返回-1，按完成计算即得到0进度
            if (detectTaskModel == null)
                progress = 1.0f;
            float calcProgress = (routineModel.getTaskModels().indexOf(detectTaskModel) + progress) / routineModel.getTaskModels().size();
            holder.mContainerProgress.updateProgress(calcProgress);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null model returns convertView unchanged, which is null when no view was recycled.
            final UrlDetectRoutineModel model = (UrlDetectRoutineModel) getItem(position);
            if (model != null) {
                final ViewHolder holder;
                // 初始化界面
                if (convertView == null) {
                    // The holder is kept as the view's tag so a recycled view reuses its bound
                    // fields instead of looking them up again.
                    convertView = mInflater.inflate(R.layout.list_recently_item_panel, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Resources res = getResources();

                // Only the last row gets a bottom margin, leaving a gap below the final card; both
                // branches set all four margins because the layout params travel with recycled
                // views.
                if (position == getCount() - 1) {
                    ((RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams()).setMargins((int) res.getDimension(R.dimen.main_outer_content_padding),
                            (int) res.getDimension(R.dimen.main_inner_container_margin_top),
                            (int) res.getDimension(R.dimen.main_outer_content_padding),
                            (int) res.getDimension(R.dimen.main_inner_container_margin_top));
                } else {
                    ((RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams()).setMargins((int) res.getDimension(R.dimen.main_outer_content_padding),
                            (int) res.getDimension(R.dimen.main_inner_container_margin_top),
                            (int) res.getDimension(R.dimen.main_outer_content_padding),
                            0);
                }

                // The listener is replaced on every bind so it acts on the routine now in the row;
                // a report opens only for completed routines, others show a notice.
                holder.mClickZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 4为已完成状态
                        if (model.getDetectState() != UrlDetectRoutineModel.DETECT_STATE_COMPLETED) {
                            Snackbar.make(v, R.string.notify_detecting_can_not_see_report, Snackbar.LENGTH_LONG).show();
                        } else {
                            MobclickAgent.onEvent(RecentlyActivity.this, "open_activity_report");
                            // The report screen takes its model from this static field, so it is
                            // set before the activity is started.
                            ReportActivity.sModel = model;
                            Intent intent = new Intent(RecentlyActivity.this, ReportActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                // 设置Url文本
                holder.mUrlTitle.setText(model.getUrl());
                holder.mUrlTitleProgress.setText(model.getUrl());
                // 设置时间文本为等待运行
                holder.mTime.setText(getString(R.string.recently_wait_detect));
                holder.mTimeProgress.setText(getString(R.string.recently_wait_detect));

                // 覆盖holder中的model引用
                if (holder.mModel != null) {
                    // Detaching the previous routine stops it from repainting this recycled row
                    // with its own progress.
                    holder.mModel.setOnDetectRoutineModelListener(null);
                }
                holder.mModel = model;

                // 设置UrlRoutineModel事件
                model.setOnDetectRoutineModelListener(new UrlDetectRoutineModel.OnDetectRoutineModelListener() {

                    @Override
                    public void onStarted(UrlDetectRoutineModel sender) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineScheduledUi(holder);
                            }
                        });
                    }


                    @Override
                    public void onStopped(final UrlDetectRoutineModel sender) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineStoppedUi(holder, sender);
                            }
                        });
                    }


                    @Override
                    public void onStartedTask(final UrlDetectRoutineModel routineSender, final DetectTaskModel taskSender) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineRunningUi(holder, routineSender, taskSender);
                            }
                        });
                    }

                    @Override
                    public void onRunningTask(final UrlDetectRoutineModel routineSender, final DetectTaskModel taskSender, final float progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineRunningProgressUi(holder, routineSender, taskSender, progress);
                            }
                        });
                    }

                    @Override
                    public void onStoppedTask(UrlDetectRoutineModel routineSender, DetectTaskModel taskSender) {

                    }

                    @Override
                    public void onCompletedTask(final UrlDetectRoutineModel routineSender, final DetectTaskModel taskSender) {
                        // A finished task counts as fully done, filling the bar up to the end of
                        // its slice.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineRunningProgressUi(holder, routineSender, taskSender, 1.0f);
                            }
                        });
                    }

                    @Override
                    public void onCompleted(final UrlDetectRoutineModel sender) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI
                                updateRoutineCompletedUi(holder, sender);
                            }
                        });
                    }
                });

                // 初始化时就触发UI更新
                switch (model.getDetectState()) {
                    case UrlDetectRoutineModel.DETECT_STATE_RUNNING: // 运行中
                        // 找到正在运行的DetectTaskModel及其前一个，从前一个开始更新mContainerProgress的进度
                        DetectTaskModel runningTaskModel = null;
                        DetectTaskModel prevTaskModel = null;
                        List<DetectTaskModel> runningTaskModels = model.getTaskModels();
                        if (runningTaskModels != null) {
                            for (int i = 0; i < runningTaskModels.size(); i++) {
                                DetectTaskModel loopModel = runningTaskModels.get(i);
                                // -1表示尚未得出检测结果
                                if (loopModel.getDetectResult() == DetectFormatter.DETECT_RESULT_NONE &&
                                        loopModel.isDetecting()) {
                                    runningTaskModel = loopModel;
                                    if (i > 0)
                                        prevTaskModel = runningTaskModels.get(i - 1);
                                    break;
                                }
                            }
                        }
                        updateRoutineRunningUi(holder, model, runningTaskModel);
                        // 更新检测进度
                        updateRoutineRunningProgressUi(holder, model, prevTaskModel, 1.0f);
                        break;
                    case UrlDetectRoutineModel.DETECT_STATE_INIT: // 等待运行
                        updateRoutineScheduledUi(holder);
                        break;
                    case UrlDetectRoutineModel.DETECT_STATE_STOP: // 已停止
                        updateRoutineStoppedUi(holder, model);
                        break;
                    case UrlDetectRoutineModel.DETECT_STATE_COMPLETED: // 已完成
                        updateRoutineCompletedUi(holder, model);
                        break;
                }
            }
            return convertView;
        }


        /**
         * Holds one row's views, bound by ButterKnife in the constructor, plus the routine
         * currently attached to the row.
         */
        class ViewHolder {

            @InjectView(R.id.list_recently_item_root)
            RelativeLayout mRoot;
            // 用于显示涟漪效果的容器
            @InjectView(R.id.list_recently_item_click_zone)
            LayoutRipple mClickZone;
            @InjectView(R.id.list_recently_item_container)
            RelativeLayout mContainer;
            @InjectView(R.id.list_recently_item_url)
            TextView mUrlTitle;
            @InjectView(R.id.list_recently_item_progress_bar)
            MaterialProgressBar mProgressBar;
            @InjectView(R.id.list_recently_item_schedule)
            ImageView mSchedule;
            @InjectView(R.id.list_recently_item_passed)
            ImageView mPassed;
            @InjectView(R.id.list_recently_item_error)
            ImageView mError;
            @InjectView(R.id.list_recently_item_time)
            TextView mTime;
            @InjectView(R.id.list_recently_item_container_progress)
            ProgressLayout mContainerProgress;
            @InjectView(R.id.list_recently_item_url_progress)
            TextView mUrlTitleProgress;
            @InjectView(R.id.list_recently_item_progress_bar_progress)
            MaterialProgressBar mProgressBarProgress;
            @InjectView(R.id.list_recently_item_time_progress)
            TextView mTimeProgress;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

            /**
             * The routine whose listener currently points at this holder; getView detaches it
             * before binding another.
             */
            UrlDetectRoutineModel mModel;
        }
    }

    /**
     * The cursor is read in the field initializer, which runs on the UI thread when onLoad creates
     * the task, so the background step never touches mRoutineModels.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        private final UrlDetectRoutineModel mModel = getOldestUrlDetectRoutineModel();
        private List<UrlDetectRoutineModel> mReadModels;

        @Override
        protected Void doInBackground(Void... params) {
            // Reads up to LOAD_COUNT routines older than the cursor; a null cursor comes from an
            // empty list.
            this.mReadModels = RoutineStorage.getInstance().queryNext(mModel, LOAD_COUNT);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the UI thread: it appends the page, refreshes the rows, ends the
            // loading state, and turns load-more off once a page comes back short, e.g. 6 of 10.
            super.onPostExecute(aVoid);
            mRoutineModels.addAll(mReadModels);
            mRecentlyAdapter.notifyDataSetChanged();
            mRefreshLayout.setLoading(false);
            if (mReadModels.size() < LOAD_COUNT) {
                mRefreshLayout.setLoadMoreEnabled(false);
            }
        }
    }
}
