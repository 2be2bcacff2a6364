/*
 * Answers each label query by asking the wrapped providers in list order, so earlier providers
 * take precedence over later ones. Each of the four methods uses the same map-then-findFirst
 * pattern and differs only in which provider method it calls. The list is held as given and never
 * modified here.
 */
package io.toro.coder.tip.ui.internal;

import io.toro.coder.tip.ui.category.CategoryLabelProvider;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Delegates to a list of providers and returns the first non-null answer.
 */
@SuppressWarnings("all")
class CompositeCategoryLabelProvider implements CategoryLabelProvider {

    private final List<CategoryLabelProvider> labelProviders;

    public CompositeCategoryLabelProvider(List<CategoryLabelProvider> labelProviders) {
        this.labelProviders = labelProviders;
    }

    @Override
    public String getLabel(final String categoryId) {
        // For example, with providers [A, B], if A returns null and B returns "Java", the result
        // is "Java". The result is null when the list is empty or every provider returns null.
        return IterableExtensions.findFirst(ListExtensions.map(this.labelProviders, (CategoryLabelProvider it) -> {
            return it.getLabel(categoryId);
        }), (String it) -> Boolean.valueOf((it != null)));
    }

    @Override
    public String getDescription(final String categoryId) {
        return IterableExtensions.findFirst(ListExtensions.map(this.labelProviders, (CategoryLabelProvider it) -> {
            return it.getDescription(categoryId);
        }), (String it) -> Boolean.valueOf((it != null)));
    }

    @Override
    public Image getImage(final String categoryId) {
        return IterableExtensions.findFirst(ListExtensions.map(this.labelProviders, (CategoryLabelProvider it) -> {
            return it.getImage(categoryId);
        }), (Image it) -> Boolean.valueOf((it != null)));
    }

    @Override
    public Integer getPriority(final String categoryId) {
        return IterableExtensions.findFirst(ListExtensions.map(this.labelProviders, (CategoryLabelProvider it) -> {
            return it.getPriority(categoryId);
        }), (Integer it) -> Boolean.valueOf((it != null)));
    }
}
