/*
 * Tests the tip plug-in inside a running workbench on the UI thread. It looks up services in the
 * OSGi registry, drives dialogs and popups by sending SWT events, and checks results in
 * instance-scope preferences. whenDialogOpens is armed before the call that opens the dialog; its
 * timer polls until the dialog is visible, runs the check and then closes it. Each test starts
 * only after tip loading ends. Each one ends by closing popups and clearing both preference nodes,
 * so read flags and settings do not carry over to the next test.
 */
package io.toro.coder.tip.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.tip.Tip;
import io.toro.coder.tip.TipManager;
import io.toro.coder.tip.ui.TipPresenter;
import io.toro.coder.tip.ui.TipUIPlugin;
import io.toro.coder.tip.ui.category.CategoryLabelProvider;
import io.toro.coder.tip.ui.internal.category.DefaultCategoryLabelProvider;
import io.toro.coder.tip.ui.internal.pref.TipPreferencePage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IEvaluationService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.EventAdmin;

/**
 * Runs each job of the plug-in in the running workbench, through the services that DS registers.
 */
public class TipsTest {

    /**
     * UI settings node; the tests read showOnStartup, unreadOnly and showTips from it.
     */
    private final IEclipsePreferences uiPrefs = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");

    /**
     * The same node TipManagerImpl uses for read flags, so clearing it marks every tip unread
     * again.
     */
    private final IEclipsePreferences readPrefs = InstanceScope.INSTANCE.getNode("io.toro.coder.tip");

    private TipManager tipManager;

    @BeforeEach
    void waitForTips() {
        tipManager = service(TipManager.class);
        // Pumps events until the loading job has finished, so every test sees the full tip list.
        spin(() -> !tipManager.isLoading());
    }

    @AfterEach
    void restore() throws Exception {
        // Closes leftover suggestion popups first, so one test's popups cannot satisfy popups()
        // checks in the next.
        popups().forEach(Shell::close);
        for (IEclipsePreferences node : List.of(uiPrefs, readPrefs)) {
            // Clearing alone changes only memory; flushing also resets the stored file, which
            // another test reads directly.
            node.clear();
            node.flush();
        }
    }

