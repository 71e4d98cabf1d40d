/*
 * Checks that setToggleOn and setToggleOff change the state without calling the listener, while
 * each performClick flips the state and reports the new value with the view's id.
 */
package org.brinovio.master.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPToggleButtonTest {

    @Test
    public void onlyATapTellsTheListenerWithTheViewsId() {
        EPToggleButton toggle = new EPToggleButton(RuntimeEnvironment.getApplication(), null);
        toggle.setId(42);
        List<String> heard = new ArrayList<>();
        toggle.setOnToggleChanged((on, id) -> heard.add(on + ":" + id));

        toggle.setToggleOn();
        toggle.setToggleOff();
        assertEquals(0, heard.size());

        // The toggle is off after setToggleOff, so the first click reports true and the second
        // reports false.
        toggle.performClick();
        toggle.performClick();
        assertEquals(List.of("true:42", "false:42"), heard);
    }
}
