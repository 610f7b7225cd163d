package com.evtatec.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evtatec.Constant;
import com.evtatec.R;

/**
 * One help request with its answer, opened from the form after sending and from a history row.
 */
public class HelpAnswerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_answer);

        Intent intent = getIntent();
        int black = ContextCompat.getColor(this, R.color.colorBlack);
        int yellow = ContextCompat.getColor(this, R.color.googleYellow);
        String date = "Query Date <font color='" + yellow + "'><b> " + intent.getStringExtra("question_date") + "</b></font>";
        String status;

        // Same rule as the history rows: "pending" in any case is Pending, anything else Solved.
        if (intent.getStringExtra("status").toLowerCase().equals("pending")) {
            status = "Your query is <font color='" + yellow + "'><b> Pending</b></font>";
            findViewById(R.id.txtAnswer).setVisibility(View.GONE);
        } else {
            status = "Your query is <font color='" + ContextCompat.getColor(this, R.color.googleGreen) + "'><b> Solved</b></font>";
            date += "<br>Solve Date <font color='" + yellow + "'><b> " + intent.getStringExtra("answer_date") + "</b></font>";
        }

        show(R.id.txtTicketNo, Typeface.BOLD, "<font color='" + black + "'><b>Ticket No </b></font>" + intent.getStringExtra("ticket_no"));
        show(R.id.txtQuestion, Typeface.BOLD, "<font color='" + black + "'><b>Question </b></font>" + intent.getStringExtra("question"));
        show(R.id.txtAnswer, Typeface.NORMAL, "<font color='" + black + "'><b>Answer </b></font>" + intent.getStringExtra("answer"));
        show(R.id.txtStatus, Typeface.NORMAL, status);
        show(R.id.txtDate, Typeface.NORMAL, date);
    }

    private void show(int id, int style, String html) {
        TextView textView = findViewById(id);
        textView.setTypeface(Constant.font, style);
        textView.setText(Constant.fromHtml(html));
    }
}
