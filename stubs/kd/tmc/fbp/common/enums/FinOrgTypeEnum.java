/*
 * Small replacement for the treasury library's financial organisation type enum.
 */
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {

    BANK("bank");

    private final String number;

    FinOrgTypeEnum(String number) {
        this.number = number;
    }

    /**
     * @return the number of the financial organisation type record
     */
    public String getNumber() {
        return number;
    }
}
