/*
 * Declares an empty public class with no fields, methods or supertype other than Object.
 */
package com.dravetix.bboptv.app.adapters;

public class ChannelTabsAdapter {
}