    @Test
    void openTipsCommandShowsAllTipsAndSavesPreferences() throws Exception {
        List<String> shown = new ArrayList<>();
        // Armed before the command runs; the check then fires once the dialog is showing.
        whenDialogOpens(shell -> {
            shown.addAll(subjects(shell));
            // Both boxes are flipped so the assertions can check that the dialog's final states
            // are saved to uiPrefs after it closes.
            click(checkBox(shell, "Show on startup"));
            click(checkBox(shell, "Unread only"));
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("io.toro.coder.tip.ui.openTips", null);

        // Both lists are sorted because the tree orders tips by category priority, not by their
        // order in the file.
        assertEquals(tipManager.getTips(true).stream().map(Tip::getSubject).sorted().toList(),
                shown.stream().sorted().toList());
        assertTrue(uiPrefs.getBoolean("showOnStartup", false));
        assertFalse(uiPrefs.getBoolean("unreadOnly", true));
    }

    @Test
    void categoriesAreLabelledByTheBoundProvidersInPriorityOrder() {
        List<String> categories = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        // Top-level tree items are categories, labelled and given images by the bound providers.
        whenDialogOpens(shell -> Stream.of(find(shell, Tree.class).get(0).getItems()).forEach(category -> {
            categories.add(category.getText());
            images.add(category.getImage());
        }));
        PlatformUI.getWorkbench().getService(TipPresenter.class).showTips();

        assertEquals(List.of("Gloop Tips", "Flux Tips", "Groovy Tips", "Gloop Template Tips", "General Tips"), categories);
        images.forEach(Assertions::assertNotNull);
    }

    @Test
    void unreadOnlyLeavesReadTipsOut() {
        // Marking this tip read before opening should keep it out of the unread view.
        tipManager.setRead("tip-quick-access");
        List<String> unread = new ArrayList<>();
        List<String> all = new ArrayList<>();
        whenDialogOpens(shell -> {
            unread.addAll(subjects(shell));
            // Toggling the filter refills the tree, and the second listing must contain the read
            // tip again.
            click(checkBox(shell, "Unread only"));
            all.addAll(subjects(shell));
        });
        PlatformUI.getWorkbench().getService(TipPresenter.class).showTips();

        assertFalse(unread.contains("Find any command"));
        assertTrue(all.contains("Find any command"));
    }

    @Test
    void loadedEventSetsNewTipsAndOpensDialogOnStartup() {
        IEvaluationService evaluationService = PlatformUI.getWorkbench().getService(IEvaluationService.class);
        EventAdmin eventAdmin = service(EventAdmin.class);
        org.osgi.service.event.Event loaded = new org.osgi.service.event.Event("coder/tips/loaded", Collections.emptyMap());
        // EventAdmin.sendEvent delivers synchronously, so the variable can be checked right after.
        // With nothing read yet, newTips must be true.
        eventAdmin.sendEvent(loaded);
        assertEquals(Boolean.TRUE, evaluationService.getCurrentState().getVariable("newTips"));

        // With every tip read and showOnStartup on, the next loaded event should set newTips to
        // false and still open the dialog.
        tipManager.getTips(true).forEach(tip -> tipManager.setRead(tip.getId()));
        uiPrefs.putBoolean("showOnStartup", true);
        uiPrefs.putBoolean("unreadOnly", false);
        List<Shell> opened = new ArrayList<>();
        whenDialogOpens(opened::add);
        eventAdmin.sendEvent(loaded);
        // Read straight after the synchronous event, before spinning; spin then waits until the
        // timer has found and closed the dialog.
        Object newTips = evaluationService.getCurrentState().getVariable("newTips");
        spin(() -> !opened.isEmpty() && opened.get(0).isDisposed());
        assertEquals(Boolean.FALSE, newTips);
    }

    @Test
    void suggestedTipPopupCloseItemMarksTipRead() {
        // false means not forced; the tip is unread, so a popup should appear.
        TipUIPlugin.suggestTips(false, "tip-categories");
        Shell popup = popups().get(0);
        // The first item of the popup's tool bar is fired as its close item.
        find(popup, ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, new Event());

        assertTrue(popup.isDisposed());
        assertTrue(tipManager.isRead("tip-categories"));
    }

    @Test
    void suggestTipsRules() throws Exception {
        // With suggestions turned off, even a forced call must show nothing.
        uiPrefs.putBoolean("showTips", false);
        TipUIPlugin.suggestTips(true, "tip-unread-only");
        assertTrue(popups().isEmpty(), "suggestions turned off");
        uiPrefs.remove("showTips");

        tipManager.setRead("tip-preferences");
        // A read tip is shown only when forced.
        TipUIPlugin.suggestTips(false, "tip-preferences");
        assertTrue(popups().isEmpty(), "read tip, not forced");
        TipUIPlugin.suggestTips(true, "tip-preferences");
        assertEquals(1, popups().size(), "read tip, forced");

        // After the forced popup closes, a second forced call for the same tip shows nothing,
        // because it has been suggested before.
        popups().forEach(Shell::close);
        TipUIPlugin.suggestTips(true, "tip-preferences");
        assertTrue(popups().isEmpty(), "suggested before");
    }

    @Test
    void preferencePageSavesItsSettings() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "io.toro.coder.tip.ui.preferences", null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            TipPreferencePage page = (TipPreferencePage) dialog.getSelectedPage();
            // Flips every check box on the page and presses OK, so the stored values must be the
            // opposite of the defaults.
            find((Composite) page.getControl(), Button.class).stream()
                    .filter(button -> (button.getStyle() & SWT.CHECK) != 0).forEach(TipsTest::click);
            assertTrue(page.performOk());
        } finally {
            dialog.close();
        }
        assertTrue(uiPrefs.getBoolean("showOnStartup", false));
        assertFalse(uiPrefs.getBoolean("showTips", true));
    }

