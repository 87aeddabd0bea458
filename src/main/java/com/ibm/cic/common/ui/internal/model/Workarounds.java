/*
 * Equality test for tree-node objects that also counts two feature objects of the same class as
 * equal when their kind and information match.
 */
package com.ibm.cic.common.ui.internal.model;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.Information;

public class Workarounds {

    /**
     * Either may be null; null equals only null.
     */
    public static boolean objectsEqual(Object first, Object second) {
        if (first == null || second == null)
            return first == second;
        if (first.equals(second))
            return true;

        // Past this point the objects are not equal by equals; only feature objects of the same
        // class can still match.
        if (first.getClass() != second.getClass())
            return false;

        if (first instanceof IFeatureBase) {
            //special code for feature objects, compare kind and information fields
            IFeatureBase firstFeature = (IFeatureBase) first;
            IFeatureBase secondFeature = (IFeatureBase) second;
            // The kinds must be equal. After that, the information must be absent on both, or
            // present on both with equal description, version and name.
            if (!firstFeature.getKind().equals(secondFeature.getKind()))
                return false;

            if (firstFeature.getInformation() == null && secondFeature.getInformation() == null)
                return true;

            // Information present on exactly one of the two means they are unequal.
            if ((firstFeature.getInformation() == null) ^ (secondFeature.getInformation() == null))
                return false;

            Information firstInfo = firstFeature.getInformation();
            Information secondInfo = secondFeature.getInformation();
            if (!compareStrings(firstInfo.getDescription(), secondInfo.getDescription()))
                return false;
            if (!compareStrings(firstInfo.getVersion(), secondInfo.getVersion()))
                return false;
            if (!compareStrings(firstInfo.getName(), secondInfo.getName()))
                return false;
            return true;
        }

        return false;
    }

    /**
     * Null-safe string equality: two nulls match, a single null does not.
     */
    private static boolean compareStrings(String first, String second) {

        if (first == null && second == null)
            return true;

        if ((first == null) ^ (second == null))
            return false;

        return first.equals(second);
    }

}
