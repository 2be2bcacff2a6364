/*
 * Presents tips in the workbench, both as a full dialog and as small suggestion popups, and keeps
 * a "new tips" flag in the evaluation service up to date. It is an OSGi component subscribed to
 * the "coder/tips/loaded" event: handleEvent refreshes the flag and may open the dialog, while
 * startup registers the flag's source provider. showTips and showTip build a dialog from the
 * current preferences and category label providers, wait in openDialog while the manager is still
 * loading, then save the dialog's choices back to the preferences. suggestTips opens one popup at
 * a time and records each suggested id so it is not suggested again.
 */
package io.toro.coder.tip.ui.internal;

import com.google.common.collect.ImmutableList;

import io.toro.coder.tip.Tip;
import io.toro.coder.tip.TipManager;
import io.toro.coder.tip.ui.TipPresenter;
import io.toro.coder.tip.ui.category.CategoryLabelProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

@SuppressWarnings("all")
@Component(property = { "event.topics=coder/tips/loaded" })
public class TipPresenterImpl implements TipPresenter, EventHandler {
  @Extension
  @Reference
  private TipManager tipManager;
  
  // Copy-on-write because the dynamic multiple reference can add or remove providers on another
  // thread while makeTipDialog is copying the list.
  private final List<CategoryLabelProvider> categoryLabelProviders = new CopyOnWriteArrayList<CategoryLabelProvider>();
  
  // The popup currently shown, or null; it is cleared when the popup's shell is disposed, so only
  // one popup is tracked at a time.
  private TipSuggestionPopup suggestionPopup = null;
  
  private final NewTipsSourceProvider newTipsSourceProvider = new NewTipsSourceProvider();
  
  // Ids already suggested by this instance; suggestTips skips them, so each tip pops up at most
  // once per session unless this set is cleared.
  private final Set<String> excludedTips = new HashSet<String>();
  
  @Override
  public void startup() {
    this.tipManager.isLoading();
    final Runnable _function = new Runnable() {
      @Override
      public void run() {
        IWorkbench _workbench = PlatformUI.getWorkbench();
        final IEvaluationService evalService = _workbench.<IEvaluationService>getService(IEvaluationService.class);
        evalService.addSourceProvider(TipPresenterImpl.this.newTipsSourceProvider);
      }
    };
    // syncExec runs the registration on the UI thread and blocks until it is done, so the source
    // provider is in place before startup returns.
    PlatformUI.getWorkbench().getDisplay().syncExec(_function);
  }
  
  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  public void addCategoryLabelProvider(final CategoryLabelProvider labelProvider) {
    this.categoryLabelProviders.add(labelProvider);
  }
  
  public void removeCategoryLabelProvider(final CategoryLabelProvider labelProvider) {
    this.categoryLabelProviders.remove(labelProvider);
  }
  
  @Override
  public void showTips() {
    final TipDialog dlg = this.makeTipDialog();
    this.openDialog(dlg);
  }
  
  @Override
  public void showTip(final String tipId, final boolean force) {
    final TipDialog dlg = this.makeTipDialog();
    // The force flag is not used here; the dialog simply opens with the given tip selected.
    dlg.setSelectedTip(tipId);
    this.openDialog(dlg);
  }
  
  @Override
  public void suggestTips(final boolean force, final String... tipIds) {
    // The "showTips" preference is the same one the popup's "Show Tips" check button writes, so
    // unchecking it stops all later suggestions.
    final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");
    final boolean showTips = prefNode.getBoolean("showTips", true);
    if (!showTips) {
      return;
    }
    final Functions.Function1<String, Boolean> _function = new Functions.Function1<String, Boolean>() {
      @Override
      public Boolean apply(final String tipId) {
        return Boolean.valueOf(!TipPresenterImpl.this.excludedTips.contains(tipId));
      }
    };
    Iterable<String> _filter = IterableExtensions.<String>filter(((Iterable<String>)Conversions.doWrapArray(tipIds)), _function);
    final Functions.Function1<String, Tip> _function_1 = new Functions.Function1<String, Tip>() {
      @Override
      public Tip apply(final String tipId) {
        return TipPresenterImpl.this.tipManager.findTip(tipId).orElse(null);
      }
    };
    // Unknown ids map to null and are dropped here, so only tips the manager can find go on.
    final Iterable<Tip> tips = IterableExtensions.<Tip>filterNull(IterableExtensions.map(_filter, _function_1));
    final Functions.Function1<Tip, Boolean> _function_2 = new Functions.Function1<Tip, Boolean>() {
      @Override
      public Boolean apply(final Tip tip) {
        return Boolean.valueOf(force || !TipPresenterImpl.this.tipManager.isRead(tip.getId()));
      }
    };
    // takeWhile stops at the first read tip instead of skipping it: for ids a, b, c with a
    // excluded, b unread and c read, only b is suggested, and any unread tip after c is never
    // reached. With force true every found, non-excluded tip passes.
    Iterable<Tip> _takeWhile = IterableExtensions.<Tip>takeWhile(tips, _function_2);
    final Consumer<Tip> _function_3 = new Consumer<Tip>() {
      @Override
      public void accept(final Tip tip) {
        // Each new suggestion closes the previous popup first, so when several tips pass, the
        // popup for the last one stays open.
        if (TipPresenterImpl.this.suggestionPopup!=null) {
          TipPresenterImpl.this.suggestionPopup.close();
        }
        Shell _shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        String _id = tip.getId();
        String _subject = tip.getSubject();
        TipSuggestionPopup _tipSuggestionPopup = new TipSuggestionPopup(_shell, TipPresenterImpl.this, TipPresenterImpl.this.tipManager, _id, _subject);
        TipPresenterImpl.this.suggestionPopup = _tipSuggestionPopup;
        TipPresenterImpl.this.suggestionPopup.open();
        Shell _shell_1 = TipPresenterImpl.this.suggestionPopup.getShell();
        final DisposeListener _function = new DisposeListener() {
          @Override
          public void widgetDisposed(final DisposeEvent disposed) {
            TipPresenterImpl.this.suggestionPopup = null;
          }
        };
        _shell_1.addDisposeListener(_function);
        String _id_1 = tip.getId();
        // Recorded after opening, so a later suggestTips call with the same id returns without
        // showing it again, even with force set.
        TipPresenterImpl.this.excludedTips.add(_id_1);
      }
    };
    _takeWhile.forEach(_function_3);
  }
  
