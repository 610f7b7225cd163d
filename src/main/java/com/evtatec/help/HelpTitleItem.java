/*
 * Gson target for the title reply: entries with a name and id.
 */
package com.evtatec.help;

import java.util.ArrayList;

class HelpTitleItem {

    ArrayList<Content> content = new ArrayList<>();

    class Content {
        String name;
        String id;
    }
}
