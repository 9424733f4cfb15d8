/*
 * Checks that tapping the record-tab toggle in the menu stores showRecordTab as false, returns
 * RESULT_OK with the selection toggle_record_tab, and closes the menu.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void recordTabToggleIsSavedAndReturned() {
        // The menu is created on its own, with no main screen or consent in front of it.
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.cbToggleRecord).performClick();

        // Passing true as the default means a false result can only come from the tap writing the
        // value.
        assertFalse(menu.getSharedPreferences("sytador", Context.MODE_PRIVATE).getBoolean("showRecordTab", true));
        ShadowActivity shadow = shadowOf(menu);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("toggle_record_tab", shadow.getResultIntent().getStringExtra("menuSelection"));
        assertTrue(menu.isFinishing());
    }
}
