package com.valvirex.android.db.po;

import java.util.ArrayList;
import java.util.List;

/**
 * A department node of the enterprise tree; pid is the parent's id.
 */
public class Department {
    private int id;
    private int pid;
    private boolean hasChrilden;
    private List<Department> childList = new ArrayList<Department>();

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public List<Department> getChildList() {
        return childList;
    }

    public void setHasChrilden(boolean hasChrilden) {
        this.hasChrilden = hasChrilden;
    }
}
