package com.classappdev.async.util;

import java.nio.charset.Charset;

/**
 * Part of the stand-in for the ION HTTP library (see ion.Ion): the charsets the app names.
 */
public class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
