/*
 * Shows tips in a two-column dialog: a tree of tips grouped under category items, and a panel with
 * the selected tip's subject and text. Below them are two check boxes, and callers read their
 * states back after the dialog closes. fillTree rebuilds the tree from the TipManager on open and
 * whenever the unread filter changes. showTip marks each tip read as soon as it is displayed, so
 * just browsing the tree changes read state. selectedTip carries the current choice across
 * rebuilds, so a refill keeps that tip selected if it is still listed.
 */
package io.toro.coder.tip.ui.internal;

import io.toro.coder.tip.Tip;
import io.toro.coder.tip.TipManager;
import io.toro.coder.tip.ui.category.CategoryLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The Tip of the Day dialog: the tips in a tree of their categories, the selected tip beside it.
 */
public class TipDialog extends Dialog {

    private final TipManager tipManager;

    private final CategoryLabelProvider labelProvider;

    /**
     * Updated live by its check box and exposed through isShowOnStartup, so the caller decides
     * what to store.
     */
    private boolean showOnStartup;

    /**
     * Decides whether fillTree asks the manager for all tips or only unread ones, and is exposed
     * through isUnreadOnly.
     */
    private boolean unreadOnly;

    /**
     * Id of the tip that fillTree should select. Callers may set it before opening, and showTip
     * overwrites it with each tip shown.
     */
    private String selectedTip;

    private Tree tree;

    private Label subject;

    private Text text;

    public TipDialog(Shell parentShell, TipManager tipManager, CategoryLabelProvider labelProvider,
            boolean showOnStartup, boolean unreadOnly) {
        super(parentShell);
        this.tipManager = tipManager;
        this.labelProvider = labelProvider;
        this.showOnStartup = showOnStartup;
        this.unreadOnly = unreadOnly;
        // RESIZE is added to the inherited style so the tree and text area can grow with the
        // shell.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setSelectedTip(String tipId) {
        this.selectedTip = tipId;
    }

    public boolean isShowOnStartup() {
        return showOnStartup;
    }

    public boolean isUnreadOnly() {
        return unreadOnly;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Tip of the Day");
    }

    @Override
    protected Point getInitialSize() {
        return new Point(720, 440);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        tree = new Tree(area, SWT.BORDER | SWT.SINGLE);
        Controls.grabBoth(Controls.fillGridData(tree)).widthHint = 260;
        Controls.onSelection(tree, event -> {
            // Category items hold their id string as data, so only selecting a tip item updates
            // the panel.
            if (event.item.getData() instanceof Tip) {
                showTip((Tip) event.item.getData());
            }
        });
        // On hover over a category item, the tooltip shows the provider's description. Hovering a
        // tip item or empty space sets it to null, which clears it.
        tree.addListener(SWT.MouseHover, event -> {
            TreeItem item = tree.getItem(new Point(event.x, event.y));
            Object data = item == null ? null : item.getData();
            tree.setToolTipText(data instanceof String ? labelProvider.getDescription((String) data) : null);
        });
        Controls.newComposite(area, tipArea -> {
            Controls.grabBoth(Controls.fillGridData(tipArea));
            Controls.fillGridLayout(tipArea);
            subject = Controls.newLabel(tipArea, "", it -> {
                Controls.hGrab(Controls.fillHGridData(it));
                it.setFont(JFaceResources.getBannerFont());
            });
            text = new Text(tipArea, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
            Controls.grabBoth(Controls.fillGridData(text)).widthHint = 300;
        });
        Controls.newCheckButton(area, "Show on startup", it -> {
            it.setSelection(showOnStartup);
            Controls.onSelection(it, event -> showOnStartup = Controls.isSelected(event));
        });
        Controls.newCheckButton(area, "Unread only", it -> {
            it.setSelection(unreadOnly);
            Controls.onSelection(it, event -> {
                unreadOnly = Controls.isSelected(event);
                // Rebuilds the tree at once, so the list follows the check box without reopening
                // the dialog.
                fillTree();
            });
        });
        // Must run after subject and text exist, because fillTree ends with showTip, which writes
        // to both.
        fillTree();
        return area;
    }

    /**
     * Fills the tree with the categories, ordered by priority, and their tips, then selects the
     * selected tip, or else the first one.
     */
    private void fillTree() {
        tree.removeAll();
        // !unreadOnly asks for all tips unless the filter is on. The LinkedHashMap keeps
        // categories in first-seen order ahead of the sort.
        Map<String, List<Tip>> tipsByCategory = tipManager.getTips(!unreadOnly).stream()
                .collect(Collectors.groupingBy(Tip::getCategoryId, LinkedHashMap::new, Collectors.toList()));
        Optional<TreeItem> toSelect = Optional.empty();
        // Sorted by provider priority, with null priorities last. The stream sort is stable, so
        // equal priorities keep their first-seen order. For example, gloop 0, general null and
        // flux 1 give gloop, flux, general.
        for (String categoryId : tipsByCategory.keySet().stream().sorted(Comparator.comparing(
                labelProvider::getPriority, Comparator.nullsLast(Comparator.naturalOrder()))).toList()) {
            String label = labelProvider.getLabel(categoryId);
            TreeItem categoryItem = new TreeItem(tree, SWT.NONE);
            // Falls back to the raw category id when no provider gives a label.
            categoryItem.setText(label == null ? categoryId : label);
            categoryItem.setImage(labelProvider.getImage(categoryId));
            categoryItem.setData(categoryId);
            for (Tip tip : tipsByCategory.get(categoryId)) {
                TreeItem tipItem = new TreeItem(categoryItem, SWT.NONE);
                tipItem.setText(tip.getSubject());
                tipItem.setData(tip);
                // The first tip seen becomes the default. A tip whose id matches selectedTip
                // replaces it, and no later tip can replace that match.
                if (toSelect.isEmpty() || tip.getId().equals(selectedTip)) {
                    toSelect = Optional.of(tipItem);
                }
            }
            categoryItem.setExpanded(true);
        }
        // When no tips are listed, for example when all are read under the unread filter, the
        // panel shows the placeholder text and no tip is marked read.
        toSelect.ifPresentOrElse(item -> {
            tree.setSelection(item);
            showTip((Tip) item.getData());
        }, () -> showTip(null));
    }

    private void showTip(Tip tip) {
        subject.setText(tip == null ? "" : tip.getSubject());
        text.setText(tip == null ? "No unread tips." : tip.getText());
        subject.getParent().layout();
        if (tip != null) {
            selectedTip = tip.getId();
            // This also runs for the tip chosen automatically when the tree fills, so opening the
            // dialog marks at least one tip read whenever any are listed.
            tipManager.setRead(tip.getId());
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, and buttonPressed closes the dialog whatever the button id.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }
}
