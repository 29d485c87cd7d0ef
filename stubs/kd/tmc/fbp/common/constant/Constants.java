/*
 * Small replacement for the treasury library's shared constants.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    public static final BigDecimal ONE = BigDecimal.ONE;

    public static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100L);
}
