/*
 * Edits and moves the selection in the focused editor through a stored InputConnection and key
 * events sent through GBIme. A static selecting flag tracks a shift-held selection mode:
 * toggleSelecting holds right shift down to start it, and ends it with shift presses and a
 * collapse to the selection end. copy, cut, paste and deleteAll each leave that mode.
 * setConnection must be given the editor's connection; the clipboard and collapse methods return
 * false while it is null.
 */
package com.oblaren.gbime.alph;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public final class SelectionUtil {

    private static boolean selecting = false;

    private static InputConnection connection = null;

    /**
     * View selection start
     */
    private static int selectionStart = -1;

    /**
     * ViewSelection end
     */
    private static int selectionEnd = -1;

    /**
     * Only the editor positions are kept; the view range arguments are ignored.
     */
    public static void setSelectionRange(int viewStart, int viewEnd, int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    public static void setConnection(InputConnection conn) {
        connection = conn;
        // A new connection forgets the old range.
        selectionStart = -1;
        selectionEnd = -1;
    }

    public static boolean isSelecting() {
        return selecting;
    }

    public static boolean collapseToStart() {
        boolean res = false;
        if (connection != null) {
            ExtractedText et = getExtractedText();
            if (et != null && et.text != null && et.text.length() > 0) {
                // While selecting, the anchor stays at the current selection start and the other
                // end moves to 0, extending the selection; otherwise the cursor goes to 0.
                res = connection.setSelection(selecting ? et.selectionStart : 0, 0);
            }
        }
        return res;
    }

    public static boolean collapseToEnd() {
        boolean res = false;
        ExtractedText et = getExtractedText();
        if (et != null && et.text != null) {
            int len = et.text.length();
            if (len > 0) {
                // With text of length 5, not selecting puts the cursor at 5; selecting spans from
                // the selection start to 5.
                res = connection.setSelection(selecting ? et.selectionStart : len, len);
            }
        }
        return res;
    }

    public static boolean selectAll() {
        boolean res = false;
        if (connection != null) {
            res = connection.performContextMenuAction(android.R.id.selectAll);
            if (res) {
                // The flag is cleared first so toggleSelecting always enters selecting mode after
                // a select all.
                selecting = false;
                toggleSelecting();
            }
        }
        return res;
    }

    public static boolean copy() {
        boolean res = false;
        if (connection != null) {
            res = connection.performContextMenuAction(android.R.id.copy);
            stopSelecting();
        }
        return res;
    }

    public static boolean cut() {
        boolean res = false;
        if (connection != null) {
            res = connection.performContextMenuAction(android.R.id.cut);
            stopSelecting();
        }
        return res;
    }

    public static boolean paste() {
        boolean res = false;
        if (connection != null) {
            // The paste result is not checked; true only means a connection was present.
            connection.performContextMenuAction(android.R.id.paste);
            stopSelecting();
            res = true;
        }
        return res;
    }

    public static boolean deleteAll() {
        boolean res = false;
        if (connection != null) {
            // Leaves selecting mode, selects everything, then a delete key removes the selection.
            stopSelecting();
            connection.performContextMenuAction(android.R.id.selectAll);
            GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            res = true;
        }
        return res;
    }

    public static void moveLeft() {
        GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public static void moveRight() {
        GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public static void moveUp() {
        GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
    }

    public static void moveDown() {
        GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    public static boolean toggleSelecting() {
        boolean res = false;

        selecting = !selecting;
        if (selecting) {
            // Only the down event is sent, so shift stays held and cursor moves extend the
            // selection.
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT));
        } else {
            GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_SHIFT_RIGHT);
            GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_SHIFT_RIGHT);
            GBIme.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_SHIFT_RIGHT);
        }
        // Returns false when there is no connection or no text to collapse, true once the
        // selection has collapsed.
        if (!selecting) {
            if (connection == null) {
                return res;
            }
            ExtractedText extractedText = getExtractedText();
            if (extractedText == null || extractedText.text == null
                    || extractedText.text.length() <= 0) {
                return res;
            }
            // Collapses to the selection end so nothing stays selected after leaving the mode.
            connection.setSelection(extractedText.selectionEnd, extractedText.selectionEnd);
        }
        res = true;

        return res;
    }

    /**
     * Ends selecting mode if it is on; otherwise does nothing.
     */
    public static void stopSelecting() {
        if (isSelecting()) {
            toggleSelecting();
        }
    }

    private static ExtractedText getExtractedText() {
        if (connection == null) {
            return null;
        } 
        
        ExtractedTextRequest req = new ExtractedTextRequest();
        // Flags 0 asks for a single snapshot without monitoring later changes.
        return connection.getExtractedText(req, 0);
    }
}
