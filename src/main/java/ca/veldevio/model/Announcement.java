package ca.veldevio.model;

/**
 * One announcement of the home banner: its text and the page it links to.
 */
public class Announcement {
    /**
     * Both fields stay null until set.
     */
    private String urlLink;
    private String copy;

    public String getUrlLink() { return urlLink; }

    public void setUrlLink(String urlLink) { this.urlLink = urlLink; }

    public String getCopy() { return copy; }

    public void setCopy(String copy) { this.copy = copy; }
}
