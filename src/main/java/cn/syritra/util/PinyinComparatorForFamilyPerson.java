/*
 * Orders PersonalInfo by sort letter; the static string comparison is also used by the
 * switch-person comparator.
 */
package cn.syritra.util;

import cn.syritra.model.PersonalInfo;

import java.util.Comparator;

/**
 * Orders by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparatorForFamilyPerson implements Comparator<PersonalInfo> {

    @Override
    public int compare(PersonalInfo o1, PersonalInfo o2) {
        return compare(o1.getSortLetters(), o2.getSortLetters());
    }

    /**
     * The equality test runs first, so two "#" values tie at 0 instead of returning 1; other pairs
     * fall to compareTo, e.g. "B" against "A" gives 1.
     */
    static int compare(String l1, String l2) {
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
