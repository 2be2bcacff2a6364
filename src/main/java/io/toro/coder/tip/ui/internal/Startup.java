/*
 * Calls the TipPresenter's startup once the workbench performs early startup.
 */
package io.toro.coder.tip.ui.internal;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.tip.ui.TipPresenter;

import org.eclipse.ui.IStartup;

@SuppressWarnings("all")
public class Startup implements IStartup {

    @Override
    public void earlyStartup() {
        CoderServiceUtil.<TipPresenter>getBundleService(TipPresenter.class).startup();
    }
}
