package com.valvirex.rxbus;

import android.os.Bundle;

import java.util.Locale;

/**
 * This class defines a message containing a code, integer arguments and an arbitrary data object.
 */
public final class Msg {

    /**
     * Constant to show the value is not set
     */
    public static final int UNSET_VALUE = Integer.MIN_VALUE;

    /**
     * User-defined message code so that the recipient can identify what this message is about.
     */
    private int what;

    /**
     * arg1 and arg2 are lower-cost alternatives to using obj or the bundle
     * if you only need to store a few integer values.
     */
    private int arg1;

    /**
     * arg1 and arg2 are lower-cost alternatives to using obj or the bundle
     * if you only need to store a few integer values.
     */
    private int arg2;

    /**
     * An arbitrary object to send to the recipient.
     */
    private Object obj;

    /**
     * Optional Bundle of data for the message.
     */
    private Bundle bundle;

    /**
     * Instances are created only through the obtain factories.
     */
    private Msg() {

    }

    private Msg(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @return A new Msg.
     */
    public static Msg obtain(int what) {
        // Omitted integer arguments are set to UNSET_VALUE (Integer.MIN_VALUE), not 0. A real 0
        // can therefore be told apart from "not given", but MIN_VALUE cannot be sent as a real
        // value.
        return obtain(what, UNSET_VALUE, UNSET_VALUE, null);
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @param arg1 Value to assign to the returned Msg object's arg1 field.
     * @return A new Msg.
     */
    public static Msg obtain(int what, int arg1) {
        return obtain(what, arg1, UNSET_VALUE, null);
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @param arg1 Value to assign to the returned Msg object's arg1 field.
     * @param arg2 Value to assign to the returned Msg object's arg2 field.
     * @return A new Msg.
     */
    public static Msg obtain(int what, int arg1, int arg2) {
        return obtain(what, arg1, arg2, null);
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @param obj  Value to assign to the returned Msg object's obj field.
     * @return A new Msg.
     */
    public static Msg obtain(int what, Object obj) {
        return obtain(what, UNSET_VALUE, UNSET_VALUE, obj);
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @param arg1 Value to assign to the returned Msg object's arg1 field.
     * @param obj  Value to assign to the returned Msg object's obj field.
     * @return A new Msg.
     */
    public static Msg obtain(int what, int arg1, Object obj) {
        return obtain(what, arg1, UNSET_VALUE, obj);
    }

    /**
     * Return a new Msg instance.
     *
     * @param what Value to assign to the returned Msg object's what field.
     * @param arg1 Value to assign to the returned Msg object's arg1 field.
     * @param arg2 Value to assign to the returned Msg object's arg2 field.
     * @param obj  Value to assign to the returned Msg object's obj field.
     * @return A new Msg.
     */
    public static Msg obtain(int what, int arg1, int arg2, Object obj) {
        // Every call allocates a new Msg. The bundle stays null until getBundle is called.
        Msg msg = new Msg();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

    /**
     * Return the user-defined message code of which this Msg is about.
     *
     * @return The value of what field.
     */
    public int getWhat() {
        return what;
    }

    /**
     * Return the first arbitrary integer argument of a message.
     *
     * @return The value of arg1 field.
     */
    public int getArg1() {
        return arg1;
    }

    /**
     * Return the second arbitrary integer argument of a message.
     *
     * @return The value of arg2 field.
     */
    public int getArg2() {
        return arg2;
    }

    /**
     * Return the arbitrary object of this message.
     *
     * @return The value of obj field, or null if unset.
     */
    public Object getObj() {
        return obj;
    }

    /**
     * Return the bundle of arbitrary data, creating an empty one if not set yet.
     *
     * @return arbitrary data.
     */
    public Bundle getBundle() {
        // The bundle is created lazily. Until getBundle is first called, toString prints it as
        // null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        return bundle;
    }

    /**
     * Makes all arguments unset.
     */
    void clear() {
        // The bundle object is kept and emptied rather than dropped, so a later getBundle returns
        // the same instance.
        what = UNSET_VALUE;
        arg1 = UNSET_VALUE;
        arg2 = UNSET_VALUE;
        obj = null;
        if (bundle != null) {
            bundle.clear();
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on any device locale. Unset values print as
        // -2147483648.
        return String.format(Locale.US, "Msg{what: %d, arg1: %d, arg2: %d, obj: %s, bundle: {%s}}", what, arg1, arg2,
                obj, bundle);
    }

    /**
     * The short form leaves out obj and bundle. RxBus logs this form for codes listed in its
     * interests.
     */
    public String toShortString() {
        return String.format(Locale.US, "Msg{what: %d, arg1: %d, arg2: %d}", what, arg1, arg2);
    }
}
