/*
 * A token value for the completion view: a number or address with an optional display name, a
 * validity flag that picks the token layout, and a header flag that keeps the token from being
 * removed.
 */
package com.valvirex.android.business.multiCompleteTextView;

public class Contact {

    /**
     * Header tokens use their own layout and keep their text color when selected.
     */
    boolean header = false;
    String name;
    /**
     * Starts as an empty string, but the constructor always overwrites it.
     */
    String number = "";
    /**
     * Only stored and returned here; the completion view never reads it.
     */
    private long id;
    boolean valid = false;
    boolean searched = false;
    /**
     * The flags mailSelection, searched and isUsedToUpdateUi are only stored and returned in this
     * class.
     */
    boolean mailSelection = false;

    boolean isUsedToUpdateUi;

    public boolean isMailSelection() {
        return mailSelection;
    }

    public void setMailSelection(boolean mailSelection) {
        this.mailSelection = mailSelection;
    }

    public Contact(String number, boolean valid) {
        this.number = number;
        this.valid = valid;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isHeader() {
        return header;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public boolean isValid() {
        return valid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUsedToUpdateUi() {
        return isUsedToUpdateUi;
    }

    public void setUsedToUpdateUi(boolean usedToUpdateUi) {
        isUsedToUpdateUi = usedToUpdateUi;
    }

    public String getName() {
        return name;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
