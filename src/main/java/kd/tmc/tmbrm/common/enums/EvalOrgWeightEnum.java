/*
 * How an evaluation schedule combines the scores of its evaluating organisations: a plain
 * average, or a sum weighted by each organisation's percentage.
 */
package kd.tmc.tmbrm.common.enums;

public enum EvalOrgWeightEnum {

    AVERAGE("average"),
    ORG("org");

    private final String value;

    EvalOrgWeightEnum(String value) {
        this.value = value;
    }

    /**
     * @param value a stored evalorgwgt value
     * @return the constant with that value, or null for none
     */
    public static EvalOrgWeightEnum getEnumByValue(String value) {
        for (EvalOrgWeightEnum orgWeight : values()) {
            if (orgWeight.value.equals(value)) {
                return orgWeight;
            }
        }
        return null;
    }
}
