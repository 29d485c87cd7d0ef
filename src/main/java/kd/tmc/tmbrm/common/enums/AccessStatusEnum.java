/*
 * Access status of an access bank record.
 */
package kd.tmc.tmbrm.common.enums;

public enum AccessStatusEnum {

    ACCESSED("accessed");

    private final String value;

    AccessStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return the value stored in the record's accessstatus field
     */
    public String getValue() {
        return value;
    }
}
