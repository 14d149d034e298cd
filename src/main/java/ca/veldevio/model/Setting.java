package ca.veldevio.model;

/**
 * One downloaded setting: its id and its value.
 */
public class Setting {
    /**
     * Both are kept as text and stay null until set.
     */
    private String id;
    private String value;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }
}
