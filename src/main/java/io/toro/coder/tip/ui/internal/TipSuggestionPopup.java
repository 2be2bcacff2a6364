/*
 * Shows a small, non-modal popup in the bottom-right corner of the parent shell that suggests one
 * tip by subject. The title row holds an icon, the title and a close button that marks the tip
 * read; the body holds a link that opens the tip in the full dialog and a check button bound to
 * the "showTips" preference. A system job scheduled five seconds out closes the popup by itself,
 * and focus on the link or the toolbar cancels that job. The job is created in createDialogArea
 * and used by the focus handlers and by close, so those rely on the dialog area being built when
 * the popup opens.
 */
package io.toro.coder.tip.ui.internal;

import io.toro.coder.tip.TipManager;
import io.toro.coder.tip.ui.TipPresenter;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.Random;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
public class TipSuggestionPopup extends PopupDialog {
  @Extension
  private final TipPresenter tipPresenter;
  
  @Extension
  private final TipManager tipManager;
  
  private final String tipId;
  
  private final String tipSubject;
  
  /**
   * Created when the dialog area is built; stays null until then.
   */
  private Job closeJob;
  
  public TipSuggestionPopup(final Shell parentShell, final TipPresenter tipPresenter, final TipManager tipManager, final String tipId, final String tipSubject) {
    // With PopupDialog's arguments, the popup does not take focus on open, does not persist size
    // or location, and shows no menu or persist actions; the title text is fixed and there is no
    // info text.
    super(parentShell, SWT.TOOL, false, false, 
      false, false, false, "Did You Know... ?", 
      null);
    this.tipPresenter = tipPresenter;
    this.tipManager = tipManager;
    this.tipId = tipId;
    this.tipSubject = tipSubject;
  }
  
