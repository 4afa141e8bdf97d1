/*
 * Serializable type with no fields or methods of its own.
 */
package com.valvirex.android.chat.enity;

import java.io.Serializable;

public class ParticipantsData implements Serializable {
}
