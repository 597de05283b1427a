/*
 * Holds the current EditorInfo statically and reads the class or variation bits of its input type,
 * answering 0 while none is set.
 */
package com.oblaren.gbime.alph;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

public final class EditorInfoUtil {

    private static EditorInfo editorInfo = null;

    public static int getInputClass() {
        // TYPE_MASK_CLASS keeps only the class bits, such as TYPE_CLASS_TEXT for a text field.
        return editorInfo != null ? (editorInfo.inputType & InputType.TYPE_MASK_CLASS) : 0;
    }

    public static void setEditorInfo(EditorInfo editorInfo) {
        EditorInfoUtil.editorInfo = editorInfo;
    }

    public static int getVariation() {
        return editorInfo != null ? (editorInfo.inputType & InputType.TYPE_MASK_VARIATION) : 0;
    }

}
