/*
 * Holds one event as plain text fields, each set through its own setter. Every field stays null
 * until its setter runs; there is no constructor taking values.
 */
package jalrevel.py.com.pontifex.accesdata.model;

/**
 * One event row of the events list; start_time is kept as the text the service sent.
 */
public class Event {

    private String id;
    private String name;
    private String start_time;
    private String location;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
