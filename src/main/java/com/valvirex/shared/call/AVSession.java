/*
 * Integer constants that identify audio streams, grouped under Audio.
 */
package com.valvirex.shared.call;

public interface AVSession {

	public interface Audio {
		public interface ID {
			public static final int PEOPLE = 0;
			public static final int MEDIA_FILE = 1;
			public static final int CONTENT = 2;
			public static final int EXTRA_STREAM = 3;
			public static final int KEY_NUMBER = 4;
		}

		/**
		 * Numbers differ from ID: CONTENT is 1 here but 2 in ID, so the two groups cannot be
		 * swapped.
		 */
		public interface Type {
			public static final int PEOPLE = 0;
			public static final int CONTENT = 1;
		}
	}
}
