/*
 * Works out which property values can still be chosen once some values are selected, by scanning
 * SKU strings of the form ";A:1;B:4;C:7;". A SKU contributes all of its values only when it
 * contains every selected pair. With exactly one selection, every SKU also contributes its value
 * for the selected property, so alternatives for that property stay visible. main runs three
 * sample queries and prints the resulting maps.
 */
package com.talbetra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SKU 工具类
 *
 */
public class SkuUtil {

    public static void main(String[] args) {
        //全部属性名
        List<String> props = Arrays.asList("A", "B", "C");

        //全部sku
        List<String> skuList = Arrays.asList(
                ";A:1;B:4;C:7;",
                ";A:1;B:5;C:7;",
                ";A:2;B:5;C:8;");

        // Only ";A:2;B:5;C:8;" holds both selections, so the result is A=[2], B=[5], C=[8].
        List<String> selectedPV = Arrays.asList(";B:5;", ";A:2;");
        System.out.println(getVaildPropValues(selectedPV, props, skuList));

        // An empty selection keeps every SKU, giving A=[1, 2], B=[4, 5], C=[7, 8].
        List<String> selectedPV1 = new ArrayList<String>();
        System.out.println(getVaildPropValues(selectedPV1, props, skuList));

        // B gets 4 and 5 from all SKUs, while A and C come only from the two SKUs that contain
        // B:5, giving A=[1, 2] and C=[7, 8].
        selectedPV1 = Arrays.asList(";B:5;");
        System.out.println(getVaildPropValues(selectedPV1, props, skuList));

    }

    /**
     * 根据已选属性值筛选眼下可选的属性值
     *
     * @param selectedPV 正选中的属性值
     * @param propIds    全部属性名
     * @param skuList    全部sku
     */
    public static Map<String, Set<String>> getVaildPropValues(List<String> selectedPV, List<String> propIds, List<String> skuList) {
        //每个属性名对应一组可选的属性值
        Map<String, Set<String>> map = new HashMap<>();
        // Seeding every property name is required, because the adds below call map.get and throw
        // NullPointerException for a property missing from propIds. A property with no remaining
        // value ends up with an empty set.
        for (String pid : propIds) {
            map.put(pid, new HashSet<String>());
        }

        for (String sku : skuList) {
            // Wrapping the SKU in ";" makes the contains check match whole pairs, so ";A:1;" can't
            // match inside ";A:12;".
            sku = getStrictPV(sku);
            //判断此sku是否包含全部选中的属性值
            if (selectedPV != null) {
                // found stays true only if the SKU contains every selected pair, so an empty
                // selection list leaves every SKU eligible.
                boolean found = true;
                String[] skuPVs = sku.split(";");
                for (String pv : selectedPV) {
                    pv = getStrictPV(pv);
                    // With a single selection this loop runs once. It adds the selected property's
                    // value from every SKU, whether or not the SKU matches. The property id comes
                    // from the raw string, so ";B:5;" yields "B".
                    if (selectedPV.size() == 1) {
                        //只选了一个属性值时，收集该属性在所有sku中的取值
                        String selectedPid = selectedPV.get(0).split(":")[0].replace(";", "");
                        for (String skuPV : skuPVs) {
                            if ((skuPV == null || skuPV.length() == 0)) continue;
                            String[] pvPair = skuPV.split(":");
                            String pid = pvPair[0].replace(";", "");
                            String vid = pvPair[1].replace(";", "");
                            if (pid.equals(selectedPid)) {
                                map.get(pid).add(vid);
                            }
                        }
                    }
                    //此sku不包含选中的值，跳过此行
                    if (!sku.contains(pv)) {
                        found = false;
                    }
                }
                if (!found) {
                    continue;
                }
            }

            // Normalized SKUs start with ";", so split gives a leading empty string, which the
            // check below skips. A pair without ":" throws ArrayIndexOutOfBoundsException at
            // pv[1].
            String[] cols = sku.split(";");
            for (String pvStr : cols) {
                if (pvStr == null || pvStr.length() == 0) continue;

                String[] pv = pvStr.split(":");
                map.get(pv[0]).add(pv[1]);
            }
        }

        return map;
    }

    /**
     * 确保PV的格式为 ";PVID:VID;" 的形式
     */
    private static String getStrictPV(String pv) {
        // Adds only the missing delimiters, so "A:1" becomes ";A:1;" and ";A:1;" comes back
        // unchanged; a null input throws NullPointerException.
        if (!pv.startsWith(";")) {
            pv = ";" + pv;
        }
        if (!pv.endsWith(";")) {
            pv = pv + ";";
        }
        return pv;
    }

}