    @Test
    void tipManagerLoadsShippedTipsAndKeepsReadState() throws Exception {
        List<Tip> tips = tipManager.getTips(true);
        assertEquals(Set.of("gloop", "gloop-template", "flux", "groovy", "general"),
                tips.stream().map(Tip::getCategoryId).collect(Collectors.toSet()));
        String tipId = tips.get(0).getId();
        assertFalse(tipManager.isRead(tipId));

        tipManager.setRead(tipId);
        assertTrue(tipManager.isRead(tipId));
        // The instance-scope preference file for the io.toro.coder.tip node under the workspace
        // metadata. Reading it shows whether flush reached disk.
        Path prefsFile = Path.of(Platform.getInstanceLocation().getURL().getPath(),
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/io.toro.coder.tip.prefs");
        assertTrue(Files.readString(prefsFile).contains(tipId + "=true"), "flushed");
    }

    @Test
    void tipManagerRules() {
        List<Tip> tips = tipManager.getTips(true);
        tipManager.setRead(tips.get(1).getId());
        // Tip does not override equals, so List.equals compares by identity. This holds because
        // the unread list filters the same Tip objects, in the same order.
        assertEquals(tips.stream().filter(tip -> tip != tips.get(1)).toList(), tipManager.getTips(false));
        assertTrue(tipManager.findTip("no-such-tip").isEmpty());
    }

    @Test
    void compositeTakesFirstNonNullAnswer() {
        // Answers for every id and is placed after the default provider, so it only shows through
        // where the default gives no answer.
        CategoryLabelProvider fallback = new CategoryLabelProvider() {
            public String getLabel(String categoryId) {
                return "Other";
            }
            public String getDescription(String categoryId) {
                return "Other tips";
            }
            public Image getImage(String categoryId) {
                return null;
            }
            public Integer getPriority(String categoryId) {
                return 9;
            }
        };
        CompositeCategoryLabelProvider composite = new CompositeCategoryLabelProvider(
                List.of(new DefaultCategoryLabelProvider(), fallback));

        // gloop is resolved by DefaultCategoryLabelProvider, while the unknown id falls through to
        // the fallback's label and priority.
        assertEquals("Gloop Tips", composite.getLabel("gloop"));
        assertEquals(0, composite.getPriority("gloop"));
        assertEquals("Other", composite.getLabel("unknown"));
        assertEquals(9, composite.getPriority("unknown"));
    }

    /** Runs check on the Tip of the Day dialog once it shows, then closes it. */
    private static void whenDialogOpens(Consumer<Shell> check) {
        Display display = Display.getCurrent();
        // Polls every 100 ms on the UI thread and re-arms itself with this until a visible shell
        // titled Tip of the Day appears; there is no limit on retries.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                Shell dialog = Stream.of(display.getShells())
                        .filter(shell -> shell.isVisible() && "Tip of the Day".equals(shell.getText())).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(100, this);
                } else {
                    // The close sits in finally, so the dialog closes even when the check throws
                    // and the code waiting on it can return.
                    try {
                        check.accept(dialog);
                    } finally {
                        dialog.close();
                    }
                }
            }
        });
    }

    private static List<String> subjects(Shell dialog) {
        // Returns the second-level items, the tip subjects under each category, in tree order.
        return Stream.of(find(dialog, Tree.class).get(0).getItems()).flatMap(category -> Stream.of(category.getItems()))
                .map(TreeItem::getText).toList();
    }

    private static List<Shell> popups() {
        // A popup is any live shell that contains a label reading "Did You Know... ?".
        return Stream.of(Display.getCurrent().getShells()).filter(shell -> !shell.isDisposed()
                && find(shell, Label.class).stream().anyMatch(label -> "Did You Know... ?".equals(label.getText())))
                .toList();
    }

    private static Button checkBox(Shell shell, String text) {
        return find(shell, Button.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
    }

    private static void click(Button checkBox) {
        // setSelection fires no event, so after flipping the state the Selection listeners are
        // notified by hand, as a real click would.
        checkBox.setSelection(!checkBox.getSelection());
        checkBox.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Depth-first search over all descendants, returning matches in child order.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    private static <T> T service(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(TipsTest.class).getBundleContext();
        return context.getService(context.getServiceReference(type));
    }

    private static void spin(BooleanSupplier condition) {
        // Fails after 10 seconds. readAndDispatch keeps UI events running while waiting, and the
        // thread sleeps 20 ms only when no event was pending.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            if (!Display.getCurrent().readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
