/*
 * Bundle activator that looks up a TipPresenter service when the bundle starts and forwards static
 * suggestTips calls to it. Both the instance and the presenter are cleared on stop, so calls made
 * before start or after stop do nothing.
 */
package io.toro.coder.tip.ui;

import org.eclipse.xtext.xbase.lib.Extension;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@SuppressWarnings("all")
public class TipUIPlugin implements BundleActivator {

    private static TipUIPlugin instance;

    /**
     * Stays null if no TipPresenter service was registered when start ran.
     */
    private static TipPresenter tipPresenter;

    @Override
    public void start(@Extension final BundleContext context) throws Exception {
        instance = this;

        ServiceReference<TipPresenter> serviceRef = context.getServiceReference(TipPresenter.class);
        // The service is looked up only once, so a presenter registered later is not picked up.
        if (serviceRef != null) {
            tipPresenter = context.getService(serviceRef);
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        instance = null;
        tipPresenter = null;
    }

    public static TipUIPlugin getInstance() {
        return instance;
    }

    public static void suggestTips(boolean force, String... tipIds) {
        if (tipPresenter != null) {
            tipPresenter.suggestTips(force, tipIds);
        }
    }
}
