/*
 * Way a bank evaluation schedule picks its evaluated organisations.
 */
package kd.tmc.tmbrm.common.enums;

public enum BankEvalWayEnum {

    BRANCH("branch");

    private final String value;

    BankEvalWayEnum(String value) {
        this.value = value;
    }

    /**
     * @return the value stored in the schedule's evalway field
     */
    public String getValue() {
        return value;
    }
}
