/*
 * Robolectric tests for choosing a tyre, which sets the oiler's wheel circumference. Each UI test
 * goes through the launcher to the second pager page and opens the tyre dialog with the
 * searchUmfang button. It then picks a row in the dialog's expandable list and presses OK. Results
 * are read from the static PagerActivity.mOilerParameter and from the shown field. Because these
 * actions post work to the main looper, every step is followed by idle(). A third test checks
 * TyreReader's parsing directly.
 */
package com.pelnovik.rehoileriq;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tyre table by the wheel circumference, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class TyreSelectTest {

    @Test
    public void pickedTyreSetsCircumferenceAndWheelTurns() {
        PagerActivity pager = openSettingsOfIQ10();
        AlertDialog dialog = openTyreDialog(pager);
        ExpandableListView list = dialog.findViewById(R.id.listTyres);
        assertEquals("17\"", text(list.getChildAt(0), R.id.lblListHeader));
        // The GNSS entry is the fifth group header, after the rim sizes.
        assertEquals(pager.getString(R.string.text_GNSS), text(list.getChildAt(4), R.id.lblListHeader));
        pick(list, 1, "150/70 R18");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2096, PagerActivity.mOilerParameter.Radumfang);
        assertEquals(1, PagerActivity.mOilerParameter.Impulse);
        assertEquals("477", text(pager.findViewById(android.R.id.content), R.id.radumdrehungOelInput)); // 1000 m / 2.096 m

        dialog = openTyreDialog(pager);
        list = dialog.findViewById(R.id.listTyres);
        pick(list, 4, pager.getString(R.string.text_GNSS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The GNSS choice stores a 1000 mm circumference with 2 impulses, so the field shows 1000
        // turns (1000 m / 1 m).
        assertEquals(1000, PagerActivity.mOilerParameter.Radumfang);
        assertEquals(2, PagerActivity.mOilerParameter.Impulse);
        assertEquals("1000", text(pager.findViewById(android.R.id.content), R.id.radumdrehungOelInput));
    }

    @Test
    public void okWithoutATyreCancels() {
        PagerActivity pager = openSettingsOfIQ10();
        // The full parameter string is captured so any change at all, not just to the
        // circumference, would fail the test.
        String before = PagerActivity.mOilerParameter.CreateParameterString();
        AlertDialog dialog = openTyreDialog(pager);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(before, PagerActivity.mOilerParameter.CreateParameterString());
        // The field keeps the value it had before the dialog opened.
        assertEquals("528", text(pager.findViewById(android.R.id.content), R.id.radumdrehungOelInput));
    }

    @Test
    public void tyreReaderRules() throws Exception {
        TyreReader reader = new TyreReader();
        // Input that is not JSON yields null instead of an exception.
        assertNull(reader.readJsonStream(new ByteArrayInputStream("no json".getBytes())));
        List<TyreDimension> tyres = reader.readTyresArray(new JSONObject("{\"Tyres\":["
                + "{\"Felge\":17,\"Name\":\"A\",\"Umfang\":1840},{\"Felge\":17,\"Name\":\"B\"},"
                + "{\"Felge\":18,\"Name\":\"C\",\"Umfang\":1989}]}"));
        // Only A may come back, so neither B (which has no Umfang) nor C (rim 18) is in the list.
        assertEquals(1, tyres.size());
        assertEquals(1840, tyres.get(0).getCircumference());
        // A document without a "Tyres" key gives an empty list.
        assertTrue(reader.readTyresArray(new JSONObject("{\"Reifen\":[]}")).isEmpty());
    }

    private static PagerActivity openSettingsOfIQ10() {
        PagerActivity pager = Launcher.tap(Launcher.start().get(), "IQ10").get();
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        return pager;
    }

    private static AlertDialog openTyreDialog(PagerActivity pager) {
        pager.findViewById(R.id.searchUmfang).performClick();
        idle();
        // The dialog fragment is looked up by its tag; if it was not shown, this is null and the
        // cast call fails.
        TyreSelectDialog fragment = (TyreSelectDialog) pager.getSupportFragmentManager().findFragmentByTag("TyreSelectDialog");
        return (AlertDialog) fragment.getDialog();
    }

    // Expands the group and taps the radio button of the named tyre
    private static void pick(ExpandableListView list, int group, String name) {
        list.expandGroup(group);
        // getChildAt only sees laid-out rows, so the group is scrolled to the top to lay out its
        // children.
        list.setSelectedGroup(group);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.lblListItem))) {
                list.getChildAt(i).findViewById(R.id.chkListItem).performClick();
                return;
            }
        }
        fail("tyre not shown: " + name);
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Returns null when the id is absent, so an assertEquals reports a mismatch instead of
        // throwing.
        return view == null ? null : view.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
