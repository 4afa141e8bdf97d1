/*
 * Declares a public class with an empty body: no fields, constructors or methods.
 */
package com.valvirex.android.contact.adapter;

public class ContactAdapterStub {
}