  @Override
  protected Control createTitleControl(final Composite parent) {
    final Procedures.Procedure1<Composite> _function = new Procedures.Procedure1<Composite>() {
      @Override
      public void apply(final Composite titleArea) {
        Controls.hGrab(Controls.fillGridData(titleArea));
        // Four columns are set up, but only three controls are added: icon, title and toolbar.
        Controls.margins(Controls.fillGridLayout(titleArea, 4), 4, 5);
        final Procedures.Procedure1<Label> _function = new Procedures.Procedure1<Label>() {
          @Override
          public void apply(final Label it) {
            Controls.defaultGridData(it);
            it.setImage(CoderUIPlugin.getImage("tip_new"));
          }
        };
        Controls.newLabel(titleArea, "", _function);
        Control _createTitleControl = TipSuggestionPopup.super.createTitleControl(titleArea);
        Controls.hGrab(Controls.fillHGridData(_createTitleControl));
        final Procedures.Procedure1<ToolBar> _function_1 = new Procedures.Procedure1<ToolBar>() {
          @Override
          public void apply(final ToolBar it) {
            Controls.rightCenter(Controls.defaultGridData(it));
            CoderStyleUtil.styleFlatButton(it);
            final Procedures.Procedure1<ToolItem> _function = new Procedures.Procedure1<ToolItem>() {
              @Override
              public void apply(final ToolItem closeItem) {
                closeItem.setImage(CoderUIPlugin.getDisabledImage("close"));
                closeItem.setHotImage(CoderUIPlugin.getImage("close"));
                closeItem.setDisabledImage(CoderUIPlugin.getDisabledImage("close"));
                final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
                  @Override
                  public void apply(final SelectionEvent it) {
                    // Closing with this button marks the tip read, which makes later non-forced
                    // suggestTips calls stop at this tip.
                    TipSuggestionPopup.this.tipManager.setRead(TipSuggestionPopup.this.tipId);
                    TipSuggestionPopup.this.close();
                  }
                };
                Controls.onSelection(closeItem, _function);
              }
            };
            Controls.newPushToolItem(it, "", _function);
            final Procedures.Procedure1<FocusEvent> _function_1 = new Procedures.Procedure1<FocusEvent>() {
              @Override
              public void apply(final FocusEvent it) {
                // Once the user moves focus into the toolbar, the automatic close is cancelled and
                // the popup stays until closed by hand.
                if (TipSuggestionPopup.this.closeJob!=null) {
                  TipSuggestionPopup.this.closeJob.cancel();
                }
              }
            };
            Controls.onFocusGained(it, _function_1);
          }
        };
        Controls.newFlatToolBar(titleArea, _function_1);
      }
    };
    return Controls.newComposite(parent, _function);
  }
  
  @Override
  protected Control createDialogArea(final Composite parent) {
    final Procedures.Procedure1<Composite> _function = new Procedures.Procedure1<Composite>() {
      @Override
      public void apply(final Composite area) {
        Controls.indent(Controls.grabBoth(Controls.fillGridData(area)), 1, 1);
        Controls.fillGridLayout(area);
        final Procedures.Procedure1<Link> _function = new Procedures.Procedure1<Link>() {
          @Override
          public void apply(final Link it) {
            Controls.grabBoth(Controls.fillGridData(it));
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              @Override
              public void apply(final SelectionEvent it) {
                Display _display = TipSuggestionPopup.this.getShell().getDisplay();
                final Runnable _function = new Runnable() {
                  @Override
                  public void run() {
                    // showTip runs later on the UI thread, after this handler has returned and the
                    // popup has closed, so the modal dialog does not open from inside the popup's
                    // own event handler.
                    TipSuggestionPopup.this.tipPresenter.showTip(TipSuggestionPopup.this.tipId, false);
                  }
                };
                _display.asyncExec(_function);
                TipSuggestionPopup.this.close();
              }
            };
            Controls.onSelection(it, _function);
            final Procedures.Procedure1<FocusEvent> _function_1 = new Procedures.Procedure1<FocusEvent>() {
              @Override
              public void apply(final FocusEvent it) {
                if (TipSuggestionPopup.this.closeJob!=null) {
                  TipSuggestionPopup.this.closeJob.cancel();
                }
              }
            };
            Controls.onFocusGained(it, _function_1);
          }
        };
        // The link text is picked at random when the area is built; the subject is wrapped in an
        // anchor so that it is the clickable part.
        Controls.newLink(area, TipSuggestionPopup.this.getRandLinkText(), _function);
        final Procedures.Procedure1<Button> _function_1 = new Procedures.Procedure1<Button>() {
          @Override
          public void apply(final Button it) {
            Controls.defaultGridData(it);
            final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");
            boolean _boolean = prefNode.getBoolean("showTips", true);
            // The box starts checked when the preference is absent, matching the default that
            // suggestTips reads.
            it.setSelection(_boolean);
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              @Override
              public void apply(final SelectionEvent it) {
                try {
                  boolean _isSelected = Controls.isSelected(it);
                  // Flushed at once, so the choice is persisted even if the popup is closed right
                  // away.
                  prefNode.putBoolean("showTips", _isSelected);
                  prefNode.flush();
                } catch (Throwable _e) {
                  throw Exceptions.sneakyThrow(_e);
                }
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newCheckButton(area, "Show Tips", _function_1);
        // Closes the popup automatically unless one of its controls gains focus first.
        final ICoreRunnable _function_2 = new ICoreRunnable() {
          @Override
          public void run(final IProgressMonitor monitor) {
            // The job runs on a worker thread, so the close is sent to the UI thread with
            // syncExec; getShell returns null after a close, so a run after a manual close does
            // nothing.
            final Shell shell = TipSuggestionPopup.this.getShell();
            if (shell != null && !shell.isDisposed() && shell.getDisplay() != null) {
              final Runnable _function = new Runnable() {
                @Override
                public void run() {
                  TipSuggestionPopup.this.close();
                }
              };
              shell.getDisplay().syncExec(_function);
            }
          }
        };
        TipSuggestionPopup.this.closeJob = Job.createSystem("close tip popup", _function_2);
        // Delay in milliseconds: the popup closes about five seconds after its area is created
        // unless the job is cancelled first.
        TipSuggestionPopup.this.closeJob.schedule(5000);
      }
    };
    return Controls.newComposite(parent, _function);
  }
  
  @Override
  public boolean close() {
    // Only a job in the WAITING state is cancelled; it depends on closeJob having been set by
    // createDialogArea.
    if (this.closeJob.getState() == Job.WAITING) {
      this.closeJob.cancel();
    }
    return super.close();
  }
  
  @Override
  protected Point getDefaultSize() {
    return new Point(400, 110);
  }
  
  @Override
  protected Point getDefaultLocation(final Point initialSize) {
    Rectangle _bounds = this.getParentShell().getBounds();
    // Puts the popup's bottom-right corner on the parent's bottom-right corner: with parent bounds
    // x 100, y 50, width 1200, height 800 and size 400 by 110, the location is (900, 740).
    return new Point(((_bounds.x + _bounds.width) - initialSize.x), ((_bounds.y + _bounds.height) - initialSize.y));
  }
  
  private String getRandLinkText() {
    String _switchResult = null;
    Random _random = new Random();
    // nextInt(3) returns 0, 1 or 2, so one of the three cases always runs and the result is never
    // null.
    final int i = _random.nextInt(3);
    switch (i) {
      case 0:
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("Hey! You might want to read this tip, <A>");
        _builder.append(this.tipSubject);
        _builder.append("</A>");
        _switchResult = _builder.toString();
        break;
      case 1:
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append("Some useful tip for you, <A>");
        _builder_1.append(this.tipSubject);
        _builder_1.append("</A>");
        _switchResult = _builder_1.toString();
        break;
      case 2:
        StringConcatenation _builder_2 = new StringConcatenation();
        _builder_2.append("You\'ve got to take a look at this, <A>");
        _builder_2.append(this.tipSubject);
        _builder_2.append("</A>");
        _switchResult = _builder_2.toString();
        break;
    }
    return _switchResult;
  }
}
