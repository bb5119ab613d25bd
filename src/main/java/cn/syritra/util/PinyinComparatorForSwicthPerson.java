package cn.syritra.util;

import cn.syritra.model.FamilyPersonalInfo;

import java.util.Comparator;

/**
 * Orders by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparatorForSwicthPerson implements Comparator<FamilyPersonalInfo> {

    @Override
    public int compare(FamilyPersonalInfo o1, FamilyPersonalInfo o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        } else if (l1.equals("#")) {
            return 1;
        } else if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