  @Override
  public void handleEvent(final Event event) {
    final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");
    final boolean showOnStartup = prefNode.getBoolean("showOnStartup", false);
    final boolean unreadOnly = prefNode.getBoolean("unreadOnly", true);
    // The flag is set from whether getTips(false) returns anything, and the dialog opens on this
    // event only if show-on-startup is on and either the unread-only filter is off or there are
    // such tips.
    final boolean newTips = !this.tipManager.getTips(false).isEmpty();
    this.newTipsSourceProvider.setNewTips(newTips);
    if (((showOnStartup && ((!unreadOnly) || newTips)) && PlatformUI.isWorkbenchRunning())) {
      final Runnable _function = new Runnable() {
        @Override
        public void run() {
          TipPresenterImpl.this.showTips();
        }
      };
      // asyncExec moves showTips onto the UI thread, which openDialog needs because it uses
      // Display.getCurrent, without blocking the event delivery.
      PlatformUI.getWorkbench().getDisplay().asyncExec(_function);
    }
  }
  
  private void openDialog(final TipDialog dialog) {
    final ProgressMonitorDialog progressDlg;
    try {
      // Display.getCurrent is non-null only on the UI thread, so this method must be called there.
      Display display = Display.getCurrent();
      final AtomicBoolean jobCanceled = new AtomicBoolean();
      if (this.tipManager.isLoading()) {
        // Wait until the tips have finished loading, or the user cancels.
        Shell _activeShell = display.getActiveShell();
        progressDlg = new ProgressMonitorDialog(_activeShell);
        final IRunnableWithProgress _function = new IRunnableWithProgress() {
          @Override
          public void run(final IProgressMonitor monitor) throws InterruptedException {
            monitor.beginTask("Loading tips...", IProgressMonitor.UNKNOWN);
            while (TipPresenterImpl.this.tipManager.isLoading() && !monitor.isCanceled()) {
              Thread.sleep(1000);
            }
            jobCanceled.compareAndSet(false, monitor.isCanceled());
          }
        };
        // Runs the polling loop in a forked, cancelable thread; the loop checks every second
        // whether loading has finished or the user pressed cancel.
        progressDlg.run(true, true, _function);
      }
      // When the user cancels the wait, no dialog opens and no preferences are saved.
      if (!jobCanceled.get()) {
        dialog.open();
        this.savePref(dialog);
        // Recomputed after the dialog, since reading tips in it can change what getTips(false)
        // returns.
        this.newTipsSourceProvider.setNewTips(!this.tipManager.getTips(false).isEmpty());
      }
    } catch (Throwable _e) {
      // sneakyThrow rethrows checked exceptions from the progress dialog, such as
      // InterruptedException, without declaring them.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  private TipDialog makeTipDialog() {
    TipDialog _xblockexpression = null;
    {
      TipDialog dialog = null;
      final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");
      final boolean showOnStartup = prefNode.getBoolean("showOnStartup", false);
      final boolean unreadOnly = prefNode.getBoolean("unreadOnly", true);
      // An immutable snapshot, so providers bound or unbound later do not change the composite
      // used by this dialog.
      final ImmutableList<CategoryLabelProvider> immutableCopy = ImmutableList.<CategoryLabelProvider>copyOf(this.categoryLabelProviders);
      final CompositeCategoryLabelProvider labelProvider = new CompositeCategoryLabelProvider(immutableCopy);
      Shell _activeShell = Display.getCurrent().getActiveShell();
      TipDialog _tipDialog = new TipDialog(_activeShell, this.tipManager, labelProvider, showOnStartup, unreadOnly);
      dialog = _tipDialog;
      _xblockexpression = dialog;
    }
    return _xblockexpression;
  }
  
  private void savePref(final TipDialog dlg) {
    try {
      final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");
      prefNode.putBoolean("showOnStartup", dlg.isShowOnStartup());
      prefNode.putBoolean("unreadOnly", dlg.isUnreadOnly());
      // flush writes the node to its backing store; a BackingStoreException is rethrown unchecked.
      prefNode.flush();
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
