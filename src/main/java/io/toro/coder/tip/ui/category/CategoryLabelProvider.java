/*
 * Supplies a display label, description, image and priority for a category id.
 */
package io.toro.coder.tip.ui.category;

import org.eclipse.swt.graphics.Image;

public interface CategoryLabelProvider {

    String getLabel(String categoryId);

    String getDescription(String categoryId);

    Image getImage(String categoryId);

    Integer getPriority(String categoryId);
}
