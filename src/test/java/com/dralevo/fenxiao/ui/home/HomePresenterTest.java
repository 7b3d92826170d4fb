/*
 * Drives HomePresenter directly through a Screen that counts showSuccess, showError and showEmpty,
 * with the shared AppServer answering the requests. refresh calls loadData(true, "0") and returns
 * once showSuccess has been called again, so each refresh must end with showSuccess even when
 * loads fail. server.failures is set to 5, one for each load of a refresh. The banners,
 * prefectures and courses tables are emptied under try and refilled from deep copies in finally.
 */
package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.testing.TestServer;
import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static org.junit.Assert.assertEquals;

/**
 * When the home page shows its error or empty state: only after all five loads answered, error
 * only when every load failed and nothing is shown, empty only when every list came back empty.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /**
     * Only these three counters are checked; the other callbacks do nothing.
     */
    static class Screen implements HomeMultiContract.HomeMultiView {
        int success, error, empty;

        @Override public void showEmpty() { empty++; }
        @Override public void showError() { error++; }
        @Override public void showNoMore() { }
        @Override public void showSuccess() { success++; }
        @Override public void finishLoadMore() { }
        @Override public void notifyDataChanged() { }
        @Override public void onFailure(String msg) { }
    }

    private static void refresh(HomePresenter presenter, Screen screen) {
        // The count taken before the call makes the wait require a new showSuccess from this
        // refresh, not an earlier one.
        int before = screen.success;
        presenter.loadData(true, "0");
        TestServer.waitUntil(() -> screen.success > before);
    }

    @Test
    public void errorOnlyWhenAllLoadsFailWithNothingShownAndEmptyOnlyWhenAllListsAreEmpty() {
        Screen screen = new Screen();
        HomePresenter presenter = new HomePresenter(screen);
        refresh(presenter, screen);
        assertEquals(0, screen.error + screen.empty);

        // a failing refresh keeps what is shown, so no error page over it
        server.failures = 5;
        // The same presenter already shows data, so its failed refresh must not call showError.
        refresh(presenter, screen);
        assertEquals(0, screen.error);

        Screen fresh = new Screen();
        server.failures = 5;
        // A new presenter with nothing shown must call showError exactly once and showEmpty never.
        refresh(new HomePresenter(fresh), fresh);
        assertEquals(1, fresh.error);
        assertEquals(0, fresh.empty);

        String[] tables = {"banners", "prefectures", "courses"};
        JsonArray[] saved = new JsonArray[tables.length];
        try {
            for (int i = 0; i < tables.length; i++) {
                // The copies are taken before emptying, because removing from the live table
                // arrays would lose the rows.
                saved[i] = server.table(tables[i]).deepCopy();
                while (server.table(tables[i]).size() > 0) server.table(tables[i]).remove(0);
            }
            Screen nothing = new Screen();
            refresh(new HomePresenter(nothing), nothing);
            assertEquals(1, nothing.empty);
            assertEquals(0, nothing.error);
        } finally {
            // The null check skips any table whose copy was never made because an exception came
            // first.
            for (int i = 0; i < tables.length; i++) if (saved[i] != null) server.table(tables[i]).addAll(saved[i]);
        }
    }
}
