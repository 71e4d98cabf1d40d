/*
 * Walks from the account tab into help: device help, then the topic list, the question list and an
 * answer. Each screen is checked by its first entry's text against the string resource, and going
 * back from the answer must return to the question list.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;

import org.junit.Test;

public class EPHelpTest extends AppTest {

    @Test
    public void accountTabLeadsThroughTopicsAndQuestionsToAnAnswer() {
        host.start(EPWelcomeActivity.class);
        // The welcome screen hands over to the main screen after 1500 ms on the host clock, before
        // the account tab can be clicked.
        host.advance(1500);
        host.click(R.id.ep_lr_account);
        host.click(R.id.epl_help);
        host.top(EPDeviceHelpActivity.class);

        host.click(R.id.ep_lr_panoc_help);
        Activity topics = host.top(EPHelpBaseActivity.class);
        assertEquals(topics.getString(R.string.ep_tx_question_device_connect), text(topics, R.id.ep_tx_help_first));

        // The topic and question screens use the same first-entry ids, so the same click picks the
        // first entry on each.
        host.click(R.id.epl_help_first);
        Activity questions = host.top(EPHelpQuestActivity.class);
        assertEquals(questions.getString(R.string.ep_tx_panoc_quest_add), text(questions, R.id.ep_tx_help_first));

        host.click(R.id.epl_help_first);
        Activity answer = host.top(EPActivityHelpContent.class);
        assertEquals(answer.getString(R.string.ep_tx_panoc_quest_add_content), text(answer, R.id.ep_tx_help_content));

        host.back();
        host.top(EPHelpQuestActivity.class);
    }

    /**
     * Reads a TextView's text; an id whose view is not a TextView throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
