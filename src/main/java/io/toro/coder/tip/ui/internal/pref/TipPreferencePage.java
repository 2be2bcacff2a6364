/*
 * Lets the user edit two tip settings, showing tips on startup and suggesting tips, as checkboxes
 * backed by the instance-scope preference node "io.toro.coder.tip.ui". init copies the stored
 * values into two fields, createContents builds checkboxes from those fields, selection listeners
 * update the fields, and performOk writes them back and flushes. The store changes only in
 * performOk, so a cancelled dialog leaves it unchanged.
 */
package io.toro.coder.tip.ui.internal.pref;

import io.toro.coder.xtend.common.ui.control.Controls;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;

public class TipPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Stored under the key "showOnStartup", read with false as the default.
	 */
	private boolean showOnStartup;

	/**
	 * Stored under the key "showTips", not "suggestTips", and read with true as the default.
	 */
	private boolean suggestTips;

	@Extension
	private final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip.ui");

	@Override
	protected Control createContents(Composite parent) {
		return Controls.newComposite(parent, it -> {
			Controls.fillGridLayout(it, 2);
			Controls.grabBoth(Controls.fillGridData(it));
			Label startupLabel = Controls.newLabel(it, "Show on Startup:");
			startupLabel.setToolTipText("Show the Tip of the Day dialog if there is new tips on startup");
			Controls.newCheckButton(it, "", button -> {
				// The initial check state comes from the field, so init must run before
				// createContents.
				button.setSelection(showOnStartup);
				Controls.onSelection(button, event -> {
					showOnStartup = Controls.isSelected(event);
				});
			});
			Label suggestLabel = Controls.newLabel(it, "Suggests Tips:");
			suggestLabel.setToolTipText("Suggests tips related to actions you perform");
			Controls.newCheckButton(it, "", button -> {
				button.setSelection(suggestTips);
				Controls.onSelection(button, event -> {
					suggestTips = Controls.isSelected(event);
				});
			});
		});
	}

	@Override
	public void init(IWorkbench workbench) {
		showOnStartup = prefNode.getBoolean("showOnStartup", false);
		suggestTips = prefNode.getBoolean("showTips", true);
	}

	@Override
	public boolean performOk() {
		try {
			prefNode.putBoolean("showOnStartup", showOnStartup);
			prefNode.putBoolean("showTips", suggestTips);
			// flush writes the node to its backing store and can throw a checked exception;
			// sneakyThrow rethrows it unchanged without a throws clause.
			prefNode.flush();
			return true;
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
