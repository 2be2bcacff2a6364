/*
 * Provides small SWT builder helpers for laying out dialogs in nested calls. Each newXxx creates a
 * widget with a fixed style, applies the caller's init procedure through
 * ObjectExtensions.operator_doubleArrow and returns the widget. The grid helpers install or change
 * a layout or layout data and return it, so calls chain as in grabBoth(fillGridData(tree)). The
 * listener helpers adapt raw SWT events to the Xtend procedure types callers pass in.
 */
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/**
 * SWT helpers: each newXxx creates a widget, hands it to the given procedure and returns it; the grid
 * helpers set a layout or layout data and return it for further changes.
 */
public final class Controls {

    private Controls() {
    }

    public static Composite newComposite(Composite parent, Procedure1<? super Composite> init) {
        return ObjectExtensions.operator_doubleArrow(new Composite(parent, SWT.NONE), init);
    }

    public static Label newLabel(Composite parent, String text) {
        // The empty procedure lets the text-only overload reuse the full one.
        return newLabel(parent, text, it -> {
        });
    }

    public static Label newLabel(Composite parent, String text, Procedure1<? super Label> init) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return ObjectExtensions.operator_doubleArrow(label, init);
    }

    public static Link newLink(Composite parent, String text, Procedure1<? super Link> init) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        return ObjectExtensions.operator_doubleArrow(link, init);
    }

    public static Button newCheckButton(Composite parent, String text, Procedure1<? super Button> init) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return ObjectExtensions.operator_doubleArrow(button, init);
    }

    public static ToolBar newFlatToolBar(Composite parent, Procedure1<? super ToolBar> init) {
        return ObjectExtensions.operator_doubleArrow(new ToolBar(parent, SWT.FLAT), init);
    }

    public static ToolItem newPushToolItem(ToolBar parent, String text, Procedure1<? super ToolItem> init) {
        ToolItem item = new ToolItem(parent, SWT.PUSH);
        item.setText(text);
        return ObjectExtensions.operator_doubleArrow(item, init);
    }

    public static GridLayout fillGridLayout(Composite composite) {
        return fillGridLayout(composite, 1);
    }

    /**
     * A grid layout of the given columns with no margins.
     */
    public static GridLayout fillGridLayout(Composite composite, int columns) {
        // makeColumnsEqualWidth is false, so each column is sized to its content rather than split
        // evenly.
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return layout;
    }

    public static GridLayout margins(GridLayout layout, int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return layout;
    }

    public static GridData fillGridData(Control control) {
        // Fills its cell in both directions but claims no extra space; callers chain hGrab or
        // grabBoth to take it.
        return gridData(control, new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    public static GridData fillHGridData(Control control) {
        // Stretches horizontally and centres vertically, which suits single-line controls such as
        // labels.
        return gridData(control, new GridData(SWT.FILL, SWT.CENTER, false, false));
    }

    public static GridData defaultGridData(Control control) {
        return gridData(control, new GridData());
    }

    private static GridData gridData(Control control, GridData data) {
        // The control keeps this same GridData object, so the chained setters that run after this
        // call still take effect on the next layout.
        control.setLayoutData(data);
        return data;
    }

    public static GridData hGrab(GridData data) {
        data.grabExcessHorizontalSpace = true;
        return data;
    }

    public static GridData grabBoth(GridData data) {
        // Sets the vertical grab, then reuses hGrab for the horizontal one, so both flags end up
        // true.
        data.grabExcessVerticalSpace = true;
        return hGrab(data);
    }

    public static GridData indent(GridData data, int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return data;
    }

    public static GridData rightCenter(GridData data) {
        // END places the control at the trailing edge of its cell, which is the right side in
        // left-to-right layouts.
        data.horizontalAlignment = SWT.END;
        data.verticalAlignment = SWT.CENTER;
        return data;
    }

    /**
     * Runs the procedure when the tool item, link or button is selected.
     */
    public static void onSelection(Widget widget, Procedure1<? super SelectionEvent> handler) {
        // Wraps the untyped SWT Event in a SelectionEvent so handlers get fields such as widget
        // and item.
        widget.addListener(SWT.Selection, event -> handler.apply(new SelectionEvent(event)));
    }

    public static void onFocusGained(Control control, Procedure1<? super FocusEvent> handler) {
        // focusGainedAdapter leaves focus loss unhandled, so only gaining focus runs the handler.
        control.addFocusListener(FocusListener.focusGainedAdapter(handler::apply));
    }

    /**
     * @return whether the button that the event comes from is selected
     */
    public static boolean isSelected(SelectionEvent event) {
        // Casts the source widget to Button without a check, so it only suits selection listeners
        // on buttons such as check boxes.
        return ((Button) event.widget).getSelection();
    }
}
