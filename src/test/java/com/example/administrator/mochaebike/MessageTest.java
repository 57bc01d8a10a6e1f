/*
 * Covers the message centre list, its read marks, the opened message's page, the empty layout and
 * the drawer's new-message dot. mark builds the row view fresh from the adapter each time, so it
 * shows the adapter's current state rather than a view on screen.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bean.MessageBean;

import org.junit.Test;

import preference.CommonPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, its read marks and a message's page. */
public class MessageTest extends RiderBase {

    private static String mark(ListView list, int row) {
        View item = list.getAdapter().getView(row, null, list);
        return ((android.widget.TextView) item.findViewById(R.id.tv_read)).getText().toString();
    }

    // Read marks and a message's page.
    @Test
    public void tappedMessageIsMarkedReadAndOpens() throws Exception {
        signIn("13300000000");
        MessageCenterActivity centre = start(MessageCenterActivity.class);
        settle();
        ListView list = (ListView) centre.findViewById(R.id.listView);
        // Without a backend reset, the list holds two messages and row 1 starts unread.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("未读", mark(list, 1));
        shadowOf(list).performItemClick(1);
        // Tapping marks only that row read; row 0 stays unread.
        assertEquals("已读", mark(list, 1));
        assertEquals("未读", mark(list, 0));
        Intent next = nextStarted();
        assertEquals(MessageInfoActivity.class.getName(), next.getComponent().getClassName());
        MessageInfoActivity info = start(MessageInfoActivity.class, next);
        assertEquals("春季骑行节开始啦", text(info, R.id.tv_title));
        assertEquals("活动期间每天骑行即送首日骑行券。", text(info, R.id.tv_message));
    }

    // Without messages the centre shows its empty layout.
    @Test
    public void noMessagesShowsTheEmptyLayout() throws Exception {
        // Resets the backend with an empty messages list before signing in, so the centre has
        // nothing to list.
        backend("reset", "set", "{\"messages\":[]}");
        signIn("13300000000");
        MessageCenterActivity centre = start(MessageCenterActivity.class);
        settle();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.layout_nothing).getVisibility());
    }

    // The drawer's message entry clears the new-message dot.
    @Test
    public void drawerEntryClearsTheDot() throws Exception {
        signIn("13300000000");
        MainActivity main = start(MainActivity.class);
        settle();
        View dot = main.findViewById(R.id.iv_new_message);
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(main, R.id.nav_message);
        // The dot turns INVISIBLE, not GONE, and the haveNew preference is cleared.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(CommonPreference.getBooleanValue("haveNew", true));
        assertEquals(MessageCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
