/*
 * Caches icon images from the bundle's icons folder in a single registry created on first use. A
 * disabled-look copy is stored as a separate entry under the key plus ".disabled".
 */
package io.toro.coder.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;

/**
 * The images of icons/&lt;key&gt;.png, each also in a disabled form.
 */
public final class CoderUIPlugin {

    private static ImageRegistry imageRegistry;

    private CoderUIPlugin() {
    }

    public static Image getImage(String key) {
        return getImage(key, false);
    }

    public static Image getDisabledImage(String key) {
        return getImage(key, true);
    }

    /**
     * Synchronized so concurrent callers cannot create two registries or register the same key
     * twice. Each descriptor is registered on first request, and later calls return the registry's
     * image. For example, getDisabledImage("run") registers icons/run.png under "run.disabled"
     * with the IMAGE_DISABLE flag.
     */
    private static synchronized Image getImage(String key, boolean disabled) {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry(Display.getDefault());
        }
        String registryKey = disabled ? key + ".disabled" : key;
        if (imageRegistry.getDescriptor(registryKey) == null) {
            ImageDescriptor descriptor = ImageDescriptor.createFromURL(
                    FrameworkUtil.getBundle(CoderUIPlugin.class).getEntry("icons/" + key + ".png"));
            imageRegistry.put(registryKey, disabled ? ImageDescriptor.createWithFlags(descriptor, SWT.IMAGE_DISABLE) : descriptor);
        }
        return imageRegistry.get(registryKey);
    }
}
