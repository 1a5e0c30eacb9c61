/*
 * Runs the main screen, where the user enters URLs and picks detection tasks and then starts a
 * diagnosis run in RecentlyActivity. onCreate binds the views, fills the input from a VIEW intent
 * and loads the task list asynchronously into mDetectSelections. It then asks for agreement to the
 * service terms and starts and binds RoutineService; once the binder arrives, it checks for a
 * newer app version. A version result that arrives while the activity is paused is held in
 * mVerProResult and shown on the next onResume. The selection list is handed by reference to
 * SelectionActivity, and onActivityResult and onFabClick later read its mIsSelected flags.
 */
package com.tencent.huatuo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.tencent.huatuo.config.UserConfig;
import com.tencent.huatuo.configuration.ConfigurationInfo;
import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.configuration.detect.DetectGetter;
import com.tencent.huatuo.configuration.detect.DetectInfo;
import com.tencent.huatuo.configuration.detect.DetectList;
import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.VerProtocol;
import com.tencent.huatuo.service.ProtocolService;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.tool.log.LogConfig;
import com.tencent.huatuo.tool.util.ApkTool;
import com.tencent.huatuo.tool.util.KeyboardExt;
import com.tencent.huatuo.tool.util.NetworkExt;
import com.tencent.huatuo.tool.util.StringExt;
import com.tencent.huatuo.ui.tool.CallRequestParamHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    // Tag
    private static final String TAG = "MainActivity";

    /**
     * Pairs one detection task with whether it is checked; the list of these is shown for
     * selection and filtered when a run starts.
     */
    public static class DetectInfoSelection {
        public boolean mIsSelected;
        public DetectInfo mDetectInfo;
    }

    // Used to save detect info 2 be display for user select
    private List<DetectInfoSelection> mDetectSelections;
    // Used to init detect selections
    private HashSet<Integer> mInitCheckedIds;
    // For view binding
    @InjectView(R.id.fab)
    ButtonRectangle mFab;
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @InjectView(R.id.main_selection)
    TextView mSelection;
    @InjectView(R.id.main_edit)
    EditText mEdit;
    @InjectView(R.id.main_input_container)
    RelativeLayout mInputContainer;
    @InjectView(R.id.appName)
    TextView mAppName;

    // For routine service
    private ServiceConnection mServiceConnection;
    // Used to get background service status and management
    private RoutineService.RoutineServiceBinder mBinder;

    // Used to save ver protocol result
    private VerProtocol.VerProtocolResult mVerProResult;
    // Whether activity is paused for show ver info
    private boolean mIsPaused;

    // Used to make safe got detect list info
    private static final Object mDetectSelectionLock = new Object(); // 需要加synchronized保护

    /*
     * (non-Javadoc)
     * @see com.tencent.huatuo.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject below, because every bound view is
        // required and lookups on an empty content view would fail.
        setContentView(R.layout.activity_main);

        // Init view
        ButterKnife.inject(this);

        // UmengConfig
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(true);

        // Init drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Taps on menu items arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Init version
        initVersion();

        // Get intent data
        initIntent();

        // Update selection
        initSelections();

        // First start asks for the service agreement
        showServiceAgreementDialog();

        // Start background service
        Intent routine = new Intent(MainActivity.this,
                RoutineService.class);
        // The service is started as well as bound, so unbinding alone does not end it; onDestroy
        // does both.
        startService(routine);

        // Check protocol binding to get version
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(
                    ComponentName name) {
                // Nothing TODO
            }

            @Override
            public void onServiceConnected(
                    ComponentName name, IBinder service) {
                // The binder stays null until this callback runs, so onBackPressed must handle the
                // case where no routine count is available yet.
                mBinder = (RoutineService.RoutineServiceBinder)service;
                // The version check runs only after the binding completes, not directly from
                // onCreate.
                checkVersion();
            }
        };

        // Init background service
        bindService(new Intent(MainActivity.this,
                RoutineService.class),
                mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Shows the terms page from the app's assets in a dialog that cannot be cancelled, and only
     * until the user has agreed once. Agreeing stores the flag, so later launches skip the dialog.
     */
    private void showServiceAgreementDialog() {
        if (!UserConfig.isAgreeService(this)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_webview, null);
            WebView webView = (WebView) layout.findViewById(R.id.webView);
            webView.loadUrl("file:///android_asset/service-agreement.html");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.about_service_agreement)
                    .customView(layout, false).cancelable(false)
                    .positiveText(R.string.dialog_agree)
                    .negativeText(R.string.dialog_cancel);
            builder.onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // onAny fires for every button: the positive one records agreement, and any
                    // other closes the activity.
                    if (which == DialogAction.POSITIVE) {
                        UserConfig.setAgreeService(MainActivity.this, true);
                    } else {
                        // Not agree service agreement, exit
                        MainActivity.this.finish();
                    }
                }
            }).show();
        }
    }

    /**
     * Shows an upgrade dialog only when the result is present, its URL is non-empty and its build
     * number is above the installed version code. For example, mBuildVer 12 against an installed
     * 11 shows it; 11 or lower does nothing.
     */
    private void showVersionBoxIfNeed(final VerProtocol.VerProtocolResult result) {
        if (result != null) {
            if (!StringExt.isNullOrEmpty(result.mUrl)) {
                // Make sure url is not empty
                if (result.mBuildVer > ApkTool.getCurrentApkVersionCode(MainActivity.this)) { // 比最近新才显示
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(
                            MainActivity.this).title(R.string.dialog_upgrade_title);
                    // Get content string
                    if (!StringExt.isNullOrEmpty(result.mDes)) {
                        // content1 takes the version name and the description; content0, with the
                        // name only, is used when the description is empty.
                        builder.content(String.format(
                                getString(R.string.dialog_upgrade_content1),
                                result.mNameVer,
                                result.mDes));
                    } else {
                        builder.content(String.format(
                                getString(R.string.dialog_upgrade_content0),
                                result.mNameVer));
                    }
                    // Add button
                    builder.positiveText(R.string.dialog_ok);
                    // A forced upgrade has no cancel button and cannot be closed by back, by an
                    // outside touch or by its own button, so the dialog stays up after OK.
                    if (!result.mForce) {
                        builder.negativeText(R.string.dialog_cancel);
                    } else {
                        builder.cancelable(false);
                        builder.autoDismiss(false);
                    }
                    // Add listener
                    builder.onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                // Open website
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Opens the download URL with whatever handler ACTION_VIEW
                                // resolves to.
                                intent.setData(Uri.parse(result.mUrl));
                                MainActivity.this.startActivity(intent);
                            } // Else nothing to do
                            // Dismissal is manual for both kinds of upgrade; skipping it for
                            // forced ones keeps the dialog on screen when the user comes back.
                            if (!result.mForce) { // Non-mandatory dismiss
                                dialog.dismiss();
                            }
                        }
                    }).show();
                } // Else already new version
            } // Else not valid parameter
        } // Else do nothing
    }

    /**
     * When offline, shows a toast and returns with no retry from this activity. Otherwise it asks
     * ProtocolService for the latest version; errors and null responses are dropped silently.
     */
    private void checkVersion() { // Get the new version if exists
        if (!NetworkExt.isAvailable(this)) { // Network is not available
            Toast.makeText(this, R.string.notify_network_not_access, Toast.LENGTH_LONG).show();
            return;
        }
        // Request latest version from remote server
        ProtocolService.getInstance().getLatestVer(
                new ProtocolBase.ProtocolListener<VerProtocol.VerProtocolResult>() {
            @Override
            public void onDeliverResponse(final VerProtocol.VerProtocolResult response) {
                 // Get result to show view or save it have no active
                if (response != null) {
                    // Operate on ui thread
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MainActivity.this.mIsPaused) { // Safe to show
                                MainActivity.this.showVersionBoxIfNeed(response);
                            } else {
                                // Only the most recent result is kept; onResume shows it once and
                                // clears it.
                                mVerProResult = response; // Save result to show later
                            }
                        }
                    });
                }
            }

            @Override
            public void onDeliverError(int error) {
                // Ignore error to check version
            }
        });
    }

    private void initVersion() {
        // Shows the app name, " v" and the version name; for example, name X with version 1.2
        // reads "X v1.2".
        mAppName.setText(getString(R.string.app_name) + " v" + ApkTool.getCurrentApkVersionName(this));
    }

    /**
     * Must run before initSelections, which reads mInitCheckedIds when it marks tasks as checked.
     */
    private void initIntent() {
        // Get current intent
        Intent intent = getIntent();
        // Get action from intent
        if ( Intent.ACTION_VIEW.equals(intent.getAction()) ) {
            // For a VIEW intent, the task ids preselect tasks and the URLs fill the input box.
            // Other launches leave mInitCheckedIds null, so every task starts checked.
            mInitCheckedIds = CallRequestParamHelper.getTaskIdSet(intent);
            mEdit.setText(CallRequestParamHelper.getUrlsForInput(intent));
        } // Else show normally
    }

    /**
     * Asks the detect getter for the configured tasks and turns them into selection entries, which
     * are published to mDetectSelections only when at least one task arrived.
     */
    private void initSelections() {
        DetectGetter detectGetter = ConfigurationManager.getDetectGetter();
        // Get detect info list
        detectGetter.getDetectInfos(new ConfigurationManager.ConfigurationCallBack() {
            @Override
            public void onGetConfiguration(boolean isSuccess, ConfigurationInfo configurationInfo) {
                // Failure, a null result and an empty list all give the same snackbar and leave
                // mDetectSelections unchanged; while it is null, the selection screen will not
                // open and runs are refused.
                if (isSuccess) {
                    if (configurationInfo == null) {
                        // Get failed
                        Snackbar.make(mFab, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        // The result is cast to DetectList; any other ConfigurationInfo subtype
                        // would throw ClassCastException here.
                        DetectList detectList = (DetectList)configurationInfo;
                        if (detectList.size() == 0) {
                            Snackbar.make(mFab, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                        } else {
                            List<DetectInfoSelection> detectInfoSelections = new ArrayList<>();
                            // For display
                            for (DetectInfo detectInfo : detectList) {
                                DetectInfoSelection detectInfoSelection = new DetectInfoSelection();
                                detectInfoSelection.mDetectInfo = detectInfo;
                                detectInfoSelections.add(detectInfoSelection);
                                // When intent ids exist, only matching tasks start checked; for
                                // example, ids {2, 5} over tasks 1, 2 and 3 check only task 2.
                                // With no ids or an empty set, every task starts checked.
                                if (mInitCheckedIds != null && mInitCheckedIds.size() != 0) {
                                    if (mInitCheckedIds.contains(detectInfoSelection.mDetectInfo.getId())) {
                                        detectInfoSelection.mIsSelected = true;
                                    }
                                } else {
                                    detectInfoSelection.mIsSelected = true;
                                }
                            }
                            // Assign to field for urls input
                            synchronized (mDetectSelectionLock) {
                                mDetectSelections = detectInfoSelections;
                            }
                        }
                    }
                } else {
                    // Get failed
                    Snackbar.make(mFab, R.string.notify_get_detect_infos_failed, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onSelectionClick uses. The result code is not checked, so any
        // return refreshes the label. The default text shows only while every task is selected; a
        // single unchecked task switches it to the custom text.
        if (requestCode == 0) { // Selection
            // Check all selected
            boolean isAllSelected = true;
            for (DetectInfoSelection detectSelection : mDetectSelections) {
                if (!detectSelection.mIsSelected) {
                    isAllSelected = false;
                    break;
                }
            }
            mSelection.setText(getString(isAllSelected ?
                    R.string.main_selection_default_result : R.string.main_selection_custom_result));
        } // Nothing to do for no selection
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Record resume status
        mIsPaused = false;
        // A version result held back while the activity was paused is shown once and then cleared.
        if (mVerProResult != null) {
            // OK, Show now
            showVersionBoxIfNeed(mVerProResult);
            mVerProResult = null;
        }
        // Pv monitor
        if (((UIApplication)getApplication()).isCurrentStarted()) {
            MobclickAgent.onEvent(this, "open_activity_main");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flush log buffer
        LogConfig.flush();
        // Record pause status
        mIsPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind background service
        unbindService(mServiceConnection);
        // Destroy background service
        Intent routine = new Intent(this, RoutineService.class);
        // Both unbinding and stopping are needed, because onCreate both started and bound the
        // service.
        stopService(routine);
        // Flush log buffer
        LogConfig.flush();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, if the service reports running routines, it
        // asks before leaving. With no binder yet, or a count of zero, it falls through to the
        // default back handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Check running routines
            if (mBinder != null) { // Get binder
                int runningRoutineCount = mBinder.getRunningRoutineCount();
                if (runningRoutineCount != 0) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(
                            MainActivity.this).title(R.string.dialog_title).content(
                                    String.format(getString(R.string.dialog_exit_content),
                                            runningRoutineCount));
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    builder.onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                MainActivity.this.finish();
                            } // Else nothing to do
                        }
                    }).show();
                    // Returning here skips the default back handling; the activity then closes
                    // only through the dialog's OK button.
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Close drawer menu
        mDrawer.closeDrawers();

        // Recently opens in view mode, unlike the run mode that onFabClick uses; help and about
        // also log an analytics event first. Unknown ids only close the drawer.
        switch (id) {
            case R.id.nav_recently: {
                Intent intent = new Intent(this, RecentlyActivity.class);
                intent.putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_VIEW);
                startActivity(intent);
                break;
            }
            case R.id.nav_help: {
                MobclickAgent.onEvent(this, "open_activity_help");
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.nav_about: {
                MobclickAgent.onEvent(this, "open_activity_about");
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            }
        }

        // Returning false leaves the tapped item unhighlighted in the navigation view.
        return false;
    }

    /**
     * Returns the checked tasks in list order, an empty list when none is checked, or null when
     * the task list never loaded; onFabClick treats null and empty the same way.
     */
    private List<DetectInfo> getSelectedDetectInfos() {
        List<DetectInfoSelection> detectSelections;
        synchronized (mDetectSelectionLock) {
            synchronized (mDetectSelectionLock) {
                detectSelections = mDetectSelections;
            }
            if (detectSelections != null) {
                List<DetectInfo> detectInfos = new ArrayList<>();
                for (DetectInfoSelection detectInfoSelection : detectSelections) {
                    if (detectInfoSelection.mIsSelected) {
                        detectInfos.add(detectInfoSelection.mDetectInfo);
                    }
                }
                return detectInfos;
            } else { // Not init
                return null;
            }
        }
    }

    @OnClick(R.id.main_selection_container)
    void onSelectionClick() { // Go to selection activity
        // Nothing opens until the task list has loaded with at least one entry.
        if (mDetectSelections == null || mDetectSelections.size() == 0) {
            return;
        }
        MobclickAgent.onEvent(this, "open_activity_selection");
        // The list goes through a static field rather than the intent, so SelectionActivity gets
        // this same list object, and any flag changes made there are what onActivityResult reads.
        SelectionActivity.sDetectSelections = mDetectSelections;
        Intent intent = new Intent(this, SelectionActivity.class);
        // Request code 0 is matched in onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.openactivity, R.anim.keepactivity); // Use animation to both
    }

    /**
     * Sends two analytics events. The first maps each task name to whether it is checked; it is an
     * empty map if tasks never loaded, and tasks with the same name collapse to the last one. The
     * second carries a status and the URL count: -1 maps to err_input and any other value to
     * success. For example, (0, 3) sends success with url count 3.
     */
    private void umengReportClick(int error, int urlCount) {
        List<DetectInfoSelection> detectSelections;
        synchronized (mDetectSelectionLock) {
            detectSelections = mDetectSelections;
        }
        // Detect selection
        HashMap<String, String> mapDetectSelection = new HashMap<>();
        if (detectSelections != null) { // Not init when detect infos failed to load
            for (DetectInfoSelection detectSelection : detectSelections) {
                mapDetectSelection.put(detectSelection.mDetectInfo.getTaskName(),
                        Boolean.toString(detectSelection.mIsSelected));
            }
        }
        MobclickAgent.onEvent(this, "check_selection_item", mapDetectSelection);
        // Detect urls
        HashMap<String, String> mapDetectUrls = new HashMap<>();
        String status;
        switch (error) {
            case -1: {
                status = "err_input"; // No input or no valid
                break;
            }
            default:
                status = "success";
                break;
        }
        mapDetectUrls.put("status", status);
        mapDetectUrls.put("url count", Integer.toString(urlCount));
        MobclickAgent.onEvent(this, "click_diagnosis", mapDetectUrls);
    }

    @OnClick(R.id.fab)
    void onFabClick() { // Go to recently activity
        // Check network is available
        if (!NetworkExt.isAvailable(this)) {
            // Clicks while offline stop here and send no analytics event.
            Snackbar.make(mFab, R.string.notify_network_not_access, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Check user input valid
        String input = mEdit.getText().toString();
        // splitUrls may return null or an empty array; both count as no input and are reported as
        // err_input with zero URLs.
        String[] inputs = CallRequestParamHelper.splitUrls(input);
        if (inputs == null || inputs.length == 0) {
            // Nothing to detect
            Snackbar.make(mFab, R.string.notify_urls_none, Snackbar.LENGTH_LONG).show();
            umengReportClick(-1, 0);
            return;
        }

        // Check selection task
        List<DetectInfo> detectInfos = getSelectedDetectInfos();
        if (detectInfos == null || detectInfos.size() == 0) {
            // The keyboard is hidden before the snackbar; this case is not reported to analytics.
            KeyboardExt.hide(this, mEdit);
            Snackbar.make(mFab, R.string.notify_detect_infos_selection_none, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Cache detect infos's task name and readable name list
        String[] taskNames = new String[detectInfos.size()];
        String[] taskReadableNames = new String[detectInfos.size()];
        for (int i = 0; i < detectInfos.size(); i++) {
            taskNames[i] = detectInfos.get(i).getTaskName();
            taskReadableNames[i] = detectInfos.get(i).getTaskReadableName();
        }
        // The success event is sent only after the input and selection checks have both passed.
        umengReportClick(0, inputs.length);

        // OK is clicked
        Intent intent = new Intent(this, RecentlyActivity.class);
        intent.putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_RUN);
        intent.putExtra(RecentlyActivity.PARAMS_TASKS_NAMES, taskNames);
        intent.putExtra(RecentlyActivity.PARAMS_TASKS_READABLE_NAMES, taskReadableNames);
        intent.putExtra(RecentlyActivity.PARAMS_URLS, inputs);
        startActivity(intent);
    }
}
