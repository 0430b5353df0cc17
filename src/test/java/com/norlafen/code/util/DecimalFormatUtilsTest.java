/*
 * Under the Arabic locale qualifier, checks that DecimalFormatUtils' zero- to three-decimal
 * formatters round and pad to exactly the requested number of digits.
 */
package com.norlafen.code.util;

import static org.junit.Assert.assertEquals;

import com.norlafen.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Arabic and Hebrew take the BigDecimal branch; it must give as many decimals as asked. */
@RunWith(RobolectricTestRunner.class)
public class DecimalFormatUtilsTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicKeepsTheNumberOfDecimals() {
        assertEquals("2", DecimalFormatUtils.getZero(2.4));
        // 1.25 is exact in binary, so "1.3" shows half-up rounding, not half-even; 1.5 and 72 are
        // padded with zeros.
        assertEquals("1.3", DecimalFormatUtils.getOne(1.25));
        assertEquals("1.50", DecimalFormatUtils.getTwo(1.5));
        assertEquals("72.000", DecimalFormatUtils.getThree(72));
    }
}
