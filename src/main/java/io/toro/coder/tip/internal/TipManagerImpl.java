/*
 * Loads tips from the bundle's tips/tips.xml in a background job started at activation, then
 * publishes them by swapping in a whole new list. Read state is kept as boolean preference keys
 * named after each tip id. Until the job finishes, isLoading returns true and the tip list is
 * empty. The job clears the flag and posts the loaded event even when parsing fails, so listeners
 * may receive an empty list. getTips(false) and isRead query the preference node on every call, so
 * a tip marked read drops out of the unread list at once.
 */
package io.toro.coder.tip.internal;

import io.toro.coder.tip.Tip;
import io.toro.coder.tip.TipManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the tips of tips/tips.xml in a background job and keeps the ids of the read tips in the
 * preference node io.toro.coder.tip.
 */
@Component
public class TipManagerImpl implements TipManager {

    @Reference
    private EventAdmin eventAdmin;

    /**
     * Starts true so callers waiting on isLoading do not take the initial empty list as final;
     * only the job's finally block writes it.
     */
    private volatile boolean loading = true;

    /**
     * The job replaces the whole list in one assignment, so readers see either the empty list or
     * the complete unmodifiable one, never a half-filled list.
     */
    private volatile List<Tip> tips = Collections.emptyList();

    private final IEclipsePreferences prefNode = InstanceScope.INSTANCE.getNode("io.toro.coder.tip");

    @Activate
    void activate() {
        Job.create("Loading tips", monitor -> {
            try {
                tips = readTips();
            } catch (Exception e) {
                throw new CoreException(Status.error("Cannot read tips/tips.xml", e));
            } finally {
                // Cleared before the event is posted, so a handler that calls isLoading already
                // sees false.
                loading = false;
                eventAdmin.postEvent(new Event("coder/tips/loaded", Collections.emptyMap()));
            }
        }).schedule();
    }

    private List<Tip> readTips() throws Exception {
        try (InputStream in = FrameworkUtil.getBundle(getClass()).getEntry("tips/tips.xml").openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("tip");
            List<Tip> result = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element tip = (Element) nodes.item(i);
                // The text content is trimmed so the XML indentation around a tip's body does not
                // reach the dialog.
                result.add(new Tip(tip.getAttribute("id"), tip.getAttribute("category"), tip.getAttribute("subject"),
                        tip.getTextContent().trim()));
            }
            return Collections.unmodifiableList(result);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public List<Tip> getTips(boolean all) {
        // Read state is checked at call time against the preference node, so the unread result is
        // a new list built on each call, while true returns the shared unmodifiable list.
        return all ? tips : tips.stream().filter(tip -> !isRead(tip.getId())).collect(Collectors.toList());
    }

    @Override
    public Optional<Tip> findTip(String tipId) {
        return tips.stream().filter(tip -> tip.getId().equals(tipId)).findFirst();
    }

    @Override
    public boolean isRead(String tipId) {
        return prefNode.getBoolean(tipId, false);
    }

    @Override
    public void setRead(String tipId) {
        try {
            prefNode.putBoolean(tipId, true);
            // Flushed at once so the read flag reaches disk rather than staying only in memory; a
            // checked exception from flush is rethrown unchecked by sneakyThrow.
            prefNode.flush();
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }
}
