/*
 * Command handler that opens the tips view through the TipPresenter service.
 */
package io.toro.coder.tip.ui.internal;

import io.toro.coder.tip.ui.TipPresenter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("all")
public class OpenTipsHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // The Checked variant throws ExecutionException when there is no active workbench window.
        final TipPresenter service = HandlerUtil.getActiveWorkbenchWindowChecked(event).getWorkbench().<TipPresenter>getService(TipPresenter.class);
        if (service != null) {
            service.showTips();
        }
        // The handler produces no result value.
        return null;
    }
}
