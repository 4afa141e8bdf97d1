package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valvirex.android.db.po.DbAvailableCMR;

import java.util.List;

/**
 * The enterprise contact tree as the server's departments file gives it: departments, groups and
 * the meeting rooms members may use. Departments and groups are each kept in a table.
 */
public class AllDepartments {
    private List<DepartmentsBean> departments;
    private List<GroupsBean> groups;
    private List<DbAvailableCMR> meetingRooms;

    public AllDepartments() {
    }

    public AllDepartments(List<DepartmentsBean> departments, List<GroupsBean> groups) {
        this.departments = departments;
        this.groups = groups;
    }

    public AllDepartments(List<DepartmentsBean> departments, List<GroupsBean> groups, List<DbAvailableCMR> meetingRooms) {
        this(departments, groups);
        this.meetingRooms = meetingRooms;
    }

    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public List<DbAvailableCMR> getMeetingRooms() {
        return meetingRooms;
    }

    /**
     * A department; level 0 is the enterprise itself, its children have level 1 and parentId set.
     */
    @DatabaseTable
    public static class DepartmentsBean implements Parcelable {
        @DatabaseField(id = true)
        private int id;
        @DatabaseField
        private String name;
        @DatabaseField
        private int level;
        @DatabaseField
        private int parentId;
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(level);
            dest.writeInt(parentId);
            dest.writeInt(checked ? 1 : 0);
        }

        public static final Creator<DepartmentsBean> CREATOR = new Creator<DepartmentsBean>() {
            @Override
            public DepartmentsBean createFromParcel(Parcel source) {
                DepartmentsBean bean = new DepartmentsBean();
                bean.id = source.readInt();
                bean.name = source.readString();
                bean.level = source.readInt();
                bean.parentId = source.readInt();
                bean.checked = source.readInt() == 1;
                return bean;
            }

            @Override
            public DepartmentsBean[] newArray(int size) {
                return new DepartmentsBean[size];
            }
        };
    }

    /**
     * A contact group of the enterprise.
     */
    @DatabaseTable
    public static class GroupsBean {
        @DatabaseField(id = true)
        private String id;
        @DatabaseField
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
