/*
 * Robolectric tests of the edit screen's text stickers, building on the screen that EditScreen
 * opens. addTwo presses the text button twice and returns the two stickers from the sticker layer.
 * tap sends a down and an up event at a view's centre, and edit double-taps a sticker to reach its
 * AlertDialog and type into it. text and walk find a sticker's label or its "X" close view by a
 * depth-first search. The tests check that text edits, styling and closing touch only the chosen
 * sticker and switch the footer and text panels as expected.
 */
package com.ixrevik.elf2yourself2018;

import static android.content.DialogInterface.*;
import static android.view.Gravity.*;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.ixrevik.elf2yourself2018.customview.TextStickerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TextTest extends EditScreen {
    @Test
    public void addsTwoAndEditsThroughTheDialog() throws Exception {
        View[] s = addTwo();
        String hint = activity.getString(R.string.double_tap_to_edit);
        assertEquals(hint, shown(s[0]));
        assertEquals(hint, shown(s[1]));
        // Only the sticker added last starts selected, so edit(s[1]) works on the selected sticker
        // while s[0] stays idle.
        assertFalse(s[0].isSelected());
        assertTrue(s[1].isSelected());
        edit(s[1], "", "Hi", BUTTON_POSITIVE);
        assertEquals("Hi", shown(s[1]));
        // Confirming an empty text makes the label show the hint again, and the dialog's field
        // then starts empty, as the next edit checks.
        edit(s[1], "Hi", "", BUTTON_POSITIVE);
        assertEquals(hint, shown(s[1]));
        // Cancelling throws the typed "No" away, so the label keeps the hint.
        edit(s[1], "", "No", BUTTON_NEGATIVE);
        assertEquals(hint, shown(s[1]));
    }

    @Test
    public void panelStylesOnlyTheTappedSticker() throws Exception {
        View[] s = addTwo();
        // Passing false picks each sticker's label and skips its "X" close view.
        TextView a = text(s[0], false), b = text(s[1], false);
        // Tapping the unselected first sticker moves the selection to it and swaps the footer
        // panel for the text panel.
        tap(s[0]);
        assertEquals(VISIBLE, find(R.id.llPanelText).getVisibility());
        assertEquals(GONE, find(R.id.llPanelFooter).getVisibility());
        assertTrue(s[0].isSelected());
        assertFalse(s[1].isSelected());
        // A tap at the middle of the colour bar is expected to give cyan to the selected sticker
        // only, while b keeps white.
        tap(find(R.id.csbTextColor));
        assertEquals(Color.CYAN, a.getCurrentTextColor());
        assertEquals(Color.WHITE, b.getCurrentTextColor());
        Object ta = a.getTypeface(), tb = b.getTypeface();
        find(R.id.llTextStyle).performClick();
        clickItem(R.id.rvTextStyle, 1);
        assertNotSame(ta, a.getTypeface());
        assertSame(tb, b.getTypeface());
        find(R.id.llTextPattern).performClick();
        // Each pattern click must install a new shader object, so comparing it with the previous
        // one catches a click that leaves the old pattern in place.
        for (int i = 0; i < 2; i++) {
            Object before = a.getPaint().getShader();
            clickItem(R.id.rvTextPattern, i);
            assertNotNull(a.getPaint().getShader());
            assertNotSame(before, a.getPaint().getShader());
        }
        // b never got a pattern, so its paint still has no shader.
        assertNull(b.getPaint().getShader());
        find(R.id.llTextAlignment).performClick();
        int[] ids = {R.id.llTextAlignLeft, R.id.llTextAlignCenter, R.id.llTextAlignRight};
        // The gravities follow the order of ids, and the centre button sets plain CENTER rather
        // than CENTER_VERTICAL combined with a side.
        int[] g = {CENTER_VERTICAL | LEFT, CENTER, CENTER_VERTICAL | RIGHT};
        int gb = b.getGravity();
        for (int i = 0; i < 3; i++) {
            find(ids[i]).performClick();
            assertEquals(g[i], a.getGravity());
            assertEquals(gb, b.getGravity());
        }
    }

    @Test
    public void closeRemovesItAndShowsTheMainPanel() throws Exception {
        View[] s = addTwo();
        tap(s[1]);
        // Passing true picks the sticker's "X" close view.
        text(s[1], true).performClick();
        idle();
        // Only the closed sticker leaves the layer, and the screen falls back to the footer panel.
        assertNull(s[1].getParent());
        assertSame(find(R.id.rlContainerSticker), s[0].getParent());
        assertEquals(VISIBLE, find(R.id.llPanelFooter).getVisibility());
        assertEquals(GONE, find(R.id.llPanelText).getVisibility());
    }

    View[] addTwo() throws Exception {
        open(300, 300, Color.GRAY);
        // Both clicks come before idle, and the layer must then hold exactly these two stickers,
        // in the order they were added.
        for (int i = 0; i < 2; i++) find(R.id.llText).performClick();
        idle();
        ViewGroup layer = (ViewGroup) find(R.id.rlContainerSticker);
        assertEquals(2, layer.getChildCount());
        View[] s = {layer.getChildAt(0), layer.getChildAt(1)};
        assertTrue(s[0] instanceof TextStickerView && s[1] instanceof TextStickerView);
        return s;
    }

    void tap(View v) {
        // The centre is taken in the view's own coordinates, so the touch lands on the view itself
        // whatever its position on screen.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
        idle();
    }

    void edit(View s, String field, String type, int button) {
        // Two taps in a row make the double tap that opens the edit dialog, which getLatestDialog
        // then returns.
        tap(s);
        tap(s);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        EditText e = (EditText) walk(d.getWindow().getDecorView(), v -> v instanceof EditText);
        // The field starts with the sticker's current text, or empty while the hint is shown.
        assertEquals(field, e.getText().toString());
        e.setText(type);
        d.getButton(button).performClick();
        idle();
    }

    static String shown(View s) {
        return text(s, false).getText().toString();
    }

    static TextView text(View s, boolean close) {
        // With close true this matches the TextView whose text is exactly "X"; with false it
        // matches the first TextView with any other text. contentEquals also compares styled
        // CharSequence text.
        return (TextView) walk(s, v -> v instanceof TextView && "X".contentEquals(((TextView) v).getText()) == close);
    }

    /**
     * Depth-first and parent first, this returns the first match or null; a view that is not a
     * ViewGroup is tested only itself.
     */
    static View walk(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = walk(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }
}
