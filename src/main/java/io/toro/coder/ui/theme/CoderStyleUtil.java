package io.toro.coder.ui.theme;

import org.eclipse.swt.widgets.ToolBar;

public final class CoderStyleUtil {

    private CoderStyleUtil() {
    }

    /**
     * Lets a flat tool bar blend into its parent.
     */
    public static void styleFlatButton(ToolBar toolBar) {
        // Copies the parent's current background only. Later changes to the parent are not
        // followed.
        toolBar.setBackground(toolBar.getParent().getBackground());
    }
}
