package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syririo.scan.controller.SessionController;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ScanServer;

public class MainActivityTest extends PhoneTestCase {
    private MainActivity main;

    private void startMain() {
        main = Robolectric.setupActivity(MainActivity.class);
        // The two adapters are set when their requests finish, so the test pumps the looper until
        // both exist.
        waitFor("the ads and lists", () -> ((ViewPager) main.findViewById(R.id.vp_main_top)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.rv_notice_list)).getAdapter() != null);
    }

    private String startedClass() {
        // getNextStartedActivity removes the intent it returns, so null means nothing was started
        // since the last call.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void adPagerHoldsTheAdsAutoScrollsAndOnlyTheWebAdOpensAPage() {
        startMain();
        ViewPager pager = main.findViewById(R.id.vp_main_top);
        ViewGroup indicator = main.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // The pages in their order: only the first ad (WEB) opens a page, the second does nothing.
        assertEquals(2, pager.getChildCount());
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Spring term sign-up", web.getStringExtra(WebViewActivity.EXTRA_REQUEST_PAGE_TITLE));
        assertEquals(ScanServer.url("/ad/view/1"), web.getStringExtra(WebViewActivity.EXTRA_REQUEST_PAGE_URL));
        pager.getChildAt(1).performClick();
        assertNull(startedClass());

        // Every 5 s the next ad, the indicator's dot following; the third ad (APP) opens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, indicator.getChildCount());
        assertEquals(1f, indicator.getChildAt(1).getAlpha(), 0.01);
        assertEquals(0.5f, indicator.getChildAt(0).getAlpha(), 0.01);
        assertEquals(3, pager.getChildCount());
        pager.getChildAt(2).performClick();
        assertNull(startedClass());
        // About 15.6 s have now passed, so at one step every 5 s the pager has moved to 1, then 2,
        // then wrapped back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());

        // Ad images load in the background, so the test waits for a drawable instead of checking
        // at once.
        waitFor("an ad's image", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void guideAndNoticeListsShowFiveAtMostWithCutTitlesAndANoticeOpensItsPage() {
        startMain();
        RecyclerView guides = main.findViewById(R.id.rv_guide_list);
        RecyclerView notices = main.findViewById(R.id.rv_notice_list);
        // Titles are cut with "..." appended: the guide after 12 characters ("Taking a goo"), the
        // notice after 24 ("Server maintenance on Sa").
        assertEquals(5, guides.getAdapter().getItemCount());
        assertEquals(3, notices.getAdapter().getItemCount());
        waitFor("the lists laid out", () -> guides.getChildCount() > 0 && notices.getChildCount() > 0);

        View guide = guides.getChildAt(0);
        assertEquals("Taking a goo...", ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString());
        View notice = notices.getChildAt(0);
        assertEquals("Server maintenance on Sa...", ((TextView) notice.findViewById(R.id.tv_bbs_title)).getText().toString());

        waitFor("a guide's image", () -> ((ImageView) guide.findViewById(R.id.iv_guide)).getDrawable() != null);
        // The row's progress bar is hidden once its image has loaded.
        assertEquals(View.GONE, guide.findViewById(R.id.pb_guide).getVisibility());

        // A tapped guide: WebViewActivityTest.
        notice.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page title is the bbs_notice string, and the URL is built from the notice's idx 11.
        assertEquals(main.getString(R.string.bbs_notice), page.getStringExtra(WebViewActivity.EXTRA_REQUEST_PAGE_TITLE));
        assertEquals(ScanServer.url("/bbs/view/11"), page.getStringExtra(WebViewActivity.EXTRA_REQUEST_PAGE_URL));
    }

    @Test
    public void drawerOpensPasswordChangeAndLogoutClearsTheSession() {
        // A stored login, so the logout below has a user idx and a token to clear.
        SessionController session = new SessionController(app);
        session.setUserIdx("1");
        session.setToken("token-1");
        startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);

        // performIdentifierAction with flags 0 runs the item's handler the same way a tap on it
        // would.
        nav.getMenu().performIdentifierAction(R.id.nav_password, 0);
        assertEquals(RePasswordActivity.class.getName(), startedClass());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoadingActivity.class.getName(), startedClass());
        assertNull(session.getUserIdx());
        assertNull(session.getToken());
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerLinksAndFabItemsOpenTheirScreens() {
        startMain();
        // Parallel arrays: the i-th link must start the i-th screen.
        int[] links = {R.id.tv_login, R.id.tv_signup, R.id.tv_scan_test, R.id.tv_youtube};
        Class<?>[] screens = {AuthActivity.class, SignupActivity.class, ScanPreviewActivity.class, YoutubePlayerActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), startedClass());
        }

        FloatingActionMenu fab = main.findViewById(R.id.fab_menu);
        String[] labels = {main.getString(R.string.camera), main.getString(R.string.album)};
        Class<?>[] fabScreens = {CameraActivity.class, AlbumActivity.class};
        for (int i = 0; i < labels.length; i++) {
            // open(false) skips the animation. The buttons are then found by label text, because
            // the menu's children also include views that are not FloatingActionButtons.
            fab.open(false);
            waitFor("the FAB menu open", fab::isOpened);
            for (int c = 0; c < fab.getChildCount(); c++) {
                View child = fab.getChildAt(c);
                if (child instanceof FloatingActionButton && labels[i].equals(((FloatingActionButton) child).getLabelText())) {
                    child.performClick();
                }
            }
            assertEquals(fabScreens[i].getName(), startedClass());
            // The menu must be closed again before the next loop opens it.
            waitFor("the FAB menu closed", () -> !fab.isOpened());
        }
    }

    @Test
    public void backClosesAnOpenDrawerThenAFirstPressOnlyWarns() {
        startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // With the drawer open, back only closes it (its slide needs frames drawn: close it here).
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);

        // A second press within 2 s would end the process (System.exit): not exercised.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_back_out), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theScreenIsUpWhileTheServerIsSlowAndFailedRequestsLeaveAnEmptyPagerAndNoLists() throws Exception {
        ServerSocket silent = RePasswordActivityTest.silentServer();
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            ViewPager pager = main.findViewById(R.id.vp_main_top);
            assertNull(pager.getAdapter());

            // The unanswered requests fail once the port is let go.
            silent.close();
            waitFor("the failed ad request", () -> pager.getAdapter() != null);
            // After the failed requests, 6 s more lets the 5 s auto-scroll run over an empty
            // pager; the two lists keep no adapter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(0, pager.getAdapter().getCount());
            assertEquals(0, pager.getChildCount());
            assertNull(((RecyclerView) main.findViewById(R.id.rv_guide_list)).getAdapter());
            assertNull(((RecyclerView) main.findViewById(R.id.rv_notice_list)).getAdapter());
        } finally {
            silent.close();
            server = ScanServer.start();
        }
    }
}
