package com.talbetra.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** The SKU sheet's rule: only values that still make up an existing SKU stay selectable. */
public class SkuUtilTest {

    private static final List<String> PROPS = Arrays.asList("1", "2");
    // colour 1:10 red / 1:11 blue, size 2:20 S / 2:21 M; blue-M is sold out and so not among the SKUs offered
    private static final List<String> SKUS = Arrays.asList("1:10;2:20", "1:10;2:21", "1:11;2:20");

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void aChoiceLeavesOnlyTheValuesOfExistingSkus() {
        Map<String, Set<String>> none = SkuUtil.getVaildPropValues(Collections.<String>emptyList(), PROPS, SKUS);
        assertEquals(set("10", "11"), none.get("1"));
        assertEquals(set("20", "21"), none.get("2"));

        // blue chosen: size M has no SKU, while the other colour stays selectable
        Map<String, Set<String>> blue = SkuUtil.getVaildPropValues(Arrays.asList("1:11"), PROPS, SKUS);
        assertEquals(set("10", "11"), blue.get("1"));
        assertEquals(set("20"), blue.get("2"));

        // two choices: only the values of the one SKU that has both remain
        Map<String, Set<String>> redS = SkuUtil.getVaildPropValues(Arrays.asList("1:10", "2:20"), PROPS, SKUS);
        assertEquals(set("10"), redS.get("1"));
        assertEquals(set("20"), redS.get("2"));
    }

    @Test
    public void pricesTurnBetweenYuanAndCents() {
        assertEquals("15", PriceUtil.formatToPrice(1500L));
        assertEquals("15.05", PriceUtil.formatToPrice(1505L));
        assertEquals(1999, PriceUtil.mul(19.99, 100L));
        assertEquals("待收货", ConvertType.covert2OrderState(2));
    }
}
