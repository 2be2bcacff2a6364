/*
 * Exposes a single boolean workbench source variable named "newTips", which other code can test.
 * setNewTips updates the flag and notifies listeners on the UI thread.
 */
package io.toro.coder.tip.ui.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Pair;

class NewTipsSourceProvider extends AbstractSourceProvider {

    private boolean newTips;

    @Override
    public void dispose() {
    }

    @Override
    public Map<?, ?> getCurrentState() {
        // An unmodifiable one-entry map holding the current flag, keyed by the same name that
        // getProvidedSourceNames reports.
        final Pair<String, Boolean> _mappedTo = Pair.<String, Boolean>of("newTips", Boolean.valueOf(this.newTips));
        HashMap<String, Boolean> _newHashMap = CollectionLiterals.<String, Boolean>newHashMap(_mappedTo);
        return Collections.<String, Boolean>unmodifiableMap(_newHashMap);
    }

    @Override
    public String[] getProvidedSourceNames() {
        return new String[] { "newTips" };
    }

    public void setNewTips(final boolean newTips) {
        // Skipping unchanged values avoids firing change events when nothing changed.
        if (this.newTips != newTips) {
            final Runnable _function = () -> {
                this.newTips = newTips;
                this.fireSourceChanged(ISources.WORKBENCH, "newTips", Boolean.valueOf(newTips));
            };
            // syncExec runs the update on the display thread and blocks the caller until it
            // finishes, so listeners are notified on the UI thread.
            PlatformUI.getWorkbench().getDisplay().syncExec(_function);
        }
    }
}
