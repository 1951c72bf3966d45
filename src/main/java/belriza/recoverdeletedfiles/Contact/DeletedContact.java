/*
 * Serializable holder for one deleted raw contact's id, display name and number, all as strings,
 * filled through setters after the no-argument constructor.
 */
package belriza.recoverdeletedfiles.Contact;

import java.io.Serializable;

public class DeletedContact implements Serializable {
    boolean selected = false;
    String id;
    /**
     * Holds an empty string when the contact had no entity row, and may hold null when that row's
     * data column is null.
     */
    String number;
    String name;

    public DeletedContact() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
