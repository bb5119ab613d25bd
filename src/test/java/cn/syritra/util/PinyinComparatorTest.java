package cn.syritra.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.syritra.model.FamilyPersonalInfo;
import cn.syritra.model.PersonalInfo;

import static org.junit.Assert.assertEquals;

/** Family lists are ordered by the pinyin initial of each name, names without a letter last. */
public class PinyinComparatorTest {

	private static final String[] NAMES = {"张明", "8号", "李芳", "anna", "_小白", "刘洋"};

	@Test
	public void namesSortByPinyinInitialWithOthersLast() {
		List<PersonalInfo> members = new ArrayList<PersonalInfo>();
		List<FamilyPersonalInfo> persons = new ArrayList<FamilyPersonalInfo>();
		for (String name : NAMES) {
			members.add(new PersonalInfo());
			members.get(members.size() - 1).setName(name);
			persons.add(new FamilyPersonalInfo());
			persons.get(persons.size() - 1).setName(name);
		}
		Collections.sort(members, new PinyinComparatorForFamilyPerson());
		Collections.sort(persons, new PinyinComparatorForSwicthPerson());
		StringBuilder memberLetters = new StringBuilder();
		StringBuilder personLetters = new StringBuilder();
		for (int i = 0; i < NAMES.length; i++) {
			memberLetters.append(members.get(i).getSortLetters());
			personLetters.append(persons.get(i).getSortLetters());
		}
		assertEquals("ALLZ##", memberLetters.toString());
		assertEquals("ALLZ##", personLetters.toString());
		assertEquals("张明", persons.get(3).getName());
	}
}
