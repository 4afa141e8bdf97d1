/*
 * Builds and searches a department tree stored as a flat list linked by parent id.
 * findDepartChildren adds each direct child of the given department to that department's child
 * list. It then recurses into each child with the remaining departments and records whether that
 * child has children of its own. findDepartment and findContactMember are linear searches that
 * return the first match or null.
 */
package com.valvirex.android.utils;

import com.valvirex.android.db.po.ContactNumber;
import com.valvirex.android.db.po.Department;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeUtil {

	public static List<Department> findDepartChildren(Department department, List<Department> list) {
		List<Department> children = new ArrayList<Department>();
		for (Department d :list) {
			if (d.getPid()==department.getId()) {
				department.getChildList().add(d);
				children.add(d);
			}
		}
		// CollectionUtils.subtract returns a new list without the children just found, so deeper
		// levels search fewer departments. Child lists are appended to and not cleared, so running
		// the build twice on the same objects adds each child twice.
		List<Department> tmpList = (List<Department>) CollectionUtils.subtract(list, children);

		for (Department departmentChild :children) {
			List<Department> grandChildren = findDepartChildren(departmentChild, tmpList);

			if (grandChildren == null || grandChildren.size() < 1) {
				departmentChild.setHasChrilden(false);
			} else {
				departmentChild.setHasChrilden(true);
			}

		}
		return children;
	}

	public static Department findDepartment(int id, List<Department> list) {
		for (Department d :list) {
			if (id == d.getId()) {
				return d;
			}
		}
		return null;
	}

	public static ContactNumber findContactMember(String id, List<ContactNumber> list) {
		for (ContactNumber contactNumber : list) {
			// id must not be null; a null id throws NullPointerException here.
			if (id.equals(contactNumber.getMemberId())) {
				return contactNumber;
			}
		}
		return null;
	}
}
