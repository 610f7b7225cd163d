package com.evtatec.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatec.Constant;
import com.evtatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The help request form, from the app's start against the stub help server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpRequestTest {

    @Test
    public void eachRequestOpensItsOwnTicketAndFinishesTheHost() throws Exception {
        Constant.userId = "request-user";
        String[] sent = new String[2];
        for (int row = 0; row < 2; row++) {
            HelpActivity activity = TestServer.launch();
            String title = pickTitle(activity, row);
            ((EditText) activity.findViewById(R.id.etDescription)).setText("Question " + row);
            activity.findViewById(R.id.txtRequest).performClick();
            TestServer.waitForReplies();

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(HelpAnswerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("Question " + row, intent.getStringExtra("question"));
            assertFalse(intent.getStringExtra("question_date").isEmpty());
            assertTrue(activity.isFinishing());
            assertEquals("Select the Title", text(activity, R.id.txtTitle));
            assertEquals("", text(activity, R.id.etDescription));
            sent[row] = intent.getStringExtra("ticket_no");

            HelpAnswerActivity answer = Robolectric.buildActivity(HelpAnswerActivity.class, intent).setup().get();
            assertEquals("Ticket No " + sent[row], text(answer, R.id.txtTicketNo));
            assertTrue(text(answer, R.id.txtStatus).endsWith("Pending"));
            assertEquals(View.GONE, answer.findViewById(R.id.txtAnswer).getVisibility());
            assertTrue(TestServer.post("support_history", "user_id=request-user").contains(
                    "\"ticket_no\":\"" + sent[row] + "\",\"title\":\"" + title + "\""));
        }
        assertNotEquals(sent[0], sent[1]);
    }

    @Test
    public void requestChecksTitleThenDescriptionThenNetwork() {
        HelpActivity activity = TestServer.launch();
        View request = activity.findViewById(R.id.txtRequest);

        request.performClick();
        assertEquals("Please select the Title", ShadowToast.getTextOfLatestToast());

        pickTitle(activity, 0);
        request.performClick();
        assertEquals("Please Enter the Description", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etDescription)).setText("Help");
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        request.performClick();
        assertEquals(Constant.internetErrorTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverErrorReplyShowsErrorInRequestAndKeepsTheForm() {
        Constant.userId = "";
        HelpActivity activity = TestServer.launch();
        pickTitle(activity, 0);
        ((EditText) activity.findViewById(R.id.etDescription)).setText("Help");
        activity.findViewById(R.id.txtRequest).performClick();
        TestServer.waitForReplies();
        Constant.userId = "1";

        assertEquals("Error in Request", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("Help", text(activity, R.id.etDescription));
    }

    @Test
    public void anEmptyTitleReplyLeavesTheTitleDialogWithNoData() {
        HelpActivity activity = TestServer.launch();
        ReflectionHelpers.callInstanceMethod(activity.getSupportFragmentManager().findFragmentById(R.id.helpFragment),
                "parseSupportTitleResponse", ReflectionHelpers.ClassParameter.from(String.class, ""));
        assertEquals(Constant.internetErrorTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        activity.findViewById(R.id.txtTitle).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.txtNoItemFound).getVisibility());
    }

    /** Opens the title dialog, taps the given row and returns the title that the label shows. */
    private static String pickTitle(HelpActivity activity, int row) {
        activity.findViewById(R.id.txtTitle).performClick();
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        listView.getAdapter().getView(row, null, listView).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return text(activity, R.id.txtTitle);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
