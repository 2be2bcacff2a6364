package io.toro.coder.tip;

/**
 * One tip: its id, the id of its category, its subject and its text.
 */
public class Tip {

    private final String id;
    private final String categoryId;
    private final String subject;
    private final String text;

    /**
     * Stores the values as given and checks none of them. Tip defines no equals, so two tips are
     * equal only when they are the same instance.
     */
    public Tip(String id, String categoryId, String subject, String text) {
        this.id = id;
        this.categoryId = categoryId;
        this.subject = subject;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }
}
