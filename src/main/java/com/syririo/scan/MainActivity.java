/*
 * Builds the home screen: a toolbar with navigation drawer, an auto-scrolling ad pager, a
 * horizontal guide list and a vertical notice list, plus links to the login, signup, scan test,
 * video, camera and album screens. onCreate wires the views and starts two RequestBasicUrlTask
 * requests. Their onPostExecute callbacks run on the UI thread, check the common response code,
 * then fill mMainAdArray or mMainBbsArray and build the adapters. The guide and notice lists are
 * both filtered from the one bulletin response, up to five items each. Back press first closes an
 * open drawer, and otherwise exits only when pressed twice within two seconds.
 */
package com.syririo.scan;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.syririo.scan.adapter.GuideListAdapter;
import com.syririo.scan.adapter.MainAdPagerAdapter;
import com.syririo.scan.adapter.NoticeListAdapter;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.BbsBeanS;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.MainAdBeanS;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.parser.MainAdJsonParser;
import com.syririo.scan.parser.MainBbsJsonParser;
import com.syririo.scan.task.RequestBasicUrlTask;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

/**
 * 메인 화면
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, MainAdPagerAdapter.PagerClickListener {
    private final String TAG = MainActivity.class.getSimpleName();

    // 2초 이내에 뒤로가기 버튼 클릭 시 종료
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first
     * interval equal to the whole current epoch time, so the first press never exits.
     */
    private long backPressedTime = 0;
    private Toolbar mToolbar;
    /**
     * Holds this activity so the anonymous listener classes below can pass it as the Context,
     * where a bare this would refer to the listener.
     */
    private MainActivity mMainActivity;
    private FloatingActionMenu mFab;

    private MainAdPagerAdapter mMainAdPagerAdapter;
    /**
     * Stays null until an ad response with a 200 result is parsed; the pager setup checks for null
     * before using its size.
     */
    private ArrayList<MainAdBeanS> mMainAdArray;

    private RecyclerView mGuideRecyclerView;
    private RecyclerView.LayoutManager mGuideLayoutManager;
    private RecyclerView.Adapter mGuideAdapter;
    private ArrayList<BbsBeanS> mGuideArray;

    private RecyclerView mNoticeRecyclerView;
    private RecyclerView.LayoutManager mNoticeLayoutManager;
    private RecyclerView.Adapter mNoticeAdapter;
    private ArrayList<BbsBeanS> mNoticeArray;

    /**
     * Full bulletin list from the server, split by type into mGuideArray and mNoticeArray.
     */
    private ArrayList<BbsBeanS> mMainBbsArray;

    /**
     * Session storage whose user idx and token are cleared on logout.
     */
    private SessionController mSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMainActivity = this;

        mSession = new SessionController(this);

        // Toolbar Title Setting
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Set Title with HTML Tag
        getSupportActionBar().setTitle(Html.fromHtml(String.format(getString(R.string.header_title))));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView tvLogin = findViewById(R.id.tv_login);
        TextView tvSignup = findViewById(R.id.tv_signup);
        TextView tvScanTest = findViewById(R.id.tv_scan_test);
        TextView tvYoutube = findViewById(R.id.tv_youtube);


        tvLogin.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        tvScanTest.setOnClickListener(this);
        tvYoutube.setOnClickListener(this);

        mFab = findViewById(R.id.fab_menu);
        // A touch outside the floating menu closes it.
        mFab.setClosedOnTouchOutside(true);

        // Main Pager Ad
        goMainPageAd();

        // Guide
        mGuideRecyclerView = findViewById(R.id.rv_guide_list);
        mGuideLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGuideRecyclerView.setLayoutManager(mGuideLayoutManager);
        // Created empty here because setGuideData appends to it when the bulletin response
        // arrives, so it must exist before that callback runs.
        mGuideArray = new ArrayList<>();

        // Notice
        mNoticeRecyclerView = findViewById(R.id.rv_notice_list);
        mNoticeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mNoticeRecyclerView.setLayoutManager(mNoticeLayoutManager);
        mNoticeArray = new ArrayList<>();

        // Adapters for both lists are attached only inside this request's callback, so the lists
        // have no adapter until a successful response arrives.
        setMainBBsData();
    }

    /**
     * Only logs; the View parameter is unused.
     */
    public void goProfile(View view) {
        GomsLog.d(TAG, "goProfile()");
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four header text views registered in onCreate; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_login:
                goLogin();
                break;

            case R.id.tv_signup:
                goSignup();
                break;

            case R.id.tv_scan_test:
                goScanTest();
                break;

            case R.id.tv_youtube:
                goYoutube();
                break;

            default:
                break;
        }
    }


    /**
     * Public View-taking wrappers that delegate to the private methods, which also close the
     * floating menu.
     */
    public void goCamera(View v) {
        goCamera();
    }

    public void goAlbum(View v) {
        goAlbum();
    }

    /**
     * camera activity 이동
     */
    private void goCamera() {

        // Closes the floating menu before leaving so it is not still open when the user returns to
        // this screen.
        if (mFab.isOpened() ) {
            mFab.toggle(false);
        }

        Intent intent = new Intent().setClass(this,
                CameraActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task, removes
        // screens above it and delivers the intent to onNewIntent instead of stacking a second
        // copy; the other go methods use the same pair.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * album activity 이동 : image list
     */
    private void goAlbum() {

        if (mFab.isOpened() ) {
            mFab.toggle(false);
        }

        Intent intent = new Intent().setClass(this,
                AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Same reuse flags as goCamera, but without touching the floating menu.
     */
    private void goScanTest() {
        Intent intent = new Intent().setClass(this,
                ScanPreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void goYoutube() {
        Intent intent = new Intent().setClass(this,
                YoutubePlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void goLogin() {
        Intent intent = new Intent().setClass(this,
                AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void goSignup() {
        Intent intent = new Intent().setClass(this,
                SignupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_password) {
            Intent intent = new Intent(this, RePasswordActivity.class);
            // NO_HISTORY keeps the password screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // 기존 로그인 기록 제거(user idx, token)
            mSession.setUserIdx(null);
            // Both session values are set to null before leaving, so the loading screen starts
            // without the stored login.
            mSession.setToken(null);

            // loading activity move
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish removes this screen, so back from the loading screen cannot return to the
            // logged-in main view.
            finish();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ones that start no screen; returning true
        // marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Main Page ad request 처리
     */
    private void goMainPageAd() {
        // request main page info
        String url = getString(R.string.request_main_ad_request_url);

        RequestBasicUrlTask task = new RequestBasicUrlTask() {
            @Override
            protected void onPostExecute(JSONObject result) {
                // A NullPointerException anywhere in parsing is swallowed, and the pager below is
                // still built with whatever mMainAdArray holds.
                try {
                    JsonParserFactory jsonFactory = new JsonParserFactory();
                    // The common parser reads the envelope, the result code and the raw array; the
                    // type-specific parser then turns that array into ad beans.
                    IJsonParser<?> jsonParser = jsonFactory.create("common", "Main_ad");
                    jsonParser.parserJson(result);
                    CommonBean tBean = (CommonBean) jsonParser.getData();

                    // Only a result code equal to 200 as text, case-insensitive, fills the list;
                    // any other code leaves mMainAdArray as it was, which is null on first load.
                    if (StringUtil.intToString(200).equalsIgnoreCase(tBean.getRes_result())) {
                        MainAdJsonParser t = new MainAdJsonParser();
                        mMainAdArray = t.parse(tBean.getRes_array());
                    }

                } catch (NullPointerException ignored) {

                }

                // Runs once the response is parsed above, because the adapter is built from
                // mMainAdArray.
                mMainAdPagerAdapter = new MainAdPagerAdapter(mMainAdArray, MainActivity.this);
                AutoScrollViewPager viewPager = findViewById(R.id.vp_main_top);
                // Pages advance every 5000 ms, that is, every five seconds.
                viewPager.setInterval(5000);
                viewPager.startAutoScroll();

                int size = mMainAdArray != null ? mMainAdArray.size() : 0;
                if (size > 0) {
                    // Starts near the middle of the int range at a multiple of size. With size 4,
                    // MAX_VALUE / 2 is 1073741823, and subtracting its remainder 3 gives
                    // 1073741820, which leaves remainder 0 by 4, the first ad.
                    viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % size));
                } else {
                    // With no ads the pager starts at position 0.
                    viewPager.setCurrentItem(0);
                }

                CircleIndicator indicator = findViewById(R.id.indicator);

                viewPager.setAdapter(mMainAdPagerAdapter);
                indicator.setViewPager(viewPager);
            }
        };
        // Runs on the thread pool rather than the serial default executor, so it is not queued
        // behind other AsyncTasks. onPostExecute above then parses the response on the UI thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }


    /**
     * 메인 화면 Bulletin data 설정 request
     *   - guide, notice
     */
    private void setMainBBsData() {

        GomsLog.d(TAG, "setMainBBsData()");

        // request main page info
        String url = getString(R.string.request_main_bbs_request_url);

        RequestBasicUrlTask task = new RequestBasicUrlTask() {
            @Override
            protected void onPostExecute(JSONObject result) {
                // If parsing throws a NullPointerException, it is swallowed and neither list gets
                // an adapter.
                try {
                    JsonParserFactory jsonFactory = new JsonParserFactory();
                    IJsonParser<?> jsonParser = jsonFactory.create("common", "Main_bbs");
                    jsonParser.parserJson(result);
                    CommonBean tBean = (CommonBean) jsonParser.getData();

                    // On a 200 result both lists are filtered from the one array before their
                    // adapters are built, because each adapter is created from its filled list.
                    if (StringUtil.intToString(200).equalsIgnoreCase(tBean.getRes_result())) {
                        MainBbsJsonParser t = new MainBbsJsonParser();
                        mMainBbsArray = t.parse(tBean.getRes_array());

                        setGuideData();
                        setGuideAdapter();

                        setNoticeData();
                        setNoticeAdapter();
                    }

                } catch (NullPointerException ignored) {

                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Guide data 설정
     * main bulletin array에서 guide data만 5개까지 설정
     */
    private void setGuideData() {
        GomsLog.d(TAG, "setGuideData()");
        // Scans the whole list and adds a guide entry only while fewer than five are held, so with
        // seven guides the first five in server order are kept. The list is not cleared here, so a
        // second call would add to the earlier entries until the cap.
        for (BbsBeanS bean : mMainBbsArray) {
            GomsLog.d(TAG, "setNoticeData() bbsType : " + bean.getRes_bbs_type());
            if ("guide".equalsIgnoreCase(bean.getRes_bbs_type()) && mGuideArray.size() < 5) {
                mGuideArray.add(bean);
            }
        }
    }

    /**
     * Same filter as setGuideData, applied to the notice type: case-insensitive and capped at
     * five.
     */
    private void setNoticeData() {
        GomsLog.d(TAG, "setNoticeData()");
        for (BbsBeanS bean : mMainBbsArray) {
            GomsLog.d(TAG, "setNoticeData() bbsType : " + bean.getRes_bbs_type());
            if ("notice".equalsIgnoreCase(bean.getRes_bbs_type()) && mNoticeArray.size() < 5) {
                mNoticeArray.add(bean);
            }
        }
    }

    private void setGuideAdapter() {

        GomsLog.d(TAG, "setGuideAdapter()");

        // totalSize is used only for the log line below.
        int totalSize = 0;
        try {
            totalSize = mGuideArray.size();
        } catch (NullPointerException e) {
            // empty
        }

        GomsLog.d(TAG, "setGuideAdapter() totalSize : " + totalSize);

        // The field is typed as a plain RecyclerView adapter, so it must be cast to reach
        // setOnItemClickListener.
        mGuideAdapter = new GuideListAdapter(this, mGuideArray);
        mGuideRecyclerView.setAdapter(mGuideAdapter);
        ((GuideListAdapter) mGuideAdapter).setOnItemClickListener(new GuideListAdapter.BbsListClickListener() {
            @Override
            public void onItemClick(BbsBeanS item) {
                // Opens the item's link in WebViewActivity, titled with the guide string.
                String link = item.getRes_link();
                Intent intent = new Intent(mMainActivity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_TITLE, getString(R.string.bbs_guide));
                intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_URL, link);
                startActivity(intent);
            }
        });
        mNoticeRecyclerView.setAdapter(mNoticeAdapter);
    }

    private void setNoticeAdapter() {
        GomsLog.d(TAG, "setNoticeAdapter()");
        // totalSize is only logged; a null list would leave it at 0.
        int totalSize = 0;
        try {
            totalSize = mNoticeArray.size();
        } catch (NullPointerException e) {
            // empty
        }

        GomsLog.d(TAG, "setNoticeAdapter() totalSize : " + totalSize);
        // The click listener is set on the adapter before the adapter is attached to the list.
        mNoticeAdapter = new NoticeListAdapter(mMainActivity, mNoticeArray);
        ((NoticeListAdapter) mNoticeAdapter).setOnItemClickListener(new NoticeListAdapter.BbsListClickListener() {
            @Override
            public void onItemClick(BbsBeanS item) {
                // Opens the notice link in WebViewActivity under the notice title.
                String link = item.getRes_link();
                Intent intent = new Intent(mMainActivity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_TITLE, getString(R.string.bbs_notice));
                intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_URL, link);
                startActivity(intent);
            }
        });
        mNoticeRecyclerView.setAdapter(mNoticeAdapter);
    }

    @Override
    public void onPagerClick(MainAdBeanS bean) {
        GomsLog.d(TAG, "linkType : " + bean.getRes_ma_link_type());
        GomsLog.d(TAG, "link : " + bean.getRes_ma_link());

        // Only the WEB link type opens a page, compared case-insensitively; any other type is
        // logged and ignored.
        if ("WEB".equalsIgnoreCase(bean.getRes_ma_link_type())) {
            Intent intent = new Intent(mMainActivity, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_TITLE, bean.getRes_ma_title());
            intent.putExtra(WebViewActivity.EXTRA_REQUEST_PAGE_URL, bean.getRes_ma_link());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, back closes it instead of counting toward exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - backPressedTime;

            // Exits when this press comes 0 to 2000 ms after the one that showed the toast:
            // presses 1500 ms apart exit, while presses 2500 ms apart only show the toast again. A
            // negative interval counts as a first press.
            if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {

                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());

                final ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                am.restartPackage(this.getPackageName());

                super.onBackPressed();
            } else {
                // Records this press and shows the exit hint, so the next press within the
                // interval exits.
                backPressedTime = tempTime;
                Toast.makeText(getApplicationContext(), getString(R.string.app_back_out), Toast.LENGTH_LONG).show();
            }
        }
    }


}
