/*
 * Gson target for the history reply: an overall status and a list of entries, each with its
 * question, answer, dates and status.
 */
package com.evtatec.help;

import java.util.ArrayList;

public class HelpItem {

    public String status;
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String ticket_no;
        public String title;
        public String answer_date;
        public String question;
        public String question_date;
        public String answer;
        public String status;
    }
}
