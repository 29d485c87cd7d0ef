/*
 * Small replacement for the treasury library's bill status enum.
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {

    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    /**
     * @return the status value stored on a bill
     */
    public String getValue() {
        return value;
    }
}
