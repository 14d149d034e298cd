package ca.veldevio.model;

/**
 * The member's preferred language, "E" or "F".
 */
public class MemberLanguage {
    /**
     * Kept as the reply's langpref sends it; nothing limits it to "E" or "F".
     */
    private String language;

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }
}
