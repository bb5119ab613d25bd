package cn.syritra.util;

import cn.syritra.model.FamilyPersonalInfo;

import java.util.Comparator;

/**
 * Orders by sortLetters, A to Z, with "#" last, as PinyinComparatorForFamilyPerson does.
 */
public class PinyinComparatorForSwicthPerson implements Comparator<FamilyPersonalInfo> {

    @Override
    public int compare(FamilyPersonalInfo o1, FamilyPersonalInfo o2) {
        // Uses the same static rule, so both lists place "#" entries the same way.
        return PinyinComparatorForFamilyPerson.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
