package com.evtatec.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.evtatec.Constant;
import com.evtatec.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The user's past requests, from the app's start against the stub help server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpHistoryTest {

    @Test
    public void listsPendingAndSolvedTicketsAndARowOpensItsTicket() throws Exception {
        Constant.userId = "history-user";
        send("history-user", "Where is it");
        String solved = send("history-user", "How does it work");
        TestServer.post("support_answer", "ticket_no=" + solved + "&answer=Like+this");

        HelpActivity activity = TestServer.launch();
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoItemFound).getVisibility());

        View pending = listView.getAdapter().getView(0, null, listView);
        assertEquals("Question Where is it", text(pending, R.id.txtQuestion));
        assertEquals(View.GONE, pending.findViewById(R.id.txtAnswer).getVisibility());
        assertEquals("Your query is Pending", text(pending, R.id.txtStatus));
        assertEquals(ContextCompat.getColor(activity, R.color.googleYellow), statusColor(pending));

        View answered = listView.getAdapter().getView(1, null, listView);
        assertEquals(View.VISIBLE, answered.findViewById(R.id.txtAnswer).getVisibility());
        assertEquals("Answer Like this", text(answered, R.id.txtAnswer));
        assertEquals("Your query is Solved", text(answered, R.id.txtStatus));
        assertEquals(ContextCompat.getColor(activity, R.color.googleGreen), statusColor(answered));
        assertTrue(text(answered, R.id.txtDate).contains("Solve Date"));

        answered.findViewById(R.id.linearLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(solved, intent.getStringExtra("ticket_no"));
        assertEquals("How does it work", intent.getStringExtra("question"));
        HelpAnswerActivity answer = Robolectric.buildActivity(HelpAnswerActivity.class, intent).setup().get();
        assertEquals("Answer Like this", HelpRequestTest.text(answer, R.id.txtAnswer));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.txtAnswer).getVisibility());
        assertEquals("Your query is Solved", HelpRequestTest.text(answer, R.id.txtStatus));
    }

    @Test
    public void noTicketsShowNoDataFoundUntilARefreshFindsOne() throws Exception {
        Constant.userId = "refresh-user";
        HelpActivity activity = TestServer.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoItemFound).getVisibility());

        send("refresh-user", "Added later");
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        long dispatchers = networkDispatchers();
        listener.onRefresh();
        TestServer.waitForReplies();
        assertTrue("a refresh starts no new request threads", networkDispatchers() <= dispatchers);

        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoItemFound).getVisibility());
    }

    @Test
    public void withoutNetworkTheHistoryShowsTheInternetAlert() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HelpActivity activity = TestServer.launch();
        assertEquals(Constant.internetErrorTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    /** Sends a request for the user straight to the server and returns its ticket number. */
    private static String send(String userId, String question) throws Exception {
        String reply = TestServer.post("support_request", "user_id=" + userId + "&title=Other&question=" + question.replace(' ', '+'));
        return new JSONObject(reply).getJSONObject("content").getString("ticket_no");
    }

    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int statusColor(View row) {
        Spanned status = (Spanned) ((TextView) row.findViewById(R.id.txtStatus)).getText();
        return status.getSpans(0, status.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
