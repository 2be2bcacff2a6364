/*
 * Supplies the display label, description, icon and sort priority for five fixed tip category ids,
 * and is registered as an OSGi declarative services component under the CategoryLabelProvider
 * interface. Each method switches on the same id constants independently, so a new category must
 * be added to all four switches. Any null or unrecognised id yields null from every method.
 */
package io.toro.coder.tip.ui.internal.category;

import io.toro.coder.tip.ui.category.CategoryLabelProvider;
import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.osgi.service.component.annotations.Component;

@Component
public class DefaultCategoryLabelProvider implements CategoryLabelProvider {

	/**
	 * These ids are static final String literals, which makes them compile-time constants; a
	 * String switch accepts only such constants as case labels.
	 */
	private final static String GLOOP_CATEGORY = "gloop";

	private final static String GLOOP_TEMPLATE_CATEGORY = "gloop-template";

	private final static String FLUX_CATEGORY = "flux";

	private final static String GROOVY_CATEGORY = "groovy";

	private final static String GENERAL_CATEGORY = "general";

	@Override
	public String getLabel(String categoryId) {
		String result = null;
		// Switching on a null String throws NullPointerException, so this guard is needed; an id
		// that matches no case leaves result null.
		if (categoryId != null) {
			switch (categoryId) {
				case GLOOP_CATEGORY:
					result = "Gloop Tips";
					break;
				case GLOOP_TEMPLATE_CATEGORY:
					result = "Gloop Template Tips";
					break;
				case FLUX_CATEGORY:
					result = "Flux Tips";
					break;
				case GROOVY_CATEGORY:
					result = "Groovy Tips";
					break;
				case GENERAL_CATEGORY:
					result = "General Tips";
					break;
			}
		}
		return result;
	}

	@Override
	public String getDescription(String categoryId) {
		String result = null;
		if (categoryId != null) {
			switch (categoryId) {
				case GLOOP_CATEGORY:
					result = "Tips about Gloop related features";
					break;
				case GLOOP_TEMPLATE_CATEGORY:
					result = "Tips about Gloop template related features";
					break;
				case FLUX_CATEGORY:
					result = "Tips about Flux related features";
					break;
				case GROOVY_CATEGORY:
					result = "Tips about Groovy related features";
					break;
				case GENERAL_CATEGORY:
					result = "Tips about general features of Martini Desktop";
					break;
			}
		}
		return result;
	}

	@Override
	public Image getImage(String categoryId) {
		Image result = null;
		if (categoryId != null) {
			switch (categoryId) {
				case GLOOP_CATEGORY:
					// Each icon is looked up in CoderUIPlugin by a key that differs from the
					// category id, for example "gloop-template" uses "gloop_template_tip".
					result = CoderUIPlugin.getImage("gloop_tip");
					break;
				case GLOOP_TEMPLATE_CATEGORY:
					result = CoderUIPlugin.getImage("gloop_template_tip");
					break;
				case FLUX_CATEGORY:
					result = CoderUIPlugin.getImage("flux_tip");
					break;
				case GROOVY_CATEGORY:
					result = CoderUIPlugin.getImage("groovy_tip");
					break;
				case GENERAL_CATEGORY:
					result = CoderUIPlugin.getImage("general_tip");
					break;
			}
		}
		return result;
	}

	@Override
	public Integer getPriority(String categoryId) {
		// The Integer return type is boxed so that null can signal a null or unknown id instead of
		// a numeric priority.
		if (categoryId == null) {
			return null;
		}
		switch (categoryId) {
			// Priorities follow their own order, not the order of the constants: gloop 0, flux 1,
			// groovy 2, gloop-template 3, general 4.
			case GLOOP_CATEGORY: return 0;
			case FLUX_CATEGORY: return 1;
			case GROOVY_CATEGORY: return 2;
			case GLOOP_TEMPLATE_CATEGORY: return 3;
			case GENERAL_CATEGORY: return 4;
			default: return null;
		}
	}
}
